/*
 * Adds a content-type-to-language mapping for one configuration of a managed-build workspace
 * project. The arguments "projectName", "configuration", "content-type" and "language" are
 * gathered by name. The project must have managed build info, but the configuration is looked up
 * in the CDT project description. The existing language mappings are decoded, extended with the
 * new entry, and stored back. Missing arguments or an unknown configuration log a warning and
 * return; a CoreException makes the process fail.
 */
package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import org.eclipse.cdt.core.language.ProjectLanguageConfiguration;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.internal.core.language.LanguageMappingStore;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SetContentTypeMapping extends ProcessRunner {

	@Override
	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor) throws ProcessFailureException {
		// Fewer than three arguments are rejected here, yet all four named values are required by
		// the null check after the loop.
		if (args == null || args.length < 3)
		{
			S32DSWizardPlugin.logWarning("Data for SetContentTypeMapping should contain more input parameters!");
			return;
		}
		String projectName = null;
		String configuration = null;
		String content = null;
		String language = null;
		
		for (ProcessArgument pa : args)
		{
			// Each argument is resolved before its value is read. Unknown names and non-simple
			// arguments are ignored, and the last occurrence of a repeated name wins.
			pa.resolve();
			String name = pa.getName();
			// simple (single string) parameter
			if (pa.getParameterType() == 1)
			{
				if ("content-type".equals(name)) 
				{
					content = pa.getSimpleValue();
				}
				else if ("language".equals(name)) 
				{
					language = pa.getSimpleValue();
				}
				else if ("configuration".equals(name))
				{
					configuration = pa.getSimpleValue();
				}
				else if ("projectName".equals(name))
				{
					projectName = pa.getSimpleValue();
				}
			}
		}
		if (projectName == null || configuration == null || content == null || language == null)
		{
			S32DSWizardPlugin.logWarning("input parameters for SetContentTypeMapping are incorrect");
			return;
		}

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(projectName);
		
		// This check only requires the project to be a managed-build project; the configuration
		// itself comes from the project description below.
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info == null)
		{
			throw new ProcessFailureException("This project is not Managed CDT project");
		}
		
		ICConfigurationDescription configDescription = null; 
		
		ICProjectDescription des = CProjectDescriptionManager.getInstance().getProjectDescription(project);
		for (ICConfigurationDescription c : des.getConfigurations())
		{
			// The name match is exact and case-sensitive. The loop does not break, so if two
			// configurations share a name, the last one is used.
			if (c.getName().equals(configuration))
			{
				configDescription = c;
			}
		}
		if (configDescription == null)
		{
			S32DSWizardPlugin.logWarning("configuration for SetContentTypeMapping was not found in the project");
			return;
		}
		
		// A fresh store is created for each call; it holds no state between runs.
		LanguageMappingStore mappingStore = new LanguageMappingStore();
		ProjectLanguageConfiguration projectLanguageConfiguration;
		try 
		{
			// Decoding first keeps the project's existing mappings. The stored configuration is
			// the decoded one plus the new content-type entry, so the order is decode, add, then
			// store.
			projectLanguageConfiguration = mappingStore.decodeMappings(project);			
			projectLanguageConfiguration.addContentTypeMapping(configDescription, content, language);		
			mappingStore.storeMappings(project, projectLanguageConfiguration);
		} 
		catch (CoreException e) 
		{
			// A failure is logged as an error and the process fails.
			S32DSWizardPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.wizard", "Can't set content-type language mapping", e));
			throw new ProcessFailureException("Can't set content-type language mapping", e);
		}

	}
	
}
