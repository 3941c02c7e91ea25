package com.elnerix.s32ds.cross.core.model.data;

import com.elnerix.s32ds.cross.core.Activator;
import com.elnerix.s32ds.cross.core.model.DataType;
import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Data that represents a set of ConfigurationData
 */
public final class DataSet extends ConfigurationData {

	/**
	 * Children in insertion order. Only initValues removes duplicates; the other constructors add
	 * the given lists as they are.
	 */
	private final List<ConfigurationData> dataSet = new ArrayList<ConfigurationData>();

	private final String elementTag;

	DataSet(IConfigurationElement ce, ConfigurationData parent, ModelRegistry registry) {
		super(ce, parent, registry);

		elementTag = initValues(ce, registry);
	}

	DataSet(DataSet fromDataSet, List<ConfigurationData> newElements) {
		super(fromDataSet.getTag(), fromDataSet.getParent(), fromDataSet.getRegistry());
		dataSet.addAll(newElements);

		elementTag = fromDataSet.getElementTag();
	}

	DataSet(String tag, ModelRegistry registry, ConfigurationData parent, List<ConfigurationData> elements) {
		super(tag, parent, registry);
		dataSet.addAll(elements);
		// Because elementTag equals the set's own tag, getElements(tag) and getElement(tag) match
		// this set first. Children are reachable only through getElements().
		elementTag = tag;
	}

	/**
	 * the ConfigurationData tag used for child elements
	 */
	public String getElementTag() {
		return elementTag;
	}

	/**
	 * @return the ConfigurationData child elements list
	 */
	@Override
	public List<ConfigurationData> getElements() {
		return Collections.unmodifiableList(dataSet);
	}

	/**
	 * @return the ConfigurationData elements list containing this elements if
	 *         tag is same with this DataSet tag or the child elements if tag is
	 *         same with this DataSet child elements tag
	 */
	@Override
	public List<ConfigurationData> getElements(String tag) {
		// The own-tag check comes first. A null tag matches neither branch and yields an empty
		// list.
		if (getTag().equals(tag)) {
			return Arrays.asList(new ConfigurationData[] { this });
		} else if (tag != null && tag.equals(elementTag)) {
			return Collections.unmodifiableList(dataSet);
		}
		return Collections.emptyList();
	}

	/**
	 * @return the ConfigurationData elements list containing this elements if
	 *         tag is same with this DataSet tag or the child elements if tag is
	 *         same with this DataSet child elements tag
	 */
	@Override
	public List<ConfigurationData> getElements(String tag, boolean considerSetElementTag) {
		// The flag is ignored; a set does no set-tag fallback.
		return getElements(tag);
	}

	/**
	 * @return the ConfigurationData elements list containing this elements if
	 *         tag is same with this DataSet tag or the child elements if tag is
	 *         same with this DataSet child elements tag
	 */
	@Override
	public List<ConfigurationData> getElements(String tag, boolean parentSearch, boolean childrenSearch) {
		// Parent and child search flags are ignored; a set only answers for its own tag and
		// element tag.
		return getElements(tag);
	}

	@Override
	public String toString() {
		return new StringBuilder("{").append(getBaseInfo()).append(": ").append(dataSet).append("}").toString(); //$NON-NLS-1$; $NON-NLS-2$; $NON-NLS-3$
	}

	/**
	 * @return the ConfigurationData(this object)if tag is same with this
	 *         DataSet tag or the DataSet child element if tag is same with this
	 *         DataSet child elements tag
	 */
	@Override
	public ConfigurationData getElement(String tag) {
		if (getTag().equals(tag)) {
			return this;
		} else if (getElementTag().equals(tag)) {
			// The first child acts as the default element. An empty set gives null.
			return dataSet.size() > 0 ? dataSet.get(0) : null;
		}
		return null;
	}

	@Override
	public String getValue(String tag) {
		ConfigurationData d = getElement(tag);
		// A set's value is the id of the matched element, not a SimpleData value.
		return d != null ? d.getId() : null;
	}

	/**
	 * @return the DataSet child element ids set
	 */
	public Set<String> getElementIds() {
		List<ConfigurationData> elements = getElements();

		// Keeps first-seen order and drops duplicate ids.
		Set<String> result = new LinkedHashSet<String>();
		for (ConfigurationData element : elements) {
			result.add(element.getId());
		}
		return result;
	}

	/**
	 * @return the DataSet child element Objects from value set
	 */
	public List<Object> getValues() {
		List<ConfigurationData> elements = getElements();

		List<Object> values = new ArrayList<Object>();
		for (ConfigurationData element : elements) {
			// Each child's value is looked up under that child's own tag.
			values.add(element.getValue(element.getTag()));
		}
		return values;
	}

	/**
	 * @return the ConfigurationData default element identified by the element
	 *         tag
	 */
	public ConfigurationData getDefaultElement() {
		return getElement(elementTag);
	}

	/**
	 * @return the default element id identified by the child element tag
	 */
	public String getDefaultValue() {
		return getValue(elementTag);
	}

	@Override
	public String getDisplayValue(String tag) {
		ConfigurationData d = getElement(tag);
		return d != null ? d.getName() : null;
	}

	/**
	 * @return the elements tag
	 */
	private String initValues(IConfigurationElement ce, ModelRegistry registry) {

		Set<ConfigurationData> dSet = new LinkedHashSet<ConfigurationData>();

		String tag = getTag();

		// Strips the "SET" suffix length, 3 characters. For example, "targetProcessorSet" becomes
		// "targetProcessor". The tag always ends in "set" here, so the length is at least 3.
		String elementsTag = tag.substring(0, tag.length() - DataType.SET.name().length());

		IConfigurationElement[] childrenCE = ce.getChildren();
		for (IConfigurationElement childCE : childrenCE) {

			String childTagName = childCE.getName();

			// Only children named "...Ref" contribute. Any other child element is ignored without
			// a warning.
			if (childTagName.endsWith("Ref")) { //$NON-NLS-1$
				String[] childAttributeNames = childCE.getAttributeNames();
				String childTag = null;
				String childValueId = null;
				for (String an : childAttributeNames) {
					// The first attribute ending in "Id" is used; a bare "Id" is excluded so that
					// childTag is never empty. If there are several, attribute order decides.
					if (an.endsWith("Id") && an.length() > 2) { //$NON-NLS-1$
						// found attribute name including tag for data element e.g. : <targetProcessorRef
						// targetProcessorId="S12V128"/>
						childTag = an.substring(0, an.length() - 2); // targetProcessor

						childValueId = childCE.getAttribute(an); // S12V128
						break;
					}
				}

				if (childTag != null) {
					// Referenced data must already be in the registry when this set is built.
					// Otherwise the reference is logged and dropped.
					ConfigurationData data = registry.getData(childTag, childValueId);
					if (data == null) {
						Activator.logWarning("Child data not defined : " + childValueId + ", tag: " + childTag + ", set: " + getId() + "!"); //$NON-NLS-1$; $NON-NLS-2$; $NON-NLS-3$; $NON-NLS-4$; $NON-NLS-5$
					} else {
						// A tag mismatch is only logged; the element is still added.
						if (!elementsTag.equals(data.getTag())) {
							Activator.logWarning("Incorrect DataSet definition " + data.getTag() + " " + getId()); //$NON-NLS-1$; $NON-NLS-2$; $NON-NLS-3$
						}
						dSet.add(data);
					}
				}
			}
		}

		// The LinkedHashSet drops repeated references and keeps their first-seen order.
		dataSet.addAll(dSet);

		return elementsTag;
	}

}
