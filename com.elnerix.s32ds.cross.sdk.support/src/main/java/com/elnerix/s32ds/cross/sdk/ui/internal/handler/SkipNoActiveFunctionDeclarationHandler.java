/*
 * Supplies the filter that the base handler switches on and off in the SDK explorer. When the
 * filter is installed, inactive function declarations are hidden and every other element stays
 * visible.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal.handler;

import org.eclipse.cdt.core.model.IFunctionDeclaration;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class SkipNoActiveFunctionDeclarationHandler extends SdkFunctionAbstractHandler {

    /**
     * A single instance is created per handler, so getFilter always returns the same object.
     */
    private final FunctionDeclarationViewerFilter declarationViewerFilter = new FunctionDeclarationViewerFilter();

    protected ViewerFilter getFilter() {

        return declarationViewerFilter;
    }

    private class FunctionDeclarationViewerFilter extends ViewerFilter {
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            if (element instanceof IFunctionDeclaration) {
                IFunctionDeclaration declaration = (IFunctionDeclaration) element;
                // Keeps the declaration only when it is active.
                return declaration.isActive();
            } else
                return true;
        }
    }
}
