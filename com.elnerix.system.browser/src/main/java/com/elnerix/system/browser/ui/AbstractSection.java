package com.elnerix.system.browser.ui;

import com.elnerix.system.browser.model.OSAwarenessData;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.Page;

/**
 * A section of the system browser: a tab of the view that shows a kernel's objects for the
 * selected thread.
 */
public abstract class AbstractSection {
	private TabbedWidgetFactory widgetFactory;

	/** Creates the section's controls in parent; subclasses add theirs after calling this. */
	public void createControls(Composite parent, Page page) {
		widgetFactory = new TabbedWidgetFactory();
		parent.addDisposeListener(e -> widgetFactory.dispose());
	}

	public TabbedWidgetFactory getWidgetFactory() {
		return widgetFactory;
	}

	public abstract void setSectionInput(OSAwarenessData input);

	/** Shows the current state of the input; subclasses update their controls after calling this. */
	public void refresh() {
	}

	public abstract void dispose();
}
