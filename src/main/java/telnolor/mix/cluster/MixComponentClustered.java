/*
 * Clustered MIX component: the pubsub clustered component with MIX service discovery identity
 * values and its own key for the clustering strategy in component info.
 */
package telnolor.mix.cluster;

import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.selector.ClusterModeRequired;
import telnolor.kernel.beans.selector.ConfigType;
import telnolor.kernel.beans.selector.ConfigTypeEnum;
import telnolor.kernel.core.Kernel;
import telnolor.mix.IMixComponent;
import telnolor.pubsub.cluster.PubSubComponentClustered;

@Bean(name = "mix", parent = Kernel.class, active = true)
@ConfigType(ConfigTypeEnum.DefaultMode)
@ClusterModeRequired(active = true)
public class MixComponentClustered extends PubSubComponentClustered implements IMixComponent {

	/**
	 * Together with getDiscoCategoryType, this gives the disco identity category "conference" and
	 * type "mix".
	 */
	public String getDiscoCategory() {
		return "conference";
	}

	public String getDiscoCategoryType() {
		return "mix";
	}

	public String getDiscoDescription() {
		return "Mediated Information eXchange";
	}

	protected String getComponentInfoClusteringStrategyKey() {
		return "MixClusteringStrategy";
	}
}
