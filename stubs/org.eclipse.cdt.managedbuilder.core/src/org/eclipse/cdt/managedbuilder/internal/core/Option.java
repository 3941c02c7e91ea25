/* Stand-in for CDT's managed build (not served anywhere): an option, contributed or set in a project. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;
import org.eclipse.cdt.managedbuilder.core.ManagedOptionValueHandler;
import org.eclipse.core.runtime.IConfigurationElement;

public class Option extends BuildObject implements IOption {
	/**
	 * A name's position in this list is its value-type number. This stub maps any name not in the
	 * list, such as CDT's undef kinds, to -1. valueTypeOrString treats -1 as unset and falls back
	 * to the super-class or STRING, unlike CDT, which gives those kinds types of their own.
	 */
	private static final String[] TYPES = { "boolean", "enumerated", "string", "stringList", "includePath", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"definedSymbols", "libs", "userObjs", "includeFiles", "libPaths", "libFiles", "symbolFiles" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	/** A value of an enumerated option. */
	static final class EnumValue {
		final String id;
		final String name;
		final String command;
		final boolean isDefault;

		EnumValue(IConfigurationElement e) {
			id = e.getAttribute("id"); //$NON-NLS-1$
			name = e.getAttribute("name") != null ? e.getAttribute("name") : id; //$NON-NLS-1$ //$NON-NLS-2$
			command = e.getAttribute("command") != null ? e.getAttribute("command") : ""; //$NON-NLS-1$ //$NON-NLS-2$
			isDefault = Boolean.parseBoolean(e.getAttribute("isDefault")); //$NON-NLS-1$
		}
	}

	private final IHoldsOptions parent;
	private Option superClass;
	private Integer valueType;
	private Object value;
	private Object defaultValue;
	private List<EnumValue> enumValues = Collections.emptyList();
	private Object applicability;
	private Object valueHandler;
	private Object commandGenerator;

	/** An option of the contributed definitions. */
	Option(IHoldsOptions parent, IConfigurationElement element) {
		super(element);
		this.parent = parent;
		String type = element.getAttribute("valueType"); //$NON-NLS-1$
		if (type != null) {
			valueType = Arrays.asList(TYPES).indexOf(type);
		}
		List<EnumValue> enums = new ArrayList<>();
		for (IConfigurationElement e : element.getChildren("enumeratedOptionValue")) { //$NON-NLS-1$
			enums.add(new EnumValue(e));
		}
		if (!enums.isEmpty()) {
			enumValues = enums;
		}
		List<String> values = new ArrayList<>();
		for (IConfigurationElement e : element.getChildren("listOptionValue")) { //$NON-NLS-1$
			values.add(e.getAttribute("value")); //$NON-NLS-1$
		}
		String defaultAttribute = element.getAttribute("defaultValue"); //$NON-NLS-1$
		if (defaultAttribute != null || !values.isEmpty()) {
			defaultValue = defaultAttribute == null ? values : typed(defaultAttribute);
			value = defaultValue;
		}
	}

	/** An option of a project's configuration, deriving from another option. */
	public Option(IHoldsOptions parent, IOption superClass, String id, String name) {
		super((Option) superClass, id, name);
		this.parent = parent;
		this.superClass = (Option) superClass;
	}

	@Override
	protected BuildObject superObject() {
		return getSuperClass();
	}

	public Option getSuperClass() {
		if (superClass == null && superClassId != null) {
			superClass = Definitions.get().option(superClassId);
		}
		return superClass;
	}

	private Object typed(String text) {
		switch (valueTypeOrString()) {
		case BOOLEAN:
			return Boolean.valueOf(text);
		case STRING:
		case ENUMERATED:
			return text;
		default:
			return new ArrayList<>(Arrays.asList(text.split(","))); //$NON-NLS-1$
		}
	}

	private int valueTypeOrString() {
		if (valueType != null && valueType >= 0) {
			return valueType;
		}
		return getSuperClass() != null ? getSuperClass().valueTypeOrString() : STRING;
	}

	@Override
	public int getValueType() throws BuildException {
		return valueTypeOrString();
	}

	@Override
	public int getBasicValueType() throws BuildException {
		int type = getValueType();
		return type > STRING ? STRING_LIST : type;
	}

	@Override
	public Object getValue() {
		if (value != null) {
			return value instanceof List ? new ArrayList<>((List<?>) value) : value;
		}
		return getSuperClass() != null ? getSuperClass().getValue() : getDefaultValue();
	}

	@Override
	public Object getDefaultValue() {
		if (defaultValue != null) {
			return defaultValue;
		}
		if (getSuperClass() != null) {
			return getSuperClass().getDefaultValue();
		}
		switch (valueTypeOrString()) {
		case BOOLEAN:
			return Boolean.FALSE;
		case STRING:
			return ""; //$NON-NLS-1$
		case ENUMERATED:
			List<EnumValue> enums = getEnumValues();
			return enums.stream().filter(e -> e.isDefault).findFirst().orElse(enums.isEmpty() ? null : enums.get(0))
					.id;
		default:
			return new ArrayList<String>();
		}
	}

	private void checkType(boolean ok) throws BuildException {
		if (!ok) {
			throw new BuildException("Bad value for the type of option " + getId()); //$NON-NLS-1$
		}
	}

	@Override
	public void setValue(Object newValue) throws BuildException {
		if (newValue instanceof Boolean) {
			setValue(((Boolean) newValue).booleanValue());
		} else if (newValue instanceof String) {
			setValue((String) newValue);
		} else if (newValue instanceof String[]) {
			setValue((String[]) newValue);
		} else if (newValue instanceof List) {
			setValue(((List<?>) newValue).toArray(new String[0]));
		} else {
			checkType(false);
		}
	}

	@Override
	public void setValue(String newValue) throws BuildException {
		int type = getValueType();
		checkType(type == STRING || type == ENUMERATED);
		value = newValue;
	}

	@Override
	public void setValue(boolean newValue) throws BuildException {
		checkType(getValueType() == BOOLEAN);
		value = Boolean.valueOf(newValue);
	}

	@Override
	public void setValue(String[] newValue) throws BuildException {
		checkType(getBasicValueType() == STRING_LIST);
		value = new ArrayList<>(Arrays.asList(newValue));
	}

	@Override
	public boolean getBooleanValue() throws BuildException {
		checkType(getValueType() == BOOLEAN);
		return (Boolean) getValue();
	}

	@Override
	public String getStringValue() throws BuildException {
		int type = getValueType();
		checkType(type == STRING || type == ENUMERATED);
		return (String) getValue();
	}

	@Override
	public String[] getBasicStringListValue() throws BuildException {
		checkType(getBasicValueType() == STRING_LIST);
		return ((List<?>) getValue()).toArray(new String[0]);
	}

	@Override
	public String[] getStringListValue() throws BuildException {
		return getBasicStringListValue();
	}

	private String[] listOf(int type) throws BuildException {
		checkType(getValueType() == type);
		return getBasicStringListValue();
	}

	@Override
	public String[] getIncludePaths() throws BuildException {
		return listOf(INCLUDE_PATH);
	}

	@Override
	public String[] getDefinedSymbols() throws BuildException {
		return listOf(PREPROCESSOR_SYMBOLS);
	}

	@Override
	public String[] getLibraries() throws BuildException {
		return listOf(LIBRARIES);
	}

	@Override
	public String[] getLibraryPaths() throws BuildException {
		return listOf(LIBRARY_PATHS);
	}

	/** The command of the option, "" when it has none. */
	@Override
	public String getCommand() {
		return inheritedText("command"); //$NON-NLS-1$
	}

	@Override
	public String getCommandFalse() {
		return inheritedText("commandFalse"); //$NON-NLS-1$
	}

	private String inheritedText(String attributeName) {
		String text = attribute(attributeName);
		if (text == null) {
			return getSuperClass() != null ? getSuperClass().inheritedText(attributeName) : ""; //$NON-NLS-1$
		}
		return text;
	}

	List<EnumValue> getEnumValues() {
		if (enumValues.isEmpty() && getSuperClass() != null) {
			return getSuperClass().getEnumValues();
		}
		return enumValues;
	}

	private EnumValue enumValue(String id) {
		return getEnumValues().stream().filter(e -> e.id.equals(id)).findFirst().orElse(null);
	}

	@Override
	public String[] getApplicableValues() {
		IManagedOptionValueHandler handler = getValueHandler();
		IConfiguration configuration = parent instanceof HoldsOptions ? ((HoldsOptions) parent).getConfiguration() : null;
		return getEnumValues().stream()
				.filter(e -> handler.isEnumValueAppropriate(configuration, parent, this,
						getValueHandlerExtraArgument(), e.id))
				.map(e -> e.name).toArray(String[]::new);
	}

	@Override
	public String getCommand(String id) throws BuildException {
		return getEnumCommand(id);
	}

	@Override
	public String getEnumCommand(String enumId) throws BuildException {
		EnumValue e = enumValue(enumId);
		return e == null ? "" : e.command; //$NON-NLS-1$
	}

	@Override
	public String getName(String enumId) throws BuildException {
		EnumValue e = enumValue(enumId);
		return e == null ? "" : e.name; //$NON-NLS-1$
	}

	@Override
	public String getEnumeratedId(String enumName) throws BuildException {
		return getEnumValues().stream().filter(e -> e.name.equals(enumName)).map(e -> e.id).findFirst().orElse(null);
	}

	private Object inherited(String attributeName, Object own, java.util.function.Function<Option, Object> fromSuper) {
		if (own != null) {
			return own;
		}
		if (element != null && element.getAttribute(attributeName) != null) {
			return Definitions.create(element, attributeName);
		}
		return getSuperClass() != null ? fromSuper.apply(getSuperClass()) : null;
	}

	@Override
	public IOptionApplicability getApplicabilityCalculator() {
		applicability = inherited("applicabilityCalculator", applicability, Option::getApplicabilityCalculator); //$NON-NLS-1$
		return (IOptionApplicability) applicability;
	}

	@Override
	public IOptionCommandGenerator getCommandGenerator() {
		commandGenerator = inherited("commandGenerator", commandGenerator, Option::getCommandGenerator); //$NON-NLS-1$
		return (IOptionCommandGenerator) commandGenerator;
	}

	@Override
	public IManagedOptionValueHandler getValueHandler() {
		valueHandler = inherited("valueHandler", valueHandler, Option::getValueHandler); //$NON-NLS-1$
		return valueHandler != null ? (IManagedOptionValueHandler) valueHandler
				: ManagedOptionValueHandler.getManagedOptionValueHandler();
	}

	@Override
	public String getValueHandlerExtraArgument() {
		String argument = attribute("valueHandlerExtraArgument"); //$NON-NLS-1$
		return argument == null && getSuperClass() != null ? getSuperClass().getValueHandlerExtraArgument() : argument;
	}

	/** The value set on this option itself, or null when it shows the value it inherits. */
	Object getOwnValue() {
		return value;
	}
}
