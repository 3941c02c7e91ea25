/*
 * Checked exception whose message is "Unknown project type: " followed by the given type ID.
 */
package com.elnerix.s32ds.cross.sdk.checkers.cproject;

public class UnsupportedProjectTypeException extends Exception 
{
	public UnsupportedProjectTypeException(String projectType) 
	{
		super("Unknown project type: " +projectType);
	}
}
