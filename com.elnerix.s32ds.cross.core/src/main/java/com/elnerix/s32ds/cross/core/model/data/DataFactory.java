package com.elnerix.s32ds.cross.core.model.data;

import com.elnerix.s32ds.cross.core.model.DataType;
import com.elnerix.s32ds.cross.core.model.ModelUtil;
import com.elnerix.s32ds.cross.core.model.ParameterType;
import com.elnerix.s32ds.cross.core.model.ValueType;
import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Data Factory class for all data object types.
 */
public class DataFactory {

	private DataFactory() {

	}

	/**
	 * Creates a <strong>ConfigurationData</strong> from IConfigurationElement
	 * ce.
	 * 
	 * @param ce
	 *            the IConfigurationElement used to define
	 * @param parent
	 *            the ConfigurationData parent
	 * @param registry
	 *            the ModelRegistry
	 * @return the <strong>ConfigurationData</strong> element
	 */
	public static ConfigurationData createData(IConfigurationElement ce, ConfigurationData parent, ModelRegistry registry) {
		// Tags ending in "set" in any case, such as "targetProcessorSet", become a DataSet. This
		// check runs before the exact-name checks, so it wins over them.
		String tag = ce.getName();
		if (tag.toUpperCase().endsWith(DataType.SET.name())) {
			return new DataSet(ce, parent, registry);
		}
		if ("template".equals(tag)) {
			return new TemplateData(ce, parent, registry);
		}
		if ("coreKind".equals(tag)) {
			return new CoreKindData(ce, parent, registry);
		}
		if ("coreType".equals(tag)) {
			return new CoreTypeData(ce, parent, registry);
		}
		if ("core".equals(tag)) {
			return new CoreData(ce, parent, registry);
		}
		if ("family".equals(tag)) {
			return new FamilyData(ce, parent, registry);
		}
		if ("processor".equals(tag)) {
			return new ProcessorData(ce, parent, registry);
		}
		if ("coProcessor".equals(tag)) {
			return new CoProcessorData(ce, parent, registry);
		}
		// Any tag not matched above falls back to a plain ObjectData, so this method never returns
		// null.
		return new ObjectData(ce, parent, registry);
	}

	/**
	 * Creates a <Strong>SimpleData</strong> using the tag and value and the
	 * parent for context.
	 * 
	 * @param tag
	 *            the parameter tag for the data to be created
	 * @param value
	 *            the parameter value for the data to be created
	 * @param parent
	 *            the parent for context
	 * @return the newly data element
	 */
	public static SimpleData createSimpleData(String tag, Object value, ConfigurationData parent) {
		// Returns null when the tag is not registered as a parameter type, so callers must handle
		// a null result.
		ParameterType parameterType = parent.getRegistry().getParameterType(tag);
		if (parameterType == null) {
			// simple content not recognised
			return null;
		}
		return createSimpleData(parameterType, value, parent);
	}

	/***
	 * Creates a <strong>SimpleData</strong> using parameter type and the value
	 * and the parent for the context
	 * 
	 * @param parameterType
	 *            the parameter type for the data to be created
	 * @param value
	 *            the parameter value for the data to be created
	 * @param parent
	 *            the parent for context
	 * @return the newly data created
	 */
	public static SimpleData createSimpleData(ParameterType parameterType, Object value, ConfigurationData parent) {
		// A null value becomes false, 0, 0 or "", depending on the value type. Values that are not
		// already the matching boxed type are parsed from their toString().
		if (ValueType.BOOLEAN == parameterType.getValueType()) {
			boolean v = false;
			if (value == null) {
				v = false;
			} else if (value instanceof Boolean) {
				v = ((Boolean) value).booleanValue();
			} else {
				v = ModelUtil.parseBoolean(value.toString());
			}
			return new SimpleData(parameterType.getTag(), Boolean.toString(v), parent);
		} else if (ValueType.INTEGER == parameterType.getValueType()) {
			int v = 0;
			if (value == null) {
				v = 0;
			} else if (value instanceof Integer) {
				v = ((Integer) value).intValue();
			} else {
				v = ModelUtil.parseInteger(value.toString());
			}
			return new SimpleData(parameterType.getTag(), Integer.toString(v), parent);
		} else if (ValueType.LONG == parameterType.getValueType()) {
			// Longs are parsed and stored in base 16 with no prefix. For example, Long 255 is
			// stored as "ff" and -1 as "-1". Input strings are read as hex too.
			long v = 0x0L;
			if (value == null) {
				v = 0x0L;
			} else if (value instanceof Long) {
				v = ((Long) value).longValue();
			} else {
				v = ModelUtil.parseLong(value.toString(), 16);
			}
			return new SimpleData(parameterType.getTag(), Long.toString(v, 16), parent);
		} else if (ValueType.STRING == parameterType.getValueType()) {
			String v = value != null ? value.toString() : "";
			return new SimpleData(parameterType.getTag(), v, parent);
		}
		// Value types other than these four yield null.
		return null;
	}

	/**
	 * Creates a <strong>DataSet</strong> from the existing DataSet element but
	 * replacing his children with the newElements ConfigurationData children
	 * list.
	 * 
	 * @param fromDataSet
	 *            the DateSet to be copied
	 * @param newElements
	 *            the ConfigurationData new children of the newly created
	 *            DatatSet
	 * @return the newly created DataSet
	 */
	public static DataSet createDataSetFrom(DataSet fromDataSet, List<ConfigurationData> newElements) {
		// The copy keeps the source's tag, parent, registry and element tag, but takes newElements
		// as its only children.
		return new DataSet(fromDataSet, newElements);
	}

	/**
	 * Creates a <strong>DataSet</strong> using the tag, the elements ( children
	 * ) and the context from the parent<br/>
	 * ex:<br/>
	 * &lt;targetProcessorSet id="S12VR24N1M0" OR<br/>
	 * /D256V/targetProcessorSet&gt; <br/>
	 * &lt;targetProcessor id="S12VR24N1M0" /&gt;<br/>
	 * &lt;targetProcessor id="S12VR24N1M1" /&gt;<br/>
	 * &lt;targetProcessor id="S12VR24N1M2" /&gt;<br/>
	 * &lt;/targetProcessorSet&gt;<br/>
	 * 
	 * @param tag
	 *            the DataSet tag ( example: targetProcessorSet )
	 * @param registry
	 *            the ModelRegistry to get the children from
	 * @param parent
	 *            the ConfigurationData parent for context
	 * @param elements
	 *            the ConfigurationData children for the newly created DataSet
	 *            parent
	 * @return the newly created DataSet
	 */
	public static DataSet createDataSet(String tag, ModelRegistry registry, ConfigurationData parent, List<ConfigurationData> elements) {
		// The element tag is set equal to the set tag itself.
		return new DataSet(tag, registry, parent, elements);
	}

}
