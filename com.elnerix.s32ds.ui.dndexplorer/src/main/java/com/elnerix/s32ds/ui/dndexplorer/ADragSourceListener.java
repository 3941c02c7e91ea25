package com.elnerix.s32ds.ui.dndexplorer;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Drags the first selected element of an explorer's tree as text into the editor. Subclasses tell which elements
 * are dragged, give their text and finish the drop in the edited file.
 */
public abstract class ADragSourceListener implements DragSourceListener {

    private final AbstractTreeViewer viewer;
    private final IWorkbenchPartSite site;

    protected ADragSourceListener(AbstractTreeViewer viewer, IWorkbenchPartSite site) {
        this.viewer = viewer;
        this.site = site;
    }

    /** Whether the element can be dropped now. */
    protected abstract boolean isProcessDataDragAndDrop(Object data);

    /** Sets the text of the element as the data of the event. */
    protected abstract void performDragSetData(DragSourceEvent event, Object data);

    /** Completes a drop that the editor took. */
    protected abstract void performDragFinished(DragSourceEvent event);

    @Override
    public void dragStart(DragSourceEvent event) {
        event.doit = isProcessDataDragAndDrop(getDraggedElement());
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
            performDragSetData(event, getDraggedElement());
        }
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
        if (event.detail != DND.DROP_NONE) {
            performDragFinished(event);
        }
    }

    /** The input of the active editor, which takes the drop; null when no editor is open. */
    protected IEditorInput getEditorInput() {
        IEditorPart editor = site.getPage().getActiveEditor();
        return editor == null ? null : editor.getEditorInput();
    }

    private Object getDraggedElement() {
        return viewer.getStructuredSelection().getFirstElement();
    }
}
