package com.elnerix.s32ds.cdt.core2;

/**
 * An error parser that can give all of its patterns as one regular expression.
 */
public interface IFSLErrorParser4Epl {

	/**
	 * @return the patterns of the parser joined into one expression, or null when it has none
	 */
	String getRegularExpresion();
}
