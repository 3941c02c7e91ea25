/* Stand-in for CDT's UI plug-in (not served anywhere): a template of CDT core's template engine, as the UI lists it,
 * with a wizard page for each of its property groups. */
package org.eclipse.cdt.ui.templateengine;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.TemplateInfo;
import org.eclipse.cdt.core.templateengine.TemplateInitializationException;
import org.eclipse.cdt.ui.templateengine.pages.UIWizardPage;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Template extends TemplateCore {
	private IWizardPage[] pages;

	public Template(TemplateInfo templateInfo) throws TemplateInitializationException {
		super(templateInfo);
	}

	/** The pages of the property groups, made once, between the given previous and next pages. */
	public IWizardPage[] getTemplateWizardPages(IWizardPage predecessor, IWizardPage successor, IWizard wizard) {
		if (pages == null) {
			List<IWizardPage> list = new ArrayList<>();
			for (Element group : getTemplateDescriptor().getPropertyGroupList()) {
				List<Element> properties = new ArrayList<>();
				for (Node n = group.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element && "property".equals(n.getNodeName())) { //$NON-NLS-1$
						properties.add((Element) n);
					}
				}
				UIWizardPage page = new UIWizardPage(group, properties, getValueStore());
				page.setWizard(wizard);
				page.setPreviousPage(list.isEmpty() ? predecessor : list.get(list.size() - 1));
				list.add(page);
			}
			pages = list.toArray(new IWizardPage[0]);
		}
		return pages;
	}
}
