/*
 * Builds the explorer tree from the toolchain root. The root's children are its compatible
 * toolchain holders; a holder's children are its groups followed by its own declarations; a
 * group's children are its declarations in name order. Every other element is a leaf.
 */
package com.elnerix.s32ds.cross.core.ui.intrinsics;

import com.elnerix.s32ds.ui.dndexplorer.ADnDExplorerContentProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

class IntrinsicsExplorerContentProvider extends ADnDExplorerContentProvider {

    IntrinsicsExplorerContentProvider(TreeViewer viewer) {
        super(viewer);
    }

    /**
     * Keeps no state tied to the input, so nothing needs updating when the input changes.
     */
    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Empty
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof ToolchainsRoot) {
            ToolchainsRoot root = (ToolchainsRoot) parentElement;
            return root.getCompatibleToolchainIntrinsicsHolders();
        } else if (parentElement instanceof ToolchainIntrinsicsHolder) {
            ToolchainIntrinsicsHolder p = (ToolchainIntrinsicsHolder) parentElement;
            List<Object> result = new ArrayList<>(p.getIntrinsicsGroups());
            result.addAll(p.getIntrinsicsDeclarations());
            return result.toArray();
        } else if (parentElement instanceof IntrinsicsGroup) {
            IIntrinsicsGroup p = (IIntrinsicsGroup) parentElement;
            return p.getIntrinsicsDeclarations().toArray();
        } else {
            // Declarations and unknown elements get an empty array rather than null.
            return Collections.EMPTY_LIST.toArray();
        }
    }

    @Override
    public boolean hasChildren(Object element) {
        // Matches getChildren for holders and groups; declarations and any other element report no
        // children.
        if (element instanceof ToolchainIntrinsicsHolder) {
            ToolchainIntrinsicsHolder tcHolder = (ToolchainIntrinsicsHolder) element;

            if (tcHolder.getIntrinsicsGroups().isEmpty() && tcHolder.getIntrinsicsDeclarations().isEmpty()) {
                return false;
            } else {
                return true;
            }

        } else if (element instanceof IntrinsicsGroup) {
            return !((IIntrinsicsGroup) element).getIntrinsicsDeclarations().isEmpty();
        } else {
            return false;
        }
    }
}
