/* Stand-in for CDT's managed build (not served anywhere): a tool-chain, contributed or of a project's configuration. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.settings.model.extension.CTargetPlatformData;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IOptionPathConverter;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.ITargetPlatform;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Models a tool-chain that is either read from a contributed element or derived from a contributed
 * one for a project's configuration; a derived one makes one derived tool per tool of its
 * super-class. getTools adds the inherited tools only for contributed chains, and an own tool
 * replaces any tool it derives from. Most unset values come from the super-class.
 */
public class ToolChain extends HoldsOptions implements IToolChain {
	private final Configuration parent;
	private final List<Tool> ownTools = new ArrayList<>();
	private Builder builder;
	private Object environmentSupplier;
	private String[] osList;
	private String[] archList;
	private String targetToolIds;

	/** A contributed tool-chain, at the top level (parent null) or in a contributed configuration. */
	ToolChain(Configuration parent, IConfigurationElement element) {
		super(element);
		this.parent = parent;
		Definitions.get().add(this);
		for (IConfigurationElement e : element.getChildren("tool")) { //$NON-NLS-1$
			ownTools.add(new Tool(this, e));
		}
		osList = list(element.getAttribute("osList")); //$NON-NLS-1$
		archList = list(element.getAttribute("archList")); //$NON-NLS-1$
		targetToolIds = element.getAttribute("targetTool"); //$NON-NLS-1$
	}

	/** The tool-chain of a project's configuration, with a tool for each tool of the one it derives from. */
	ToolChain(Configuration parent, ToolChain superClass, String id) {
		super(superClass, id, null);
		this.parent = parent;
		for (ITool tool : superClass.getTools()) {
			ownTools.add(new Tool(this, (Tool) tool, ManagedBuildManager.calculateChildId(tool.getId(), null)));
		}
	}

	private static String[] list(String text) {
		return text == null ? null : text.split(","); //$NON-NLS-1$
	}

	@Override
	protected BuildObject superObject() {
		return getSuperClass();
	}

	@Override
	public ToolChain getSuperClass() {
		return superClassId == null ? null : Definitions.get().toolChain(superClassId);
	}

	@Override
	public IConfiguration getConfiguration() {
		return parent;
	}

	@Override
	public IConfiguration getParent() {
		return parent;
	}

	@Override
	public IFolderInfo getParentFolderInfo() {
		return parent == null ? null : parent.getRootFolderInfo();
	}

	List<Tool> getOwnTools() {
		return ownTools;
	}

	@Override
	public ITool[] getTools() {
		List<ITool> tools = new ArrayList<>();
		if (isExtensionElement() && getSuperClass() != null) {
			tools.addAll(List.of(getSuperClass().getTools()));
		}
		for (Tool own : ownTools) {
			tools.removeIf(inherited -> own.derivesFrom(inherited.getId()));
			tools.add(own);
		}
		return tools.toArray(new ITool[0]);
	}

	@Override
	public ITool getTool(String toolId) {
		for (ITool tool : getTools()) {
			if (tool.getId().equals(toolId)) {
				return tool;
			}
		}
		return null;
	}

	@Override
	public ITool[] getToolsBySuperClassId(String toolId) {
		return Arrays.stream(getTools()).filter(t -> ((Tool) t).derivesFrom(toolId)).toArray(ITool[]::new);
	}

	@Override
	public ITool createTool(ITool superClass, String toolId, String toolName, boolean isExtensionElement) {
		// Gives null and creates nothing, whereas CDT's ToolChain builds the new tool and adds it
		// to the tool-chain.
		return null;
	}

	@Override
	public IBuilder getBuilder() {
		if (builder == null && !isExtensionElement() && getSuperClass() != null
				&& getSuperClass().getBuilder() != null) {
			builder = new Builder(this, (Builder) getSuperClass().getBuilder(),
					ManagedBuildManager.calculateChildId(getSuperClass().getBuilder().getId(), null));
		}
		if (builder == null && getSuperClass() != null) {
			return getSuperClass().getBuilder();
		}
		if (builder == null) {
			builder = new Builder(this, null, ManagedBuildManager.calculateChildId(id + ".builder", null)); //$NON-NLS-1$
		}
		return builder;
	}

	@Override
	public IBuilder createBuilder(IBuilder superClass, String builderId, String builderName,
			boolean isExtensionElement) {
		// Gives null, whereas CDT's ToolChain creates the builder and sets it on the tool-chain.
		return null;
	}

	@Override
	public void removeLocalBuilder() {
	}

	@Override
	public ITargetPlatform createTargetPlatform(ITargetPlatform superClass, String platformId, String platformName,
			boolean isExtensionElement) {
		return null;
	}

	@Override
	public ITargetPlatform getTargetPlatform() {
		// Null here; CDT's ToolChain gives its own target platform or that of its super-class.
		return null;
	}

