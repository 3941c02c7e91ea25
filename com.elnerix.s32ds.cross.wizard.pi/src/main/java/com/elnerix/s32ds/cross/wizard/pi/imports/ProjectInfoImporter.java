/*
 * Creates and fills a managed-build CDT project in the workspace from the settings of a
 * ProjectInfo import. createProject makes and opens the project, and setProjectDescription does
 * most of the work: it writes device properties, clones one build configuration from the selected
 * project type, sets source folders, copies generated files, applies tool-chain options and can
 * add a launch configuration. Copy failures are gathered into a text log inside the project, which
 * a UI job then opens. Exceptions raised inside the configuration step are logged rather than
 * rethrown, so createProject still goes on to write the hardware preferences.
 */
package com.elnerix.s32ds.cross.wizard.pi.imports;

import com.elnerix.s32ds.cross.core.LaunchSetup;
import com.elnerix.s32ds.cross.core.ProjectSettings;
import com.elnerix.s32ds.cross.wizard.EmbSysSettingsUtil;
import com.elnerix.s32ds.cross.wizard.imports.LaunchConfigUtil;
import com.elnerix.s32ds.cross.wizard.pi.ProjectInfoPathProcessor;
import com.elnerix.s32ds.cross.wizard.pi.S32DSWizardPiPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.debug.ui.importexecutable.Messages;
import org.eclipse.cdt.internal.core.resources.ResourceLookup;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.ui.wizards.CfgHolder;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.UIJob;

public class ProjectInfoImporter {

	/**
	 * Shared by every instance step: supplies the project name, the PIReader, the selected project
	 * type, the option processor and the name mappings.
	 */
	private final ProjectInfoImportSettings settings;

	public ProjectInfoImporter(ProjectInfoImportSettings settings) {
		this.settings = settings;
	}


	/**
	 * Declares 4000 units of work and hands converted monitors to CDT creation, description setup
	 * and opening, then reports 2000 more. Cancellation is checked only once, right after the CDT
	 * project is created; the later steps always run to the end.
	 */
	public void createProject(IProgressMonitor monitor)
			throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		String projectName = settings.getProjectName();

		IProject project = workspace.getRoot().getProject(projectName);
		IProjectDescription description = createNewProjectDescription(projectName, settings);


