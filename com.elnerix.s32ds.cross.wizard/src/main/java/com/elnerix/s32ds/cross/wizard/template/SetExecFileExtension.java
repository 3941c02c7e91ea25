/*
 * Sets the artifact file extension of one configuration in a managed-build workspace project. The
 * arguments are read by name: "id" is the configuration name to look for, "name" is the extension,
 * and "projectName" is the project. Missing arguments or an unknown configuration log a warning
 * and return. A project without managed build info throws ProcessFailureException.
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
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;

public class SetExecFileExtension extends ProcessRunner {

	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor) throws ProcessFailureException {
		// Only fewer than two arguments are rejected here; the null check after the loop requires
		// all three named values.
		if (args == null || args.length < 2)
		{
			S32DSWizardPlugin.logWarning("Data for SetExecFileExtension should contain more input parameters !");
			return;
		}

		String id = null;
		String nm = null;
		String pr = null;
		
		for (ProcessArgument pa : args)
		{
			// The argument is resolved before its value is read. Only simple arguments with a
			// known name are kept, and the later value of a repeated name wins.
			pa.resolve();
			String name = pa.getName();
			// simple (single string) parameter
			if (pa.getParameterType() == 1)
			{
				if ("id".equals(name)) 
				{
					id = pa.getSimpleValue();
				}
				else if ("name".equals(name)) 
				{
					nm = pa.getSimpleValue();
				}
				else if ("projectName".equals(name))
				{
					pr = pa.getSimpleValue();
				}
			}
		}
		if ((id == null) || (nm == null) || pr == null)
		{
			S32DSWizardPlugin.logWarning("SetExecFileExtension process has incorrect arguments");
			return;
		}
		
		IWorkspace wksp = ResourcesPlugin.getWorkspace();
		IProject project = wksp.getRoot().getProject(pr);
		
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info == null)
			throw new ProcessFailureException("This project is not Managed CDT project");
		
		IConfiguration tmp_conf = null;
		
		for (IConfiguration c : info.getManagedProject().getConfigurations()) {
			// Case is ignored, so id "debug" selects "Debug". The first matching configuration is
			// used.
			if (c.getName().equalsIgnoreCase(id)) {
				tmp_conf = c;
				break;
			}
		}

		if (tmp_conf == null)
		{
			S32DSWizardPlugin.logWarning("This project has no configuration: "+id);
			return;
		}

		IConfiguration conf = tmp_conf;
		// The extension is applied to this one configuration only; other configurations keep their
		// own extension.
		conf.setArtifactExtension(nm);
	}


}
