package com.ralvelor.s32ds.cle.ide.core.listener;

/**
 * Told of every component change; contributed to the extension point
 * com.ralvelor.s32ds.cle.componentListeners.
 */
public interface ComponentChangeListener {

	void onComponentChange(ComponentChangeEvent event);
}
