/* Stand-in for CDT's UI plug-in (not served anywhere): the wizard page of a template's property group, a text
 * field for each property, filled from the template's value store. */
package org.eclipse.cdt.ui.templateengine.pages;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.ui.templateengine.IWizardDataPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;

public class UIWizardPage extends WizardPage implements IWizardDataPage {
	private final List<Element> properties;
	private final Map<String, String> values = new LinkedHashMap<>();

	public UIWizardPage(Element group, List<Element> properties, Map<String, String> valueStore) {
		super(group.getAttribute("id"), group.getAttribute("label"), null); //$NON-NLS-1$ //$NON-NLS-2$
		setDescription(group.getAttribute("description")); //$NON-NLS-1$
		this.properties = properties;
		for (Element property : properties) {
			String id = property.getAttribute("id"); //$NON-NLS-1$
			values.put(id, valueStore.getOrDefault(id, property.getAttribute("default"))); //$NON-NLS-1$
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		for (Element property : properties) {
			String id = property.getAttribute("id"); //$NON-NLS-1$
			new Label(composite, SWT.NONE).setText(property.getAttribute("label")); //$NON-NLS-1$
			// Every property gets a plain text field here, whatever its type attribute; CDT's
			// template UI instead shows checkboxes, combos or browse fields for boolean, select
			// and browse properties.
			Text text = new Text(composite, SWT.BORDER);
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			text.setText(values.get(id));
			text.addModifyListener(e -> values.put(id, text.getText()));
		}
		setControl(composite);
	}

	@Override
	public Map<String, String> getPageData() {
		return values;
	}
}
