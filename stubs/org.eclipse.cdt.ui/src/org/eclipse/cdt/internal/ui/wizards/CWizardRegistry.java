/* Stand-in for CDT's UI plug-in (not served anywhere): the ids of the new-wizards that create C projects,
 * folders, files and types: wizards of org.eclipse.ui.newWizards with a parameter of that kind set to true. */
package org.eclipse.cdt.internal.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class CWizardRegistry {
	private CWizardRegistry() {
	}

	private static String[] wizardIds(String kind) {
		List<String> ids = new ArrayList<>();
		for (IConfigurationElement wizard : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui.newWizards")) { //$NON-NLS-1$
			if (!"wizard".equals(wizard.getName())) { //$NON-NLS-1$
				continue;
			}
			for (IConfigurationElement klass : wizard.getChildren("class")) { //$NON-NLS-1$
				for (IConfigurationElement parameter : klass.getChildren("parameter")) { //$NON-NLS-1$
					if (kind.equals(parameter.getAttribute("name")) //$NON-NLS-1$
							&& Boolean.parseBoolean(parameter.getAttribute("value"))) { //$NON-NLS-1$
						ids.add(wizard.getAttribute("id")); //$NON-NLS-1$
					}
				}
			}
		}
		return ids.toArray(new String[0]);
	}

	public static String[] getProjectWizardIDs() {
		return wizardIds("cproject"); //$NON-NLS-1$
	}

	public static String[] getFolderWizardIDs() {
		return wizardIds("cfolder"); //$NON-NLS-1$
	}

	public static String[] getFileWizardIDs() {
		return wizardIds("cfile"); //$NON-NLS-1$
	}

	public static String[] getTypeWizardIDs() {
		return wizardIds("ctype"); //$NON-NLS-1$
	}
}
