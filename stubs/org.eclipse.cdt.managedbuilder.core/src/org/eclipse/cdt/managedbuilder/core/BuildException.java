/* Stand-in for CDT's managed build (not served anywhere): failure of a build-model operation. */
package org.eclipse.cdt.managedbuilder.core;

public class BuildException extends Exception {
	private static final long serialVersionUID = 1L;

	public BuildException(String message) {
		super(message);
	}
}
