/*
 * Section that creates a FreeRTOSObjectsView for each debugged process, relying on
 * AbstractFreeRTOSSection for view caching and switching.
 */
package com.elnerix.s32ds.debug.ka.freertos.sections;

import com.elnerix.s32ds.debug.ka.freertos.view.AbstractFreeRTOSView;
import com.elnerix.s32ds.debug.ka.freertos.view.FreeRTOSObjectsView;

import org.eclipse.swt.widgets.Composite;

public class TimersImplObjectsSection extends AbstractFreeRTOSSection {

	@Override
	protected AbstractFreeRTOSView createFreeRTOSView(Composite parent, int style) {
		return new FreeRTOSObjectsView(parent, style);
	}
}
