/*
 * Supplies the filter that the base handler switches on and off in the SDK explorer. When the
 * filter is installed, inactive macros are hidden and every other element is kept.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal.handler;

import org.eclipse.cdt.core.model.IMacro;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class SkipNoActiveMacrosHandler extends SdkFunctionAbstractHandler {

    /**
     * A single instance is created per handler, so the same object is added and removed.
     */
    private final NoActiveMacrosViewerFilter noActiveMacrosViewerFilter = new NoActiveMacrosViewerFilter();

    protected ViewerFilter getFilter() {

        return noActiveMacrosViewerFilter;
    }

    private class NoActiveMacrosViewerFilter extends ViewerFilter {
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            if (element instanceof IMacro) {
                // Non-macro elements and active macros pass through to the final return true.
                if (((IMacro) element).isActive() == false)
                    return false;
            }
            return true;
        }
    }
}
