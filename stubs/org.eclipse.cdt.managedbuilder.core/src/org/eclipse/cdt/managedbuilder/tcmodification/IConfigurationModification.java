/* Stand-in for CDT's managed build (not served anywhere): a change of the tool-chain of a configuration, made by
 * apply. */
package org.eclipse.cdt.managedbuilder.tcmodification;

import org.eclipse.cdt.managedbuilder.core.IToolChain;

public interface IConfigurationModification {
	void setToolChain(IToolChain toolChain);

	void apply();
}
