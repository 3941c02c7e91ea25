/*
 * Wraps a CDT TemplateInfo as a CDT template with no behaviour of its own; only code in this
 * package can construct one.
 */
package com.elnerix.s32ds.cross.core.model;

import org.eclipse.cdt.core.templateengine.TemplateInfo;
import org.eclipse.cdt.core.templateengine.TemplateInitializationException;
import org.eclipse.cdt.ui.templateengine.Template;

/**
 * Template class for S32DS dynamic templates
 * */
public class DynamicTemplate extends Template {
	DynamicTemplate(TemplateInfo templateInfo) throws TemplateInitializationException {
		super(templateInfo);
	}
}
