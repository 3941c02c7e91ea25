/*
 * Imports an executable for debugging. The single page lets the user pick a file and a core from
 * the family, processor and core tree that getInitalInput builds. performFinish looks up the
 * launch type before creating any resource, so a missing type leaves the workspace untouched. It
 * then creates or reuses a project named after the file, adds the C nature, links the file and
 * saves a launch configuration. Errors go to the page's error message, and returning false keeps
 * the wizard open.
 */
package com.elnerix.s32ds.cross.wizard.imports;

import com.elnerix.s32ds.cross.core.model.HWModel;
import com.elnerix.s32ds.cross.core.model.Hardware;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.CoreData;
import com.elnerix.s32ds.cross.core.model.data.FamilyData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.wizard.Messages;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;
import com.ralvelor.s32ds.cle.ide.debugger.registry.core.DebuggerLaunchConfigurationDescriptors;
import com.ralvelor.s32ds.cle.ide.debugger.registry.descriptor.DebuggerLaunchConfigurationDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.debugger.DeviceDebuggerDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.debugger.core.DeviceDebuggerDescriptors;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Imports an executable: a project named after the file links it, and a launch configuration of
 * the first debugger of the chosen device debugs it on the chosen core.
 */
public class ImportExeWizard extends Wizard implements IImportWizard {

	/**
	 * Set in addPages. performFinish reads the chosen core, the executable and the core index from
	 * it.
	 */
	private ImportExePage3 page;

	/**
	 * A node of the family, processor and core tree. The root holds no data; a core is a leaf.
	 */
	public static class CoresTreeNode {
		/**
		 * Holds family, processor or core data; the root has null data, which is why toString and
		 * the loop in fits check for null.
		 */
		public final ConfigurationData data;
		public final CoresTreeNode parent;
		public final List<CoresTreeNode> children = new ArrayList<>();
		public final boolean isLeaf;
		public final HWModel model;

		CoresTreeNode(ConfigurationData data, CoresTreeNode parent, HWModel model) {
			this.data = data;
			this.parent = parent;
			this.model = model;
			// Only core nodes are leaves. Family and processor nodes are not leaves, even when
			// they have no children.
			isLeaf = data instanceof CoreData;
			// Each node adds itself to its parent's children, so the tree is built just by
			// creating nodes parent-first.
			if (parent != null) {
				parent.children.add(this);
			}
		}

		/** The node fits when its label or an ancestor's holds the filter, or a child fits. */
		public boolean fits(String lowerFilter) {
			// Walks up from this node to just below the root. A filter that matches a processor
			// therefore keeps all of its cores: with filter "s32k", a core under a processor named
			// S32K144 fits through the lowercased processor label. Only the labels are lowered
			// here, so the caller must pass a lowercase filter.
			for (CoresTreeNode n = this; n != null && n.data != null; n = n.parent) {
				if (n.toString().toLowerCase().contains(lowerFilter)) {
					return true;
				}
			}
			// Otherwise a node fits when any descendant fits, so a family stays visible when only
			// one of its cores matches. A leaf with no match gets false from the empty stream.
			return children.stream().anyMatch(c -> c.fits(lowerFilter));
		}

		public String getDescription() {
			String description = data.getDescription();
			return description == null || description.isEmpty() ? toString() : description;
		}

		@Override
		public String toString() {
			return data == null ? "" : data.getName(); //$NON-NLS-1$
		}
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(Messages.ImportExePage3_choose_executable);
	}

	@Override
	public void addPages() {
		page = new ImportExePage3("importExe", this); //$NON-NLS-1$
		addPage(page);
	}

