/*
 * Template process step that adds a configuration to a CDT project by copying the configuration
 * named by superName and then switching the copy to another toolchain. Params holds the raw
 * arguments and resolves the project, the base configuration and the toolchain when asked. process
 * creates the configuration, applies a toolchain modification to its root folder info and saves
 * the project description. A missing base configuration, or any CoreException, fails the template
 * with a ProcessFailureException.
 */
package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.core.model.HWModel;
import com.elnerix.s32ds.cross.core.model.Hardware;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.tcmodification.IConfigurationModification;
import org.eclipse.cdt.managedbuilder.tcmodification.IToolChainModificationManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * ProcessRunner used to add new configuration. 
 * The New configuration is based on superName and uses new toolchain
 * 
 */
public class AddConfigTC extends ProcessRunner {

	@Override
	public void process(TemplateCore template, ProcessArgument[] args,
			String processId, IProgressMonitor monitor)
			throws ProcessFailureException {
		if (template.getValueStore().get("EARLY_DONE") != null) {
			return;
		}
		// At least five arguments are required; fewer is logged and skipped rather than failed.
		if ((args == null) || (args.length < 5)) {
			S32DSWizardPlugin
					.logWarning("Data for AddConfigTC should contain more input parameters !");
			return;
		}

		Params params = new Params(args);

		ICProjectDescription projectDesc = params.getProjectDescription();
		try {
			// Throws CoreException when no configuration has the superName name; the catch below
			// turns that into a ProcessFailureException.
			ICConfigurationDescription confDesc = params
					.getConfigurationDescription();
			ICConfigurationDescription newConfDesc = projectDesc
					.createConfiguration(params.getId(), params.getName(),
							confDesc);
			// The toolchain modification works on the managed-build view of the new description.
			IConfiguration configuration = ManagedBuildManager
					.getConfigurationForDescription(newConfDesc);

			// Set Toolchain for this configuration
			IToolChainModificationManager modificationManager = ManagedBuildManager
					.getToolChainModificationManager();
			IConfigurationModification toolChainModification = (IConfigurationModification) modificationManager
					.createModification(configuration.getRootFolderInfo());
			// setToolChain records the change on the modification, and apply writes it into the
			// configuration before the description is saved below.
			toolChainModification.setToolChain(params.getToolChain());
			toolChainModification.apply();

			// The description is saved last, so the save stores both the new configuration and its
			// toolchain.
			CProjectDescriptionManager.getInstance().setProjectDescription(
					params.getProject(), projectDesc);
		} catch (CoreException e) {
			S32DSWizardPlugin.log(e);
			throw new ProcessFailureException(e.getMessage(), e);
		}
	}

	/**
	 * Holds the raw argument strings. A field stays null when its argument is absent or is not of
	 * parameter type 1.
	 */
	private static class Params {
		private String id = null;
		private String name = null;
		private String superName = null;
		private String projectName = null;
		private String toolchain = null;
		private String target = null;

		public Params(ProcessArgument[] args) {
			// read process parameters
			for (ProcessArgument pa : args) {
				// Each argument is resolved before its value is read. If a name appears more than
				// once, the last value wins.
				pa.resolve();
				if (pa.getParameterType() == 1) {
					String argName = pa.getName();
					if ("id".equals(argName))
						id = pa.getSimpleValue();
					if ("name".equals(argName))
						name = pa.getSimpleValue();
					if ("superName".equals(argName))
						superName = pa.getSimpleValue();
					if ("projectName".equals(argName))
						projectName = pa.getSimpleValue();
					if ("toolchain".equals(argName))
						toolchain = pa.getSimpleValue();
					if ("target".equals(argName))
						target = pa.getSimpleValue();
				}
			}

		}

		public String getId() {
			return id;
		}
		
		/**
		 * Looks the description up again through the manager on every call instead of keeping one.
		 */
		public ICProjectDescription getProjectDescription() {
			return CProjectDescriptionManager.getInstance()
					.getProjectDescription(getProject());
		}

		private ICConfigurationDescription getConfigurationDescription()
				throws CoreException {
			for (ICConfigurationDescription c : getProjectDescription()
					.getConfigurations()) {
				if (c.getName().equals(getSuperName())) {
					return c;
				}
			}
			throw new CoreException(new Status(IStatus.ERROR,
					"com.elnerix.s32ds.cross.wizard",
					"Can't find Configuration Description: " + getSuperName()));
		}

		public String getSuperName() {
			return superName;
		}

		public String getName() {
			return name;
		}

		public IProject getProject() {
			return ResourcesPlugin.getWorkspace().getRoot()
					.getProject(projectName);
		}

		/**
		 * Looks the toolchain up by the toolchain argument in the registry of the hardware model
		 * for the target argument.
		 */
		private IToolChain getToolChain() {
			HWModel model = Hardware.instance().getModel(target);
			return model.getRegistry().getToolChain(toolchain);
		}

	}

}
