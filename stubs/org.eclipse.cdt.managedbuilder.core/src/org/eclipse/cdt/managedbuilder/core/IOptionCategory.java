/* Stand-in for CDT's managed build (not served anywhere): a category of options. */
package org.eclipse.cdt.managedbuilder.core;

public interface IOptionCategory extends IBuildObject {
}
