/* Stand-in for CDT's native Windows registry access: there is no registry on this host, so there is no instance. */
package org.eclipse.cdt.utils;

public abstract class WindowsRegistry {

	public static WindowsRegistry getRegistry() {
		return null;
	}

	public abstract String getLocalMachineValue(String subkey, String name);

	public abstract String getCurrentUserValue(String subkey, String name);

	public abstract String getCurrentUserKeyName(String subkey, int index);
}