		monitor.beginTask("Create CDT project...", 4000);
		CCorePlugin.getDefault().createCDTProject(description, project, SubMonitor.convert(monitor, 1000));
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}


		// The CDT project must exist before its build info and configuration can be attached to
		// it.
		setProjectDescription(project, SubMonitor.convert(monitor, 1000));
		project.open(IResource.BACKGROUND_REFRESH, SubMonitor.convert(monitor, 1000));
		monitor.worked(2000);

		// The mapped device and core ids are the same ones the launch configuration uses.
		String dev = settings.mapToS32DSdevice();
		String coreId = settings.mapToS32DScore();
		ProjectSettings.createHWPrefs(project, dev, coreId);

		monitor.done();
	}

	/**
	 * Writes the numbered error lines to copyErrorLog.txt in the project root, replacing any
	 * earlier copy, and encodes them with the platform default charset. Opening an editor needs
	 * the UI thread, so that work goes to a UIJob. If the workspace has no resource for the file,
	 * nothing opens. An IOException is logged and no job is scheduled.
	 */
	private void writeResult(final String copyResult, final IProject iProject) {
		try {
			final String string = iProject.getLocation().toOSString() + File.separator + "copyErrorLog.txt";
			java.nio.file.Path path = Paths.get(string);
			Files.write(path, copyResult.getBytes());
			UIJob uiJob = new UIJob("Open ErrorLog.xml") {
				public IStatus runInUIThread(IProgressMonitor monitor) {
					try {
						File file = new File(string);
						URI fileUri = file.toURI();
						IFile ifile = ResourceLookup.selectFileForLocationURI(fileUri, iProject);
						if (ifile != null) {
							IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), ifile);
						}
					} catch (PartInitException e) {
						S32DSWizardPiPlugin.log(e);
						return Status.CANCEL_STATUS;
					}

					return Status.OK_STATUS;
				}
			};
			uiJob.schedule();
		} catch (IOException e) {
			S32DSWizardPiPlugin.log(e);
		}
	}

	/**
	 * Turns each ProjectInfo source path into a project-relative string, with "." becoming "",
	 * which stands for the project root. If CDT rejects the list, the error is logged and an empty
	 * array is returned, leaving the configuration with no source entries.
	 */
	private ICSourceEntry[] getSources(IProject project) {
		final List<String> forSrc = new ArrayList<>();
		PIReader pi = settings.getPiReader();
		for (String srcPath : pi.getSourcePaths()) {
			if (".".equals(srcPath)) {
				forSrc.add("");
			} else {
				forSrc.add(PIReader.makeRelative(srcPath, pi));
			}
		}
		try {
			return createSources(forSrc, project);
		} catch (CoreException e) {
			S32DSWizardPiPlugin.log(e);
		}
		return new ICSourceEntry[0];
	}

	/**
	 * Duplicates are dropped while first-seen order is kept; for example, ["src", "", "src"]
	 * becomes ["src", ""]. Starting from an empty array, each path goes through
	 * CDataUtil.setExcluded as a folder that is not excluded, which returns a new array each time.
	 * An empty list gives an empty array.
	 */
	public static ICSourceEntry[] createSources(final List<String> forSrc, IProject project) throws CoreException {
		final LinkedHashSet<String> unique = new LinkedHashSet<>(forSrc);
		ICSourceEntry[] result = new ICSourceEntry[0];
		for (String src : unique) {
			final IPath srcPath = Path.fromOSString(src);
			result = CDataUtil.setExcluded(srcPath, true, false, result);
		}
		return result;
	}



	/**
	 * The description comment records where the project came from, as "Imported from
	 * ProjectInfo.xml: " followed by the device id, a space and the core set.
	 */
	private static IProjectDescription createNewProjectDescription(String projectName,
			ProjectInfoImportSettings settings) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProjectDescription result = workspace.newProjectDescription(projectName);
		result.setComment("Imported from ProjectInfo.xml: " +
				settings.getPiReader().getDeviceId() + " " +
				settings.getPiReader().getCoreSet());
		return result;
	}

	/**
	 * Copies each generated file from its ProjectInfo input path to the matching project file,
	 * creating parent folders first. A failed file does not stop the rest; each failure is logged
	 * and numbered, so two failures give "1> msg\n2> msg\n". The result is null when every copy
	 * succeeds, and the caller writes a log only when it is not null. A target file that already
	 * exists makes IFile.create fail, and that failure is recorded.
	 */
	private static String copy(IProject project, final PIReader pi) {
		int errs = 0;
		final StringBuilder sb = new StringBuilder();
		for (String path : pi.getGeneratedFiles()) {
			try (FileInputStream in = new FileInputStream( ProjectInfoPathProcessor.makeInPath(path, pi).toFile())) {
				IFile outIFile = ProjectInfoPathProcessor.makeOutIFile(project, path, pi);
				createFolders(outIFile.getParent(), new NullProgressMonitor());
				outIFile.create(in, true, new NullProgressMonitor());
			} catch (IOException | CoreException e) {
				S32DSWizardPiPlugin.logWarning(e.getMessage());
				S32DSWizardPiPlugin.log(e);
				sb.append(++errs).append("> ").append(e.getMessage()).append('\n');
			}
		}
		return (errs == 0) ? null : sb.toString();
	}

	/**
	 * Works recursively, creating the parents before the child and stopping at the first container
	 * that exists. A missing container that is not a folder, such as a project that does not
	 * exist, cannot be made here and causes a CoreException.
	 */
	private static void createFolders(IContainer container, IProgressMonitor monitor) throws CoreException {
		if (container.exists()) {
			return;
		}
		if (container instanceof IFolder) {
			createFolders(container.getParent(), monitor);
			((IFolder) container).create(true, true, monitor);
		} else {
			throw new CoreException(new Status(Status.ERROR, "com.elnerix.s32ds.cross.wizard.pi",
					"Can't create folder for " + container));
		}
	}

	/**
	 * Device properties are written before the try, so a failure there reaches the caller; any
	 * failure inside the try is only logged, and the description may then never be saved. The
	 * selected project type must have at least one configuration, because only the first one is
	 * used, both as the clone template and to pick the option processor.
	 */
	private void setProjectDescription(IProject project, IProgressMonitor monitor) throws CoreException {
		ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();
		ICProjectDescription des = mngr.createProjectDescription(project, false, false);
		ManagedBuildInfo info = ManagedBuildManager.createBuildInfo(project);
		monitor.worked(10);
		setDeviceInfo(project, settings.getPiReader());

		IProjectType projectType = settings.getSelectedProjectType();
		IConfiguration[] icfgs = projectType.getConfigurations();
		CfgHolder cfgHolder = new CfgHolder(icfgs[0].getToolChain(), icfgs[0]);
		IOptionProcessor optionProcessor = settings.getSelectedToolChainOptionProcessor(icfgs[0].getToolChain());

		try {
			ManagedProject mProj = new ManagedProject(project, projectType);
			info.setManagedProject(mProj);
			monitor.worked(10);

			Configuration cf = (Configuration) cfgHolder.getConfiguration();
			// The derived child id keeps the clone from clashing with the template configuration's
			// id.
			String id = ManagedBuildManager.calculateChildId(cf.getId(), null);
			Configuration config = new Configuration(mProj, cf, id, false, true);
			CConfigurationData data = config.getConfigurationData();
			// The CDT description configuration is built from the clone's data, and the clone is
			// then linked back to it so both sides refer to the same configuration.
			ICConfigurationDescription cfgDes = des.createConfiguration(
					ManagedBuildManager.CFG_DATA_PROVIDER_ID, data);
			config.setConfigurationDescription(cfgDes);
			config.exportArtifactInfo();

			IBuilder bld = config.getEditableBuilder();
			if (bld != null) {
				bld.setManagedBuildOn(true);
			}

			// The name "build" is also the output folder assumed by the program path in
			// createLaunchConfig.
			config.setName("build");
			config.setDescription("ProjectInfo.xml imported configuration");
			config.setArtifactName(mProj.getDefaultArtifactName());

			// Source entries, and their folders, are set before the generated files are copied in.
			ICSourceEntry[] srcs = createSourceEntry(project);
			config.setSourceEntries(srcs);
			final String copyResult = ProjectInfoImporter.copy(project, settings.getPiReader());
			if (copyResult != null) {
				writeResult(copyResult, project);
			}
			// Options are applied only when the chosen tool chain has a processor.
			if (optionProcessor != null) {
				setOptions(optionProcessor, config, settings.getPiReader());
			}
			monitor.worked(50);

			// The embsys data has to be in the description before setProjectDescription commits
			// it, and the launch configuration is made only after that commit.
			EmbSysSettingsUtil.setEmbsysDescriptionData(project, true, des);
			mngr.setProjectDescription(project, des);

			if (this.settings.getCreateLaunchConfigurationStatus()) {
				createLaunchConfig(project);
			}
		} catch (Exception e) {
			S32DSWizardPiPlugin.log(e);
		}
	}

	/**
	 * Creates a folder for every source entry except the root entry, whose path is empty. An
	 * IllegalArgumentException for an entry's path is logged and that entry is skipped, but it
	 * stays in the returned array.
	 */
	private ICSourceEntry[] createSourceEntry(IProject project) throws CoreException {
		final ICSourceEntry[] srcs = getSources(project);
		for (ICSourceEntry dir : srcs) {
			try {
				if (!dir.getFullPath().isEmpty()) {
					IFolder f = project.getFolder(dir.getFullPath());
					// A missing folder is created with its missing parents: "src/gen" as is.
					createFolders(f, new NullProgressMonitor());
				}
			} catch (IllegalArgumentException e) {
				S32DSWizardPiPlugin.log(e);
			}
		}
		return srcs;
	}

	/**
	 * Finds the launch type by its display name and names the working copy after the project. The
	 * core index is computed from the device id and the core set. The saved configuration is then
	 * selected in the launch dialog, which a UI job opens later.
	 */
	private void createLaunchConfig(IProject project) throws CoreException {
		final ILaunchConfigurationType configType = getSelectedLaunchConfigurationType(
				settings.getDebugConfigurationName());

		final ILaunchConfigurationWorkingCopy wc = configType.newInstance(null,
				project.getName());

		final String deviceId = settings.getPiReader().getDeviceId();
		final String coreSet = settings.getPiReader().getCoreSet();
		final int coreIndex = LaunchConfigUtil.calcCoreIndex(deviceId, coreSet);

		final String projectTypeId = settings.getSelectedProjectType().getBaseId();
		String execExt = ".elf";
		// Any project type whose base id contains "iar.arm.toolchain" builds ".out" executables;
		// every other type builds ".elf".
		if (null != projectTypeId && !projectTypeId.isEmpty()) {
			if (projectTypeId.contains("iar.arm.toolchain")) {
				execExt = ".out";
			}
		}
		LaunchSetup data = new LaunchSetup();
		// For example, a project named "demo" of a non-IAR type gives "build/demo.elf" when the
		// separator is '/'.
		data.setProgramName("build" + File.separator + project.getName() + execExt);
		data.setFamilyId(deviceId);
		data.setProcessorId(settings.mapToS32DSdevice());
		data.setCoreId(settings.mapToS32DScore());
		data.setProject(project);

		LaunchConfigUtil.setConfigurationDefaults(wc, data, coreIndex);
		IStructuredSelection selection = new StructuredSelection(wc.doSave());

		UIJob openLaunchConfigJob = new UIJob(
				Messages.AbstractImportExecutableWizard_CreateLaunchConfiguration) {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				DebugUITools.openLaunchConfigurationDialogOnGroup(CUIPlugin.getActiveWorkbenchShell(), selection,
						IDebugUIConstants.ID_DEBUG_LAUNCH_GROUP);
				return Status.OK_STATUS;
			}
		};
		openLaunchConfigJob.schedule();
	}

	/**
	 * Does a linear search over all registered launch types and keeps the first whose display name
	 * equals configName; it returns null when none matches.
	 */
	private ILaunchConfigurationType getSelectedLaunchConfigurationType(String configName) {
		ILaunchConfigurationType result = null;

		ILaunchManager lm = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType[] configTypeList = lm.getLaunchConfigurationTypes();
		for (int i = 0; i < configTypeList.length; i++) {
			if (configName.equals(configTypeList[i].getName())) {
				result = configTypeList[i];
				break;
			}
		}

		return result;
	}


	/**
	 * The processor compares the ProjectInfo data with cfg and returns option deltas, which are
	 * applied in the order given.
	 */
	private static void setOptions(IOptionProcessor optionProcessor, Configuration cfg, PIReader piReader) {
		optionProcessor.prepareChanges(cfg, piReader).forEach(OptionDelta::apply);
	}

	/**
	 * Writes four persistent properties (architecture, vendor, chip and core) under qualified
	 * names. Each name comes from a chain of lookups that stops at the first non-null value.
	 */
	private void setDeviceInfo(IProject project, PIReader projectInfo) throws CoreException {
		QualifiedName qArch = new QualifiedName("register_architecture", "architecture");
		QualifiedName qVendor = new QualifiedName("register_vendor", "vendor");
		QualifiedName qChip = new QualifiedName("register_chip", "chip");
		QualifiedName qCore = new QualifiedName("register_core", "core");

		String deviceName = null;
		String coreSetName = null;

		// Chip name: embsys.Chip for the mapped device, then cw.Name, then pi.Device.
		String mapToS32DSdevice = settings.mapToS32DSdevice();
		deviceName = settings.getLingvo().mapToLingvo(mapToS32DSdevice, "embsys.Chip");
		if (deviceName == null) {
			deviceName = settings.getLingvo().mapToLingvo(mapToS32DSdevice, "cw.Name");
		}
		if (deviceName == null) {
			deviceName = settings.getLingvo().mapToLingvo(mapToS32DSdevice, "pi.Device");
		}

		// Architecture: embsys.Architecture for the device, then for the "$DEFAULT$" key, then
		// cw.Name and pi.CoreSet for the mapped core.
		coreSetName = settings.getLingvo().mapToLingvo(mapToS32DSdevice, "embsys.Architecture");
		if (coreSetName == null) {
			coreSetName = settings.getLingvo().mapToLingvo("$DEFAULT$", "embsys.Architecture");
		}
		if (coreSetName == null) {
			String mapToS32DScore = settings.mapToS32DScore();
			coreSetName = settings.getLingvo().mapToLingvo(mapToS32DScore, "cw.Name");
			if (coreSetName == null) {
				coreSetName = settings.getLingvo().mapToLingvo(mapToS32DScore, "pi.CoreSet");
			}
		}
		// The core name is looked up by the chip name joined to the ProjectInfo core set with "_".
		String s32DSCore = deviceName + "_" + settings.getPiReader().getCoreSet();
		String coreName = settings.getLingvo().mapToLingvo(s32DSCore, "embsys.Core");
		project.setPersistentProperty(qArch, coreSetName);
		// The vendor is derived from the chip name that was just resolved.
		project.setPersistentProperty(qVendor, EmbSysSettingsUtil.getVendor(deviceName));
		project.setPersistentProperty(qChip, deviceName);
		project.setPersistentProperty(qCore, coreName);
	}

}
