/* Stand-in for CDT DSF's data-model context: names a session and the contexts it lies in. */
package org.eclipse.cdt.dsf.datamodel;

import org.eclipse.core.runtime.IAdaptable;

public interface IDMContext extends IAdaptable {
	String getSessionId();

	IDMContext[] getParents();
}
