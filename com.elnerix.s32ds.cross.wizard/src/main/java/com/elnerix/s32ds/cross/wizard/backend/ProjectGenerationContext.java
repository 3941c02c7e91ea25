/*
 * Carries the state for generating one project: the general and project contexts fixed by start,
 * plus the IProject, which can be set only once after it exists. getLocation builds the on-disk
 * folder from the base project path (or the workspace root), the project base name and, for
 * processors with more than one core, a per-core subfolder. isLastProjectLocationExists checks
 * whether that folder already exists on disk.
 */
package com.elnerix.s32ds.cross.wizard.backend;

import com.elnerix.s32ds.cross.core.model.context.GeneralContext;
import com.elnerix.s32ds.cross.core.model.context.ProjectContext;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;

import java.io.File;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public class ProjectGenerationContext {
    
    private IProject project;
    private final ProjectContext projectContext;
    private final GeneralContext generalContext;
    
    ProjectGenerationContext(GeneralContext generalContext, ProjectContext projectContext) {
        this.projectContext = projectContext;
        this.generalContext = generalContext;
    }
    
    public IProject getProject() {
        return project;
    }
    
    public void setProject(IProject project) {
        // A second non-null set throws, even with the same project. A null passed while unset
        // leaves the field unset, so a later call still succeeds.
        if (this.project != null) {
            throw new IllegalStateException("project is already set");
        }
        this.project = project;
    }
    
    public String getProjectName() {
        return projectContext.getProjectName();
    }
    
    public ProjectContext getProjectContext() {
        return projectContext;
    }
    
    public GeneralContext getGeneralContext() {
        return generalContext;
    }
    
    public boolean isLastProjectLocationExists() {
        if(getLocation() != null && new File(getLocation()).exists()) {
            return true;
        }
        return false;
    }
    
    public static ProjectGenerationContext start(GeneralContext generalContext, ProjectContext projectContext) {
        return new ProjectGenerationContext(generalContext, projectContext);
    }

    public String getLocation() {
        return getLocation(generalContext, projectContext);
    }

    public static String getLocation(GeneralContext generalContext, ProjectContext projectContext) {
        String projectBaseName = projectContext.getProjectBaseName();
        // A null base project path falls back to the workspace root's OS path, and the base name
        // is appended as a subfolder.
        String location = Optional.ofNullable(generalContext.getBaseProjectPath())
                .orElse(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString()) + File.separator
                + projectBaseName;
        
        ProcessorData processor = generalContext.getCurrentProcessor();
        if (processor != null) {
            // Executables count individual cores and libraries count core types. For example, with
            // base path /ws, base name app and suffix c0, two cores give /ws/app/app_c0, while one
            // core gives /ws/app.
            int multicoreNum = generalContext.isExecutable() ? processor.getCores().size() : processor.getCoreTypes().size();
            
            if (multicoreNum > 1) {
                location += File.separator + projectBaseName + "_" + projectContext.getSuffix();
            }
        }
        
        return location;
    }

}
