/* Stand-in for CDT's UI plug-in (not served anywhere): a tab of a property page of several tabs, contributed to
 * org.eclipse.cdt.ui.cPropertyTab with the class of its page as its parent. */
package org.eclipse.cdt.ui.newui;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;

public interface ICPropertyTab {
	/** Makes the tab's controls, in the given composite, for the settings of the project. */
	void createControls(Composite parent, IProject project);

	/** Applies the changes made in the tab, as the page's OK or Apply does. */
	void performOK();
}
