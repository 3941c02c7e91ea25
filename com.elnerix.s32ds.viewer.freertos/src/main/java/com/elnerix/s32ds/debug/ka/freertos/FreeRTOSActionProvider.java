/*
 * Supplies no actions: setActionBars ignores the action bars it is given.
 */
package com.elnerix.s32ds.debug.ka.freertos;

import com.elnerix.system.browser2.IActionProvider2;

import org.eclipse.ui.IActionBars;

public class FreeRTOSActionProvider implements IActionProvider2
{
	@Override
	public void setActionBars(IActionBars actionBars) {
	}
}
