/*
 * Applies a menu choice. It reads the configuration id and the new state from the command
 * parameters and finds that configuration in a writable description of the selected resources'
 * project. It then excludes or includes every selected resource there. Failures are logged rather
 * than shown.
 */
package com.elnerix.s32ds.cdt.ui.buildconfig;

import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class BuildPathToggleHandler  extends AbstractHandler {

	@SuppressWarnings("restriction")
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		List<IResource> resources = BuildPathUtils.getSelectedResources(HandlerUtil.getCurrentSelection(event));
		// The second argument asks for a writable description, which setExcluded changes and then
		// saves.
		ICConfigurationDescription config = CoreModel.getDefault().getProjectDescription(
				BuildPathUtils.getProject(resources), true).getConfigurationById(
						event.getParameter(BuildPathItems.CONFIG_PARAM_ID));
		// parseBoolean returns false for a missing or unknown value, so such a call includes the
		// resources.
		boolean newState = Boolean.parseBoolean(event.getParameter(BuildPathItems.NEW_STATE_PARAM_ID));
		try {
			BuildPathUtils.setExcluded(resources, config, newState);
		}
		catch(Exception e) {
			Activator.log(e);
		}
		// The labels of the resources show the new state at once.
		PlatformUI.getWorkbench().getDecoratorManager().update("com.elnerix.s32ds.cdt.ui.buildconfig.ResourceDecorator");
		return null;
	}

}
