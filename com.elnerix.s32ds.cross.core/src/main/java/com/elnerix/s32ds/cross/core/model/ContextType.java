package com.elnerix.s32ds.cross.core.model;

/**
 * A context type defines the work model and how it shall be processed
 *
 */
public enum ContextType {

	/**
	 * general type this is basic type of processing
	 */
	GENERAL("general"),

	/**
	 * Processor Executable Contains processor settings for executables.
	 */
	PROCESSOR_EXECUTABLE("processorExecutable"),

	/**
	 * Processor Library Contains processor settings for libraries.
	 */
	PROCESSOR_LIBRARY("processorLibrary"),

	/**
	 * Project Executable Contains project settings for executables.
	 */
	PROJECT_EXECUTABLE("projectExecutable"),

	/**
	 * Project Library Contains project settings for libraries.
	 */
	PROJECT_LIBRARY("projectLibrary"),
	
	/**
	 * Undefined context type 
	 */
	UNDEFINED("undefined");

	/**
	 * Context Type tag 
	 */
	private final String tag;
	
	/**
	 * Context Type
	 * @param tag the tag
	 */
	private ContextType(String tag) {
		this.tag = tag;
	}
	
	/**
	 * Get the tag 
	 * @return the tag
	 */
	public String getTag() {
		// This returns the camel-case string given to the constant. For example,
		// PROCESSOR_EXECUTABLE returns "processorExecutable".
		return tag;
	}
}
