/* Stand-in for CDT's UI plug-in (not served anywhere): a template of CDT core's template engine, as the UI lists it. */
package org.eclipse.cdt.ui.templateengine;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.TemplateInfo;
import org.eclipse.cdt.core.templateengine.TemplateInitializationException;

public class Template extends TemplateCore {

	public Template(TemplateInfo templateInfo) throws TemplateInitializationException {
		super(templateInfo);
	}
}