	public void setupFileDialog(FileDialog dialog) {
		// The second filter, "*", also lets the user pick executables without the .elf extension.
		dialog.setFilterExtensions(new String[] { "*.elf", "*" }); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The families of every hardware model, with their processors and cores. */
	public Object getInitalInput() {
		// The root has no data and no model. Every other node records the hardware model its
		// family came from.
		CoresTreeNode root = new CoresTreeNode(null, null, null);
		for (HWModel model : Hardware.instance().getModels()) {
			for (FamilyData family : model.getFamilies()) {
				CoresTreeNode familyNode = new CoresTreeNode(family, root, model);
				for (ProcessorData processor : family.getProcessors()) {
					CoresTreeNode processorNode = new CoresTreeNode(processor, familyNode, model);
					processor.getCores().forEach(core -> new CoresTreeNode(core, processorNode, model));
				}
			}
		}
		return root;
	}

	@Override
	public boolean performFinish() {
		CoreData core = page.getCore();
		File program = new File(page.getSelectedExecutable());
		String device = core.getProcessor().getDevice();
		// An empty or null device falls back to the processor id. For example, device "" with
		// processor id P uses P both for the debugger lookup and in the error message.
		String deviceId = device == null || device.isEmpty() ? core.getProcessor().getId() : device;
		ILaunchConfigurationType type = launchType(deviceId);
		if (type == null) {
			page.setErrorMessage(NLS.bind(Messages.ImportExeWizard_NoLaunchType, deviceId));
			return false;
		}
		try {
			IProject project = createProject(program);
			// The launch manager makes the joined "project core" name unique among existing launch
			// configurations. A null container stores the configuration in the workspace metadata.
			ILaunchConfigurationWorkingCopy wc = type.newInstance(null, DebugPlugin.getDefault().getLaunchManager()
					.generateLaunchConfigurationName(project.getName() + " " + core.getName())); //$NON-NLS-1$
			// Fills the working copy from the project, the core, the program and the page's core
			// index; nothing is stored until doSave.
			LaunchConfigUtil.setConfigurationDefaults(wc, project, core, program, page.getCoreIndex());
			wc.doSave();
			return true;
		} catch (CoreException e) {
			S32DSWizardPlugin.log(e);
			page.setErrorMessage(e.getMessage());
			return false;
		}
	}

	/** A C project named after the program, without its extension, that links the program. */
	private static IProject createProject(File program) throws CoreException {
		// Strips only the last extension: "fw.v2.elf" gives "fw.v2", and a name without a dot
		// stays whole.
		String name = program.getName().replaceFirst("\\.[^.]*$", ""); //$NON-NLS-1$ //$NON-NLS-2$
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// An existing project with that name is reused rather than rejected.
		if (!project.exists()) {
			project.create(null);
		}
		// The project must be open before a nature can be added or a file linked in it.
		project.open(null);
		CProjectNature.addCNature(project, null);
		IFile file = project.getFile(program.getName());
		// The link points at the file's absolute location, so the workspace holds no copy. An
		// existing file with the same name is left as it is.
		if (!file.exists()) {
			file.createLink(Path.fromOSString(program.getAbsolutePath()), 0, null);
		}
		return project;
	}

	/**
	 * The first launch configuration type the launch manager knows among those of the device's
	 * debuggers, lower ranks first; null when there is none.
	 */
	private static ILaunchConfigurationType launchType(String deviceId) {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		List<DeviceDebuggerDescriptor> debuggers = DeviceDebuggerDescriptors.getDeviceDebuggerDescriptors(deviceId);
		// Sorts the returned list in place, so lower ranks are tried first.
		debuggers.sort(Comparator.comparingInt(DeviceDebuggerDescriptor::getRank));
		for (DeviceDebuggerDescriptor debugger : debuggers) {
			for (DebuggerLaunchConfigurationDescriptor launch : DebuggerLaunchConfigurationDescriptors
					.getDebuggerLaunchConfigurationRegistry()
					.getDebuggerLaunchConfigurationDescriptorsByDebuggerId(debugger.getDebuggerId())) {
				// The launch manager returns null for a type id it does not know; the loop then
				// tries the next descriptor.
				ILaunchConfigurationType type = manager.getLaunchConfigurationType(launch.getLaunchConfigurationTypeIdentifier());
				if (type != null) {
					return type;
				}
			}
		}
		// Null here makes performFinish show the NoLaunchType message instead of creating a
		// project.
		return null;
	}
}
