package com.elnerix.system.browser2;

import java.util.Map;

/**
 * One thread (task) of the debugged system: its id and name, and the extended information that
 * fills the columns of a task table, by column key.
 */
public class ThreadInfo2 {
	private final String id;
	private final String name;
	private final Map<String, String> extendedInfo;

	public ThreadInfo2(String id, String name, Map<String, String> extendedInfo) {
		this.id = id;
		this.name = name;
		this.extendedInfo = extendedInfo;
	}

	public Map<String, String> getExtendedInfo() {
		return extendedInfo;
	}
}
