/* Stand-in for CDT DSF's default executor: one daemon thread that runs the submitted work in order. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultDsfExecutor implements DsfExecutor {
	private final ExecutorService fThread;

	public DefaultDsfExecutor(String name) {
		fThread = Executors.newSingleThreadExecutor(r -> {
			Thread thread = new Thread(r, name);
			thread.setDaemon(true);
			return thread;
		});
	}

	@Override
	public void execute(Runnable command) {
		fThread.execute(command);
	}

	public void shutdown() {
		fThread.shutdown();
	}
}
