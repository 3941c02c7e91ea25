/*
 * Getter-only contract that describes an SDK by its id, name, version and description.
 */
package com.elnerix.s32ds.cross.core.model;

public interface IModelSDK {

	public String getId();

	public String getName();

	public String getVersion();

	public String getDescription();

}
