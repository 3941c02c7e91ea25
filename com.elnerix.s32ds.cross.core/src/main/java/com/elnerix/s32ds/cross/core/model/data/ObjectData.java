/*
 * Configuration data built from an extension element: its attributes become tagged data entries, a
 * parameters child lists parameter ids, and every other child becomes nested data through
 * DataFactory. References that cannot be resolved while parsing are kept as ids and resolved from
 * the registry on a later read of the attribute map or tag search. Tag lookups try this object,
 * its attributes, its children and then its parent. init must follow parsing so nested data and
 * the initializer are applied.
 */
package com.elnerix.s32ds.cross.core.model.data;

import com.elnerix.s32ds.cross.core.model.IDataInitilyzer;
import com.elnerix.s32ds.cross.core.model.ModelUtil;
import com.elnerix.s32ds.cross.core.model.Parameter;
import com.elnerix.s32ds.cross.core.model.ParameterType;
import com.elnerix.s32ds.cross.core.model.PositionType;
import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Data that has ConfigurationData children
 */
public class ObjectData extends ConfigurationData {

	private static final Set<String> reservedNames;
	private static final Set<String> reservedRefIds;

	static {
		// Seven tags that DataFactory maps to subclasses; each name plus Id and plus Ref is also
		// reserved, giving fourteen reference names such as familyId and familyRef.
		reservedNames = new HashSet<>(Arrays.asList("family", "processor", "coProcessor", "core", "coreType", "coreKind", "template")); //$NON-NLS-1$; $NON-NLS-2$; $NON-NLS-3$; $NON-NLS-4$; $NON-NLS-5$; $NON-NLS-6$; $NON-NLS-7$
		reservedRefIds = new HashSet<String>();
		for (String reservedName : reservedNames) {
			reservedRefIds.add(reservedName + "Id"); //$NON-NLS-1$
			reservedRefIds.add(reservedName + "Ref"); //$NON-NLS-1$
		}
	}

	private final List<ConfigurationData> children = new ArrayList<ConfigurationData>();

	/**
	 * Insertion ordered tag to data map; a reserved reference that is still unresolved holds a
	 * null value, so its key keeps its position.
	 */
	private final Map<String, ConfigurationData> attributesDataMap = new LinkedHashMap<String, ConfigurationData>();

	private Map<String, Parameter> parameterMap = null;

	/**
	 * Keyed by tag, with the referenced data id as value. It holds reserved references that
	 * getAttributesDataMap resolves from the registry later.
	 */
	private final Map<String, String> reservedDataTagMap = new HashMap<String, String>();

	/**
	 * Parameter ids from the parameters child, in document order, with duplicates dropped.
	 */
	private final Set<String> reservedParameterIds = new LinkedHashSet<String>();

	private IDataInitilyzer initializer;

	private PositionType contextPositionType = PositionType.CENTER;

	public ObjectData(IConfigurationElement ce, ConfigurationData parent, ModelRegistry registry) {
		super(ce, parent, registry);
		parseChildren(ce, registry);
	}

	/**
	 * @return the data parameters set.
	 */
	public Set<Parameter> getParameters() {
		// A fresh mutable set on each call, which ProcessorData relies on when it adds the
		// family's parameters.
		return new LinkedHashSet<Parameter>(getParameterMap().values());
	}

	protected PositionType getContextPositionType() {
		return contextPositionType;
	}

	/**
	 * @return The data initilyzer
	 */
	public IDataInitilyzer getInitialyzer() {
		return initializer;
	}

	/**
	 * Sets the data initilyzer
	 * 
	 * @param initialyzer
	 *            the initilyzer
	 */
	protected void setInitialyzer(IDataInitilyzer initialyzer) {
		this.initializer = initialyzer;
	}

	/**
	 * Initializes the data attribute data map and the child data elements
	 * executed after all data properties are set ( name, description,
	 * attributes... )
	 */
	@Override
	public void init() {
		// Nested data is initialised before the initializer runs and before the superclass init.
		children.stream().forEach(d -> d.init());

		if (initializer != null) {

			List<ConfigurationData> createData = initializer.createData(this);
			for (ConfigurationData d : createData) {

				// Only absent tags are added, so parsed attributes win and a null placeholder
				// counts as present; null results are skipped.
				if (d != null && !attributesDataMap.containsKey(d.getTag())) {
					attributesDataMap.put(d.getTag(), d);
				}

			}
		}
		super.init();
	}

