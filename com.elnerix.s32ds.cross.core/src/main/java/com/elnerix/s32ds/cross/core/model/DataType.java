package com.elnerix.s32ds.cross.core.model;

/**
 * The types of supported Data values in the model
 *
 */
public enum DataType {

	/**
	 * A value which can be Boolean, Integer, String, ...
	 */
	VALUE,

	/**
	 * A Set, the Data with the Set data type can contain multiple nested values.
	 */
	SET,

	/**
	 * A complex object.
	 */
	OBJECT
}
