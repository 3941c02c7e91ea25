/* Stand-in for CDT's managed build UI (not served anywhere): a configuration chosen for a new project. */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

public class CfgHolder {
	private final IConfiguration configuration;

	public CfgHolder(IConfiguration configuration) {
		this.configuration = configuration;
	}

	/** The configuration, as its tool-chain holds it. */
	public CfgHolder(IToolChain toolChain, IConfiguration configuration) {
		this(configuration);
	}

	public IConfiguration getConfiguration() {
		return configuration;
	}

	public static CfgHolder[] cfgs2items(IConfiguration[] configurations) {
		return Arrays.stream(configurations).map(CfgHolder::new).toArray(CfgHolder[]::new);
	}
}
