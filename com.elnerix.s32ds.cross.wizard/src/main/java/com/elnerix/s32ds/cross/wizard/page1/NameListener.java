/*
 * On an SWT event, copies the page's current project base name into the shared context before
 * asking the page to update its state, so the update sees the new name.
 */
package com.elnerix.s32ds.cross.wizard.page1;

import com.elnerix.s32ds.cross.core.model.context.GeneralContext;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class NameListener implements Listener {
	private final S32DSMultiPageOne page;
	private final GeneralContext context;

	public NameListener(S32DSMultiPageOne page, GeneralContext context) {
		this.page = page;
		this.context = context;
	}

	@Override
	public void handleEvent(Event event) {
		String projName = page.getProjectBaseName();
		context.setProjectBaseName(projName);
		page.updateState();

	}
}
