package com.elnerix.s32ds.debug.ka.dsf;

import com.elnerix.s32ds.debug.ka.KAPluginActivator;

import java.math.BigInteger;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.FormattedValueDMContext;
import org.eclipse.cdt.dsf.debug.service.FormattedValueDMData;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.eclipse.cdt.dsf.debug.service.IMemory;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.utils.Addr64;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.MemoryByte;

/**
 * Synchronous access to the debugged target through the DSF services of a context's session:
 * expressions through IExpressions, memory through IMemory. A file scope such as ${tasks.c} in an
 * expression is dropped: the debugger finds a file's static symbols by their names.
 */
public class DSFInterface {
	private static final DSFInterface INSTANCE = new DSFInterface();
	private static final Pattern FILE_SCOPE = Pattern.compile("\\$\\{[^}]*\\}"); //$NON-NLS-1$

	public static DSFInterface getDefault() {
		return INSTANCE;
	}

	/** The value of an expression as a number; NumberFormatException when it cannot be had. */
	public long lEvaluateExpression(IExecutionDMContext context, String expression) {
		try {
			return Long.decode(sEvaluateExpression(context, expression).split(" ")[0]); //$NON-NLS-1$
		} catch (ExecutionException e) {
			throw new NumberFormatException(e.getMessage());
		}
	}

	public int iEvaluateExpression(IExecutionDMContext context, String expression) {
		return (int) lEvaluateExpression(context, expression);
	}

	/** The value of an expression as the debugger prints it. */
	public String sEvaluateExpression(IExecutionDMContext context, String expression) throws ExecutionException {
		String query = FILE_SCOPE.matcher(expression).replaceAll(""); //$NON-NLS-1$
		FormattedValueDMData value = this.<IExpressions, FormattedValueDMData>request(context, IExpressions.class,
				(expressions, rm) -> {
					FormattedValueDMContext formatted = expressions.getFormattedValueContext(
							expressions.createExpression(context, query), IFormattedValues.NATURAL_FORMAT);
					expressions.getFormattedExpressionValue(formatted, rm);
				});
		return value.getFormattedValue();
	}

	/**
	 * Reads memory as 4-byte words in memory order, each written "0x" and 8 hex digits, separated by
	 * one space; a count that is no multiple of 4 is rounded up to whole words.
	 */
	public String sGetMemory(IExecutionDMContext context, long address, int nBytes) throws ExecutionException {
		int length = (nBytes + 3) / 4 * 4;
		IMemory.IMemoryDMContext memoryContext = DMContexts.getAncestorOfType(context, IMemory.IMemoryDMContext.class);
		MemoryByte[] bytes = this.<IMemory, MemoryByte[]>request(context, IMemory.class, (memory, rm) -> memory
				.getMemory(memoryContext, new Addr64(BigInteger.valueOf(address)), 0, 1, length, rm));
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < length; i++) {
			words.append(i == 0 ? "0x" : i % 4 == 0 ? " 0x" : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append(String.format("%02x", bytes[i].getValue() & 0xff)); //$NON-NLS-1$
		}
		return words.toString();
	}

	/** Runs a request on a service of the context's session, on the session's executor, and waits for its data. */
	private <S, V> V request(IExecutionDMContext context, Class<S> serviceType,
			BiConsumer<S, DataRequestMonitor<V>> request) throws ExecutionException {
		DsfSession session = context == null ? null : DsfSession.getSession(context.getSessionId());
		if (session == null) {
			throw new ExecutionException("No debug session for " + context, null); //$NON-NLS-1$
		}
		CompletableFuture<V> result = new CompletableFuture<>();
		session.getExecutor().execute(() -> {
			DsfServicesTracker tracker = new DsfServicesTracker(
					KAPluginActivator.getDefault().getBundle().getBundleContext(), session.getId());
			S service = tracker.getService(serviceType);
			if (service == null) {
				tracker.dispose();
				result.completeExceptionally(new IllegalStateException("No " + serviceType.getSimpleName())); //$NON-NLS-1$
				return;
			}
			request.accept(service, new DataRequestMonitor<V>(session.getExecutor(), null) {
				@Override
				protected void handleCompleted() {
					tracker.dispose();
					if (isSuccess()) {
						result.complete(getData());
					} else {
						result.completeExceptionally(new CoreException(getStatus()));
					}
				}
			});
		});
		try {
			return result.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ExecutionException(e);
		}
	}
}
