/*
 * Marks files and folders of a managed-build project as excluded from the build in one named
 * configuration, provided the template conditions hold. Arguments are positional: conditions,
 * project name, configuration name, and an array of path patterns. A resource visitor walks the
 * project and skips anything derived or under a derived folder. For each file or folder whose full
 * workspace path matches a pattern, it sets the exclude flag on an existing or newly created
 * resource configuration. The build info is saved only if these changes made it dirty.
 */
package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.wizard.Messages;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Performs conditional resource excluding from build by specified configuration.
 * 
 *
 */
public class ExcludeResources extends ProcessRunner {


	@SuppressWarnings("null")
    @Override
	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor)
			throws ProcessFailureException {

    	String [] conditions = args[0].getSimpleArrayValue();
    	String projectName = args[1].getSimpleValue();
    	String configName = args[2].getSimpleValue();
    	String [] files = args[3].getSimpleArrayValue();

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		
		// A project without managed build info fails the step, and this is checked before the
		// conditions are evaluated.
		if (info == null) throw new ProcessFailureException(Messages.ExcludeResources_no_CDT_project);

		// When the conditions do not hold, nothing is changed and no error is raised.
		boolean executeProc = AddFilesByConditions.checkConditions(conditions);
        if (!executeProc){
            return;
        }		
		
		IConfiguration tmp_conf = null;
		// Configuration names are compared without regard to case, and the first match wins. No
		// match only logs a warning.
		for (IConfiguration c: info.getManagedProject().getConfigurations()) {
		    if (c.getName().equalsIgnoreCase(configName)) {
		    	tmp_conf = c; break;
		    }
		}
		if (tmp_conf == null) {
			S32DSWizardPlugin.logWarning(String.format(Messages.ExcludeResources_no_configuration, configName));
			return;
		}
		final IConfiguration conf = tmp_conf;	
		
		IResourceProxyVisitor visitor = new IResourceProxyVisitor() {

            @Override
            public boolean visit(IResourceProxy proxy) throws CoreException {

                IPath lPath = proxy.requestFullPath();
            
                // The project and workspace root are not changed, but they return true so the walk
                // goes into their members.
                if (proxy.getType() != IResource.FILE && proxy.getType() != IResource.FOLDER) {
                    return true;
                }
                            
                Object ancestor = proxy.requestResource();
                boolean isDerived = false;
                // Walks up to the workspace root, so a resource under any derived folder is
                // skipped, not only a resource that is itself derived.
                while (ancestor != null) {
                    isDerived |= ((IResource) ancestor).isDerived();
                    ancestor = ((IResource) ancestor).getParent();
                }
                
                // Returning true still visits the children, which are then skipped by the same
                // ancestor check.
                if (isDerived) return true;
                                
                // existing resource configuration for this path, if any
                Object resourceConfiguration = conf.getResourceConfiguration(lPath.toString());
                
                for (String f: files) {
                    // Patterns must match the whole full path including the project name; for
                    // example, "/demo/drivers/.*" matches both "/demo/drivers/uart.c" and
                    // "/demo/drivers/sub".
                    if (lPath.toString().matches(f)) {
                        // path relative to project
                        IPath newResourcePath = proxy.requestResource().getFullPath().removeFirstSegments(1);
                        
                        if (resourceConfiguration == null) {
                            if (proxy.getType() == IResource.FOLDER) {
                                // A new folder info is excluded and the visitor returns at once,
                                // skipping the cast below.
                                IFolderInfo folderResourceConfig = conf.createFolderInfo(newResourcePath);
                                folderResourceConfig.setExclude(true);
                                return true;
                            } else {
                                resourceConfiguration = conf.createFileInfo(newResourcePath);
                            }
                        }
                        ((IResourceConfiguration) resourceConfiguration).setExclude(true);
                        return true;                        
                    }
                }               
                
                return true;
            }		    
		};
		         
	    try {
            project.accept(visitor, IContainer.INCLUDE_TEAM_PRIVATE_MEMBERS);
            // Skips the save when no resource matched or nothing was changed.
            if (info.isDirty()) {
                ManagedBuildManager.saveBuildInfo(project, true);
            }
        } catch (CoreException ce) {
            throw new ProcessFailureException(ce);
        }	
	}
}
