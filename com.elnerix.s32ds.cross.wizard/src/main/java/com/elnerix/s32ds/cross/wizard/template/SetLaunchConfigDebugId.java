package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.TemplateEngine;
import org.eclipse.cdt.core.templateengine.TemplateEngine2;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads the IDs of the Debug and Release configurations of a project
 * and stores them in the given template variables. 
 */
public class SetLaunchConfigDebugId extends ProcessRunner {
	
	/**
	 * Stores the ID of the "Debug" configuration in the template variable named by the
	 * "Debug" argument and the ID of the "Release" configuration in the one named by the
	 * "Release" argument.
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
	 *             If execution of the process-type fails
	 */
	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor) throws ProcessFailureException {
		
		// Only the argument count is checked. "Debug", "Release" and "projectName" are read from
		// whatever arguments are present.
		if ((args == null || args.length < 2))
		{
			S32DSWizardPlugin.logWarning("Data for SetLaunchConfigDebugId should contain more input parameters !");
			return;
		}

		String DebugIDVarName = null;
		String ReleaseIDVarName = null;
		String pr = null;
		String debugId = null;
		String relelaseId = null;

		for (ProcessArgument pa : args)
		{
			pa.resolve();
			String name = pa.getName();
			// simple (single string) parameter
			if (pa.getParameterType() == 1)
			{
				// The "Debug" and "Release" arguments hold variable names, not configuration IDs.
				if ("Debug".equals(name)) 
				{
					DebugIDVarName  = pa.getSimpleValue();
				}
				else if ("Release".equals(name))
				{
					ReleaseIDVarName  = pa.getSimpleValue();
				}
				else if ("projectName".equals(name))
				{
					pr = pa.getSimpleValue();
				}
			}
		}

		if (pr == null)
		{
			S32DSWizardPlugin.logWarning("Data for SetLaunchConfigDebugId should contain the projectName parameter !");
			return;
		}

		IWorkspace wksp = ResourcesPlugin.getWorkspace();
		IProject proj = wksp.getRoot().getProject(pr);
		
		ICProjectDescription des = CProjectDescriptionManager.getInstance().getProjectDescription(proj);
		
		// The configuration names are fixed and matched case-sensitively. With no break, a later
		// configuration with the same name overwrites the earlier ID.
		for (ICConfigurationDescription c : des.getConfigurations()) {
			if (c.getName().equals("Debug")) {
				debugId = c.getId();
			}
			else if (c.getName().equals("Release")) {
				relelaseId = c.getId();
			}
		}

		Map<String,String> macros = template.getValueStore();
		Map<String,String> map = TemplateEngine.getSharedDefaults();
		
		// Each variable is written only if its configuration exists and its variable name is given.
		// A project with just "Debug" sets only the Debug variable.
		if (debugId != null && DebugIDVarName != null) { 
			macros.put(DebugIDVarName, debugId);
			map.put(DebugIDVarName, debugId);
		}
		
		if (relelaseId != null && ReleaseIDVarName != null) {
			macros.put(ReleaseIDVarName, relelaseId);
			map.put(ReleaseIDVarName, relelaseId);
		}

		// Shared defaults are updated only when at least one ID was found.
		if ((debugId != null) || (relelaseId != null)) {
			TemplateEngine2.getDefault().updateSharedDefaults(template);
		}

	}
}
