/*
 * Supplies the text, icons and tooltips for the three kinds of tree node: toolchain holders,
 * groups and declarations. Any element that is neither a holder nor a group is treated as a
 * declaration.
 */
package com.elnerix.s32ds.cross.core.ui.intrinsics;

import com.elnerix.s32ds.ui.dndexplorer.ADnDExplorerLabelProvider;

import org.eclipse.cdt.ui.CDTSharedImages;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

class IntrinsicsExplorerLabelProvider extends ADnDExplorerLabelProvider {

    @Override
    public String getText(Object element) {
        if (element instanceof ToolchainIntrinsicsHolder) {
            return ((ToolchainIntrinsicsHolder) element).getToolchainName();
        } else if (element instanceof IntrinsicsGroup) {
            return ((IIntrinsicsGroup) element).getName().toUpperCase();
        } else {
            // Reached by any element that is not a holder or a group, so only declarations may
            // arrive here; a declaration shows as a signature such as add(int, int) : int.
            return ((IntrinsicDeclaration) element).getSignature();
        }
    }

    @Override
    public Image getImage(Object element) {
        ImageDescriptor descriptor = null;
        if (element instanceof ToolchainIntrinsicsHolder) {
            descriptor = CDTSharedImages.getImageDescriptor("icons/obj16/config.gif"); //$NON-NLS-1$
        } else if (element instanceof IntrinsicsGroup) {
            descriptor = CDTSharedImages.getImageDescriptor("icons/obj16/fldr_obj.gif"); //$NON-NLS-1$
        } else {
            descriptor = CDTSharedImages.getImageDescriptor("icons/obj16/cdeclaration_obj.gif"); //$NON-NLS-1$
        }

        return elementImage(descriptor);
    }

    @Override
    public String getToolTipText(Object element) {
        // A declaration with a description shows it without comment markers and wrapped as in the
        // dropped code; every other element uses the base tooltip.
        if (element instanceof IntrinsicDeclaration) {
            String description = ((IntrinsicDeclaration) element).getDescription();
            return !description.isEmpty()
                    ? IntrinsicInvocationFormatter.getFormattedDescription((IntrinsicDeclaration) element)
                    : super.getToolTipText(element);
        } else {
            return super.getToolTipText(element);
        }
    }
}
