/* Stand-in for CDT's managed build (not served anywhere): an option of a tool-chain or tool. */
package org.eclipse.cdt.managedbuilder.core;

public interface IOption extends IBuildObject {
	int BOOLEAN = 0;
	int ENUMERATED = 1;
	int STRING = 2;
	int STRING_LIST = 3;
	int INCLUDE_PATH = 4;
	int PREPROCESSOR_SYMBOLS = 5;
	int LIBRARIES = 6;
	int OBJECTS = 7;
	int INCLUDE_FILES = 8;
	int LIBRARY_PATHS = 9;
	int LIBRARY_FILES = 10;
	int MACRO_FILES = 11;

	int getValueType() throws BuildException;

	/** The value type, with the list types folded into STRING_LIST. */
	int getBasicValueType() throws BuildException;

	Object getValue();

	Object getDefaultValue();

	void setValue(Object value) throws BuildException;

	void setValue(String value) throws BuildException;

	void setValue(boolean value) throws BuildException;

	void setValue(String[] value) throws BuildException;

	boolean getBooleanValue() throws BuildException;

	String getStringValue() throws BuildException;

	String[] getStringListValue() throws BuildException;

	String[] getBasicStringListValue() throws BuildException;

	String[] getIncludePaths() throws BuildException;

	String[] getDefinedSymbols() throws BuildException;

	String[] getLibraries() throws BuildException;

	String[] getLibraryPaths() throws BuildException;

	String getCommand();

	String getCommandFalse();

	IOptionCommandGenerator getCommandGenerator();

	/** The names of the enumerated values, in their order. */
	String[] getApplicableValues();

	String getEnumCommand(String id) throws BuildException;

	/** The command of an enumerated value, as getEnumCommand. */
	String getCommand(String id) throws BuildException;

	/** The name of the enumerated value of the given id. */
	String getName(String enumId) throws BuildException;

	String getEnumeratedId(String name) throws BuildException;

	IOptionApplicability getApplicabilityCalculator();

	IManagedOptionValueHandler getValueHandler();

	String getValueHandlerExtraArgument();
}
