/* Stand-in for the usage data collection service (a server not had here): each event is written to the log as
 * information. */
package com.ralvelor.s32ds.ext.rcp.datacollection.core;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;

public final class DataCollections {

	private DataCollections() {
	}

	private static void send(String event, String... values) {
		ILog log = Platform.getLog(DataCollections.class);
		log.info(event + ' ' + String.join(", ", values)); //$NON-NLS-1$
	}

	public static void sendEventCollectHardware(String familyId, String deviceId, String deviceCoreId) {
		send("hardware", familyId, deviceId, deviceCoreId); //$NON-NLS-1$
	}

	public static void sendEventCollectToolChain(String toolChainId, String toolChainName, String deviceId, String coreId) {
		send("toolchain", toolChainId, toolChainName, deviceId, coreId); //$NON-NLS-1$
	}

	public static void sendEventCollectDebugger(String debuggerId, String debuggerName, String deviceCoreId) {
		send("debugger", debuggerId, debuggerName, deviceCoreId); //$NON-NLS-1$
	}
}
