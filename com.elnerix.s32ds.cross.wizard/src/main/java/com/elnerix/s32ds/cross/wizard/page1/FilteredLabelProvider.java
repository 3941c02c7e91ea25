/*
 * Gives the hardware tree its icons and labels: families get a folder image and a "family" title
 * before their name, processors a chip image and their bare name. Listener handling and dispose do
 * nothing and no property ever forces a relabel, so the provider keeps no state.
 */
package com.elnerix.s32ds.cross.wizard.page1;

import com.elnerix.s32ds.cross.core.model.data.FamilyData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.wizard.WizardImages;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class FilteredLabelProvider implements ILabelProvider {

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof FamilyData) {
			return WizardImages.getInstance().getImage("folder"); //$NON-NLS-1$
		}
		if (element instanceof ProcessorData) {
			return WizardImages.getInstance().getImage("chip"); //$NON-NLS-1$
		}
		// Any other element falls back to the chip image.
		return WizardImages.getInstance().getImage("chip"); //$NON-NLS-1$
	}

	@Override
	public String getText(Object element) {
		if (element instanceof FamilyData) {
			return ContentComposite.displayTitle("family") + " " + ((FamilyData) element).getName(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (element instanceof ProcessorData) {
			return ((ProcessorData) element).getName();
		}
		// Elements of other types get an empty label.
		return "";
	}

}
