/* Stand-in for CDT DSF's runnable type: work posted to a session executor. */
package org.eclipse.cdt.dsf.concurrent;

public abstract class DsfRunnable implements Runnable {
}
