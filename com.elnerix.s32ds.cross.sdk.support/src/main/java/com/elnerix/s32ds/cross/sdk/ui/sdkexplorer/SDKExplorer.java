/*
 * Shows the C/C++ model of the project picked by the workbench selection as a tree, and reloads it
 * when SDKs change. createPartControl registers a double-click handler and this view as an SDK
 * observer; dispose removes the observer and the selection listener before the superclass
 * disposes. A selection change rebuilds the tree for the selected project, and an SDK change
 * resets the tree input on the display thread. A double-click opens the element's translation unit
 * in a text editor and selects the element's name there.
 */
package com.elnerix.s32ds.cross.sdk.ui.sdkexplorer;

import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.SDKObserver;
import com.elnerix.s32ds.ui.dndexplorer.ADnDExplorer;
import com.elnerix.s32ds.ui.dndexplorer.ADragSourceListener;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IEnumeration;
import org.eclipse.cdt.core.model.IEnumerator;
import org.eclipse.cdt.core.model.IFunctionDeclaration;
import org.eclipse.cdt.core.model.IMacro;
import org.eclipse.cdt.core.model.INamespace;
import org.eclipse.cdt.core.model.ISourceRange;
import org.eclipse.cdt.core.model.ISourceReference;
import org.eclipse.cdt.core.model.IStructureDeclaration;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class SDKExplorer extends ADnDExplorer implements SDKObserver {

    @Override
    public void createPartControl(final Composite parent) {
        super.createPartControl(parent);
        addDoubleClickListener(new SDKExplorerDoubleClickListener());
        // Paired with SDKUtils.removeListener in dispose.
        SDKUtils.addListener(this);
    }

    /**
     * Handles double click event on the item from SDK explorer
     *
     */
    class SDKExplorerDoubleClickListener implements IDoubleClickListener {

        @Override
        public void doubleClick(final DoubleClickEvent event) {
            // Reads the tree's current selection, not the event's, and acts only on its first
            // element.
            Object data = ((IStructuredSelection) getTreeViewer().getSelection()).getFirstElement();
            try {
                int offset = 0;
                String fname = null;
                ITextEditor textEditor = null;

                /*
                 * In case of double-click over an ITranslationUnit highlight the first entry
                 */
                if (data instanceof ITranslationUnit) {
                    // Offset stays 0 and the selection length is the file name's length, so the
                    // first characters of the file are highlighted.
                    ITranslationUnit translationUnit = ((ISourceReference) data).getTranslationUnit();
                    fname = translationUnit.getElementName();
                    textEditor = getTextEditor(translationUnit);
                }
                /*
                 * Locate the element name within its source
                 */
                else {
                    ISourceReference sRef = null;
                    if (data instanceof ISourceReference) {
                        sRef = (ISourceReference) data;
                        // Only these six element kinds provide a name; any other source reference
                        // leaves fname null, so no editor is opened.
                        if (data instanceof IFunctionDeclaration) {
                            fname = ((IFunctionDeclaration) data).getElementName();
                        } else if (data instanceof IMacro) {
                            fname = ((IMacro) data).getElementName();
                        } else if (data instanceof IStructureDeclaration) {
                            fname = ((IStructureDeclaration) data).getElementName();
                        } else if (data instanceof IEnumeration) {
                            fname = ((IEnumeration) data).getElementName();
                        } else if (data instanceof IEnumerator) {
                            fname = ((IEnumerator) data).getElementName();
                        } else if (data instanceof INamespace) {
                            fname = ((INamespace) data).getElementName();
                        }

                        if ((sRef != null) && (fname != null)) {
                            String source = sRef.getSource();
                            ISourceRange sr = sRef.getSourceRange();
                            // Offset is the start of the element's range plus the first position
                            // of its name in its own source text. For example, a range starting at
                            // 120 with source "int foo(void)" and name foo gives 120 + 4 = 124.
                            // With no source, the offset is 0.
                            offset = source != null ? (sr.getStartPos() + source.indexOf(fname)) : 0;
                            textEditor = getTextEditor(sRef.getTranslationUnit());
                        }
                    }
                }

                if (textEditor != null) {
                    // textEditor is assigned only on paths that also assign fname.
                    textEditor.selectAndReveal(offset, fname.length());
                }
            } catch (Exception e) {
                // Errors while locating or opening the source are logged through the plugin rather
                // than passed on to the viewer.
                SDKSupportPlugin.error(e);
            }
        }
    }

    @Override
    public void dispose() {
        ISelectionService service = getSite().getWorkbenchWindow().getSelectionService();
        // Both listeners are removed before super.dispose so no selection or SDK callback reaches
        // a disposed part.
        service.removeSelectionListener(this);
        SDKUtils.removeListener(this);
        super.dispose();
    }

    @Override
    public void selectionChanged(final IWorkbenchPart part, final ISelection selection) {
        IProject selectionProject = getActiveProjectFromSelection(selection);
        // A null project always triggers an update; otherwise checkEvent decides.
        if ((selectionProject == null) || checkEvent(part, selectionProject)) {
            updateTree(selectionProject);
        }
    }

    @Override
    public void change() {
        // Tree widgets must be touched on the display thread, and change may be called from
        // elsewhere, hence asyncExec.
        getFilteredTree().getDisplay().asyncExec(() -> {
            TreeViewer treeViewer = getTreeViewer();
            treeViewer.setInput(getData());
            // Reads the expanded elements after the new input is set and applies them again.
            Object[] expanded = treeViewer.getExpandedElements();
            treeViewer.setExpandedElements(expanded);
        });
    }

    @Override
    protected ICProject getData() {
        // Input is the C project for the project field held by the superclass.
        return SDKSupportPlugin.findCProject(project);
    }

    @Override
    protected SDKExplorerContentProvider newContentProvider() {
        return new SDKExplorerContentProvider(getTreeViewer());
    }

    @Override
    protected SDKExplorerLabelProvider newLabelProvider() {
        return new SDKExplorerLabelProvider();
    }

    protected ADragSourceListener newDragSourceListener() {
        return new SDKExplorerDragSourceListener(getTreeViewer(), getSite());
    }

    private boolean checkEvent(final IWorkbenchPart part, final IProject selectionProject) {
        // Parsed as ((same project and part is not an SDKExplorer) or null project) ? false :
        // true. For example, re-selecting the same project in another view gives false, so no
        // rebuild happens. A different project, or the same project selected from an SDKExplorer,
        // gives true.
        return ((selectionProject == project) && !(part instanceof SDKExplorer))
                || (selectionProject == null) ? false : true;
    }
}
