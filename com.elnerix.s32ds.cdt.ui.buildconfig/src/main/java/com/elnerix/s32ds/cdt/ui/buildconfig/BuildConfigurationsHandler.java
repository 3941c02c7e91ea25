/*
 * A command handler that opens the configuration dialog for the project of the current selection.
 * When the user presses OK, it writes the edited description back through CoreModel. A selection
 * spread over several projects, or a project without the C nature, does nothing.
 */
package com.elnerix.s32ds.cdt.ui.buildconfig;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.handlers.HandlerUtil;

@SuppressWarnings("restriction")
public class BuildConfigurationsHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IProject project = BuildPathUtils.getProject(BuildPathUtils.getSelectedResources(HandlerUtil.getCurrentSelection(event)));
		if(project == null || !CoreModel.hasCNature(project)) {
			return null;
		}
		ICProjectDescription desc = CoreModel.getDefault().getProjectDescription(project);
		// Edits made in the dialog reach the project only through setProjectDescription below, so
		// Cancel leaves the project unchanged.
		boolean isok = new BuildConfigurationsDialog(HandlerUtil.getActiveWorkbenchWindow(event).getShell(), desc).open() == Dialog.OK;
		if(isok) {	
			try {
				CoreModel.getDefault().setProjectDescription(project, desc);
			}
			catch(CoreException e) {
				// A failed save is only logged; the user gets no message.
				Activator.log(e);
			}
		}
		return null;
	}
}
