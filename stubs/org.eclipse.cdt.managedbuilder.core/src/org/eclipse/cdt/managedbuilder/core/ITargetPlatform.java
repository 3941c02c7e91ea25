/* Stand-in for CDT's managed build (not served anywhere): the target platform of a tool-chain. */
package org.eclipse.cdt.managedbuilder.core;

public interface ITargetPlatform extends IBuildObject {
}
