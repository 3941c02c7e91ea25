/* Stand-in for CDT's managed build (not served anywhere): a tool-chain: tools, options and builder. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.extension.CTargetPlatformData;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;

public interface IToolChain extends IHoldsOptions {
	IConfiguration getParent();

	IFolderInfo getParentFolderInfo();

	IToolChain getSuperClass();

	boolean isAbstract();

	void setIsAbstract(boolean b);

	boolean isSystemObject();

	boolean isSupported();

	boolean isExtensionElement();

	boolean isDirty();

	void setDirty(boolean isDirty);

	ITargetPlatform createTargetPlatform(ITargetPlatform superClass, String id, String name,
			boolean isExtensionElement);

	ITargetPlatform getTargetPlatform();

	void removeLocalTargetPlatform();

	CTargetPlatformData getTargetPlatformData();

	IBuilder createBuilder(IBuilder superClass, String id, String name, boolean isExtensionElement);

	IBuilder getBuilder();

	void removeLocalBuilder();

	ITool createTool(ITool superClass, String id, String name, boolean isExtensionElement);

	ITool[] getTools();

	ITool getTool(String id);

	ITool[] getToolsBySuperClassId(String id);

	String getVersionsSupported();

	void setVersionsSupported(String versionsSupported);

	String getConvertToId();

	void setConvertToId(String convertToId);

	String getUnusedChildren();

	String[] getOSList();

	void setOSList(String[] oses);

	String[] getArchList();

	void setArchList(String[] archs);

	String getErrorParserIds();

	String getErrorParserIds(IConfiguration config);

	String[] getErrorParserList();

	void setErrorParserIds(String ids);

	String getDefaultLanguageSettingsProviderIds();

	String getScannerConfigDiscoveryProfileId();

	void setScannerConfigDiscoveryProfileId(String profileId);

	String getTargetToolIds();

	void setTargetToolIds(String targetToolIds);

	String[] getTargetToolList();

	IOutputType[] getSecondaryOutputs();

	void setSecondaryOutputs(String ids);

	IConfigurationEnvironmentVariableSupplier getEnvironmentVariableSupplier();

	IConfigurationBuildMacroSupplier getBuildMacroSupplier();

	IOptionPathConverter getOptionPathConverter();

	boolean supportsBuild(boolean managed);

	boolean matches(IToolChain tc);

	String getUniqueRealName();
}
