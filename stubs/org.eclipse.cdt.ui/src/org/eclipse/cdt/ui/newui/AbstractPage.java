/* Stand-in for CDT's UI plug-in (not served anywhere): the base of CDT's project property pages; this one shows
 * the configurations of the project, in a tab folder when the page is not single, beside the tabs contributed to
 * org.eclipse.cdt.ui.cPropertyTab with the page's class as their parent. */
package org.eclipse.cdt.ui.newui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.dialogs.PropertyPage;

public abstract class AbstractPage extends PropertyPage {
	private final List<ICPropertyTab> tabs = new ArrayList<>();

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
		TabFolder folder = null;
		if (!isSingle()) {
			folder = new TabFolder(composite, SWT.NONE);
			folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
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
			if (folder != null) {
				addTabs(folder, description.getProject());
			}
		}
		return composite;
	}

	private void addTabs(TabFolder folder, IProject project) {
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.cdt.ui.cPropertyTab")) { //$NON-NLS-1$
			if (getClass().getName().equals(element.getAttribute("parent"))) { //$NON-NLS-1$
				try {
					ICPropertyTab tab = (ICPropertyTab) element.createExecutableExtension("class"); //$NON-NLS-1$
					TabItem item = new TabItem(folder, SWT.NONE);
					item.setText(element.getAttribute("name")); //$NON-NLS-1$
					Composite body = new Composite(folder, SWT.NONE);
					body.setLayout(new GridLayout());
					item.setControl(body);
					tab.createControls(body, project);
					tabs.add(tab);
				} catch (CoreException e) {
					Platform.getLog(AbstractPage.class).log(e.getStatus());
				}
			}
		}
	}

	@Override
	public boolean performOk() {
		tabs.forEach(ICPropertyTab::performOK);
		return super.performOk();
	}
}
