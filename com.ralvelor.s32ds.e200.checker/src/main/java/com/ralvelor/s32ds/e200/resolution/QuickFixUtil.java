/*
 * Editor and workspace helpers for the quick fixes. openInEditor opens a file in the active page
 * with the editor registered for a given name, or the default text editor when none is registered.
 * openDocument takes the document from a text editor. saveInEditor uses both to save a file
 * through its editor, and runInWorkspace wraps a batch of fixes.
 */
package com.ralvelor.s32ds.e200.resolution;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

public class QuickFixUtil {
	
	public static IDocument openDocument(IEditorPart editorPart) {
		IDocument doc = null;
		if(editorPart instanceof ITextEditor) {
			ITextEditor editor = (ITextEditor) editorPart;
			// Any editor that is not a text editor yields null, which callers treat as having no
			// document.
			doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		}
		return doc;
	}
	
	public static IEditorPart openInEditor(String fileName,IFile markerResource) throws PartInitException {
		IEditorRegistry regedit = PlatformUI.getWorkbench().getEditorRegistry();
		IEditorDescriptor eddesc = regedit.getDefaultEditor(fileName);
		String editorId = eddesc != null ? eddesc.getId() : "org.eclipse.ui.DefaultTextEditor";
		// Requires an active workbench window, which the workbench reports only on the UI thread.
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		return activePage.openEditor(new FileEditorInput(markerResource),editorId);	
	}
	
	/**
	 * Runs a batch of fixes in one workspace operation: the checker, which each changed file starts
	 * again and which makes the project's markers anew, runs once after the batch, so the markers
	 * of the batch are still there when their fixes run.
	 */
	public static void runInWorkspace(ICoreRunnable fixes, IProgressMonitor monitor) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		try {
			// The workspace root as scheduling rule keeps other workspace changes out during the
			// batch. A failure is only logged, so callers never see it.
			workspace.run(fixes, workspace.getRoot(), IWorkspace.AVOID_UPDATE, monitor);
		} catch (CoreException e) {
			ResourcesPlugin.getPlugin().getLog().log(e.getStatus());
		}
	}

	public static void saveInEditor(IFile linkerFile) throws PartInitException {

		IEditorPart editPart = openInEditor(linkerFile.getName(), linkerFile);
		IDocument document = openDocument(editPart);
		// The file is saved only when it opened in a text editor; otherwise nothing happens.
		if(document != null) {
			editPart.doSave(new NullProgressMonitor());
		}
	}
}
