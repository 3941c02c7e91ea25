/* Stand-in for CDT DSF's session: an id and the executor of one debug session, kept while it is active. */
package org.eclipse.cdt.dsf.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;

public class DsfSession {
	private static final Map<String, DsfSession> SESSIONS = new ConcurrentHashMap<>();
	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	private final String fId;
	private final DsfExecutor fExecutor;

	private DsfSession(DsfExecutor executor, String id) {
		fExecutor = executor;
		fId = id;
	}

	/**
	 * The owner id is ignored and no session listeners are told, unlike CDT's DsfSession, which
	 * keeps the owner id and notifies them.
	 */
	public static DsfSession startSession(DsfExecutor executor, String ownerId) {
		DsfSession session = new DsfSession(executor, Integer.toString(NEXT_ID.getAndIncrement()));
		SESSIONS.put(session.getId(), session);
		return session;
	}

	public static void endSession(DsfSession session) {
		SESSIONS.remove(session.getId());
	}

	public static DsfSession getSession(String sessionId) {
		return SESSIONS.get(sessionId);
	}

	public String getId() {
		return fId;
	}

	public DsfExecutor getExecutor() {
		return fExecutor;
	}
}
