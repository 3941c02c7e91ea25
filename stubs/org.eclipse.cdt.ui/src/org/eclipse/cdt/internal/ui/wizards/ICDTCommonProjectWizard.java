/* Stand-in for CDT's UI plug-in (not served anywhere): a wizard that creates C/C++ projects. */
package org.eclipse.cdt.internal.ui.wizards;

import java.net.URI;

import org.eclipse.cdt.ui.wizards.IWizardWithMemory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICDTCommonProjectWizard extends IWizardWithMemory {
	IProject createIProject(String name, URI location) throws CoreException;

	IProject createIProject(String name, URI location, IProgressMonitor monitor) throws CoreException;

	String[] getNatures();

	String[] getLanguageIDs();

	String[] getExtensions();

	IProject getProject(boolean defaults);

	IProject getProject(boolean defaults, boolean onFinish);
}
