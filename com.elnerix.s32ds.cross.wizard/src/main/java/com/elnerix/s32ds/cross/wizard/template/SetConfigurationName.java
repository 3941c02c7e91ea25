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

/**
 * Renames one configuration of a managed-build project.
 */
public class SetConfigurationName extends ProcessRunner{
	
	/**
	 * Argument names read from the template.
	 */
	private static final String PROJECT_NAME = "projectName";
	private static final String CONFIG_NAME = "name";
	private static final String CONFIG_ID = "id";
	
	/**
	 * Renames the configuration of the given project whose name matches the "id" argument
	 * to the value of the "name" argument.
	 * 
	 * @param template
	 *            Template object for which process-type has to be executed
	 * @param args
	 *            Arguments to the process-type
	 * @param processId
	 *            Id of the process
	 * @param monitor
	 *            Progress monitor object to display progress
	 * @throws ProcessFailureException
	 *             If the project is not a managed CDT project
	 */
	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor) throws ProcessFailureException {
		// Two is only the minimum count. All three names are checked after the loop.
		if (args == null || args.length < 2)
		{
			S32DSWizardPlugin.logWarning("Data for SetConfigurationName should contain more input parameters !");
			return;
		}

		String id = null;
		String nm = null;
		String pr = null;
		
		for (ProcessArgument pa : args)
		{
			pa.resolve();
			String name = pa.getName();
			// simple (single string) parameter
			if (pa.getParameterType() == 1)
			{
				// Unknown names are ignored, and a repeated name keeps its last value.
				if (CONFIG_ID.equals(name)) 
				{
					id = pa.getSimpleValue();
				}
				else if (CONFIG_NAME.equals(name)) 
				{
					nm = pa.getSimpleValue();
				}
				else if (PROJECT_NAME.equals(name))
				{
					pr = pa.getSimpleValue();
				}
			}
		}
		if ((id == null) || (nm == null) || pr == null)
		{
			S32DSWizardPlugin.logWarning("SetConfigurationName process has incorrect arguments");
			return;
		}
		
		IWorkspace wksp = ResourcesPlugin.getWorkspace();
		IProject project = wksp.getRoot().getProject(pr);
		
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info == null)
			throw new ProcessFailureException("This project is not Managed CDT project");
		
		IConfiguration tmp_conf = null;
		
		for (IConfiguration c : info.getManagedProject().getConfigurations()) {
			// The match ignores case and stops at the first hit. "release" renames a configuration
			// called "Release", and of two names differing only in case, only the earlier is
			// renamed.
			if (c.getName().equalsIgnoreCase(id)) {
				tmp_conf = c;
				break;
			}
		}
		
		// An unknown configuration is logged and the process returns normally. Only a non-managed
		// project throws.
		if (tmp_conf == null)
		{
			S32DSWizardPlugin.logWarning("This project has no configuration: "+id);
			return;
		}
		
		IConfiguration conf = tmp_conf;
		conf.setName(nm);
	}

}
