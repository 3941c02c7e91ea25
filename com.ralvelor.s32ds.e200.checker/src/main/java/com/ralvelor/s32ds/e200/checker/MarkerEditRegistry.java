/*
 * Holds one shared map from a linker script to the quick-fix edits behind its deprecated-section
 * markers. check fills it per file, and getMarkerEdit returns null for a file never added.
 */
package com.ralvelor.s32ds.e200.checker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.text.edits.ReplaceEdit;

public class MarkerEditRegistry {
	
	private Map<IFile, List<ReplaceEdit>> registry = new HashMap<IFile, List<ReplaceEdit>>();

	public static MarkerEditRegistry instance = new MarkerEditRegistry();

	public static MarkerEditRegistry getInstance() {
	    return instance;
	  }
	
	public void clear() {
	    registry.clear();
	}
	
	/**
	 * Replaces any list stored earlier for the file rather than appending to it.
	 */
	public void addToRegistry(IFile file, List<ReplaceEdit> edit) {
		registry.put(file, edit);
	}
	
	
	public List<ReplaceEdit> getMarkerEdit(IFile file) {
		return registry.get(file);
	}
	
	public void removeFromRegistry(IFile file) {
		registry.remove(file);
	}
	
}
