/*
 * Builds a dynamic menu with one push item per build configuration of the selected resources'
 * project. Each item runs the toggle command with two parameters: the configuration id and a new
 * excluded state. The state comes from this contribution's own id, so one class serves both the
 * "add" menu, which passes false, and the "remove" menu, which passes true. initialize must run
 * first, because the stored service locator supplies the selection and backs every item.
 */
package com.elnerix.s32ds.cdt.ui.buildconfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.IWorkbenchContribution;
import org.eclipse.ui.services.IServiceLocator;

@SuppressWarnings("restriction")
public class BuildPathItems extends CompoundContributionItem implements
		IWorkbenchContribution {
	
	private static final String TOGGLE_MENU_PREFIX = "com.elnerix.s32ds.cdt.ui.buildconfig.menu.toggle.";
	private static final String TOGGLE_COMMAND_ID = "com.elnerix.s32ds.cdt.ui.buildconfig.command.toggle";
	public static final String NEW_STATE_PARAM_ID = "com.elnerix.s32ds.cdt.ui.buildconfig.parameter.newState";
	public static final String CONFIG_PARAM_ID = "com.elnerix.s32ds.cdt.ui.buildconfig.parameter.configuration";
	/**
	 * Maps each menu contribution id to the excluded value sent to the toggle command.
	 */
	private static final Map<String, Boolean> MENU_TO_STATE_MAP;
	static {
		Map<String, Boolean> menuToState = new HashMap<String, Boolean>();
		menuToState.put("com.elnerix.s32ds.cdt.ui.buildconfig.menu.add.items", false);
		menuToState.put("com.elnerix.s32ds.cdt.ui.buildconfig.menu.remove.items", true);
		MENU_TO_STATE_MAP = Collections.unmodifiableMap(menuToState);
	}
	private IServiceLocator serviceLocator = null;

	@Override
	public IContributionItem[] getContributionItems() {
		final Collection<ICConfigurationDescription> descs = 
				BuildPathUtils.getBuildConfigurations(BuildPathUtils.getSelectedResources(BuildPathUtils.getSelection(serviceLocator)));
		// A null collection yields an empty menu.
		return new ArrayList<IContributionItem>() {{ if(descs != null) for(final ICConfigurationDescription desc : descs) {
			add(new CommandContributionItem(new CommandContributionItemParameter(serviceLocator, 
					TOGGLE_MENU_PREFIX + desc.getId(), TOGGLE_COMMAND_ID, CommandContributionItem.STYLE_PUSH) {{
				label = desc.getName();
				parameters = new HashMap<String, String>() {{
					put(CONFIG_PARAM_ID, desc.getId());
					// The Boolean is sent as the text "true" or "false" and parsed back by
					// BuildPathToggleHandler.
					put(NEW_STATE_PARAM_ID, MENU_TO_STATE_MAP.get(BuildPathItems.this.getId()).toString());
				}};
			}}));
		}}}.toArray(new IContributionItem[0]);
	}

	@Override
	public void initialize(IServiceLocator serviceLocator) {
		this.serviceLocator = serviceLocator;
	}
}
