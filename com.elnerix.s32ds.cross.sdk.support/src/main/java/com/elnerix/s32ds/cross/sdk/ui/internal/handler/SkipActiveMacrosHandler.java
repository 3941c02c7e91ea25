/*
 * Supplies the filter that the base handler switches on and off in the SDK explorer. When the
 * filter is installed, active macros are hidden and every other element is kept.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal.handler;

import org.eclipse.cdt.core.model.IMacro;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class SkipActiveMacrosHandler extends SdkFunctionAbstractHandler {

    /**
     * A single instance is created per handler, so the same object is added and removed.
     */
    private final ActiveMacrosViewerFilter activeMacrosViewerFilter = new ActiveMacrosViewerFilter();

    protected ViewerFilter getFilter() {

        return activeMacrosViewerFilter;
    }

    private class ActiveMacrosViewerFilter extends ViewerFilter {
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            if (element instanceof IMacro) {
                // Non-macro elements and inactive macros pass through to the final return true.
                if (((IMacro) element).isActive())
                    return false;
            }
            return true;
        }
    }
}
