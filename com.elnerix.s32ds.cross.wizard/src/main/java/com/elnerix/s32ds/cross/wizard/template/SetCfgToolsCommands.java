/*
 * Sets the tool command of selected tools in one configuration of a managed-build workspace
 * project. The arguments are read by name: "id" is the configuration name (matched ignoring case),
 * "tool" is an ID prefix, "name" is the new command, and "projectName" is the project. Missing
 * arguments or an unknown configuration log a warning and return. A project without managed build
 * info throws ProcessFailureException.
 */
package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;

public class SetCfgToolsCommands extends ProcessRunner {

	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor) throws ProcessFailureException {
		// At least three arguments are required up front, but all four named ones must be present;
		// the null check after the loop enforces that.
		if (args == null || args.length < 3)
		{
			S32DSWizardPlugin.logWarning("Data for SetCfgToolsCommands should contain more input parameters !");
			return;
		}

		String id = null;
		String nm = null;
		String pr = null;
		String toolId = null;
		
		for (ProcessArgument pa : args)
		{
			// The argument is resolved before it is read. Only simple arguments with a known name
			// are kept, and if a name repeats, the later value wins.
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
				else if ("tool".equals(name))
				{
					toolId = pa.getSimpleValue();
				}
				else if ("projectName".equals(name))
				{
					pr = pa.getSimpleValue();
				}
			}
		}
		if ((id == null) || (nm == null) || (pr == null) || (toolId == null))
		{
			S32DSWizardPlugin.logWarning("SetCfgToolsCommands process has incorrect arguments");
			return;
		}
		
		IWorkspace wksp = ResourcesPlugin.getWorkspace();
		IProject project = wksp.getRoot().getProject(pr);
		
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info == null)
			throw new ProcessFailureException("This project is not Managed CDT project");
		
		IConfiguration tmp_conf = null;
		
		for (IConfiguration c : info.getManagedProject().getConfigurations()) {
			// The first configuration whose name equals id, ignoring case, is used; for example
			// "release" matches "Release".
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
		
		// iterate the list of tools for proper ID to change
		for (ITool tool : conf.getTools())
		{
			// This is a prefix match, so toolId "a.b" changes both "a.b.1" and "a.b.2". Every
			// matching tool gets the same command, and no match leaves the configuration unchanged
			// without any warning.
			if (tool.getId().startsWith(toolId))
			{	
				tool.setToolCommand(nm);
			}
		}
	
	}

}
