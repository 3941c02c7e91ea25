/* Stand-in for CDT's UI plug-in (not served anywhere): the working copies of the C files shown in editors. */
package org.eclipse.cdt.ui;

import org.eclipse.cdt.core.model.IWorkingCopy;
import org.eclipse.ui.IEditorInput;

public interface IWorkingCopyManager {
	IWorkingCopy getWorkingCopy(IEditorInput input);
}
