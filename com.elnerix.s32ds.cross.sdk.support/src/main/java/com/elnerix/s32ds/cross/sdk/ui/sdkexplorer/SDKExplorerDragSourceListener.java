/*
 * Supplies drag data for elements dragged from the SDK explorer and, when the drag ends, inserts
 * an #include for the dragged element's header into the editor's translation unit.
 * performDragSetData stores the element and sets the payload: a placeholder for a whole header, or
 * a processor's formatted invocation for other elements. performDragFinished reads that stored
 * element, so it relies on performDragSetData having run. When derivative.h is present, it is
 * deleted and re-created around the new include, and the index is updated for the affected
 * elements.
 */
package com.elnerix.s32ds.cross.sdk.ui.sdkexplorer;

import com.elnerix.s32ds.cdt.core.OSFamily;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.ui.sdkexplorer.processors.ADragSourceProcessor;
import com.elnerix.s32ds.cross.sdk.ui.sdkexplorer.processors.IDragSourceProcessor;
import com.elnerix.s32ds.ui.dndexplorer.ADragSourceListener;

import java.util.stream.Stream;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IInclude;
import org.eclipse.cdt.core.model.IMacro;
import org.eclipse.cdt.core.model.ISourceManipulation;
import org.eclipse.cdt.core.model.ISourceRange;
import org.eclipse.cdt.core.model.ISourceReference;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.ui.IWorkbenchPartSite;

public class SDKExplorerDragSourceListener extends ADragSourceListener 
{
	/**
	 * Include that is deleted and re-created so it stays placed relative to a newly inserted SDK
	 * include.
	 */
	private static final String DERIVATIVE = "derivative.h";
	
	private static final String INCLUDE = "#include \"";
	/**
	 * Marker comment appended after a text-inserted include, followed by LF as the line break.
	 */
	private static final String SDK = "\t// SDK";
	private static final String LF = "\r\n";

	/**
	 * Set by performDragSetData and read by performDragFinished.
	 */
	private ICElement element;
	private String saved_data = null;
	  
	public SDKExplorerDragSourceListener(AbstractTreeViewer abstractTreeViewer, IWorkbenchPartSite workbenchPartSite) 
	{
		super(abstractTreeViewer, workbenchPartSite);
	}

	@Override
	protected boolean isProcessDataDragAndDrop(Object data) 
	{
		return data instanceof ISourceManipulation;
	}

	@Override
	protected void performDragSetData(DragSourceEvent event, Object data) 
	{
		try 
		{
			ICElement ce = (ICElement)data;
			if(ce instanceof ITranslationUnit)
			{
				// A whole header drags a single NUL character as data; on Linux the drag is
				// cancelled.
				saved_data = ((ITranslationUnit)ce).getLocation().lastSegment();
				event.data = "\0";
				if(OSFamily.LINUX.isCurrent())
				{
					event.doit = false;
				}
			}
			else
			{
				IDragSourceProcessor dsp = ADragSourceProcessor.getDragSourceProcessor(ce);
				String invocationString = dsp.getFormattedInvocation();
				// Falls back to a single space so the event data is never null.
				event.data = invocationString != null ? invocationString : " ";
				// macro element
				if(79==ce.getElementType())
				{
					saved_data = ((IMacro)ce).getParent().getPath().lastSegment();
				}
			}
			// The dragged element's parent is re-indexed before the drop.
			updateIndex(ce.getParent());
			element = ce;
		} 
		catch (CoreException ce) 
		{
			SDKSupportPlugin.error(ce);
		}
		catch (UnsupportedOperationException e)
		{
			// a namespace or an enumeration has no invocation to drop
			event.doit = false;
		}
	}

