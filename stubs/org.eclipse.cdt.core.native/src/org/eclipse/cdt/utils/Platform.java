/* Stand-in for CDT's platform helper: the host's operating system, as the OSGi framework reports it. */
package org.eclipse.cdt.utils;

public final class Platform {

	private Platform() {
	}

	public static String getOS() {
		return org.eclipse.core.runtime.Platform.getOS();
	}
}
