/* Stand-in for CDT's UI plug-in (not served anywhere): the templates registered with CDT core's template engine. */
package org.eclipse.cdt.ui.templateengine;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.templateengine.TemplateEngine;
import org.eclipse.cdt.core.templateengine.TemplateInfo;
import org.eclipse.cdt.core.templateengine.TemplateInitializationException;
import org.eclipse.cdt.ui.CUIPlugin;

public class TemplateEngineUI {
	private static final TemplateEngineUI INSTANCE = new TemplateEngineUI();

	public static TemplateEngineUI getDefault() {
		return INSTANCE;
	}

	/** A template for each registered template; those that fail to load are logged and left out. */
	public Template[] getTemplates() {
		List<Template> templates = new ArrayList<>();
		for (TemplateInfo info : TemplateEngine.getDefault().getTemplateInfos()) {
			try {
				templates.add(new Template(info));
			} catch (TemplateInitializationException e) {
				CUIPlugin.log(e);
			}
		}
		return templates.toArray(new Template[0]);
	}
}
