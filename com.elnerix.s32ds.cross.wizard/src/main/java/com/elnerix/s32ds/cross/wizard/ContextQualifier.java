/*
 * Maps each context id to the parameter tags that belong to it. Readers such as
 * ParameterControl.filterControls take the keys as the contexts to match and read an empty tag
 * collection as "every tag of that context".
 */
package com.elnerix.s32ds.cross.wizard;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * ContextQualifier map which maps the context id to the collection of
 * parameters names.
 */
public class ContextQualifier {
	/**
	 * A later add with the same id replaces the earlier tags. HashMap gives no fixed order for
	 * getContextKeys.
	 */
	private Map<String, Collection<String>> contextParameterMap = new HashMap<>();
	
	public void add(String contextId, Collection<String> tags) {
		// Stores the caller's collection itself, so later changes to it show through here.
		contextParameterMap.put(contextId, tags);
	}

	public void add(String contextId, String[] tags) {
		// The LinkedHashSet drops duplicate tags and keeps first-seen order. An empty array gives
		// an empty set.
		contextParameterMap.put(contextId, new LinkedHashSet<String>(Arrays.asList(tags)));
	}
	
	public Set<String> getContextKeys() {
		return contextParameterMap.keySet();
	}
	
	public Collection<String> getParameters(String contextKey) {
		Collection<String> c = contextParameterMap.get(contextKey);
		// An unknown key yields an empty list rather than null.
		return c != null ? c : Collections.EMPTY_LIST;
	}
}
