/* Stand-in for CDT's native spawner: processes are started by java.lang.Runtime, without a PTY. */
package org.eclipse.cdt.utils.spawner;

import java.io.File;
import java.io.IOException;

public class ProcessFactory {

	private static final ProcessFactory INSTANCE = new ProcessFactory();

	public static ProcessFactory getFactory() {
		return INSTANCE;
	}

	public Process exec(String[] cmdarray, String[] envp) throws IOException {
		return Runtime.getRuntime().exec(cmdarray, envp);
	}

	public Process exec(String[] cmdarray, String[] envp, File dir) throws IOException {
		return Runtime.getRuntime().exec(cmdarray, envp, dir);
	}
}
