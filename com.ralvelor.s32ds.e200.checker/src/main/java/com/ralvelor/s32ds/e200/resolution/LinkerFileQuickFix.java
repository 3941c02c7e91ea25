/*
 * Applies the text edits that MarkerEditRegistry holds for a linker file to that file's document
 * through an editor, then saves the file. run opens the marker's file in the editor registered for
 * the "linker.file" name and gets its document. modifyDocument applies every registered
 * ReplaceEdit as one MultiTextEdit, and the editor saves only when that succeeds. Errors are
 * logged or shown in a dialog. findOtherMarkers offers the fix for all other markers of fix type
 * "Fixing linker section".
 */
package com.ralvelor.s32ds.e200.resolution;

import com.ralvelor.s32ds.e200.checker.MarkerEditRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;

public class LinkerFileQuickFix extends WorkbenchMarkerResolution{

	String label;
	public String DESCRIPTION = "Description";
	
	private static final String ERROR_DIALOG_TITLE = "Error dialog";
	/**
	 * Used only by findOtherMarkers, to keep the selected marker out of the returned list.
	 */
	private IMarker selectedMarker;
	
	public LinkerFileQuickFix(String label,IMarker marker) {
		this.label = label;
		this.selectedMarker = marker;
	}
	
	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void run(IMarker marker) {
	
		IStatus status = Status.OK_STATUS;
		try {
			// A marker that no longer exists ends run at once, with no dialog.
			if(marker.exists()==false)
				return;
				
			// The name only picks the editor type; the editor input is always the marker's own
			// file.
			String linkerFileName = (String) marker.getAttribute("linker.file");
			
			// Markers on resources that are not files leave status OK, so nothing changes and no
			// dialog opens.
			if(marker.getResource() instanceof IFile) {
				IFile file = (IFile) marker.getResource();
				IEditorPart editPart = QuickFixUtil.openInEditor(linkerFileName,file);
				IDocument document = QuickFixUtil.openDocument(editPart);
	
				if(document != null) {
					status = modifyDocument(file,document);
					// The file is saved only when every edit was applied. Otherwise the failed
					// status reaches the dialog below.
					if(status.isOK())
						editPart.doSave(new NullProgressMonitor());
				} else {
					status = new Status(IStatus.ERROR, "com.ralvelor.s32ds.e200.checker", "Failed open document");
				}
				
			}
		} catch (CoreException e) {
			status = e.getStatus();
			ResourcesPlugin.getPlugin().getLog().log(status);
		}
		if(!status.isOK()) {
			Display disp = Display.getDefault();
			ErrorDialog.openError(disp.getActiveShell(), ERROR_DIALOG_TITLE, "", status);
		}
		
	}

	/**
	 * A marker's run applies the edits of its whole file, so a batch runs one marker a file.
	 */
	@Override
	public void run(IMarker[] markers, IProgressMonitor monitor) {
		// putIfAbsent keeps the first marker of each resource in batch order. For markers A1, B1,
		// A2 on files A, B, A, only A1 and B1 run.
		Map<IResource, IMarker> fileMarkers = new LinkedHashMap<>();
		for (IMarker it : markers)
			fileMarkers.putIfAbsent(it.getResource(), it);
		// The inherited batch run calls run(IMarker) for each kept marker, all inside the one
		// workspace operation.
		QuickFixUtil.runInWorkspace(m -> super.run(fileMarkers.values().toArray(new IMarker[0]), m), monitor);
	}

	/**
	 * Returns a MultiStatus that is OK when it has no children and ERROR once an error is added.
	 * The edits are the children of one MultiTextEdit, so each edit's offsets refer to the
	 * document as it was before any of them was applied. When the file has no registered edits, an
	 * error status is returned without touching the document.
	 */
	public IStatus modifyDocument(IFile linkerFile,IDocument document){
		
		MultiStatus result = new MultiStatus("com.ralvelor.s32ds.e200.checker",0,new String(),null);
		List<ReplaceEdit> lstEdits = MarkerEditRegistry.getInstance().getMarkerEdit(linkerFile);
		
		if(lstEdits == null || lstEdits.isEmpty()) {
			result.add(new Status(IStatus.ERROR, "com.ralvelor.s32ds.e200.checker","Rules for marker not found"));
			return result;
		}else {
			MultiTextEdit mte = new MultiTextEdit();
			for(ReplaceEdit it:lstEdits)
				mte.addChild(it);
			
			try {
				mte.apply(document);
			} catch (MalformedTreeException | BadLocationException e) {
				// The exception's message and the exception itself go into the status shown in the
				// dialog.
				result.add(new Status(IStatus.ERROR, "com.ralvelor.s32ds.e200.checker",e.getMessage(),e));
			}
		}	
		return result;
		
	}
	
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	@Override
	public Image getImage() {
		return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_TOOL_BACK");
	}
	
	@Override
	public IMarker[] findOtherMarkers(IMarker[] markers) {
		
		List<IMarker> lstMarkers = new ArrayList<>();
		
		for (IMarker it : markers) {
			if(!it.equals(selectedMarker)) {
				try {
					String type = (String) it.getAttribute("Fix type");
					// Matching uses the fix type alone, so markers on other files are returned
					// too. The batch run then keeps one marker per file.
					if("Fixing linker section".equals(type)) {
						lstMarkers.add(it);
					}
				} catch (CoreException e) {
					ResourcesPlugin.getPlugin().getLog().log(e.getStatus());
				}
			}
		}
		
		IMarker[] result = lstMarkers.toArray(new IMarker[lstMarkers.size()]);
		return result;
	}
}
