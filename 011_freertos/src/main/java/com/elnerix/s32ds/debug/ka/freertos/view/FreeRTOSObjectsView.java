package com.elnerix.s32ds.debug.ka.freertos.view;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.progress.UIJob;

public class FreeRTOSObjectsView extends AbstractFreeRTOSView {

	public FreeRTOSObjectsView(Composite parent, int style) {
		super(parent, style);
		
		// Population is scheduled as a UIJob, so it runs later on the UI thread rather than during
		// construction.
		populateTree();
	}

	private void populateTree() {
		// This job is not stored in m_updateViewUIJob, so updateView on this view schedules
		// nothing.
		Job job = new UIJob("Populate object tree view") {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

}
