/* Stand-in for CDT's UI plug-in (not served anywhere): a wizard that remembers the project it made last. */
package org.eclipse.cdt.ui.wizards;

import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizard;

public interface IWizardWithMemory extends IWizard {
	String getLastProjectName();

	URI getLastProjectLocation();

	IProject getLastProject();
}
