package com.elnerix.system.browser2;

import org.eclipse.ui.IActionBars;

/**
 * Adds a kernel's actions to the action bars of the system browser view.
 */
public interface IActionProvider2 {
	void setActionBars(IActionBars actionBars);
}
