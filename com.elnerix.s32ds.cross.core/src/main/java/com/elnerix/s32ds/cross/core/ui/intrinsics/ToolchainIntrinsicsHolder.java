/*
 * Keeps the intrinsics for one toolchain id. Because it is itself an IntrinsicsGroup with an empty
 * name, it takes ungrouped declarations directly, while named groups sit in a map keyed by group
 * name.
 */
package com.elnerix.s32ds.cross.core.ui.intrinsics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

class ToolchainIntrinsicsHolder extends IntrinsicsGroup {
	private String toolchainId;
	private String toolchainName;
	private Map<String, IIntrinsicsGroup> intrinsicsGroups;

	ToolchainIntrinsicsHolder(String toolchainId) {
		super("");
		this.toolchainId = toolchainId;
		this.intrinsicsGroups = new HashMap<>(); 
	}
	
	String getToolchainId() {
		return this.toolchainId;
	}
	
	void setToolchainName(String toolchainName) {
		this.toolchainName = toolchainName;
	}
	
	String getToolchainName() {
		return this.toolchainName;
	}
	
	/**
	 * Builds a new set on each call, so changes to the returned set do not affect the holder.
	 */
	Set<IIntrinsicsGroup> getIntrinsicsGroups() {
		return this.intrinsicsGroups.values().stream().collect(Collectors.toSet());
	}
	
	void addIntrinsicsGroup(IIntrinsicsGroup intrinsicsGroup) {
		// A group whose name matches an earlier one replaces it.
		this.intrinsicsGroups.put(intrinsicsGroup.getName(), intrinsicsGroup);
	}
}
