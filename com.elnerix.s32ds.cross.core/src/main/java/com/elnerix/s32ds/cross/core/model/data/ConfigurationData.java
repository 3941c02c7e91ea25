/*
 * Base of the configuration model: each node is built from a plugin configuration element or from
 * explicit strings, keeps its tag, id, name, description, parent and registry, and registers
 * itself in the registry when constructed. Subclasses supply attribute values and child lookups
 * through the abstract methods, which the typed readers and value-range helpers build on. Static
 * helpers find the nodes that fill a tag, either from sets and single nodes or, through the
 * registry's parameter types, by choosing a registered node or creating a simple value node.
 */
package com.elnerix.s32ds.cross.core.model.data;

import com.elnerix.s32ds.cross.core.model.EditorType;
import com.elnerix.s32ds.cross.core.model.ModelUtil;
import com.elnerix.s32ds.cross.core.model.ParameterType;
import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Class to handle configuration elements.
 * 
 * 
 */
public abstract class ConfigurationData {
	private static final String EMPTY_STRING = "";

	private final String tag;
	private final String id;
	private final String name;
	private final String description;
	private final ConfigurationData parent;
	private final ModelRegistry registry;

	ConfigurationData(IConfigurationElement ce, ConfigurationData parent, ModelRegistry registry) {
		this(ce.getName(), ce.getAttribute("id"), ce.getAttribute("name"), ce.getAttribute("description"), parent, registry);
	}

	protected ConfigurationData(String tag, ConfigurationData parent, ModelRegistry registry) {
		this(tag, tag, tag, EMPTY_STRING, parent, registry);
	}

	public ConfigurationData(String tag, String id, String name, String description, ConfigurationData parent, ModelRegistry registry) {
		// A missing id is generated from the count of nodes already registered under the same tag,
		// e.g. with two 'core' nodes registered the new one becomes 'core#3'; in this branch a
		// missing name stays null, because the name falls back to the id only when an id was
		// given.
		if (id == null) {
			Collection<ConfigurationData> registeredTypes = registry.getDatas(tag);
			int index = registeredTypes.size() + 1;
			id = tag + "#" + index;
		} else if (name == null) {
			name = id;
		}
		this.tag = tag;
		this.id = id;
		this.name = name;
		if (description == null) {
			this.description = EMPTY_STRING;
		} else {
			// Turns the two-character sequences backslash-t and backslash-n written in plugin XML
			// into a real tab and newline.
			this.description = convertSpecialSymbols(description);
		}
		this.parent = parent;
		this.registry = registry;
		// Registration is the last step of this constructor, so the registry sees the node before
		// any subclass constructor body has run.
		registry.registerData(this);
	}

	private static String convertSpecialSymbols(String description) {
		if (description.isEmpty()) {
			return description;
		}
		return description.replaceAll("\\\\t", "\t").replaceAll("\\\\n", "\n");
	}

