/*
 * Adds or removes a subclass's viewer filter on the SDK explorer tree each time the command runs.
 * If a filter of the same class is already installed, it is removed; otherwise the subclass's
 * filter is added. The command does nothing when the active part is not the SDK explorer, and it
 * always returns null.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal.handler;

import com.elnerix.s32ds.cross.sdk.ui.sdkexplorer.SDKExplorer;

import java.util.Arrays;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public abstract class SdkFunctionAbstractHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchPart object = HandlerUtil.getActivePart(event);

        if (object instanceof SDKExplorer) {
            TreeViewer viewer = ((SDKExplorer) object).getTreeViewer();
            // A non-null result means the filter is currently on, so this run turns it off.
            ViewerFilter found = findFilter(viewer);
            if (found != null) {
                viewer.removeFilter(found);
            } else {
                viewer.addFilter(getFilter());
            }

        }
        return null;
    }

    private ViewerFilter findFilter(TreeViewer viewer) {
        ViewerFilter[] viewerFilters = viewer.getFilters();

        // Filters are matched by exact class rather than by identity, so a same-class filter added
        // by another handler instance is still found. Only the first match is removed, and
        // getFilter is called once for each installed filter.
        Object[] filters = Arrays.stream(viewerFilters).filter(x -> x.getClass().equals(this.getFilter().getClass())).toArray();
        ViewerFilter found = null;
        if (filters.length > 0) {
            found = (ViewerFilter) filters[0];
        }

        return found;
    }

    /**
     * Must return the same filter instance on every call so that adding and later removing it
     * refer to one object.
     */
    protected abstract ViewerFilter getFilter();

}
