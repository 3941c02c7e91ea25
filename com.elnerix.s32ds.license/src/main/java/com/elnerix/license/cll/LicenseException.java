/*
 * Checked exception for license failures that carries only a message text, with no cause.
 */
package com.elnerix.license.cll;

/**
 * Thrown on license errors.
 * 
 */
public class LicenseException extends Exception {

	private static final long serialVersionUID = -7056091680437765453L;

	public LicenseException(String error) {
		super(error);
	}
}
