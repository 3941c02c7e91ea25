/* Stand-in for CDT's UI plug-in (not served anywhere): the base of CDT's project property pages; this one shows
 * the configurations of the project, in a tab folder when the page is not single. */
package org.eclipse.cdt.ui.newui;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.dialogs.PropertyPage;

public abstract class AbstractPage extends PropertyPage {

	/** True when the page shows one set of settings, false when it holds several tabs. */
	protected abstract boolean isSingle();

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		IResource resource = Adapters.adapt(getElement(), IResource.class);
		ICProjectDescription description = resource == null ? null
				: CoreModel.getDefault().getProjectDescription(resource.getProject(), false);
		Composite body = composite;
		if (!isSingle()) {
			TabFolder folder = new TabFolder(composite, SWT.NONE);
			TabItem item = new TabItem(folder, SWT.NONE);
			item.setText("Configurations"); //$NON-NLS-1$
			body = new Composite(folder, SWT.NONE);
			body.setLayout(new GridLayout());
			item.setControl(body);
		}
		if (description != null) {
			for (ICConfigurationDescription configuration : description.getConfigurations()) {
				new Label(body, SWT.NONE).setText(configuration.getName());
			}
		}
		return composite;
	}
}
