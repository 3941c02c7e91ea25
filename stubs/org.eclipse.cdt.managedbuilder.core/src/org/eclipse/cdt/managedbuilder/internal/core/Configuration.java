/* Stand-in for CDT's managed build (not served anywhere): a configuration, contributed in a project type or of a
 * project, where it is kept in the CDT project description by the configuration data provider. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.core.settings.model.extension.CBuildData;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperty;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObjectProperties;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.dataprovider.BuildConfigurationData;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class Configuration extends BuildObject implements IConfiguration {
	private static final String[] TEXTS = { "description", "artifactName", "artifactExtension", "prebuildStep", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"postbuildStep", "buildProperties" }; //$NON-NLS-1$ //$NON-NLS-2$

	private final ProjectType projectType;
	private ManagedProject managedProject;
	private ToolChain toolChain;
	private final Map<String, String> texts = new LinkedHashMap<>();
	private final Map<IPath, ResourceInfo> resourceInfos = new LinkedHashMap<>();
	private FolderInfo rootFolderInfo;
	private ICSourceEntry[] sourceEntries;
	private ICConfigurationDescription description;
	private BuildConfigurationData data;
	private boolean dirty;

	/** A configuration of a contributed project type. */
	Configuration(ProjectType projectType, IConfigurationElement element) {
		super(element);
		this.projectType = projectType;
		Definitions.get().add(this);
		for (IConfigurationElement e : element.getChildren("toolChain")) { //$NON-NLS-1$
			toolChain = new ToolChain(this, e);
		}
	}

	/**
	 * A configuration of a project: from a contributed configuration, or a copy of another configuration of a
	 * project with its option values.
	 */
	public Configuration(ManagedProject managedProject, Configuration base, String id, boolean cloneChildren,
			boolean temporary) {
		super(base.isExtensionElement() ? base : base.getParent(), id, base.getName());
		this.managedProject = managedProject;
		this.projectType = base.getProjectType() instanceof ProjectType ? (ProjectType) base.getProjectType() : null;
		ToolChain baseToolChain = base.toolChain;
		if (base.isExtensionElement()) {
			toolChain = new ToolChain(this, baseToolChain, ManagedBuildManager.calculateChildId(baseToolChain.getId(), null));
		} else {
			texts.putAll(base.texts);
			sourceEntries = base.sourceEntries;
			toolChain = new ToolChain(this, baseToolChain.getSuperClass(),
					ManagedBuildManager.calculateChildId(baseToolChain.getSuperClass().getId(), null));
			copyOptions(baseToolChain, toolChain);
			for (Tool from : baseToolChain.getOwnTools()) {
				Tool to = toolOf(from.superClassId);
				if (to != null) {
					to.setToolCommand(from.getToolCommand());
					copyOptions(from, to);
				}
			}
		}
		if (managedProject != null) {
			managedProject.addConfiguration(this);
		}
	}

	private static void copyOptions(HoldsOptions from, HoldsOptions to) {
		for (Option option : from.ownOptions) {
			try {
				if (option.getOwnValue() != null) {
					to.getOptionToSet(option.getSuperClass(), false).setValue(option.getOwnValue());
				}
			} catch (BuildException e) {
				// an option whose type changed since it was set keeps its default
			}
		}
	}

	private Tool toolOf(String superClassId) {
		for (Tool tool : toolChain.getOwnTools()) {
			if (tool.superClassId.equals(superClassId)) {
				return tool;
			}
		}
		return null;
	}

	@Override
	protected BuildObject superObject() {
		return getParent();
	}

	@Override
	public Configuration getParent() {
		return superClassId == null ? null : Definitions.get().configuration(superClassId);
	}

	@Override
	public IProjectType getProjectType() {
		if (projectType == null && managedProject != null) {
			return managedProject.getProjectType();
		}
		return projectType;
	}

	@Override
	public IManagedProject getManagedProject() {
		return managedProject;
	}

	@Override
	public IResource getOwner() {
		return managedProject == null ? null : managedProject.getOwner();
	}

	@Override
	public ToolChain getToolChain() {
		return toolChain;
	}

	@Override
	public IBuilder getBuilder() {
		return toolChain == null ? null : toolChain.getBuilder();
	}

	@Override
	public IBuilder getEditableBuilder() {
		// This returns the same builder as getBuilder, even when that builder is contributed.
		// CDT's configuration first gives itself a builder of its own in that case, so that
		// changes to it stay with the project.
		return getBuilder();
	}

	@Override
	public ITool[] getTools() {
		return toolChain == null ? new ITool[0] : toolChain.getTools();
	}

	@Override
	public ITool[] getToolsBySuperClassId(String toolId) {
		return toolChain == null ? new ITool[0] : toolChain.getToolsBySuperClassId(toolId);
	}

	@Override
	public ITool getTargetTool() {
		if (toolChain != null) {
			for (String targetId : toolChain.getTargetToolList()) {
				ITool[] tools = getToolsBySuperClassId(targetId);
				if (tools.length > 0) {
					return tools[0];
				}
			}
		}
		return null;
	}

	@Override
	public ITool getToolFromInputExtension(String sourceExtension) {
		for (ITool tool : getTools()) {
			if (tool.buildsFileType(sourceExtension)) {
				return tool;
			}
		}
		return null;
	}

	@Override
	public IFolderInfo getRootFolderInfo() {
		if (rootFolderInfo == null) {
			rootFolderInfo = new FolderInfo(this, Path.EMPTY);
		}
		return rootFolderInfo;
	}

	@Override
	public IResourceConfiguration getResourceConfiguration(String path) {
		IResourceInfo info = resourceInfos.get(new Path(path).makeRelative());
		return info instanceof IResourceConfiguration ? (IResourceConfiguration) info : null;
	}

	@Override
	public IFolderInfo createFolderInfo(IPath path) {
		FolderInfo info = new FolderInfo(this, path.makeRelative());
		resourceInfos.put(info.getPath(), info);
		return info;
	}

	@Override
	public IFileInfo createFileInfo(IPath path) {
		ResourceConfiguration info = new ResourceConfiguration(this, path.makeRelative());
		resourceInfos.put(info.getPath(), info);
		return info;
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, boolean value) throws BuildException {
		IOption set = holder.getOptionToSet(option, false);
		set.setValue(value);
		setDirty(true);
		return set;
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, String value) throws BuildException {
		IOption set = holder.getOptionToSet(option, false);
		set.setValue(value);
		setDirty(true);
		return set;
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, String[] value) throws BuildException {
		IOption set = holder.getOptionToSet(option, false);
		set.setValue(value);
		setDirty(true);
		return set;
	}

	@Override
	public ICSourceEntry[] getSourceEntries() {
		if (sourceEntries == null && data != null) {
			return data.getSourceEntries();
		}
		return sourceEntries;
	}

	/** The source entries set on this configuration, or null when its data holds them. */
	public ICSourceEntry[] getOwnSourceEntries() {
		return sourceEntries;
	}

	@Override
	public void setSourceEntries(ICSourceEntry[] entries) {
		sourceEntries = entries;
		setDirty(true);
	}

	/** The data CDT keeps for this configuration in its project description. */
	public CConfigurationData getConfigurationData() {
		if (data == null) {
			data = new BuildConfigurationData(this);
		}
		return data;
	}

	/** Called by the configuration data provider when it gives CDT new data for this configuration. */
	public void setConfigurationData(BuildConfigurationData data) {
		this.data = data;
	}

	public ICConfigurationDescription getConfigurationDescription() {
		return description;
	}

	public void setConfigurationDescription(ICConfigurationDescription description) {
		this.description = description;
	}

	/** Writes the build location of the builder into the project description, as its builder working directory. */
	public void exportArtifactInfo() {
		// Only the builder's working directory is written here. CDT's exportArtifactInfo instead
		// publishes the configuration's output, such as its output folders and built library, as
		// external settings for the projects that refer to this one.
		if (description != null && !description.isReadOnly() && description.getBuildSetting() != null) {
			description.getBuildSetting().setBuilderCWD(getBuilder() == null ? null : getBuilder().getBuildLocation());
		}
	}

	@Override
	public CBuildData getBuildData() {
		return getConfigurationData().getBuildData();
	}

	@Override
	public IBuildObjectProperties getBuildProperties() {
		String text = text("buildProperties"); //$NON-NLS-1$
		if (text == null && getParent() != null) {
			return getParent().getBuildProperties();
		}
		return new BuildProperties(text);
	}

	@Override
	public IBuildPropertyValue getBuildArtefactType() {
		IBuildProperty property = getBuildProperties().getProperty(BuildProperties.ARTEFACT_TYPE);
		if (property != null) {
			return property.getValue();
		}
		return getProjectType() == null ? null : getProjectType().getBuildArtefactType();
	}

	@Override
	public void setBuildArtefactType(String id) {
		StringBuilder text = new StringBuilder(BuildProperties.ARTEFACT_TYPE + '=' + id);
		for (IBuildProperty property : getBuildProperties().getProperties()) {
			if (!property.getId().equals(BuildProperties.ARTEFACT_TYPE)) {
				text.append(',').append(property.getId()).append('=').append(property.getValue().getId());
			}
		}
		setText("buildProperties", text.toString()); //$NON-NLS-1$
	}

	/** Gives this configuration a tool-chain of the given contributed tool-chain in place of its own. */
	public void changeToolChain(IToolChain superClass) {
		toolChain = new ToolChain(this, (ToolChain) superClass, ManagedBuildManager.calculateChildId(superClass.getId(), null));
	}

	private String text(String key) {
		if (texts.containsKey(key)) {
			return texts.get(key);
		}
		if (isExtensionElement()) {
			return attribute(key);
		}
		return getParent() == null ? null : getParent().text(key);
	}

	private void setText(String key, String value) {
		texts.put(key, value);
		setDirty(true);
	}

	@Override
	public void setArtifactName(String artifactName) {
		setText("artifactName", artifactName); //$NON-NLS-1$
	}

	@Override
	public void setArtifactExtension(String extension) {
		setText("artifactExtension", extension); //$NON-NLS-1$
	}

	@Override
	public void setPrebuildStep(String step) {
		setText("prebuildStep", step); //$NON-NLS-1$
	}

	@Override
	public void setPostbuildStep(String step) {
		setText("postbuildStep", step); //$NON-NLS-1$
	}

	@Override
	public void setDescription(String text) {
		setText("description", text); //$NON-NLS-1$
	}

	@Override
	public void setName(String newName) {
		super.setName(newName);
		setDirty(true);
	}

	@Override
	public boolean isDirty() {
		// Only this configuration's own flag counts here. CDT's configuration also reports dirty
		// when its tool-chain, its tools or its resource infos are. An option set straight on a
		// holder, without going through setOption, leaves this flag unchanged.
		return dirty;
	}

	private void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** Writes this configuration of a project, with the values set on its options, into the storage element. */
	public void store(ICStorageElement element) {
		element.setAttribute("id", getId()); //$NON-NLS-1$
		element.setAttribute("name", getName()); //$NON-NLS-1$
		element.setAttribute("parent", superClassId); //$NON-NLS-1$
		texts.forEach((key, value) -> {
			if (value != null) {
				element.setAttribute(key, value);
			}
		});
		// The tool-chain goes straight under the configuration element here, while CDT writes it
		// inside the folderInfo of the project root. load reads either layout.
		ICStorageElement tc = element.createChild("toolChain"); //$NON-NLS-1$
		storeHolder(toolChain, tc);
		for (Tool tool : toolChain.getOwnTools()) {
			ICStorageElement t = tc.createChild("tool"); //$NON-NLS-1$
			storeHolder(tool, t);
			if (tool.getOwnToolCommand() != null) {
				t.setAttribute("command", tool.getOwnToolCommand()); //$NON-NLS-1$
			}
		}
		if (getBuilder() != null && !getBuilder().isManagedBuildOn()) {
			element.setAttribute("managedBuildOn", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		dirty = false;
	}

	private static void storeHolder(HoldsOptions holder, ICStorageElement element) {
		element.setAttribute("id", holder.getId()); //$NON-NLS-1$
		element.setAttribute("superClass", holder.superClassId); //$NON-NLS-1$
		for (Option option : holder.ownOptions) {
			Object value = option.getOwnValue();
			if (value == null) {
				continue;
			}
			ICStorageElement o = element.createChild("option"); //$NON-NLS-1$
			o.setAttribute("id", option.getId()); //$NON-NLS-1$
			o.setAttribute("superClass", option.superClassId); //$NON-NLS-1$
			if (value instanceof List) {
				for (Object item : (List<?>) value) {
					o.createChild("listOptionValue").setAttribute("value", (String) item); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				o.setAttribute("value", value.toString()); //$NON-NLS-1$
			}
		}
	}

	/** The configuration of the project kept in the storage element; null when its contributed parent is gone. */
	public static Configuration load(IProject project, ICStorageElement element) {
		Configuration parent = Definitions.get().configuration(element.getAttribute("parent")); //$NON-NLS-1$
		if (parent == null) {
			return null;
		}
		Configuration cfg = new Configuration(ManagedBuildInfo.managedProject(project, parent.getProjectType()), parent,
				element.getAttribute("id"), false, false); //$NON-NLS-1$
		cfg.name = element.getAttribute("name"); //$NON-NLS-1$
		for (String key : TEXTS) {
			if (element.hasAttribute(key)) {
				cfg.texts.put(key, element.getAttribute(key));
			}
		}
		List<ICStorageElement> toolChains = new ArrayList<>(List.of(element.getChildrenByName("toolChain"))); //$NON-NLS-1$
		// CDT's own managed build keeps the tool-chain in the folder info of the project's root
		for (ICStorageElement folder : element.getChildrenByName("folderInfo")) { //$NON-NLS-1$
			if ("".equals(folder.getAttribute("resourcePath"))) { //$NON-NLS-1$ //$NON-NLS-2$
				toolChains.addAll(List.of(folder.getChildrenByName("toolChain"))); //$NON-NLS-1$
			}
		}
		for (ICStorageElement tc : toolChains) {
			// a tool-chain that no plug-in contributes leaves the parent's
			IToolChain superClass = ManagedBuildManager.getExtensionToolChain(tc.getAttribute("superClass")); //$NON-NLS-1$
			if (superClass != null && !superClass.getId().equals(cfg.toolChain.superClassId)) {
				cfg.changeToolChain(superClass);
			}
			loadHolder(cfg.toolChain, tc);
			for (ICStorageElement t : tc.getChildrenByName("tool")) { //$NON-NLS-1$
				Tool tool = cfg.toolOf(t.getAttribute("superClass")); //$NON-NLS-1$
				if (tool != null) {
					loadHolder(tool, t);
					if (t.hasAttribute("command")) { //$NON-NLS-1$
						tool.setToolCommand(t.getAttribute("command")); //$NON-NLS-1$
					}
				}
			}
		}
		if ("false".equals(element.getAttribute("managedBuildOn")) && cfg.getBuilder() != null) { //$NON-NLS-1$ //$NON-NLS-2$
			try {
				cfg.getBuilder().setManagedBuildOn(false);
			} catch (CoreException e) {
				// the stand-in builder does not fail
			}
		}
		cfg.dirty = false;
		return cfg;
	}

	private static void loadHolder(HoldsOptions holder, ICStorageElement element) {
		holder.id = element.getAttribute("id"); //$NON-NLS-1$
		for (ICStorageElement o : element.getChildrenByName("option")) { //$NON-NLS-1$
			IOption superClass = Definitions.get().option(o.getAttribute("superClass")); //$NON-NLS-1$
			if (superClass == null) {
				continue;
			}
			try {
				Option option = (Option) holder.getOptionToSet(superClass, false);
				option.id = o.getAttribute("id"); //$NON-NLS-1$
				if (o.hasAttribute("value")) { //$NON-NLS-1$
					String value = o.getAttribute("value"); //$NON-NLS-1$
					if (option.getValueType() == IOption.BOOLEAN) {
						option.setValue(Boolean.parseBoolean(value));
					} else {
						option.setValue(value);
					}
				} else {
					List<String> values = new ArrayList<>();
					for (ICStorageElement v : o.getChildrenByName("listOptionValue")) { //$NON-NLS-1$
						values.add(v.getAttribute("value")); //$NON-NLS-1$
					}
					option.setValue(values.toArray(new String[0]));
				}
			} catch (BuildException e) {
				// a value that no longer fits the option's type is dropped
			}
		}
	}
}