	@Override
	public void removeLocalTargetPlatform() {
	}

	@Override
	public CTargetPlatformData getTargetPlatformData() {
		return null;
	}

	@Override
	public boolean isAbstract() {
		return Boolean.parseBoolean(attribute("isAbstract")); //$NON-NLS-1$
	}

	@Override
	public void setIsAbstract(boolean b) {
	}

	@Override
	public boolean isSystemObject() {
		return Boolean.parseBoolean(attribute("isSystem")); //$NON-NLS-1$
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public boolean isDirty() {
		// Never dirty, and setDirty ignores its argument, whereas CDT's ToolChain tracks changes
		// to itself and its children.
		return false;
	}

	@Override
	public void setDirty(boolean isDirty) {
	}

	@Override
	public String getVersionsSupported() {
		return null;
	}

	@Override
	public void setVersionsSupported(String versionsSupported) {
	}

	@Override
	public String getConvertToId() {
		return null;
	}

	@Override
	public void setConvertToId(String convertToId) {
	}

	@Override
	public String getUnusedChildren() {
		return null;
	}

	@Override
	public String[] getOSList() {
		if (osList == null) {
			return getSuperClass() != null ? getSuperClass().getOSList() : new String[] { "all" }; //$NON-NLS-1$
		}
		return osList;
	}

	@Override
	public void setOSList(String[] oses) {
		osList = oses;
	}

	@Override
	public String[] getArchList() {
		if (archList == null) {
			return getSuperClass() != null ? getSuperClass().getArchList() : new String[] { "all" }; //$NON-NLS-1$
		}
		return archList;
	}

	@Override
	public void setArchList(String[] archs) {
		archList = archs;
	}

	@Override
	public String getErrorParserIds() {
		String ids = attribute("errorParsers"); //$NON-NLS-1$
		return ids == null && getSuperClass() != null ? getSuperClass().getErrorParserIds() : ids;
	}

	@Override
	public String getErrorParserIds(IConfiguration config) {
		return getErrorParserIds();
	}

	@Override
	public String[] getErrorParserList() {
		String ids = getErrorParserIds();
		return ids == null ? new String[0] : ids.split(";"); //$NON-NLS-1$
	}

	@Override
	public void setErrorParserIds(String ids) {
	}

	@Override
	public String getDefaultLanguageSettingsProviderIds() {
		String ids = attribute("languageSettingsProviders"); //$NON-NLS-1$
		return ids == null && getSuperClass() != null ? getSuperClass().getDefaultLanguageSettingsProviderIds() : ids;
	}

	@Override
	public String getScannerConfigDiscoveryProfileId() {
		return null;
	}

	@Override
	public void setScannerConfigDiscoveryProfileId(String profileId) {
	}

	@Override
	public String getTargetToolIds() {
		if (targetToolIds == null && getSuperClass() != null) {
			return getSuperClass().getTargetToolIds();
		}
		return targetToolIds;
	}

	@Override
	public void setTargetToolIds(String ids) {
		targetToolIds = ids;
	}

	@Override
	public String[] getTargetToolList() {
		String ids = getTargetToolIds();
		return ids == null ? new String[0] : ids.split(";"); //$NON-NLS-1$
	}

	@Override
	public IOutputType[] getSecondaryOutputs() {
		// Empty here, whereas CDT's ToolChain gives the output types named as secondary outputs;
		// setSecondaryOutputs ignores its ids.
		return new IOutputType[0];
	}

	@Override
	public void setSecondaryOutputs(String ids) {
	}

	@Override
	public IConfigurationEnvironmentVariableSupplier getEnvironmentVariableSupplier() {
		if (environmentSupplier == null && attribute("configurationEnvironmentSupplier") != null) { //$NON-NLS-1$
			environmentSupplier = Definitions.create(element, "configurationEnvironmentSupplier"); //$NON-NLS-1$
		}
		if (environmentSupplier == null && getSuperClass() != null) {
			return getSuperClass().getEnvironmentVariableSupplier();
		}
		return (IConfigurationEnvironmentVariableSupplier) environmentSupplier;
	}

	@Override
	public IConfigurationBuildMacroSupplier getBuildMacroSupplier() {
		return null;
	}

	@Override
	public IOptionPathConverter getOptionPathConverter() {
		return null;
	}

	@Override
	public boolean supportsBuild(boolean managed) {
		return true;
	}

	@Override
	public boolean matches(IToolChain tc) {
		return tc != null && ManagedBuildManager.getRealToolChain(tc) == ManagedBuildManager.getRealToolChain(this);
	}

	@Override
	public String getUniqueRealName() {
		IToolChain real = ManagedBuildManager.getRealToolChain(this);
		return real == null ? getName() : real.getName();
	}
}
