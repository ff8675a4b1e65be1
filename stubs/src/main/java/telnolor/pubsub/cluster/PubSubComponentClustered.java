package telnolor.pubsub.cluster;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import telnolor.kernel.beans.Inject;
import telnolor.xml.Element;

/**
 * Stand-in for the clustered pubsub component: its local domains, disco identity and component
 * info.
 */
public class PubSubComponentClustered {

	@Inject
	protected StrategyIfc strategy;

	private final Set<String> localDomains = ConcurrentHashMap.newKeySet();

	public void addLocalDomain(String domain) {
		localDomains.add(domain);
	}

	public boolean isLocalDomain(String domain) {
		return localDomains.contains(domain);
	}

	public String getDiscoCategory() {
		return "pubsub";
	}

	public String getDiscoCategoryType() {
		return "service";
	}

	public String getDiscoDescription() {
		return "PubSub";
	}

	protected String getComponentInfoClusteringStrategyKey() {
		return "PubSubClusteringStrategy";
	}

	public Element getDiscoIdentity() {
		return new Element("identity").withAttribute("category", getDiscoCategory())
				.withAttribute("type", getDiscoCategoryType())
				.withAttribute("name", getDiscoDescription());
	}

	public Map<String, String> getComponentInfo() {
		return Map.of(getComponentInfoClusteringStrategyKey(), strategy.getClass().getName());
	}
}
