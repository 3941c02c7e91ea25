package com.elnerix.s32ds.cross.wizard;

import com.elnerix.s32ds.cross.core.model.context.ProjectContext;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * A contributor to project creation. It is identified by getId and reports through isApplicable
 * whether it handles a context.
 */
public interface IWizardParticipant {

	public String getId();
	public boolean isApplicable(ProjectContext context);
	
	/**
	 * Creates projects for given top level context.
	 * 
	 * @param context Top level context.
	 * @param project Project with name of top level project.
	 * @param workingSets Selected working sets.
	 * 
	 * @return The operation to run.
	 */
	public WorkspaceModifyOperation participate(ProjectContext context, IProject project, IWorkingSet[] workingSets);


}