	@Override
	public String toString() {
		return new StringBuilder("{").append(getBaseInfo()).append(":").append(getAttributesDataMap().values()).append("}").toString(); //$NON-NLS-1$; $NON-NLS-2$; $NON-NLS-3$
	}

	@Override
	public ConfigurationData getElement(String tag) {
		List<ConfigurationData> dataSet = getElements(tag);
		return dataSet.size() > 0 ? dataSet.get(0) : null;
	}

	@Override
	public String getValue(String tag) {
		ConfigurationData d = getElement(tag);
		if (d == null) {
			return null;
		}
		// SimpleData yields its raw value and other data yields its id; getDisplayValue below
		// yields the name instead.
		return d instanceof SimpleData ? ((SimpleData) d).getValue() : d.getId();
	}

	@Override
	public String getDisplayValue(String tag) {
		ConfigurationData d = getElement(tag);
		if (d == null) {
			return null;
		}
		return d instanceof SimpleData ? ((SimpleData) d).getValue() : d.getName();
	}

	@Override
	public List<ConfigurationData> getElements() {
		return new ArrayList<ConfigurationData>(getAttributesDataMap().values());
	}

	@Override
	public List<ConfigurationData> getElements(String tag) {
		return getElements(tag, true);
	}

	@Override
	public List<ConfigurationData> getElements(String tag, boolean considerSetElementTag) {
		if (tag == null) {
			return Collections.EMPTY_LIST;
		}
		List<ConfigurationData> cs = getElements(tag, true, true);
		// Fallback when nothing matched: the set tag from ParameterType.findSetTag is searched
		// without children, and the first set found supplies its elements. Tags ending in Set skip
		// this.
		if (considerSetElementTag && cs.isEmpty() && !tag.endsWith("Set")) { //$NON-NLS-1$
			String setTag = ParameterType.findSetTag(tag);
			cs = getElements(setTag, true, false);
			if (cs.size() > 0) {
				cs = cs.get(0).getElements();
			}
		}
		return cs;
	}

	protected List<ConfigurationData> getChildren() {
		return children;
	}

	@Override
	protected List<ConfigurationData> getElements(String tag, boolean parentSearch, boolean childrenSearch) {
		Set<ConfigurationData> result = new LinkedHashSet<ConfigurationData>();

		if (getTag().equals(tag)) {
			result.add(this);
		}

		ConfigurationData attributeData = getAttributesDataMap().get(tag);
		if (attributeData != null && result.isEmpty()) {
			result.add(attributeData);
		}

		if (result.isEmpty()) {
			// Covers an attribute that parsing kept as SimpleData under its full name, e.g. fooId
			// with value X when no foo data X existed yet: the id is read back, resolved as tag
			// foo, and a hit is cached under foo by addAttribute.
			String tagWithIdSuffix = tag + "Id"; //$NON-NLS-1$
			ConfigurationData attributeNonInitialized = getAttributesDataMap().get(tagWithIdSuffix);
			if (attributeNonInitialized != null) {
				String targetId = attributeNonInitialized.getStringValue(tagWithIdSuffix);
				ConfigurationData targetData = getRegistry().getData(tag, targetId);
				if (targetData != null) {
					addAttribute(targetData);
					result.add(targetData);
				}
			}
		}

		if (result.isEmpty()) { // if result is empty search in all attributes
			// Only the first attribute that yields matches is used; attributes search without
			// children, and null placeholders are skipped.
			for (ConfigurationData d : getAttributesDataMap().values()) {
				if (d == null) {
					continue;
				}
				List<ConfigurationData> ds = d.getElements(tag, parentSearch, false);
				if (ds != null && !ds.isEmpty()) {
					result.addAll(ds);
					break;
				}

			}
		}

		if (result.isEmpty() && childrenSearch) { // if result is empty search in children
			for (ConfigurationData child : children) {
				// Unlike the attribute step, the matches of all children are kept.
				result.addAll(child.getElements(tag, false, true));
			}
		}

		// Last resort: the parent searches itself, its attributes and its own parent, but not its
		// children; this step depends on getParent alone.
		if (result.isEmpty() && getParent() != null) { // if result is empty search in parent attributes
			List<ConfigurationData> ds = getParent().getElements(tag, true, false);
			if (ds != null && !ds.isEmpty()) {
				result.addAll(ds);
			}
		}

		return new ArrayList<ConfigurationData>(result);
	}

