/*
 * Stand-in GDB's process, as the Debug view shows it; it lives and ends with the debug target. Its output is
 * the MI commands GDB receives, shown on its console; its input is not read.
 */
package org.eclipse.cdt.dsf.gdb.standin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;

/**
 * Keeps no run state of its own. Termination queries and requests go to the debug target, which
 * fires this process's terminate event, and its output monitor is the Gdb itself.
 */
public class GdbProcess extends PlatformObject implements IProcess, IStreamsProxy {
	private final ILaunch fLaunch;
	private final IDebugTarget fTarget;
	private final Gdb fGdb;
	private final Map<String, String> fAttributes = new HashMap<>();

	GdbProcess(ILaunch launch, IDebugTarget target, Gdb gdb) {
		fLaunch = launch;
		fTarget = target;
		fGdb = gdb;
	}

	void fireTerminateEvent() {
		DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, DebugEvent.TERMINATE) });
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter == IDebugTarget.class ? adapter.cast(fTarget) : super.getAdapter(adapter);
	}

	@Override
	public String getLabel() {
		return "gdb (stand-in)"; //$NON-NLS-1$
	}

	@Override
	public ILaunch getLaunch() {
		return fLaunch;
	}

	@Override
	public IStreamsProxy getStreamsProxy() {
		return this;
	}

	@Override
	public IStreamMonitor getOutputStreamMonitor() {
		return fGdb;
	}

	@Override
	public IStreamMonitor getErrorStreamMonitor() {
		return null;
	}

	@Override
	public void write(String input) {
	}

	@Override
	public void setAttribute(String key, String value) {
		fAttributes.put(key, value);
	}

	@Override
	public String getAttribute(String key) {
		return fAttributes.get(key);
	}

	@Override
	public int getExitValue() throws DebugException {
		return 0;
	}

	@Override
	public boolean canTerminate() {
		return fTarget.canTerminate();
	}

	@Override
	public boolean isTerminated() {
		return fTarget.isTerminated();
	}

	@Override
	public void terminate() throws DebugException {
		fTarget.terminate();
	}
}
