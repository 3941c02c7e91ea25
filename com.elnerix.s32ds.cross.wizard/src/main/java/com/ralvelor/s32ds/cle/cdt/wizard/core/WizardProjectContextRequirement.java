/*
 * String constants for the two requirement kinds, bundle and platform, and the equal and notequal
 * conditions a platform requirement can use.
 */
package com.ralvelor.s32ds.cle.cdt.wizard.core;

/**
 * Project context requirement values
 */
public class WizardProjectContextRequirement {

	public static final String CONTEXT_REQUIREMENT_BUNDLE = "bundle";
	public static final String CONTEXT_REQUIREMENT_PLATFORM = "platform";
	public static final String CONTEXT_CONDITION_NONEQUAL = "notequal";
	public static final String CONTEXT_CONDITION_EQUAL = "equal";
}
