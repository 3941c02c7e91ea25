/*
 * Expands a CDT build-variable expression in a project's default settings configuration and
 * publishes the result as a template macro. The "name" expression is resolved through the
 * workspace variable manager. The resulting text is stored under the key given by "variable", both
 * in this template's value store and in the engine's shared defaults, so later template steps can
 * use it. Any failure before that write logs a warning or returns, and neither map is touched.
 */
package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.TemplateEngine;
import org.eclipse.cdt.core.templateengine.TemplateEngine2;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;

public class SetPathMapping extends ProcessRunner {

	@Override
	public void process(TemplateCore template, ProcessArgument[] args, String pid, IProgressMonitor monitor)
			throws ProcessFailureException {

		if (args == null || args.length < 2) {
			S32DSWizardPlugin.logWarning("Data for SetPathMapping should contain more input parameters !"); //$NON-NLS-1$
			return;
		}

		String name = null;
		String variable = null;
		String projectName = null;
		String fullPath = null;

		// If an argument name repeats, the later value wins, because each match overwrites the
		// local.
		for (ProcessArgument arg : args) {
			arg.resolve();
			String argName = arg.getName();

			// 1 = simple parameter
			if (arg.getParameterType() == 1) {
				if ("name".equals(argName)) { //$NON-NLS-1$
					name = arg.getSimpleValue();
				} else if ("variable".equals(argName)) { //$NON-NLS-1$
					variable = arg.getSimpleValue();
				} else if ("projectName".equals(argName)) { //$NON-NLS-1$
					projectName = arg.getSimpleValue();
				}
			}
		}

		final ICProjectDescriptionManager projectDescriptionManager = CoreModel.getDefault()
				.getProjectDescriptionManager();

		final ICProjectDescription prjDescription = projectDescriptionManager
				.getProjectDescription(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
		// A project with no CDT description ends the run silently, and nothing is stored.
		if (prjDescription == null) {
			return;
		}

		ICConfigurationDescription cfgDescription = prjDescription.getDefaultSettingConfiguration();
		// resolve the variable in the default configuration
		ICdtVariableManager macroManager = CCorePlugin.getDefault().getCdtVariableManager();

		try {
			// The empty string is what undefined variables expand to, so an unknown variable gives
			// shorter text rather than an exception.
			fullPath = macroManager.resolveValue(name, "", null, cfgDescription); //$NON-NLS-1$

		} catch (CdtVariableException e) {
			S32DSWizardPlugin.log(e);
		}

		// A thrown CdtVariableException leaves fullPath null, because the catch logs and falls
		// through to this check.
		if (fullPath == null) {
			S32DSWizardPlugin.logWarning("SetPathMapping: full path is incorrect"); //$NON-NLS-1$
			return;

		}

		final Map<String, String> macros = template.getValueStore();
		final Map<String, String> sharedDefaults = TemplateEngine.getSharedDefaults();

		macros.put(variable, fullPath);
		sharedDefaults.put(variable, fullPath);

		// This is called after both puts, so the entry just added to the shared defaults is part
		// of the update.
		TemplateEngine2.getDefault().updateSharedDefaults(template);
	}

}
