/*
 * Shows FreeRTOS queues and timers from the current debug context as a two-column Name/Value tree.
 * The constructor builds the empty tree and then schedules a UIJob, so the rows are filled in
 * later on the UI thread. On each run the job clears the tree and reads the queue and timer stores
 * from StoreManager for the adapted execution context. It then adds a "Queues" group and a
 * "Timers" group, each with one child row per object and that object's fields beneath it.
 */
package com.elnerix.s32ds.debug.ka.freertos.view;

import com.elnerix.s32ds.debug.ka.freertos.controller.FreeRTOSIStoreManager;
import com.elnerix.s32ds.debug.ka.freertos.controller.StoreManager;
import com.elnerix.s32ds.debug.ka.freertos.model.RTOSQueue;
import com.elnerix.s32ds.debug.ka.freertos.model.RTOSTimer;

import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.progress.UIJob;

public class FreeRTOSObjectsView extends AbstractFreeRTOSView {

	private final Tree m_tree;

	public FreeRTOSObjectsView(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		// FULL_SELECTION highlights the whole row across both columns rather than just the name
		// cell.
		m_tree = new Tree(this, SWT.FULL_SELECTION);
		m_tree.setHeaderVisible(true);
		for (String title : new String[] { "Name", "Value" }) {
			TreeColumn column = new TreeColumn(m_tree, SWT.LEFT);
			column.setText(title);
			column.setWidth(200);
		}
		
		// Population is scheduled as a UIJob, so it runs later on the UI thread rather than during
		// construction.
		populateTree();
	}

	private void populateTree() {
		// The job is kept in m_updateViewUIJob, so updateView on this view schedules it again.
		m_updateViewUIJob = new UIJob("Populate object tree view") {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// The job can run after the view has been disposed, and touching a disposed Tree
				// would throw, so it returns early.
				if (m_tree.isDisposed()) {
					return Status.OK_STATUS;
				}
				// Every run rebuilds the tree from scratch, so rows from an earlier run never pile
				// up.
				m_tree.removeAll();
				// The stores were updated for the debug context by the task table's provider.
				IRunControl.IExecutionDMContext context = Adapters.adapt(DebugUITools.getDebugContext(), IRunControl.IExecutionDMContext.class);
				// With no execution context the tree is left empty after the clear, and no groups
				// are added.
				if (context != null) {
					FreeRTOSIStoreManager storeManager = StoreManager.getDefault();
					TreeItem queues = addItem(null, "Queues", "");
					for (Object element : storeManager.getQueueStore(context).getQueueArray()) {
						RTOSQueue queue = (RTOSQueue) element;
						TreeItem item = addItem(queues, queue.getQueueName(), queue.getQueueAddress());
						addItem(item, "Type", queue.getQueueType());
						addItem(item, "Length", queue.getQueueMaxLength());
						addItem(item, "Item size", queue.getQueueItemSize());
						addItem(item, "Messages waiting", queue.getQueueCurrentLength());
						addItem(item, "Tasks waiting to send", queue.getQueueNumberOfWaitingToSendTasks());
						addItem(item, "Tasks waiting to receive", queue.getQueueNumberOfWaitingToRecieiveTasks());
					}
					TreeItem timers = addItem(null, "Timers", "");
					for (Object element : storeManager.getTimerStore(context).getTimerArray()) {
						RTOSTimer timer = (RTOSTimer) element;
						// Unlike a queue row, which shows its address, a timer row has an empty
						// value cell.
						TreeItem item = addItem(timers, timer.getTimerName(), "");
						addItem(item, "Period", timer.getTimerPeriod());
						addItem(item, "Reload", timer.getTimerReloadValue());
						addItem(item, "Callback", timer.getTimerCallbackFunction());
						addItem(item, "ID", timer.getTimerID());
					}
					// getItems returns only top-level rows, so only the two groups are expanded
					// and each queue and timer row stays collapsed.
					for (TreeItem item : m_tree.getItems()) {
						item.setExpanded(true);
					}
				}
				return Status.OK_STATUS;
			}
		};
		m_updateViewUIJob.schedule();
	}

	/** Adds a row under parent, or at the top when parent is null. */
	private TreeItem addItem(TreeItem parent, String name, String value) {
		TreeItem item = parent == null ? new TreeItem(m_tree, SWT.NONE) : new TreeItem(parent, SWT.NONE);
		item.setText(new String[] { name, value });
		return item;
	}

}
