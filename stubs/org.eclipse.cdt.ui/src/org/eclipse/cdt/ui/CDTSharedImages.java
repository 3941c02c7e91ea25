/* Stand-in for CDT's UI plug-in (not served anywhere): its shared images, blank placeholder icons of this bundle
 * named by their path. */
package org.eclipse.cdt.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class CDTSharedImages {
	private CDTSharedImages() {
	}

	public static ImageDescriptor getImageDescriptor(String key) {
		ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(CUIPlugin.PLUGIN_ID, key);
		return descriptor != null ? descriptor : ImageDescriptor.getMissingImageDescriptor();
	}
}
