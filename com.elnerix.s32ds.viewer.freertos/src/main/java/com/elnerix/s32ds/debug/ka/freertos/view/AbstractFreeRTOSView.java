package com.elnerix.s32ds.debug.ka.freertos.view;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.progress.UIJob;

public class AbstractFreeRTOSView extends Composite implements IDebugEventSetListener {

	protected UIJob m_updateViewUIJob;

	public AbstractFreeRTOSView(Composite parent, int style) {
		super(parent, style);
		// Registered for debug events on creation. dispose removes the listener, so every view
		// must be disposed.
		DebugPlugin.getDefault().addDebugEventListener(this);
	}

	/**
	 * Debug events handler
	 */
	public void handleDebugEvents(DebugEvent[] events) {
		
	}

	@Override
	public void dispose() {
		super.dispose();
		DebugPlugin.getDefault().removeDebugEventListener(this);
	}

	/**
	 * Perform the UI update in a job
	 */
	public void updateView() {
		// Views that set no update job have nothing to schedule
		if (m_updateViewUIJob == null) {
			return;
		}
		// Scheduling is serialised on the job, so overlapping callers schedule it one at a time.
		synchronized (m_updateViewUIJob) {
			m_updateViewUIJob.schedule();
		}
	}
}
