/*
 * Lists the kinds of value a parameter type can hold.
 */
package com.elnerix.s32ds.cross.core.model;

public enum ValueType {
	BOOLEAN, INTEGER, LONG, STRING, STRING_ARRAY
}