	/**
	 * Gets all parameters registered for this dat
	 * 
	 * @return The parameter map
	 */
	public Map<String, Parameter> getParameterMap() {
		// Built on the first call from the reserved parameter ids; ids unknown to the registry are
		// dropped and the map is not rebuilt afterwards.
		if (parameterMap == null) {
			parameterMap = new LinkedHashMap<String, Parameter>();

			for (String pid : reservedParameterIds) {
				Parameter p = getRegistry().getParameter(pid);
				if (p != null) {
					parameterMap.put(p.getId(), p);
				}
			}
		}
		return Collections.unmodifiableMap(parameterMap);
	}

	/***
	 * Gets the data element map attached to this data
	 * 
	 * @return tag->ConfigurationData Map
	 */
	public Map<String, ConfigurationData> getAttributesDataMap() {
		// Each read retries pending reserved references: a resolved one replaces its null
		// placeholder and leaves the pending map, an unresolved one waits for the next read.
		if (!reservedDataTagMap.isEmpty()) {
			Iterator<Map.Entry<String, String>> it = reservedDataTagMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				String tag = entry.getKey();
				String dataId = entry.getValue();
				ConfigurationData data = getRegistry().getData(tag, dataId);
				if (data != null) {
					attributesDataMap.put(tag, data);
					it.remove();
				}
			}
		}
		return Collections.unmodifiableMap(attributesDataMap);
	}

	void addAttribute(ConfigurationData data) {
		attributesDataMap.put(data.getTag(), data);
	}

	/**
	 * Parses children parameters and data attributes from the schema
	 * 
	 * @param ce
	 *            The source element for parsing
	 * @param registry
	 *            The model registry
	 */
	private void parseChildren(IConfigurationElement ce, ModelRegistry registry) {

		for (String attributeName : ce.getAttributeNames()) {
			if (!"id".equals(attributeName) && !"name".equals(attributeName) && !"description".equals(attributeName)) { //$NON-NLS-1$; $NON-NLS-2$; $NON-NLS-3$
				if ("initialyzer".equals(attributeName)) { //$NON-NLS-1$
					IDataInitilyzer dp = ModelUtil.parseDataInitialyzer(ce);
					setInitialyzer(dp);
				} else {
					// A name over two chars ending in id, in any case, loses that suffix to form
					// the referenced tag, e.g. deviceId gives device; other names are used
					// unchanged.
					String tagRefId = attributeName.length() > 2 && attributeName.toLowerCase().endsWith("id") ? //$NON-NLS-1$
							attributeName.substring(0, attributeName.length() - 2) : attributeName;
					String dataRefId = ce.getAttribute(attributeName);
					// For a name that is not a reserved reference and whose tag the registry does
					// not know, a reserved tag such as a plain family attribute is deferred with a
					// null placeholder, and any other tag is registered.
					if (!reservedRefIds.contains(attributeName) && !registry.getTags().contains(tagRefId)) {
						if (reservedNames.contains(tagRefId)) {
							reservedDataTagMap.put(tagRefId, dataRefId);
							attributesDataMap.put(tagRefId, null);
							continue;
						}
						registry.registerTag(tagRefId);
					}

					// With no matching data the raw value is kept as SimpleData under the full
					// attribute name, which the Id suffix step of the tag search can resolve
					// later.
					ConfigurationData data = registry.getData(tagRefId, dataRefId);
					if (data == null) {
						data = new SimpleData(attributeName, dataRefId, this);
					}
					attributesDataMap.put(data.getTag(), data);
				}
			}
		}

		for (IConfigurationElement cce : ce.getChildren()) {
			if (cce.getName().equals("parameters")) { //$NON-NLS-1$
				contextPositionType = PositionType.parsePositionType(cce.getAttribute("position")); //$NON-NLS-1$

				for (IConfigurationElement pe : cce.getChildren()) {
					String pid = pe.getAttribute("parameterId"); //$NON-NLS-1$
					reservedParameterIds.add(pid);
				}
			} else {
				// DataFactory chooses the subclass by the child's tag, with this object as parent.
				ConfigurationData data = DataFactory.createData(cce, this, registry);
				if (data != null) {
					children.add(data);
				}
			}
		}
	}
}
