/*
 * Removes the CDT makefile-generating builder from a project's build specification when the
 * template asks for a disabled build. The step is skipped when the value store holds "EARLY_DONE",
 * and it needs at least two arguments. These are picked out by name, "disabledBuild" and
 * "projectName". When the flag is false, the builder is filtered out of the project description
 * and the description is saved. A CoreException during this is logged and not rethrown.
 */
package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.wizard.Messages;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import java.util.Arrays;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessParameter;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class DisabledBuild extends ProcessRunner {

    private static final String BUILD_ARG = "disabledBuild"; //$NON-NLS-1$
    private static final String PROJECT_NAME_ARG = "projectName"; //$NON-NLS-1$
    /**
     * Builder id compared against each build command's builder name; every command with this id is
     * dropped.
     */
    private static final String IGNORED_BUILDER = "org.eclipse.cdt.managedbuilder.core.genmakebuilder"; //$NON-NLS-1$
    
	@Override
	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor)
			throws ProcessFailureException {
		Object done = template.getValueStore().get("EARLY_DONE");
		if (done != null) {
			return;
		}

		// Fewer than two arguments only logs a warning. Names are not checked here, so two
		// unrelated arguments still pass.
		if (args == null || args.length < 2) {
			S32DSWizardPlugin.logWarning(Messages.DisabledBuild_Error_Parameters);
			return;
		}
		boolean build = false;
		String projectName = null;
		for (ProcessArgument pa: args) {
		    pa.resolve();
		    String name = pa.getName();
		    // Only simple-valued arguments are examined; array or complex ones are skipped
		    // silently.
		    if (pa.getParameterType() == ProcessParameter.SIMPLE) {
    		    if (BUILD_ARG.equals(name)) {
    		    	// Boolean.valueOf gives true only for "true" in any letter case, so "yes" or a
    		    	// missing value count as false.
    		    	build = Boolean.valueOf(pa.getSimpleValue());
    		    } else if(PROJECT_NAME_ARG.equals(name)) {
    		        projectName = pa.getSimpleValue();
    		    }		    
		    }
		}
		IProject proj = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		// The builder is removed when the flag is false, which is also the result when no
		// "disabledBuild" argument is given.
		if (build == false) {
		    try {
		        IProjectDescription descr = proj.getDescription();
		        ICommand[] buildSpec = descr.getBuildSpec();
		        ICommand[] newBuildSpec = Arrays.stream(buildSpec)
		                .filter(c -> !IGNORED_BUILDER.equals(c.getBuilderName())).toArray(ICommand[]::new);
		        descr.setBuildSpec(newBuildSpec);
		        proj.setDescription(descr, new NullProgressMonitor());
		    } catch (CoreException e) {
				String message = NLS.bind(Messages.DisabledBuild_Error_Build_Spec, projectName);
				IStatus status = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.wizard", message, e);
				S32DSWizardPlugin.log(status);
                e.printStackTrace();
            }
		}
		
	}
}
