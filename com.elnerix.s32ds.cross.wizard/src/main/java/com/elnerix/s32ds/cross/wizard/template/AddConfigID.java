/*
 * Template process step that derives a new build configuration from every configuration of the
 * named project whose id starts with the superID argument. Arguments are read by name from simple
 * values, and the step stops when superID is absent. Each created configuration is saved at once
 * through CProjectDescriptionManager.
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
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * ProcessRunner used to add new configuration (configID) which is based on the super configuration, known by 'superID' (SuperClass)
 */
public class AddConfigID extends ProcessRunner {

    /**
     * Argument names expected from the template; the value of each becomes the matching local
     * variable in process.
     */
    private static final String PROJECT_NAME = "projectName";
    private static final String SUPER_CONFIG_ID = "superID";
    private static final String CONFIG_NAME = "name";
    private static final String CONFIG_ID = "id";
    

    @Override
    public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor)
            throws ProcessFailureException {
        // A non-null EARLY_DONE entry in the value store skips the whole step.
        if (template.getValueStore().get("EARLY_DONE") != null) {
            return;
        }
        // Fewer than three arguments is logged as a warning, not raised as a process failure.
        if ((args == null) || (args.length < 3)) {
            S32DSWizardPlugin.logWarning("Data for AddConfigID should contain more input parameters");
            return;
        }
        
        String configID = null;
        String configName = null;
        String superConfigID = null;
        String projectName = null;
            
        for (ProcessArgument pa : args) {
            pa.resolve();
            String argName = pa.getName();
            if (pa.getParameterType() == 1) {
                if (CONFIG_ID.equals(argName)) {
                    configID = pa.getSimpleValue();
                } else if (CONFIG_NAME.equals(argName)) {
                    configName = pa.getSimpleValue();
                } else if (SUPER_CONFIG_ID.equals(argName)) {
                    superConfigID = pa.getSimpleValue();
                } else if (PROJECT_NAME.equals(argName)) {
                    projectName = pa.getSimpleValue();
                }
            }
        }
        // Without superID there is nothing to match against, so the step ends quietly; a missing
        // id or name is not checked here.
        if(superConfigID == null) {
        	return;
        }
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        ICProjectDescription projectDescription = CProjectDescriptionManager.getInstance().getProjectDescription(project);
        for (ICConfigurationDescription c : projectDescription.getConfigurations()) {
            // Matching is by id prefix: superID x.debug matches the configuration ids x.debug and
            // x.debug.1234, and each match gets its own derived configuration.
            if (c.getId().startsWith(superConfigID)) {
                try {
                    projectDescription.createConfiguration(configID, configName, c);
                    CProjectDescriptionManager.getInstance().setProjectDescription(project, projectDescription);
                    S32DSWizardPlugin.logWarning("AddConfigID: Added config Name=" + configName);
                } catch (CoreException e) {
                	// The exception is logged, and the remaining configurations are still tried.
                	S32DSWizardPlugin.log(e);
                }
            }
        }
    }
}
