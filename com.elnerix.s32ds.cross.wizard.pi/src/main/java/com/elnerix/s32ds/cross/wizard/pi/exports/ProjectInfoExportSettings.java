/*
 * Holds one project's export choices: the absolute- and default-path flags and the CDT
 * configuration. It also locates the output file, ProjectInfo.xml at the project root. The device
 * ID and core set are looked up by trying several stored sources in a fixed order, and the value
 * found is then translated through Lingvo. If reading those settings throws a CoreException, an
 * error dialog is shown on the UI thread and "UNKNOWN" is returned.
 */
package com.elnerix.s32ds.cross.wizard.pi.exports;

import com.elnerix.s32ds.cdt.core.EclipseUtils;
import com.elnerix.s32ds.cross.core.ProjectSettings;
import com.elnerix.s32ds.cross.core.lingvo.Lingvo;
import com.elnerix.s32ds.cross.core.model.HWModel;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.wizard.pi.S32DSWizardPiPlugin;
import com.ralvelor.s32ds.ext.rcp.jse.utils.FuncUtils;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ProjectInfoExportSettings {
	private static final String EXQM = "Cannot get persistent Properties: ";
	private static final String EXPT = "Export Error";
	private static final String UNKNOWN = "UNKNOWN";
	private static final String PI_FILENAME = "ProjectInfo.xml";
	/**
	 * Paths are written as absolute by default.
	 */
	private Boolean absolutePaths = Boolean.TRUE;
	private Boolean defaultPaths = Boolean.FALSE;
	/**
	 * Stays null until setConfiguration is called; toString handles the null case.
	 */
	private ICConfigurationDescription configuration;


	private final IProject project;
	private final Lingvo lingvo;

	public ProjectInfoExportSettings(IProject project, Lingvo lingvo) {
		this.project = project;
		this.lingvo = lingvo;
	}

	/**
	 * The filesystem path of ProjectInfo.xml in the project's location; getOutputIFile names the
	 * same file as a workspace resource.
	 */
	public Path getOutputFile() {
		return Paths.get(project.getLocation().toString() + File.separator + PI_FILENAME);
	}

	public IProject getProject() {
		return project;
	}

	public Boolean getAbsolutePaths() {
		return absolutePaths;
	}

	public void setAbsolutePaths(Boolean absolutePaths) {
		this.absolutePaths = absolutePaths;
	}

	public ICConfigurationDescription getConfiguration() {
		return configuration;
	}

	public void setConfiguration(ICConfigurationDescription configuration) {
		this.configuration = configuration;
	}

	@Override
	public String toString() {
		return "ProjectInfoExportSettings [absolutePaths=" + absolutePaths + " defaultPaths=" + defaultPaths + " + "
				+ ", " + "configurationName=" + (getConfiguration() != null ? getConfiguration().getName() : null) + "]";
	}

	public String getPIDeviceID() {
		try {
			// Reading the persistent properties first means a CoreException here also ends in the
			// "UNKNOWN" result.
			final Map<QualifiedName, String> prop = project.getPersistentProperties();
			// Sources are tried in this order: the hardware-model processor matching the wizard's
			// "processor" preference, the CDT storage attribute, the external setting, and the
			// persistent property.
			String chip = S32DSWizardPiPlugin.getFromHWModel(HWModel::getProcessors, p -> p.getId().equals(getWizardPref("processor", project)))
					.findFirst()
					.map(ConfigurationData::getId).orElse(null);

			if (chip == null) {
				chip = getProjectData("register_chip", project);
			}
			// An empty string from CDT storage also falls through to the external setting.
			if (chip == null || chip.isEmpty()) {
				chip = EclipseUtils.readExternalSetting("register_chip", project);
			}
			if (chip == null) {
				chip = prop.get(new QualifiedName("register_chip", "chip"));
			}
			String piDeviceName = lingvo.mapToLingvo(chip, "pi.Device");
			// Lingvo maps the chip ID to the "pi.Device" name; when there is no mapping, the raw
			// chip ID is used.
			return piDeviceName != null ? piDeviceName : chip;
		} catch (CoreException e) {
			S32DSWizardPiPlugin.log(e);
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			// syncExec blocks until the dialog is closed; the method then returns "UNKNOWN".
			shell.getDisplay().syncExec(() -> MessageDialog.open(MessageDialog.ERROR, shell, EXPT, EXQM, SWT.NONE));
		}
		return UNKNOWN;
	}

	public String getPICoreSet() {
		try {

			// Same lookup order as getPIDeviceID, starting with the core type matching the
			// "coreType" wizard preference. Unlike the device lookup, an empty string from CDT
			// storage is accepted as is.
			String arch = S32DSWizardPiPlugin.getFromHWModel(HWModel::getCoreTypes, coreType -> coreType.getId().equals(getWizardPref("coreType", project)))
					.findFirst()
					.map(CoreNatureData::getCoreKindId).orElse(null);

			final Map<QualifiedName, String> prop = project.getPersistentProperties();
			if (arch == null) {
				arch = getProjectData("register_architecture", project);
			}
			if (arch == null) {
				arch = EclipseUtils.readExternalSetting("register_architecture", project);

			}
			if (arch == null) {
				arch = prop.get(new QualifiedName("register_architecture", "architecture"));
			}
			// When every source is null, null is returned without a Lingvo lookup.
			if (arch == null) {
				return arch;
			}
			String res = lingvo.mapToLingvo(arch, "pi.CoreSet");
			return res != null ? res : arch;
		} catch (CoreException e) {
			S32DSWizardPiPlugin.log(e);
			final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			shell.getDisplay().syncExec(() -> MessageDialog.open(MessageDialog.ERROR, shell, EXPT, EXQM, SWT.NONE));
		}
		return UNKNOWN;
	}

	private static String getProjectData(final String tag, final IProject p) throws CoreException {
		final ICProjectDescription cd = CoreModel.getDefault().getProjectDescription(p);
		// Passing false reads the "org.eclipse.embsys" storage without creating it, so a project
		// that lacks it yields null.
		final ICStorageElement storage = cd.getStorage("org.eclipse.embsys", false);
		return (storage == null) ? null : storage.getAttribute(tag);

	}

	/**
	 * Reads the key from two plugin settings scopes and returns a non-empty value from either, or
	 * null when both are empty.
	 */
	public static String getWizardPref(final String key, final IProject p) {
		return Stream.of("com.elnerix.s32ds.cross.wizard", "com.elnerix.s32ds.cross.core")
				.map(pluginId -> new ProjectSettings(p, pluginId).load(key))
				.filter(FuncUtils.not(String::isEmpty)).findAny()
				.orElse(null);
	}

	public IFile getOutputIFile() {
		return project.getFile(PI_FILENAME);
	}

	public Boolean getDefaultPaths() {
		return defaultPaths;
	}

	public void setDefaultPaths(Boolean defaultPaths) {
		this.defaultPaths = defaultPaths;
	}

}
