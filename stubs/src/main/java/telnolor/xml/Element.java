/*
 * Keeps an interned name, attributes in insertion order and children in order; toString nests each
 * child's text between the open and close tags.
 */
package telnolor.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server's XML element. The name is interned, as callers compare it with ==.
 */
public class Element {

	private final String name;
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final List<Element> children = new ArrayList<>();

	public Element(String name) {
		this.name = name.intern();
	}

	public String getName() {
		return name;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public Element withAttribute(String key, String value) {
		setAttribute(key, value);
		return this;
	}

	public String getAttributeStaticStr(String key) {
		return attributes.get(key);
	}

	public void addChild(Element child) {
		children.add(child);
	}

	public Element getChild(String name) {
		return getChild(name, null);
	}

	public Element getChild(String name, String xmlns) {
		return children.stream()
				.filter(child -> child.name.equals(name) && (xmlns == null || xmlns.equals(child.getAttributeStaticStr("xmlns"))))
				.findFirst()
				.orElse(null);
	}

	public List<Element> getChildren() {
		return children;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("<" + name);
		attributes.forEach((key, value) -> sb.append(' ').append(key).append("=\"").append(value).append('"'));
		sb.append('>');
		children.forEach(sb::append);
		return sb.append("</").append(name).append('>').toString();
	}
}
