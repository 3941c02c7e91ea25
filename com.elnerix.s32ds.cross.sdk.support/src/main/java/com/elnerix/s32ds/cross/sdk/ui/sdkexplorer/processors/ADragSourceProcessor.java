package com.elnerix.s32ds.cross.sdk.ui.sdkexplorer.processors;

import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IFunctionDeclaration;
import org.eclipse.cdt.core.model.IMacro;
import org.eclipse.cdt.core.model.IMethodDeclaration;
import org.eclipse.cdt.core.model.INamespace;
import org.eclipse.cdt.core.model.IStructure;
import org.eclipse.cdt.core.model.ITemplate;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

/**
 * An abstract superclass for implementations of the {@link IDragSourceProcessor} interface.
 * Provides access to the ICElement in drag action, as well as some useful method for processing various attributes of the element.
 * 
 *
 */
public abstract class ADragSourceProcessor implements IDragSourceProcessor {

	/**
	 * Put before a call whose result is assigned; return type int gives "int = ".
	 */
	private static final String FUNCTION_RETURN_TYPE_PATTERN = "%s = ";
	protected static final String CLASS_INSTANCE_VARIABLE_PATTERN = "my%s%s";
	
	/**
	 * The element dragged into the editor from SDK Explorer.
	 */
	protected ICElement cel;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract String getFormattedInvocation();
	
	/**
	 * Returns namespace prefix derived from the parent of the SDK element provided through the parameter. If the element has no 
	 * namespace as a parent (but the top level element), an empty string is returned. 
	 * @param st the element whose namespace is to be obtained
	 * @return namespace prefix of the {@link ICElement} 
	 */
	protected String getNamespacePrefix(ICElement st) {
		
		String namespacePrefix = "";
		
		// Only the direct parent is checked, so an element in namespace "b" nested inside "a" gets
		// just "b::".
		if (st.getParent() instanceof INamespace) { 
			namespacePrefix = new StringBuilder()
				.append(st.getParent().getElementName())
				.append("::")
				.toString();
		}
		
		return namespacePrefix;
	}
	
	/**
	 * Returns the return type of the function declaration element, which is subsequently used in the expression of the function/method invocation
	 * to be placed in the editor. In case of return type <code>void</code>, returns an empty string.
	 * @param fd the function declaration element whose return type is to be obtained
	 * @return expression for the return type
	 */
	protected String getReturnType(IFunctionDeclaration fd) {

		String retType = fd.getReturnType();
		
		// Any return type other than exactly "void" yields "type = ", while "void" yields "".
		String returnExpression = !"void".equals(retType) ? String.format(FUNCTION_RETURN_TYPE_PATTERN, retType) : "";
		
		return returnExpression;
	}
	
	/**
	 * Returns template parameter list based on template parameter types obtained from ITemplate instance
	 * provided through the parameter.
	 * @param t the template whose template parameter list is to be obtained;
	 * @return template parameter list (without the enclosing angle brackets) based on template parameter types obtained from ITemplate
	 */
	protected String getTemplateParameterTypes( ITemplate t) {

		StringBuilder sb = new StringBuilder();
		
		String[] pTypes = t.getTemplateParameterTypes();
		
		// Types are joined by ", ". A "void" entry adds no text, but its separator is still
		// written.
		for (int i = 0; i < pTypes.length; i++) {
			
			if (i > 0) {
				sb.append(',').append(' ');
			}
			
			appendParameter(sb, pTypes[i]);
		}
		
		return sb.toString();
	}

	/**
	 * Returns invocation parameters based on parameter types obtained from IFunctionDeclaration or ICMacro instance. 
	 * @return a string representing parameter list for invocation expression.
	 */
	protected String getParameters() {
		// Uses the element this processor was created for.
		return getParameters(cel);
	}

