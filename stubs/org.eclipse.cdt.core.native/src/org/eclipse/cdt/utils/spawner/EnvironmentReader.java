/* Stand-in for CDT's native environment reader: the environment of this Java process. */
package org.eclipse.cdt.utils.spawner;

import java.util.Properties;

public class EnvironmentReader {

	public static Properties getEnvVars() {
		Properties p = new Properties();
		p.putAll(System.getenv());
		return p;
	}

	public static String getEnvVar(String name) {
		return System.getenv(name);
	}
}
