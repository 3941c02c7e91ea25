package com.elnerix.system.browser2;

import java.util.Map;

/**
 * One thread (task) of the debugged system: the extended information that fills the columns of a
 * task table, by column key. The id and name are not shown, so they are not kept.
 */
public class ThreadInfo2 {
	private final Map<String, String> extendedInfo;

	public ThreadInfo2(String id, String name, Map<String, String> extendedInfo) {
		this.extendedInfo = extendedInfo;
	}

	public Map<String, String> getExtendedInfo() {
		return extendedInfo;
	}
}
