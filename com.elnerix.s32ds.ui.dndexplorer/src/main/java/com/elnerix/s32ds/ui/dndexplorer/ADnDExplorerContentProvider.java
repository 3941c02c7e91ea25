package com.elnerix.s32ds.ui.dndexplorer;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * The content of an explorer's tree: the top-level elements are the children of the input.
 */
public abstract class ADnDExplorerContentProvider implements ITreeContentProvider {

    private final TreeViewer viewer;

    protected ADnDExplorerContentProvider(TreeViewer viewer) {
        this.viewer = viewer;
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }
}
