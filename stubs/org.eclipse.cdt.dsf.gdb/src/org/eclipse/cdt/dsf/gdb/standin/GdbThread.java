/* Stand-in GDB's thread of the halted target; it adapts to its DSF execution context. */
package org.eclipse.cdt.dsf.gdb.standin;

import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunchDelegate;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

/**
 * Keeps no run state. Its suspended and terminated states and its termination all go through its
 * debug target, so it reads as suspended until the target ends, and it offers no stepping or
 * frames.
 */
public class GdbThread extends DebugElement implements IThread {
	private final IExecutionDMContext fContext;

	public GdbThread(GdbDebugTarget target, IExecutionDMContext context) {
		super(target);
		fContext = context;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter == IExecutionDMContext.class ? adapter.cast(fContext) : super.getAdapter(adapter);
	}

	@Override
	public String getModelIdentifier() {
		return GdbLaunchDelegate.GDB_DEBUG_MODEL_ID;
	}

	@Override
	public IStackFrame[] getStackFrames() {
		return new IStackFrame[0];
	}

	@Override
	public boolean hasStackFrames() {
		return false;
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public IStackFrame getTopStackFrame() {
		return null;
	}

	@Override
	public String getName() {
		return "Thread #1"; //$NON-NLS-1$
	}

	@Override
	public IBreakpoint[] getBreakpoints() {
		return new IBreakpoint[0];
	}

	@Override
	public boolean canResume() {
		return false;
	}

	@Override
	public boolean canSuspend() {
		return false;
	}

	@Override
	public boolean isSuspended() {
		return getDebugTarget().isSuspended();
	}

	@Override
	public void resume() {
	}

	@Override
	public void suspend() {
	}

	@Override
	public boolean canStepInto() {
		return false;
	}

	@Override
	public boolean canStepOver() {
		return false;
	}

	@Override
	public boolean canStepReturn() {
		return false;
	}

	@Override
	public boolean isStepping() {
		return false;
	}

	@Override
	public void stepInto() {
	}

	@Override
	public void stepOver() {
	}

	@Override
	public void stepReturn() {
	}

	@Override
	public boolean canTerminate() {
		return getDebugTarget().canTerminate();
	}

	@Override
	public boolean isTerminated() {
		return getDebugTarget().isTerminated();
	}

	@Override
	public void terminate() throws org.eclipse.debug.core.DebugException {
		getDebugTarget().terminate();
	}
}
