package com.elnerix.s32ds.cross.sdk;

import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The <code>SDKAttachListener</code> implements the <code>IResourceChangeListener</code>
 * interface for validating the SDKs attached to a changed project.
 */
public class SDKAttachListener implements IResourceChangeListener {
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
	 */
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		final IResource resource = event.getResource();
		// getResource is non-null only for PRE_CLOSE, PRE_DELETE and PRE_REFRESH events. For
		// POST_CHANGE and build events nothing is scheduled.
		if (resource instanceof IProject && resource != null) {
			try {
				// The visitor sees the project itself first. Because it returns false, members are
				// skipped and exactly one job is scheduled.
				resource.accept(new ProjectVisitor());
			} catch (CoreException ce) {
				// On failure the message is only logged and no validation job runs.
				SDKSupportPlugin.log(ce.getMessage());
			}
		}
	}

	/**
	 * Create background job to do SDK validate and show invalid information.
	 * 
	 */
	class ProjectVisitor implements IResourceVisitor {

		@Override
		public boolean visit(IResource resource) throws CoreException {

			// The cast holds because only the project reaches visit.
			SDKAttachValidateJob job = new SDKAttachValidateJob("sdk_attach_validate_job",(IProject) resource);
			// Waits while another job holds this project's rule, such as a load or removal job.
			job.setRule(resource);
			job.schedule();

			// Don't traverse everything - that is only one resource - a project
			return false;
		}
	}
	
	class SDKAttachValidateJob extends WorkspaceJob{
		
		private IProject project;

		/**
		 * Constructor
		 * @param name the job name
		 * @param project the project to validate
		 */
		public SDKAttachValidateJob(String name, IProject project) {
			super(name);
			
			this.project = project;
		}

		/** 
		 * Do SDK validate while runInWorkspace. 
		 * 
		 * @see org.eclipse.core.resources.WorkspaceJob#runInWorkspace(org.eclipse.core.runtime.IProgressMonitor)
		 */
		@Override
		public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
			SDKAttach.getAttached(project, true);
			return Status.OK_STATUS;
		}
	}
	
}