	/**
	 * Returns invocation parameters based on parameter types obtained from IFunctionDeclaration or ICMacro instance provided through 
	 * the parameter. 
	 * @param element the element based on which parameters are processed
	 * @return function/macro invocation parameters
	 */
	protected String getParameters(ICElement element) {
		
		StringBuilder sb = new StringBuilder();
		
		boolean isFunction = (element instanceof IFunctionDeclaration);	
		boolean isFunctionalMacro = (element instanceof IMacro) && ((IMacro)element).isFunctionStyle(); 
		
		// Elements other than functions and function-style macros produce "" with no parentheses.
		// Parameter types int and char* give "(int, char*)"; a single "void" parameter gives "()".
		if (isFunction || isFunctionalMacro) {
			sb.append('(');
			
			String[] pTypes = new String[0];
			
			if(isFunction){
				pTypes = ((IFunctionDeclaration)element).getParameterTypes();
			} 
			
			int paramsLength = pTypes.length;
						
			for (int i = 0; i < paramsLength; i++) {
				
				if (i > 0) {
					sb.append(',').append(' ');
				}
				
				appendParameter(sb, pTypes[i]);
			}
			
			sb.append(')');
		}
	
		return sb.toString();
	}

	/**
	 * Returns a list of arguments to be placed in parentheses based on the constructor parameter. 
	 * 
	 * @param constructor the constructor whose attributes are obtained
	 * @return constructor attributes (parameters) based on the constructor parameter
	 */
	protected String getConstructorParams(IMethodDeclaration constructor) {
			
		// A null constructor or one with no parameters yields "", so nothing follows the instance
		// name.
		String params = constructor != null && constructor.getNumberOfParameters()>0 ? getParameters(constructor) : "";
	
		return params;
	}

	/**
	 * Returns the constructor based on the class declaration provided through the parameter.
	 * If several constructors found, a pop-up dialog appears allowing the user to select the constructor in question.
	 * @param cclass class declaration from whose children constructors will be found
	 * @return the constructor found based on the class declaration (provided through the parameter) and user selection
	 */
	protected IMethodDeclaration getConstructor( IStructure cclass) {

		IMethodDeclaration result = null;
		
		try {
			List<IMethodDeclaration> constructors = new ArrayList<IMethodDeclaration>();
			
			for (ICElement el : cclass.getChildren()) {
				if (el instanceof IMethodDeclaration) {
					
					IMethodDeclaration md = (IMethodDeclaration) el;
					
					if (md.isConstructor()) {
						constructors.add(md);
					}
				}
			}
			
			// No constructors gives null. Exactly one is returned without asking. With several,
			// the user picks one in a dialog, and cancelling gives null. A failure reading the
			// children is logged and also gives null.
			if (!constructors.isEmpty()) {
				
				if (constructors.size() > 1) {
					SelectConstructorDialog scd = new SelectConstructorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), constructors);
					if (scd.open() == Window.OK) {
						result = scd.getResult();
					}
					return result;
				}
				
				result = constructors.get(0);
			}
			
			return result;

		} catch (CModelException e) {
			SDKSupportPlugin.error(e);
		}
		
		return result;
		
	}

	/**
	 * Returns the proper {@link IDragSourceProcessor} implementation based on type of the {@link ICElement} provided through the parameter.
	 * @param cel the element dragged into an open multi-page editor
	 * @return the proper {@link IDragSourceProcessor} implementation based on element type of the {@link ICElement}
	 */
	public static IDragSourceProcessor getDragSourceProcessor(ICElement cel) {
		
		// CDT element type codes
		switch (cel.getElementType()) {
		
			case 73:
			case 74:
				return new CFunctionDragSourceProcessor(cel);
				
			case 79:
				return new CMacroDragSourceProcessor(cel);
				
			case 70:
			case 71:
				return new CMethodDragSourceProcessor(cel);
				
			case 64:
			case 65:
				return new CClassDragSourceProcessor(cel);

			case 81:
				return new CEnumeratorDragSourceProcessor(cel);

			case 88:
			case 89:
				return new CTemplateFunctionDragSourceProcessor(cel);
				
			case 82:
			case 83:
				return new CTemplateClassDragSourceProcessor(cel);

		}
		
		// Any other element type is rejected, so callers may only pass the kinds listed above.
		throw new UnsupportedOperationException();
		
	}
	
	/**
	 * If the parameter is not of void type, it is appended to the StringBuilder instance provided through the parameter. 
	 * 
	 * @param sb the StringBuilder instance where the parameter is appended
	 * @param pType parameter type
	 * @return StringBuilder appended with the parameter or unmodified depending on the parameter type
	 */
	private StringBuilder appendParameter(StringBuilder sb, String pType) {
		// Only the exact string "void" is dropped; every other type is appended unchanged.
		return "void".equals(pType) ? sb : sb.append(pType);
	}
}
