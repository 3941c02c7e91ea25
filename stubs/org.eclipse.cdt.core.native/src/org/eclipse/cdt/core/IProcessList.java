/* Stand-in for CDT's native process list type: the CDT core activator names it; nothing here lists processes. */
package org.eclipse.cdt.core;

public interface IProcessList {
}
