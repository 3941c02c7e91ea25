package com.elnerix.s32ds.ui.dndexplorer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.ui.CElementImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * The labels and tool tips of an explorer's tree; C elements are labelled with their names, files with their file
 * names.
 */
public abstract class ADnDExplorerLabelProvider extends ColumnLabelProvider {

    /** The size of the element images. */
    protected static final Point SMALL_SIZE = new Point(16, 16);

    private final Map<ImageDescriptor, Image> images = new HashMap<>();

    @Override
    public String getText(Object element) {
        if (element instanceof ITranslationUnit) {
            // a file, also one outside the workspace, by its file name
            return ((ITranslationUnit) element).getPath().lastSegment();
        }
        return element instanceof ICElement ? ((ICElement) element).getElementName() : super.getText(element);
    }

    /** The C element image of the base image, made once and disposed with this provider. */
    protected Image elementImage(ImageDescriptor descriptor) {
        return images.computeIfAbsent(descriptor, d -> new CElementImageDescriptor(d, 2, SMALL_SIZE).createImage());
    }

    @Override
    public void dispose() {
        images.values().forEach(Image::dispose);
        images.clear();
        super.dispose();
    }
}
