/*
 * Sets the build artefact type of one configuration in a managed-build workspace project. The
 * arguments are read by name: "id" is the configuration name to look for, "name" is the artefact
 * type, and "projectName" is the project. A missing argument or an unknown configuration logs a
 * warning and returns without changes. A project without managed build info throws
 * ProcessFailureException. A BuildException from the setter is logged and not rethrown.
 */
package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;

public class SetCfgBuildArtefactType extends ProcessRunner {

	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor) throws ProcessFailureException {
		// This rejects fewer than two arguments early, although three named arguments are needed;
		// the null check after the loop catches the remaining cases.
		if (args == null || args.length < 2)
		{
			S32DSWizardPlugin.logWarning("Data for SetCfgBuildArtefactType should contain more input parameters !");
			return;
		}

		String id = null;
		String nm = null;
		String pr = null;
		
		for (ProcessArgument pa : args)
		{
			// Each argument is resolved before its value is read. Arguments with unknown names or
			// non-simple types are skipped, and if a name repeats, the later value wins.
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
			S32DSWizardPlugin.logWarning("SetCfgBuildArtefactType process has incorrect arguments");
			return;
		}
		
		IWorkspace wksp = ResourcesPlugin.getWorkspace();
		IProject project = wksp.getRoot().getProject(pr);
		
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info == null)
			throw new ProcessFailureException("This project is not Managed CDT project");
		
		IConfiguration tmp_conf = null;
		
		for (IConfiguration c : info.getManagedProject().getConfigurations()) {
			// The match ignores case, so id "debug" selects a configuration named "Debug". The
			// first match stops the search.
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
		try {
			conf.setBuildArtefactType(nm);
		} 
		catch (BuildException e) {
			// The failure is only logged, so the process returns normally and the template
			// continues.
			S32DSWizardPlugin.log(e);
		}

	}

}
