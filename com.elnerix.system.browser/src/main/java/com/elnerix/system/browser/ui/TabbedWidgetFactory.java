package com.elnerix.system.browser.ui;

import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

/**
 * The widget factory of the system browser's sections: flat form composites as in the tabbed
 * property sheet.
 */
public class TabbedWidgetFactory extends TabbedPropertySheetWidgetFactory {
}
