/*
 * Stand-in GDB's debug target, as the Debug view shows it: the halted target with one thread and the
 * GDB process. Terminating it shuts the stand-in GDB down.
 */
package org.eclipse.cdt.dsf.gdb.standin;

import org.eclipse.cdt.dsf.gdb.launching.GdbLaunchDelegate;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * Builds its process and its one thread from the same Gdb. One flag, set once under the lock in
 * terminate, then drives the thread list, the suspended state and every termination query.
 */
public class GdbDebugTarget extends DebugElement implements IDebugTarget {
	private final ILaunch fLaunch;
	private final Gdb fGdb;
	private final GdbProcess fProcess;
	private final GdbThread fThread;
	private boolean fTerminated;

	public GdbDebugTarget(ILaunch launch, Gdb gdb) {
		super(null);
		fLaunch = launch;
		fGdb = gdb;
		fProcess = new GdbProcess(launch, this, gdb);
		fThread = new GdbThread(this, new Context(gdb.getContext().getSessionId(), gdb.getContext()));
	}

	@Override
	public IDebugTarget getDebugTarget() {
		return this;
	}

	@Override
	public ILaunch getLaunch() {
		return fLaunch;
	}

	@Override
	public String getModelIdentifier() {
		return GdbLaunchDelegate.GDB_DEBUG_MODEL_ID;
	}

	@Override
	public IProcess getProcess() {
		return fProcess;
	}

	@Override
	public IThread[] getThreads() {
		return fTerminated ? new IThread[0] : new IThread[] { fThread };
	}

	@Override
	public boolean hasThreads() {
		return !fTerminated;
	}

	@Override
	public String getName() {
		return "GDB (stand-in target)"; //$NON-NLS-1$
	}

	@Override
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return false;
	}

	@Override
	public boolean canTerminate() {
		return !fTerminated;
	}

	@Override
	public boolean isTerminated() {
		return fTerminated;
	}

	@Override
	public synchronized void terminate() {
		if (!fTerminated) {
			fTerminated = true;
			fGdb.shutdown();
			fProcess.fireTerminateEvent();
			fireTerminateEvent();
		}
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
		return !fTerminated;
	}

	@Override
	public void resume() {
	}

	@Override
	public void suspend() {
	}

	@Override
	public void breakpointAdded(IBreakpoint breakpoint) {
	}

	@Override
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	@Override
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	@Override
	public boolean canDisconnect() {
		return false;
	}

	@Override
	public void disconnect() {
	}

	@Override
	public boolean isDisconnected() {
		return false;
	}

	@Override
	public boolean supportsStorageRetrieval() {
		return false;
	}

	@Override
	public IMemoryBlock getMemoryBlock(long startAddress, long length) {
		return null;
	}
}
