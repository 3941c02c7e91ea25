/* Stand-in for CDT's managed build (not served anywhere): a tool-chain or tool that holds options. */
package org.eclipse.cdt.managedbuilder.core;

public interface IHoldsOptions extends IBuildObject {
	IOption createOption(IOption superClass, String id, String name, boolean isExtensionElement);

	void removeOption(IOption option);

	IOption getOption(String id);

	IOption getOptionById(String id);

	/** The option of this holder whose id, or the id of one of its super-classes, is the given id. */
	IOption getOptionBySuperClassId(String id);

	/** The options of this holder merged with those it inherits from its super-class. */
	IOption[] getOptions();

	IOptionCategory[] getChildCategories();

	void addOptionCategory(IOptionCategory category);

	IOptionCategory getOptionCategory(String id);

	void createOptions(IHoldsOptions superClass);

	/** The option of this holder to write a value to: the given one, or a new one derived from it. */
	IOption getOptionToSet(IOption option, boolean adjustExtension) throws BuildException;

	boolean needsRebuild();

	void setRebuildState(boolean rebuild);
}
