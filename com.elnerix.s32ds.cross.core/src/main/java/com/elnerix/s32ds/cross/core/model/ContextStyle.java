package com.elnerix.s32ds.cross.core.model;

/**
 * The context style alows to specify how the data will be presented in UI
 *
 */
public enum ContextStyle {

	/**
	 * Default data presentation
	 */
	DEFAULT,

	/**
	 * A grid like presentation
	 */
	GRID,

	/**
	 * A table like presentation
	 */
	TABLE,

	/**
	 * A tree like presentation
	 */
	TREE;
}
