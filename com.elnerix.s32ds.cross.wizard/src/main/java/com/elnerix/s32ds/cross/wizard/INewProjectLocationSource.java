/*
 * Supplies a location string for a new project.
 */
package com.elnerix.s32ds.cross.wizard;

public interface INewProjectLocationSource {

	public String getProjectLocation();
	
}
