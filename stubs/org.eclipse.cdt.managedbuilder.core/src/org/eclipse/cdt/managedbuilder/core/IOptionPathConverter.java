/* Stand-in for CDT's managed build (not served anywhere): converts option paths of a tool-chain. */
package org.eclipse.cdt.managedbuilder.core;

public interface IOptionPathConverter {
}
