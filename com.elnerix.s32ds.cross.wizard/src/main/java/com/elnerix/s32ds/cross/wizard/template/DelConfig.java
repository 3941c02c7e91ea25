/*
 * Removes one named build configuration from a CDT project as a template process step. The step is
 * skipped when the template's value store holds an "EARLY_DONE" entry. When the project or
 * configuration name is missing or blank, it only logs a warning. Otherwise it reads the project
 * description, removes the matching configuration and writes the description back. Every outcome
 * is reported through the plugin log rather than by throwing.
 */
package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Delete specific configuration
 * 
 *
 */
public class DelConfig extends ProcessRunner {

	private static final String ERR = "Data for DelConfig should contain configuration name and project name. Cannot continue."; //$NON-NLS-1$
	
	@Override
	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor)
			throws ProcessFailureException {

		// Any non-null value under this key, whatever it holds, makes the whole step a no-op.
		Object done = template.getValueStore().get("EARLY_DONE");
		if (done != null) {
			return;
		}

		if (args == null) {
			S32DSWizardPlugin.logWarning(ERR);
			return;
		}

		String name = null;
		String proj = null;
		
		// Arguments are matched by name, so their order does not matter. Unrecognised names are
		// logged and ignored, and a repeated name keeps its last value.
		for (ProcessArgument pa: args) {
			pa.resolve();
			if (pa.getName().equals("projectName")) { //$NON-NLS-1$
				proj = pa.getSimpleValue();
			}
			else if (pa.getName().equals("name")) { //$NON-NLS-1$
				name = pa.getSimpleValue();
			}
			else {
				S32DSWizardPlugin.logWarning("Unknown argument name: " + pa.getName()); //$NON-NLS-1$
			}

		}

		// Whitespace-only names count as missing; for example, a projectName of "  " stops here.
		if (name == null || name.trim().length() == 0 || proj == null || proj.trim().length() == 0) {			
			S32DSWizardPlugin.logWarning(ERR);
			return;
		}
		
	    IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(proj);
	    
		ICProjectDescription des = CProjectDescriptionManager.getInstance().getProjectDescription(p);
		
		// Any exception from the lookup, the removal or the save is logged and falls through to
		// the not-found warning below. This includes one raised by a null description.
		try {
			ICConfigurationDescription x = des.getConfigurationByName(name);
			if (x != null) {
				des.removeConfiguration(x);
				// Removing the configuration from the description has no effect until the
				// description is written back here.
				CProjectDescriptionManager.getInstance().setProjectDescription(p, des);
				S32DSWizardPlugin.logWarning("DelConfig: deleted config Name=" + name);
				return;
			}			
		} catch (Exception e) {
			S32DSWizardPlugin.log(e);
		}
		S32DSWizardPlugin.logWarning("DelConfig: cannot find config Name=" + name);
	}

}
