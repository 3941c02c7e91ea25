/*
 * Builds the call snippet for a dragged function template by filling one pattern with the return
 * assignment, namespace prefix, name, template parameter types and argument types.
 */
package com.elnerix.s32ds.cross.sdk.ui.sdkexplorer.processors;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IFunctionTemplateDeclaration;

class CTemplateFunctionDragSourceProcessor extends ADragSourceProcessor {

	private static final String TEMPLATE_FUNCTION_PATTERN = "%s%s%s<%s>%s;%n"; /* %s[return_type] %s[namespace_prefix] %s[function_name] < %s[template_parameters] > %s[function_param_types] ; */
	
	/**
	 * Constructor.
	 * 
	 * @param cel the element dragged into an open multi-page editor
	 */
	CTemplateFunctionDragSourceProcessor(ICElement cel) {	
		this.cel = cel;
	}

	@Override
	public String getFormattedInvocation() {
			
		IFunctionTemplateDeclaration ft = (IFunctionTemplateDeclaration)cel;
		
		// For example, T max<T>(T, T) in namespace ns gives "T = ns::max<T>(T, T);" followed by a
		// line break.
		return String.format(TEMPLATE_FUNCTION_PATTERN, getReturnType(ft) , getNamespacePrefix(ft), ft.getElementName(), getTemplateParameterTypes(ft), getParameters()); 
	}
}
