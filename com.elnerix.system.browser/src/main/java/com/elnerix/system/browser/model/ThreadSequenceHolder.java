package com.elnerix.system.browser.model;

import com.elnerix.system.browser2.ThreadInfo2;

import java.util.List;

/**
 * The threads (tasks) of the debugged system, in the order the kernel gives them.
 */
public class ThreadSequenceHolder {
	private final List<ThreadInfo2> threads;

	public ThreadSequenceHolder(List<ThreadInfo2> threads) {
		this.threads = threads;
	}

	public List<ThreadInfo2> getThreads() {
		return threads;
	}
}
