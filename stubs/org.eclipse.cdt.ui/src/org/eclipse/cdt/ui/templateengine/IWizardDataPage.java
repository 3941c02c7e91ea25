/* Stand-in for CDT's UI plug-in (not served anywhere): a wizard page whose values go into a template's value store. */
package org.eclipse.cdt.ui.templateengine;

import java.util.Map;

import org.eclipse.jface.wizard.IWizardPage;

public interface IWizardDataPage extends IWizardPage {
	Map<String, String> getPageData();
}
