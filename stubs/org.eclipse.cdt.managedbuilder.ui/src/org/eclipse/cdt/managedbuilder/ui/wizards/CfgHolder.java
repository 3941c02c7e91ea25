/* Stand-in for CDT's managed build UI (not served anywhere): a configuration chosen for a new project. */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public class CfgHolder {
	private final IConfiguration configuration;

	public CfgHolder(IConfiguration configuration) {
		this.configuration = configuration;
	}

	public IConfiguration getConfiguration() {
		return configuration;
	}

	public static CfgHolder[] cfgs2items(IConfiguration[] configurations) {
		return Arrays.stream(configurations).map(CfgHolder::new).toArray(CfgHolder[]::new);
	}
}
