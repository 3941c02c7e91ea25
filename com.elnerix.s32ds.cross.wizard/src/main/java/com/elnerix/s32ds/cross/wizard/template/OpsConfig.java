/*
 * Sets build options of one configuration of a managed-build project from template arguments. The
 * first two arguments name the project and the configuration, which is matched without regard to
 * case. The third is either a single option id, with its value in a fourth argument, or a list of
 * id and value pairs, where a value may be a string or an array. Each id is lowercased and used as
 * a regular expression against the ids of every option on the tool-chain and its tools, so one id
 * may set several options. Workspace auto-building is off while options are set, and the earlier
 * setting is restored in a finally block. The build info is saved only if some option was set.
 */
package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessParameter;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class OpsConfig extends ProcessRunner {
	
	@Override
	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor)
			throws ProcessFailureException {
		IWorkspace wsp = ResourcesPlugin.getWorkspace();
		// Too few arguments, or an unknown project or configuration, only logs a warning and
		// returns before auto-building is touched.
		if (args == null || args.length < 3) {
			S32DSWizardPlugin.logWarning("Data for OpsConfig should contain more input parameters !");
			return;
		}
		IProject proj = wsp.getRoot().getProject(args[0].getSimpleValue());
		if (proj == null || !proj.exists()) {
			S32DSWizardPlugin.logWarning("Cannot open project " + args[0].getSimpleValue());
			return;
		}
		String name = args[1].getSimpleValue();
		IConfiguration cfg = null;
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(proj);
		if (info == null || info.getManagedProject() == null) {
			S32DSWizardPlugin.logWarning("Cannot find managed build info for project " + proj.getName());
			return;
		}
		for (IConfiguration c: info.getManagedProject().getConfigurations()) {
		    if (c.getName().equalsIgnoreCase(name)) {
		    	cfg = c;
		    	break;
		    }
		}
		if (cfg == null) {
			S32DSWizardPlugin.logWarning("Cannot find configuration " + name + " for project " + proj.getName());
			return;
		}

		IWorkspaceDescription wspd = wsp.getDescription();
		// Kept so the finally block can restore the previous setting, whether it was on or off.
		boolean autoBuilding = wspd.isAutoBuilding();
		wspd.setAutoBuilding(false);
		try {
			// If turning auto-building off fails, the error is logged and the options are still
			// set.
			wsp.setDescription(wspd);
		} catch (CoreException e) {
			S32DSWizardPlugin.log(e);
		}
		try {
		boolean dirty = false;
		// A simple third argument needs a fourth carrying the value; without it, only a warning is
		// logged and nothing is set.
		if (args[2].getParameterType() == ProcessParameter.SIMPLE && args.length < 4) {
			S32DSWizardPlugin.logWarning("Data for OpsConfig should contain more input parameters !");
		} else if (args[2].getParameterType() == ProcessParameter.SIMPLE) {
			String id = args[2].getSimpleValue();
			String val = args[3].getSimpleValue();
			dirty |= setOptionForConfig(id, val, null, cfg);
		} else if (args[2].getParameterType() == ProcessParameter.COMPLEX_ARRAY) {
			// Each entry is read by position: index 0 is the option id and index 1 is its value.
			for (ProcessArgument[] pa: args[2].getComplexArrayValue()) {
				String id = pa[0].getSimpleValue();
				if (pa[1].getParameterType() == ProcessParameter.SIMPLE) {					
					dirty |= setOptionForConfig(id, pa[1].getSimpleValue(), null, cfg);
				} else if (pa[1].getParameterType() == ProcessParameter.SIMPLE_ARRAY) {
					dirty |= setOptionForConfig(id, null, pa[1].getSimpleArrayValue(), cfg);
				} else {
					S32DSWizardPlugin.logWarning("Bad type of parameter "+pa[1].getName()+" : " + pa[1].getParameterType());
				}
			}
		} else {
			S32DSWizardPlugin.logWarning("Bad type of parameter "+args[2].getName()+" : " + args[2].getParameterType());
		}
		// Saving only when something was set avoids writing the build info for ids that matched
		// nothing.
		if (dirty) {			
			ManagedBuildManager.saveBuildInfo(proj, true);
		}
		} finally {
		wspd.setAutoBuilding(autoBuilding);		
		try {
			wsp.setDescription(wspd);
		} catch (CoreException e) {
			S32DSWizardPlugin.log(e);
		}
		}
	}

	/**
	 * Searches the tool-chain first and then each tool. The result is true if any option anywhere
	 * was set.
	 */
	private boolean setOptionForConfig(String id, String value, String[] values, IConfiguration config) {
		boolean modified = false;
		id = id.toLowerCase();
		IToolChain toolChain = config.getToolChain();
		ITool[] tools = config.getTools();

		modified |= setOption(id, value, values, config, toolChain.getOptions(), toolChain);

		for (ITool tool: tools) {
			modified |= setOption(id, value, values, config, tool.getOptions(), tool);			
		}
		return modified;
	}

	private boolean setOption(String id, String value, String[] values, IConfiguration config, IOption[] options, IHoldsOptions optionHolder) {
		boolean modified = false;
		for (IOption option: options) {
			// The pattern must match the whole lowercased id. For example, "opt\\.level" matches
			// "opt.level" but not "opt.level.1", while "opt\\.level.*" matches both.
			if (option.getBaseId().toLowerCase().matches(id) || option.getId().toLowerCase().matches(id)) {					
				try {
					if (values == null) {
						// A boolean option gets Boolean.valueOf of the string, so only "true" in
						// any case gives true.
						if (option.getValueType() == IOption.BOOLEAN) {
							ManagedBuildManager.setOption(config, optionHolder, option, Boolean.valueOf(value).booleanValue());
						} else {
							ManagedBuildManager.setOption(config, optionHolder, option, value);
						}
					} else {
						// Array values are passed as they are, for list options.
						ManagedBuildManager.setOption(config, optionHolder, option, values);
					}
					modified = true;
				} catch (BuildException e) {
					// A failing option is logged and not counted, so it does not make the result
					// true.
					S32DSWizardPlugin.log(e);  
				}
			}
		}
		return modified;
	}
}
