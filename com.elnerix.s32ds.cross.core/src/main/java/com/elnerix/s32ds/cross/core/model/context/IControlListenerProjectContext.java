/*
 * Callback used to enable or disable one core nature's project.
 */
package com.elnerix.s32ds.cross.core.model.context;

public interface IControlListenerProjectContext {

	public void enable(String coreNatureId, boolean enable);
}
