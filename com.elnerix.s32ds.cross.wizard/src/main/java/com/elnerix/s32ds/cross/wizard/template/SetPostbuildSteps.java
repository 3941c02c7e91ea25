/*
 * Sets the post-build command of one named build configuration in a managed-build project, using
 * three template arguments: "id" picks the configuration, "name" is the command text and
 * "projectName" is the project. The configuration is matched by name with case ignored, so id
 * "debug" selects a configuration named "Debug", and the first match is used. An unknown
 * configuration logs a warning and returns. A project without managed build information fails the
 * template with ProcessFailureException.
 */
package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;

public class SetPostbuildSteps extends ProcessRunner {

	@Override
	public void process(TemplateCore template, ProcessArgument[] args, String pid, IProgressMonitor monitor)
			throws ProcessFailureException {

		// Fewer than two arguments logs a warning and returns; any argument left out simply stays
		// null.
		if (args == null || args.length < 2) {
			S32DSWizardPlugin.logWarning("Data for SetPostbuildSteps should contain more input parameters !"); //$NON-NLS-1$
			return;
		}

		String id = null;
		String name = null;
		String projectName = null;

		for (ProcessArgument arg : args) {
			arg.resolve();
			String argName = arg.getName();

			// 1 = simple parameter
			if (arg.getParameterType() == 1) {
				if ("id".equals(argName)) { //$NON-NLS-1$
					id = arg.getSimpleValue();
				} else if ("name".equals(argName)) { //$NON-NLS-1$
					name = arg.getSimpleValue();
				} else if ("projectName".equals(argName)) { //$NON-NLS-1$
					projectName = arg.getSimpleValue();
				}
			}
		}

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		IManagedBuildInfo managedBuildInfo = ManagedBuildManager.getBuildInfo(project);
		if (managedBuildInfo != null) {
			IConfiguration myConf = null;
			for (IConfiguration conf : managedBuildInfo.getManagedProject().getConfigurations()) {
				// A null id matches nothing here, since equalsIgnoreCase returns false for null,
				// so it reaches the warning below.
				if (conf.getName().equalsIgnoreCase(id)) {
					myConf = conf;
					break;

				}
			}

			if (myConf == null) {

				S32DSWizardPlugin.logWarning("This project has no configuration: " + id); //$NON-NLS-1$
				return;
			}

			myConf.setPostbuildStep(name);

		} else {
			throw new ProcessFailureException("This project is not Managed CDT project"); //$NON-NLS-1$
		}

	}

}
