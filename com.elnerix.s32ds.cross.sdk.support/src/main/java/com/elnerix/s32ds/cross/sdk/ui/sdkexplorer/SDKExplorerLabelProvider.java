package com.elnerix.s32ds.cross.sdk.ui.sdkexplorer;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.internal.IExtendedIncludeReference;
import com.elnerix.s32ds.ui.dndexplorer.ADnDExplorerLabelProvider;
import com.ralvelor.s32ds.cle.ide.sdk.core.modules.SdkModule;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IASTComment;
import org.eclipse.cdt.core.model.IFunctionDeclaration;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.ui.CDTSharedImages;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

/**
 * SDK Explorer label provider.
 *
 */
public class SDKExplorerLabelProvider extends ADnDExplorerLabelProvider{

	// Translation unit comments map
	private final Map<ITranslationUnit, IASTComment[]> tuCommentsMap=new HashMap<ITranslationUnit, IASTComment[]>();
	// Function comments map
	private final Map<IFunctionDeclaration, String> functionCommentMap=new HashMap<IFunctionDeclaration, String>();

	/**
	 * Constructor.
	 * 
	 */
	public SDKExplorerLabelProvider() {
	}

	@Override
	public String getText(Object element) {

		// SDKs show name and version, modules their name, include references their relative path;
		// every other element falls back to the superclass label.
		if(element instanceof ISDK){
			ISDK sdk=(ISDK)element;
			return NLS.bind(Messages.SDKExplorerLabelProvider_sdk_element_label, sdk.getName(),sdk.getVersion());
		}else if(element instanceof SdkModule){
			return  NLS.bind(Messages.SDKExplorerLabelProvider_module_element_label, ((SdkModule)element).getName());
		}else if(element instanceof IExtendedIncludeReference){
			return ((IExtendedIncludeReference)element).getRelativePath().toString();
		}

		return super.getText(element);
	} 

	@Override
	public Image getImage(Object element) {	

		ImageDescriptor descriptor = null;

		// Only SDKs and SDK modules get the folder icon; every other element keeps the superclass
		// image.
		if(!(element instanceof ISDK) && !(element instanceof SdkModule)){
			return super.getImage(element);
		}

		descriptor = CDTSharedImages.getImageDescriptor("icons/obj16/hfolder_obj.gif"); //$NON-NLS-1$
		return elementImage(descriptor);
	}

	/**
	 * For a function declaration, the tooltip is the source comment that ends at most two lines
	 * above the function's start line, then the signature and return type. Both results are
	 * cached: per function, and per translation unit for the comments, so each unit's AST is
	 * parsed at most once.
	 */
	@Override
	public String getToolTipText(Object element) {

		// File comments are available for the function tool tip
		if(element instanceof IFunctionDeclaration){
			try {
				IFunctionDeclaration fd=(IFunctionDeclaration)element;
				// First check if comment has been found earlier
				String cmmnt=functionCommentMap.get(fd);
				// Only matches are cached, so a function with no matching comment rescans its
				// unit's cached comment array on every call.
				if(cmmnt!=null){
					return cmmnt;
				}

				ITranslationUnit tu=fd.getTranslationUnit();
				int fLoc=fd.getSourceRange().getStartLine();

				// First check if file comments have been obtained earlier from translation unit 
				IASTComment[] comments=tuCommentsMap.get(tu);					
				if(comments==null){
					// No file comments obtained yet => get them and store into map
					comments=tu.getAST(null, 6).getComments();
					tuCommentsMap.put(tu, comments);
				}

				for(IASTComment c: comments){
					int cLoc=c.getFileLocation().getEndingLineNumber();

					// Compare function comment location and this file comment
					int distance=fLoc-cLoc;
					// The distance is the function start line minus the comment end line, and 0 to
					// 2 is accepted. A function starting on line 20 matches a comment ending on
					// line 18, 19 or 20 but not 17. The first match in array order wins.
					if(distance>=0 && distance<3){
						// Combine comment with function signature
						String comment=String.valueOf(c.getComment());

						// Comment text, a platform line separator, then "signature : returnType".
						String value = String.format("%s%n%s : %s", comment, fd.getSignature(), fd.getReturnType());

						// Store the comment and signature into map
						functionCommentMap.put(fd, value);

						return value;
					}
				}


			} catch (CoreException e) {
				// A model error is logged, and the superclass tooltip is returned instead.
				SDKSupportPlugin.error(e);
			}
		}

		return super.getToolTipText(element);
	}

}
