/*
 * Stand-in for GDB and the debugged target behind it, as the DSF services of one session: the command
 * control writes each MI command it receives to GDB's output (the console of its process) and answers
 * done; expressions and memory are answered from the TargetImage that the caller fills or the launch loads.
 */
package org.eclipse.cdt.dsf.gdb.standin;

import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.FormattedValueDMContext;
import org.eclipse.cdt.dsf.debug.service.FormattedValueDMData;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IMemory;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.mi.service.command.AbstractMIControl;
import org.eclipse.cdt.dsf.mi.service.command.commands.MICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.MemoryByte;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Acts as the session's command control, expression and memory services, and as the output stream
 * monitor of GDB's process, all in one object. The constructor registers it under those four
 * service names with the session id, and shutdown unregisters it and ends the session and its
 * executor.
 */
public class Gdb extends AbstractMIControl implements IExpressions, IMemory, IStreamMonitor {
	private final DsfSession fSession;
	private final Context fContext;
	private final TargetImage fImage = new TargetImage();
	private final StringBuilder fOutput = new StringBuilder();
	private final ListenerList<IStreamListener> fListeners = new ListenerList<>();
	private final ServiceRegistration<?> fRegistration;

	public Gdb(DsfSession session, BundleContext bundleContext) {
		fSession = session;
		fContext = new Context(session.getId());
		Dictionary<String, Object> properties = new Hashtable<>();
		properties.put(IDsfService.PROP_SESSION_ID, session.getId());
		fRegistration = bundleContext.registerService(new String[] { Gdb.class.getName(),
				ICommandControlService.class.getName(), IExpressions.class.getName(), IMemory.class.getName() }, this,
				properties);
	}

	public TargetImage getImage() {
		return fImage;
	}

	@Override
	public synchronized String getContents() {
		return fOutput.toString();
	}

	@Override
	public void addListener(IStreamListener listener) {
		fListeners.add(listener);
	}

	@Override
	public void removeListener(IStreamListener listener) {
		fListeners.remove(listener);
	}

	public void shutdown() {
		fRegistration.unregister();
		DsfSession.endSession(fSession);
		((DefaultDsfExecutor) fSession.getExecutor()).shutdown();
	}

	@Override
	public IDMContext getContext() {
		return fContext;
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized <V extends ICommandResult> void queueCommand(ICommand<V> command, DataRequestMonitor<V> rm) {
		String line = ((MICommand<?>) command).constructCommand() + '\n';
		fOutput.append(line);
		fListeners.forEach(listener -> listener.streamAppended(line, this));
		// Every command gets an empty MIInfo as its result, whatever it asked. CDT's MI control
		// sends the command to a running GDB and parses GDB's reply instead.
		rm.setData((V) new MIInfo());
		rm.done();
	}

	@Override
	public IExpressionDMContext createExpression(IDMContext ctx, String expression) {
		class ExpressionContext extends PlatformObject implements IExpressionDMContext {
			@Override
			public String getExpression() {
				return expression;
			}

			@Override
			public String getSessionId() {
				return ctx.getSessionId();
			}

			@Override
			public IDMContext[] getParents() {
				return new IDMContext[] { ctx };
			}
		}
		return new ExpressionContext();
	}

	@Override
	public FormattedValueDMContext getFormattedValueContext(IFormattedDataDMContext dmc, String formatId) {
		return new FormattedValueDMContext(dmc);
	}

	@Override
	public void getFormattedExpressionValue(FormattedValueDMContext dmc, DataRequestMonitor<FormattedValueDMData> rm) {
		try {
			rm.setData(new FormattedValueDMData(fImage.evaluate(((IExpressionDMContext) dmc.getParent()).getExpression())));
		} catch (IllegalArgumentException e) {
			rm.setStatus(Status.error(e.getMessage()));
		}
		rm.done();
	}

	@Override
	public void getMemory(IMemoryDMContext memoryDMC, IAddress address, long offset, int wordSize, int wordCount,
			DataRequestMonitor<MemoryByte[]> rm) {
		try {
			byte[] bytes = fImage.read(address.getValue().longValue() + offset, wordSize * wordCount);
			MemoryByte[] memory = new MemoryByte[bytes.length];
			for (int i = 0; i < bytes.length; i++) {
				memory[i] = new MemoryByte(bytes[i]);
			}
			rm.setData(memory);
		} catch (IllegalArgumentException e) {
			rm.setStatus(Status.error(e.getMessage()));
		}
		rm.done();
	}
}
