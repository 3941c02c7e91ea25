package com.elnerix.s32ds.cross.core.ui.intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * Holders keyed by toolchain id, plus the active project toolchain id and the ids it is compatible
 * with.
 */
class ToolchainsRoot {
	private Map<String, ToolchainIntrinsicsHolder> toolchainIntrinsicsHolders;
	private String activeProjectTcId;
	private List<String> compatibleTcIds;
	
	
	ToolchainsRoot() {
		this.toolchainIntrinsicsHolders = new HashMap<>();
	}
	
	void addToolchainIntrinsicsHolder(ToolchainIntrinsicsHolder tcih) {
		// A second holder with the same id replaces the first.
		this.toolchainIntrinsicsHolders.put(tcih.getToolchainId(), tcih);
	}
	
	Map<String, ToolchainIntrinsicsHolder> getToolchainIntrinsicsHolders() {
		return this.toolchainIntrinsicsHolders;
	}
	
	/**
	 * Get a toolchain intrinsics holder whose registered id is a prefix of
	 * toolchainId, or null if there is none. 
	 */
	ToolchainIntrinsicsHolder getToolchainIntrinsicsHolder(String toolchainId) {
		// HashMap order is not fixed. If both "a" and "a.b" are registered, either may be returned
		// for "a.b.c". A null toolchainId throws.
		for(Map.Entry<String, ToolchainIntrinsicsHolder> entry : this.toolchainIntrinsicsHolders.entrySet()) {
		    if(toolchainId.startsWith(entry.getKey())) {
		    	return entry.getValue();
		    }
		}
		return null;
	}
	
	/**
	 * Find and return the ToolchainIntrinsicsHolders for the specified tool-chain and its parents
	 * @return the list of ToolchainIntrinsicsHolder obtained traversing upwards {@link IToolChain}s.
	 * The nearest holder found for the {@link IToolChain} or its parents is always in the last 
	 * position in the list, and a holder of a further parent, if any, before it.
	 */
	List<ToolchainIntrinsicsHolder> findToolchainIntrinsicsHolders(IToolChain toolchain) {
		List<ToolchainIntrinsicsHolder> holders = new ArrayList<>();
		// An exact id match comes first, then the superclass chain is walked until a holder is
		// found.
		ToolchainIntrinsicsHolder directHolder = this.toolchainIntrinsicsHolders.get(toolchain.getId());
		
		IToolChain superToolchain = null;
		if(directHolder == null) {
			superToolchain = toolchain.getSuperClass();
			while(directHolder == null && superToolchain != null) {
				directHolder = this.toolchainIntrinsicsHolders.get(superToolchain.getId());
				superToolchain = superToolchain.getSuperClass();
			}
		}
		// superToolchain is left one step above the level where the direct holder was found.
		// Example: C extends B, B extends A, with holders for B and A gives [A, B]. When C itself
		// has a holder, superToolchain stays null and no parent holder is searched.
		ToolchainIntrinsicsHolder parentHolder = getParentTcIntrinsicsHolder(superToolchain);
		if(parentHolder != null) {
			holders.add(parentHolder);
		}
		if(directHolder != null) {
			holders.add(directHolder);
		}
		return holders;
	}
	
	ToolchainIntrinsicsHolder[] getCompatibleToolchainIntrinsicsHolders() {
		// An unset list gives an empty array.
		int l = this.compatibleTcIds != null ? this.compatibleTcIds.size() : 0;
		ToolchainIntrinsicsHolder[] compatibleHolders = new ToolchainIntrinsicsHolder[l];
		for(int i=0; i<l; i++) {
			// An entry is null when no registered id is a prefix of that compatible id.
			compatibleHolders[i] = getToolchainIntrinsicsHolder(this.compatibleTcIds.get(i));
		}
		return compatibleHolders;
	}
	
	void setActiveProjectTcId(String activeProjectTcId) {
		this.activeProjectTcId = activeProjectTcId;
	}
	
	String getActiveProjectTcId() {
		return this.activeProjectTcId == null ? "" : this.activeProjectTcId;
	}
	
	void setCompatibleTcIds(List<String> compatibleTcIds) {
		this.compatibleTcIds = compatibleTcIds;
	}
	
	List<String> getCompatibleTcIds() {
		// When unset, a new empty list is returned each time, so additions to it are not kept.
		return this.compatibleTcIds == null ? new ArrayList<String>() : this.compatibleTcIds;
	}
	
	boolean isCompatibleWithToolchain(String toolchainId) {
		return getCompatibleTcIds().contains(toolchainId);
	}

	/**
	 * Find and return a ToolchainIntrinsicsHolder for the specified tool-chain and its parents
	 * @return the first ToolchainIntrinsicsHolder (traversing upwards SuperClass toolchains) 
	 * or null if none available for the specified toolchain 
	 */
	private ToolchainIntrinsicsHolder getParentTcIntrinsicsHolder(IToolChain toolchain) {
		ToolchainIntrinsicsHolder parentHolder = null;
		if(toolchain != null) {
			parentHolder = this.toolchainIntrinsicsHolders.get(toolchain.getId());
			if(parentHolder == null) {
				toolchain = toolchain.getSuperClass();
				while(parentHolder == null && toolchain != null) {
					parentHolder = this.toolchainIntrinsicsHolders.get(toolchain.getId());
					toolchain = toolchain.getSuperClass();
				}
			}
		}
		return parentHolder;
	}
}
