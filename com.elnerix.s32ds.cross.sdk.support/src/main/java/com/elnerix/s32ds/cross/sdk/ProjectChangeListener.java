package com.elnerix.s32ds.cross.sdk;

import com.elnerix.s32ds.cross.sdk.internal.ProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The <code>ProjectChangeListener</code> implements the <code>IResourceChangeListener</code>
 * interface for checking changes of projects. Project local SDKs are loaded or unloaded
 * when a project is added to, removed from, opened or closed in the eclipse workspace.
 */
public class ProjectChangeListener implements IResourceChangeListener {

	/**
	 * This method is invoked when a workspace resource changes.
	 * 
	 * @param event information about resources that changed
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		
		// Only POST_CHANGE events are handled; any other event type passes through with no action.
		// The workspace tree is locked during notification, so every change to it is deferred to a
		// job.
		if(IResourceChangeEvent.POST_CHANGE == event.getType()) {
			IResourceDelta delta = event.getDelta();
			if(null == delta) {
				// resource is not changed 
				return;
			}
			// The delta is rooted at the workspace root, so its direct children are top-level
			// resources. Changes deeper in a project are not inspected.
			IResourceDelta[] resourceDeltas = delta.getAffectedChildren();
			if(null != resourceDeltas && 0 != resourceDeltas.length) {
				IResourceDelta rd;
				IResource target;
				for (int i = 0; i < resourceDeltas.length; i++) {
					target = resourceDeltas[i].getResource();
					if(target instanceof IProject) { 
						rd = resourceDeltas[i];
						IProject prj = (IProject) target;
						// A project that is deleted, or renamed away from its old name, arrives as
						// REMOVED.
						if(IResourceDelta.REMOVED == rd.getKind()) {
							removeProjectLocalSDKs(prj);
						} else if(IResourceDelta.ADDED == rd.getKind()) {
							// refresh the added project and reload its project local SDKs
							reloadProjectLocalSDKs(prj, prj);
						} else if(IResourceDelta.CHANGED == rd.getKind()) {
							// Bit test: this branch runs whenever OPEN is among the flags on
							// the delta.
							if(0 != (rd.getFlags() & IResourceDelta.OPEN)){
								// project is opened/closed
								if(prj.isOpen()) {
									// project is opened
									loadProjectLocalSDKs(prj, false);
								} else {
									// project is closed
									removeProjectLocalSDKs(prj);
								}
							}
						}
					}
				}
			} else {
				// project structure is not changed 
				return;
			}
		}
	
	}

	/**
	 * Create background job to re-load project local SDKs.
	 *
	 * @param source the source project from which SDKs are unloaded
	 * @param target the target project which is loaded SDKs
	 */
	private void reloadProjectLocalSDKs(IProject source, IProject target) {
		// Steps run in order. Refreshing first makes persisted SDK files on disk visible. Old
		// entries are removed before the forced load, conflicts are resolved on the loaded set,
		// and attach status is checked last.
		WorkspaceJob wj = new WorkspaceJob("Reload project local SDK") {
				
				@Override
				public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
					SDKUtils.refreshProjectResources(target);
					ProjectLocalSDK.removeProjectLocalSDKs(source);
					ProjectLocalSDK.loadProjectLocalPersistedSDK(target, true);
					SDKUtils.handleConflictedSdks(target);
					SDKAttach.getAttachedVerbose(target);
					return Status.OK_STATUS;
				}
			};
			// The conflict handling writes the project description, which CDT does under the
			// workspace root rule; that rule also keeps loads and removals from overlapping.
			wj.setRule(ResourcesPlugin.getWorkspace().getRoot());
			wj.schedule();
	}
	
	/**
	 * Create background job to delete project local SDKs.
	 *
	 * @param project project which is going to be deleted
	 */
	private void removeProjectLocalSDKs(IProject project) {
		WorkspaceJob wj = new WorkspaceJob("Delete project local SDKs") {
			
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				ProjectLocalSDK.removeProjectLocalSDKs(project);
				SDKUtils.cleanupProjectRelatedData(project);
				return Status.OK_STATUS;
			}
		};
		wj.setRule(project);
		wj.schedule();
	}
	
	/**
	 * Create background job to load project local SDKs.
	 *
	 * @param project the project if local SDKs are going to be loaded
	 * @param isForceReload whether loading of the SDKs is forced
	 */
	private void loadProjectLocalSDKs(IProject project, boolean isForceReload) {
		WorkspaceJob wj = new WorkspaceJob("Load project local SDKs") {
			
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				ProjectLocalSDK.loadProjectLocalPersistedSDK(project, isForceReload);
				SDKUtils.handleConflictedSdks(project);
				SDKAttach.getAttachedVerbose(project);
				return Status.OK_STATUS;
			}
		};
		wj.setRule(ResourcesPlugin.getWorkspace().getRoot());
		wj.schedule();
	}
}
