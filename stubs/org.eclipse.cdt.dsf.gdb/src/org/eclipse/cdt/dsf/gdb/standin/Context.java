/* Stand-in GDB's data-model context: the execution and memory context of the target's thread, or GDB's own. */
package org.eclipse.cdt.dsf.gdb.standin;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IMemory.IMemoryDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.core.runtime.PlatformObject;

public class Context extends PlatformObject implements IExecutionDMContext, IMemoryDMContext {
	private final String fSessionId;
	private final IDMContext[] fParents;

	public Context(String sessionId, IDMContext... parents) {
		fSessionId = sessionId;
		fParents = parents;
	}

	@Override
	public String getSessionId() {
		return fSessionId;
	}

	@Override
	public IDMContext[] getParents() {
		return fParents;
	}
}
