/*
 * Deletes files of a workspace project whose workspace paths match given regular expressions. The
 * first argument names the project and the second is an array of patterns. A resource visitor
 * walks the project, including team-private members, and deletes every matching file straight from
 * disk with java.nio. A failure to delete one file is logged as a warning and the walk goes on. A
 * failure of the walk itself is rethrown as a ProcessFailureException.
 */
package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Delete specific files
 * 
 *
 */
public class DelFiles extends ProcessRunner {
	
	@Override
	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor)
			throws ProcessFailureException {
	    
    	// Arguments are read by position, not by name: index 0 is the project name and index 1 is
    	// the pattern array.
    	String projectName = args[0].getSimpleValue();
    	String[] files = args[1].getSimpleArrayValue();
    	
	    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	    // Used only to build a disk path when a matched resource has no location.
	    final String workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
	    
	    IResourceProxyVisitor visitor = new IResourceProxyVisitor() {
            @Override
            public boolean visit(IResourceProxy proxy) throws CoreException {
                // Folders and the project itself are never matched, but they still return true so
                // their children are visited.
                if (proxy.getType() == IResource.FILE) {
                    IPath fPath = proxy.requestFullPath();
                    String name = fPath.toString();
                    for (String f: files) {
                        // String.matches needs the whole path to match, and the path starts with
                        // the project name. For example, the pattern "/demo/src/.*\\.c" matches
                        // "/demo/src/main.c" but not "src/main.c".
                        if (name.matches(f)) {
                            // The resource's location gives the file's location on disk, also when
                            // the project lies outside the workspace root folder.
                            IPath location = proxy.requestResource().getLocation();
                            // With a null location, the disk path is the workspace root folder
                            // followed by the full path; for example, root "/ws" and "/demo/a.c"
                            // give "/ws/demo/a.c".
                            String filePath = location != null ? location.toString() : workspace + name;
                            try {
                                Files.delete(Paths.get(filePath));
                            } catch (IOException ioe) {
                                S32DSWizardPlugin.log(new Status(
                                        IStatus.WARNING, 
                                        "com.elnerix.s32ds.cross.wizard", 
                                        NLS.bind("Unable to delete file {0}", filePath),
                                        ioe));
                            }
                            // Stops checking further patterns once one matches, so each file is
                            // deleted at most once.
                            return true;
                        }
                    }                    
                }
                return true;
            }
	    };
	    
	    try {
            project.accept(visitor, IContainer.INCLUDE_TEAM_PRIVATE_MEMBERS);
        } catch (CoreException ce) {
            throw new ProcessFailureException(ce);
        }	
	}
}
