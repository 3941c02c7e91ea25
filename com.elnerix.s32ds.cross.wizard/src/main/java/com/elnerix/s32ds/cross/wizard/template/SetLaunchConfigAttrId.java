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
 * Reads the ID of the named configuration of a project
 * and stores it in the given template variable. 
 */
public class SetLaunchConfigAttrId extends ProcessRunner {

	/**
	 * Looks up the configuration named by the "name" argument and stores its ID
	 * in the template variable named by the "variable" argument.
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
		
		// Two is only the minimum count. All three names are checked after the loop.
		if ((args == null || args.length < 2))
		{
			S32DSWizardPlugin.logWarning("Data for SetLaunchConfigDebugId should contain more input parameters !");
			return;
		}

		String ConfigName = null;
		String VarName = null;
		String pr = null;
		String cfgId = null;

		for (ProcessArgument pa : args)
		{
			pa.resolve();
			String name = pa.getName();
			// simple (single string) parameter
			if (pa.getParameterType() == 1)
			{
				// Here "name" is the configuration name and "variable" is the template variable
				// that receives its ID.
				if ("name".equals(name)) 
				{
					ConfigName  = pa.getSimpleValue();
				}
				else if ("variable".equals(name))
				{
					VarName  = pa.getSimpleValue();
				}
				else if ("projectName".equals(name))
				{
					pr = pa.getSimpleValue();
				}
			}
		}

		// If any of the three is missing, nothing is written.
		if ((VarName == null) || (ConfigName == null) || pr == null)
		{
			S32DSWizardPlugin.logWarning("SetLaunchConfigDebugId: incorrect parameter setting in template");
			return;
		}

		IWorkspace wksp = ResourcesPlugin.getWorkspace();
		IProject proj = wksp.getRoot().getProject(pr);
		
		ICProjectDescription des = CProjectDescriptionManager.getInstance().getProjectDescription(proj);
		
		for (ICConfigurationDescription c : des.getConfigurations()) {
			// The name must match exactly, including case; the first match wins.
			if (c.getName().equals(ConfigName)) {
				cfgId = c.getId();
				break;
			}
		}
		
		
		// An unknown configuration is logged, and the variable keeps whatever value it had.
		if (cfgId == null) 
		{
			S32DSWizardPlugin.logWarning("SetLaunchConfigDebugId: configuration name does not exists");
			return;
		}

		// The ID goes into this template's store and into the shared defaults, so later use of the
		// variable outside this template sees it.
		Map<String,String> macros = template.getValueStore();
		Map<String,String> map = TemplateEngine.getSharedDefaults();
		
		macros.put(VarName, cfgId);
		map.put(VarName, cfgId);

		TemplateEngine2.getDefault().updateSharedDefaults(template);

	}

}
