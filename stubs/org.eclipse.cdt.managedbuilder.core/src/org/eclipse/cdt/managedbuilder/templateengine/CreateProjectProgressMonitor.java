/* Stand-in for CDT's managed build (not served anywhere): the progress monitor of project creation, which reports
 * nowhere. */
package org.eclipse.cdt.managedbuilder.templateengine;

import org.eclipse.core.runtime.NullProgressMonitor;

public class CreateProjectProgressMonitor extends NullProgressMonitor {
}
