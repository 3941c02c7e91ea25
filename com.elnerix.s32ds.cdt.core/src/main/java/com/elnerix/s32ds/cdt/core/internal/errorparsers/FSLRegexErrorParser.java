/*
 * Regex error parser that can also report all of its patterns as one combined regular expression,
 * and that copies its patterns when cloned.
 */
package com.elnerix.s32ds.cdt.core.internal.errorparsers;

import com.elnerix.s32ds.cdt.core2.IFSLErrorParser4Epl;

import org.eclipse.cdt.core.errorparsers.RegexErrorParser;
import org.eclipse.cdt.core.errorparsers.RegexErrorPattern;

public class FSLRegexErrorParser extends RegexErrorParser implements IFSLErrorParser4Epl {
	
	public FSLRegexErrorParser() {
		super();
	}
	
	/**
	 * Instantiates a new FSL regex error parser.
	 *
	 * @param id
	 *            the id
	 * @param name
	 *            the name
	 */
	public FSLRegexErrorParser(String id, String name) {
		super(id, name);
	}
	
	@Override
	public String getRegularExpresion() {
		// Each pattern is wrapped in its own group and joined with "|": patterns "a+" and "b" give
		// "(a+)|(b)". With no patterns the result is null, not an empty string.
		RegexErrorPattern[] errorPatterns = getPatterns();
		if(errorPatterns.length > 0) {
			StringBuilder generalPattern = new StringBuilder();
			for (RegexErrorPattern errorPattern : errorPatterns) {
				String expression = errorPattern.getPattern();
				if(generalPattern.length() > 0) {
					generalPattern.append("|");
				}
				generalPattern.append("(").append(expression).append(")");
			}
			return generalPattern.toString();
		} else {
			return null;
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy gets the same id and name, plus a clone of each pattern rather than the same
		// pattern objects.
		FSLRegexErrorParser copy = new FSLRegexErrorParser(getId(), getName());
		for (RegexErrorPattern pattern : getPatterns()) {
			copy.addPattern((RegexErrorPattern) pattern.clone());
		}
		return copy;
	}
}