	public String getTag() {
		return tag;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public ConfigurationData getParent() {
		return parent;
	}

	public ModelRegistry getRegistry() {
		return registry;
	}

	/**
	 * Walks the ancestors starting at the parent, never this node, and returns the nearest one
	 * with the tag, or null past the root.
	 */
	public ConfigurationData getParent(String tag) {
		ConfigurationData p = getParent();
		while (p != null) {
			if (p.getTag().equals(tag)) {
				return p;
			}
			p = p.getParent();
		}
		return null;
	}

	public boolean isProcessor() {
		return "processor".equals(tag);
	}

	public boolean isCore() {
		return "core".equals(tag);
	}

	public boolean isCoreType() {
		return "coreType".equals(tag);
	}

	public boolean isCoreKind() {
		return "coreKind".equals(tag);
	}

	public boolean isFamily() {
		return "family".equals(tag);
	}

	public boolean isTemplate() {
		return "template".equals(tag);
	}

	public boolean isSet() {
		return tag.endsWith("Set");
	}

	public List<Object> getValueRange() {
		return (List<Object>) collectValues(getElements(), false);
	}

	public List<Object> getValueRange(String subTag) {
		return (List<Object>) collectValues(getElements(subTag), false);
	}

	public List<String> getDisplayValueRange() {
		return (List<String>) collectValues(getElements(), true);
	}

	public List<String> getDisplayValueRange(String subTag) {
		return (List<String>) collectValues(getElements(subTag), true);
	}

	public abstract String getValue(String attribute);

	public abstract String getDisplayValue(String attribute);

	public String getStringValue(String attribute) {
		return getValue(attribute);
	}

	public long getLongValue(String attribute) {
		return ModelUtil.parseLong(getValue(attribute), 16);
	}

	public int getIntValue(String attribute) {
		return ModelUtil.parseInteger(getValue(attribute));
	}

	/**
	 * Any failure, including a missing attribute that makes Integer.parseInt throw, yields the
	 * default; only decimal text parses.
	 */
	public int getIntValue(String attribute, int def) {
		try {
			return Integer.parseInt(getValue(attribute));
		} catch (Exception e) {
			return def;
		}
	}

	public Boolean getBooleanValue(String attribute) {
		return ModelUtil.parseBoolean(getValue(attribute));
	}

	public abstract ConfigurationData getElement(String eTag);

	public abstract List<ConfigurationData> getElements();

	public abstract List<ConfigurationData> getElements(String eTag);

	public abstract List<ConfigurationData> getElements(String eTag, boolean globalSearch);

	protected abstract List<ConfigurationData> getElements(String eTag, boolean globalSearch, boolean cache);

	protected String getBaseInfo() {
		return tag + "-" + getId();
	}

	public void init() {

	}

	/**
	 * For display each node contributes its name; otherwise a SimpleData contributes its value and
	 * any other node its id, in element order.
	 */
	private static List<?> collectValues(List<ConfigurationData> datas, boolean display) {
		List<Object> result = new ArrayList<Object>();
		for (ConfigurationData data : datas) {
			if (display) {
				result.add(data.getName());
			} else {
				if (data instanceof SimpleData) {
					result.add(((SimpleData) data).getValue());
				} else {
					result.add(data.getId());
				}
			}
		}
		return result;
	}

	/**
	 * Tries the entry stored under the element tag first and falls back to the entry under the set
	 * tag only when the first yields nothing.
	 */
	public static List<ConfigurationData> getDataRange(String tag, Map<String, ConfigurationData> from) {
		String elementsTag = ParameterType.findElementTag(tag);
		String setTag = ParameterType.findSetTag(tag);
		List<ConfigurationData> ds = getDataRange(elementsTag, from.get(elementsTag), false);
		return !ds.isEmpty() ? ds : getDataRange(elementsTag, from.get(setTag), true);
	}

	public static List<ConfigurationData> getDataRange(String tag, Collection<ConfigurationData> from) {
		boolean isSetTag = tag.endsWith("Set");
		for (ConfigurationData data : from) {
			List<ConfigurationData> ds = getDataRange(tag, data, isSetTag);
			if (!ds.isEmpty()) {
				return ds;
			}
		}
		return (List<ConfigurationData>) Collections.EMPTY_LIST;
	}

	public static List<ConfigurationData> getDataRange(String tag, ConfigurationData from) {
		return getDataRange(tag, from, tag.endsWith("Set"));
	}

	/**
	 * A set matches when the requested tag equals its own tag (for set tags) or its element tag
	 * (otherwise), and then yields all its elements; a plain node yields itself only when its tag
	 * is the requested one.
	 */
	private static List<ConfigurationData> getDataRange(String tag, ConfigurationData from, boolean isSetTag) {
		if (from == null) {
			return Collections.emptyList();
		}
		if (from.isSet()) {
			DataSet ds = (DataSet) from;
			String compareTag = isSetTag ? ds.getTag() : ds.getElementTag();
			if (compareTag.equals(tag)) {
				return ds.getElements();
			}
		} else if (from.getTag().equals(tag)) {
			return Arrays.asList(from);
		}
		return Collections.emptyList();
	}

	public static ConfigurationData getData(String tag, ConfigurationData parent) {
		return getData(tag, null, parent);
	}

	public static ConfigurationData getData(String tag, Object value, ConfigurationData parent) {
		return getData(tag, value, parent, false);
	}

	/**
	 * No parent gives null; so does an undeclared tag unless createParameter is set, which makes
	 * an undeclared type instead.
	 */
	public static ConfigurationData getData(String tag, Object value, ConfigurationData parent, boolean createParameter) {
		if (parent == null) {
			return null;
		}
		ParameterType parameterType = parent.getRegistry().getParameterType(tag);
		if (parameterType == null) {
			if (!createParameter) {
				return null;
			}
			parameterType = ParameterType.createUndeclaredType(tag);
		}
		// Selection types choose among nodes already registered under the type's tag: the one
		// whose id equals the value, else the first registered, or null when none exist; other
		// types get a new SimpleData holding the value.
		if (EditorType.SELECTION == parameterType.getEditorType() || EditorType.MULTI_SELECTION == parameterType.getEditorType()) {
			List<ConfigurationData> datas = new ArrayList<ConfigurationData>(parent.getRegistry().getDatas(parameterType.getTag()));
			if (value != null) {
				for (ConfigurationData data : datas) {
					if (data.getId().equals(value)) {
						return data;
					}
				}
			}
			return datas.size() > 0 ? datas.get(0) : null;
		}
		return DataFactory.createSimpleData(parameterType, value, parent);
	}
}
