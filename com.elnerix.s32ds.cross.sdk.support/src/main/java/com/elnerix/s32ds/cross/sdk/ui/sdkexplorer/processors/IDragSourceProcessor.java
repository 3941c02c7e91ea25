package com.elnerix.s32ds.cross.sdk.ui.sdkexplorer.processors;

/**
 * Implemented by the classes that provide processing of attributes of the element dragged to an open multi-page editor in SDK Explorer.
 *
 */
public interface IDragSourceProcessor {

	/**
	 * Returns formatted string representing an invocation, reference, etc. related to the element dragged into the editor from the SDK Explorer.
	 * 
	 * @return formatted string representing an invocation, reference, etc. related to the element dragged into the editor
	 */
	String getFormattedInvocation();
}
