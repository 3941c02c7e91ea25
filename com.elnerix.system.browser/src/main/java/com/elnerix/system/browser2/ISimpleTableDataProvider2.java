package com.elnerix.system.browser2;

import com.elnerix.system.browser.model.ThreadSequenceHolder;

import org.eclipse.cdt.dsf.debug.service.IRunControl;

/**
 * Gives the task table of a kernel for a debugged context: the threads, or null when there is
 * nothing to show.
 */
public interface ISimpleTableDataProvider2 {
	ThreadSequenceHolder getThreadSequenceHolder(IRunControl.IExecutionDMContext context);
}