	@Override
	protected void performDragFinished(DragSourceEvent event) 
	{
		IInclude[] includes;
		try 
		{
			ITranslationUnit tu = ((ISourceReference) element).getTranslationUnit();
			ITranslationUnit tuToEdit = CUIPlugin.getDefault().getWorkingCopyManager().getWorkingCopy(getEditorInput());
			includes = tuToEdit.getIncludes();
			final IInclude first =  includes.length>0 ? includes[0] : null;

			final String tuPath = tu.getLocation().lastSegment();
			
			// Compares the include name exactly with the header's file name, so "dir/foo.h" does
			// not count as including "foo.h".
			final boolean contains = Stream.of(includes).anyMatch(inc->inc.getIncludeName().equals(tuPath));
			final IInclude derivative = tuToEdit.getInclude(DERIVATIVE);
			
			boolean isReCreateDerivative = false;
			// derivative.h is removed only when it will be re-created after the new include
			if(derivative!=null && !contains)
			{
				// Saving and fetching the working copy again makes later offsets reflect the
				// removal.
				derivative.delete(true, null);
				tuToEdit.save(null, true);
				tuToEdit = CUIPlugin.getDefault().getWorkingCopyManager().getWorkingCopy(getEditorInput());
				isReCreateDerivative = true;
			}
			
			if(!contains)
			{
				// Anchor is the first include unless that is derivative.h, else the unit's first
				// child, else none.
				ICElement before = (first != null && !first.equals(derivative)) ? first : (tuToEdit.getChildren().length > 0 ? tuToEdit.getChildren()[0] : null);
				ISourceRange sourceRange = before == null ? null : ((ISourceReference)before).getSourceRange();
				String contents = tuToEdit.getBuffer().getContents();
				int startPos = sourceRange == null ? 0 : sourceRange.getStartPos();
				
				int type;
				
				boolean isCreateStandardInclude = false;
				// The model's createInclude is used when the anchor is at offset 0 or preceded by
				// a line separator or control character such as a newline; otherwise the text is
				// edited by hand.
				if(startPos==0)
				{
					isCreateStandardInclude = true;
				}
				else
				{
					type = Character.getType(contents.codePointAt(startPos-1));
					if(((type == Character.LINE_SEPARATOR) || (type == Character.CONTROL)))
					{
						isCreateStandardInclude = true;
					}
				}
			
				String includeName = tu.getLocation().lastSegment();
				if(!isCreateStandardInclude)
				{
					final String include = new StringBuilder(INCLUDE).append(includeName).append('"').toString();
					
					// Scans back from the anchor to the previous line break or offset 0 and
					// inserts the include there, with a CRLF before it unless at offset 0.
					// Example: anchor at 7 in "int a; x" finds no break, so "#include
					// \"foo.h\"\t// SDK\r\n" goes in at 0.
					int i = startPos;
					while(i>=0)
					{
						type = Character.getType(contents.codePointAt(i));
						if((type == Character.LINE_SEPARATOR) || (type == Character.CONTROL) || (i==0))
						{
							StringBuilder sb = new StringBuilder(contents.substring(0, i));
							if(i > 0)
							{
								sb.append(LF);
							}
							sb.append(include).append(SDK).append(LF).append(contents.substring(i));
							tuToEdit.getBuffer().setContents(sb.toString());
							tuToEdit.save(null, true);
							tuToEdit = CUIPlugin.getDefault().getWorkingCopyManager().getWorkingCopy(getEditorInput());
							break;
						}
						i--;
					}
					if(isReCreateDerivative)
					{
						ITranslationUnit currentTU = (ITranslationUnit)tuToEdit;
						// derivative.h is re-created with the new include as its sibling.
						currentTU.createInclude(DERIVATIVE, false, currentTU.getInclude(includeName), null);
					}
				}
				else
				{
					IInclude newInclude = tuToEdit.createInclude(includeName, false, before, null);
					if(isReCreateDerivative)
					{
						ITranslationUnit currentTU = (ITranslationUnit)tuToEdit;
						currentTU.createInclude(DERIVATIVE, false, newInclude, null);
					}
				}
				//refresh the index
				updateIndex(tuToEdit);
			}
		} 
		catch (CoreException e) 
		{
			SDKSupportPlugin.error(e);
		}
	}

	protected void updateIndex(ICElement element) throws CoreException 
	{
		IIndexManager indexManager = CCorePlugin.getIndexManager();
		// combination of IIndexManager update flags
		indexManager.update(new ICElement[] {element}, 41);
	}
	
	/**
	 * Returns the trimmed text after the last slash or backslash, or the whole trimmed string if
	 * there is none.
	 */
	private String getName(String full)
	{
		full = full.replace('\\', '/').trim();
		int n = full.lastIndexOf('/');
		return n<0 ? full : full.substring(n+1);
	}
}
