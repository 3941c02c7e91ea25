/* Stand-in for CDT DSF's run control service type: only its execution context (a thread or process that runs). */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface IRunControl {
	interface IExecutionDMContext extends IDMContext {
	}
}
