/* Stand-in for CDT DSF's executor type: the single thread on which a session's services run. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

public interface DsfExecutor extends Executor {
}
