/*
 * Describes a parameter's tag, labels, editor, value kind and data kind. It is built either from a
 * parameterType extension element or, through createUndeclaredType, as a plain type for a bare
 * tag. Tags ending in the set suffix count as sets, and the static helpers convert between element
 * and set forms, e.g. "sdk" and "sdkSet". The display name appends the unit after a comma. A type
 * can also hold a reference type that the caller passes in.
 */
package com.elnerix.s32ds.cross.core.model;

import com.elnerix.s32ds.cross.core.Activator;

import org.eclipse.core.runtime.IConfigurationElement;

public final class ParameterType {

	private final String tag;
	private final String name;
	private final String description;
	private final EditorType editorType;
	private final DataType dataType;
	private final ValueType valueType;
	private final IEditorFactory editorFactory;
	private final String unit;
	private final String displayName;
	private final boolean calculate;	
	private final ParameterType refParameterType;
		
	/**
	 * An undeclared type uses a label editor, a string value and an empty unit, so its display
	 * name equals the tag.
	 */
	private ParameterType(String tag) {
		this.tag = tag;
		this.name = tag;
		this.description = "";
		this.editorType = EditorType.LABEL;
		this.valueType = ValueType.STRING;
		this.dataType = DataType.VALUE;
		this.editorFactory = null;
		this.unit = "";
		this.calculate = false;
		this.displayName = createDisplayName(name, unit);
		refParameterType = null;
	}
	
	public ParameterType(IConfigurationElement ce, ParameterType refType) {
		// Logs and throws IllegalArgumentException unless the element is named "parameterType".
		validateType(ce);
		boolean parameterCE = isParameterConfigurationElement(ce);
		
		this.tag = parameterCE ? ce.getAttribute("tag") : ce.getName();
		this.name = parameterCE ? ce.getAttribute("name") : tag;
		this.description = parameterCE ? ce.getAttribute("description"): tag;
		this.editorType = parameterCE ? extractEditorType(ce) : EditorType.LABEL;
		this.valueType = parameterCE ? extractValueType(ce): ValueType.STRING;
		// extractDataType reads this.tag, so tag has to be assigned before this call.
		this.dataType = extractDataType(ce);
		String u = ce.getAttribute("unit");
		// A missing unit becomes "", which lets createDisplayName call trim on it.
		this.unit = u != null? u : "";
		this.editorFactory = ModelUtil.parseEditorFactory(ce);
		this.calculate = ModelUtil.parseBoolean(ce.getAttribute("calculate"), false);
		displayName = createDisplayName(name, unit);
		refParameterType = refType;
	}

	public String getTag() {
		return tag;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public EditorType getEditorType() {
		return editorType;
	}
	
	public ValueType getValueType() {
		return valueType;
	}
	
	public boolean isMultipleSelection() {
		if(EditorType.MULTI_SELECTION == editorType) {
			return true;
		}
		return false;
	}
	
	public DataType getDataType() {
		return dataType;
	}
	
	public String toString() {
		return tag;
	}
	
	public IEditorFactory getEditorFactory() {
		return editorFactory;
	}
	
	/**
	 * True only for STRING values edited with SELECTION.
	 */
	public boolean hasNamedIds() {
		if(ValueType.STRING == valueType && EditorType.SELECTION == editorType ) {
			return true;
		}
		return false;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public boolean isCalculate() {
		return calculate;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public ParameterType getRefParameterType() {
		return refParameterType;
	}
	
	/**
	 * A missing attribute, or a name that does not exactly match an EditorType constant, yields
	 * LABEL; the mismatch case also logs a warning.
	 */
	private EditorType extractEditorType(IConfigurationElement ce) {
		String attribute = ce != null? ce.getAttribute("editorType") : null;
		if(attribute == null) {
			return EditorType.LABEL;
		}
		try {
			return EditorType.valueOf(attribute);
		} catch (Exception e) {
			Activator.logWarning("Unsupported editor "+ attribute + " for paramerter "+tag+"!");
			return EditorType.LABEL;			
		}
	}
	
	/**
	 * A missing attribute or an unknown name yields STRING, following the same rule as
	 * extractEditorType.
	 */
	private ValueType extractValueType(IConfigurationElement ce) {
		String attribute = ce != null? ce.getAttribute("valueType") : null;;
		if(attribute ==null) {
			return ValueType.STRING;
		}
		try {
			return ValueType.valueOf(attribute);
		} catch (Exception e) {
			Activator.logWarning("Unsupported valueType "+ attribute + " for paramerter "+tag+"!");
			return ValueType.STRING;
		}
	}
	
	private DataType extractDataType(IConfigurationElement ce) {
		// Example: "librarySet" gives SET. Otherwise a non-parameter element with child elements
		// gives OBJECT, and everything else gives VALUE. The suffix match is case-sensitive.
		if(this.tag.endsWith(IWTag.SET_SUFFIX)) {
			return DataType.SET;
		} else if(ce != null && !isParameterConfigurationElement(ce)) {
			if(ce.getChildren().length>0) {
				return DataType.OBJECT;
			}else {
				return DataType.VALUE;
			}
		} else {
			return DataType.VALUE;
		}
	}
	
	/**
	 * Example: name "Flash size" with unit "KB" gives "Flash size, KB". An empty or blank unit
	 * leaves just the name.
	 */
	private String createDisplayName(String name, String unit) {
		return unit.trim().isEmpty() ? name : name + ", "+unit;
	}
	
	/**
	 * Example: "fpuSet" gives "fpu", and "fpu" is returned unchanged.
	 */
	public static String findElementTag(String tag) {
		return isSetTag(tag) ? tag.substring(0, tag.length()-IWTag.SET_SUFFIX.length()): tag;
	}
	
	/**
	 * Example: "fpu" gives "fpuSet", and a tag that is already a set tag is returned unchanged.
	 */
	public static String findSetTag(String tag) {
		return isSetTag(tag) ? tag : tag+IWTag.SET_SUFFIX;
	}
	
	public static boolean isSetTag(String tag) {
		return tag.endsWith(IWTag.SET_SUFFIX);
	}
	
	public static boolean isElementTag(String tag) {
		return !isSetTag(tag);
	}
	
	
	public static void validateType(IConfigurationElement ce) {
		if(!IWTag.PARAMETER_TYPE.equals(ce.getName())) {
			IllegalArgumentException e = new IllegalArgumentException("Incorrect type, expected : "+
											IWTag.PARAMETER_TYPE+
											",  actual : "+
											ce.getName()
											);
			Activator.log(e);
	        throw e;				
		}
	}
	
	public static boolean isParameterConfigurationElement(IConfigurationElement ce) {
		return IWTag.PARAMETER_TYPE.equals(ce.getName());
	}
	
	public static ParameterType createUndeclaredType(String id) {
		return new ParameterType(id);
	}
}
