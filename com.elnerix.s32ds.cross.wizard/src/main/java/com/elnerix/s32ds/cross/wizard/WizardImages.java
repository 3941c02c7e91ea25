/*
 * Serves the wizard's shared icons from one eagerly built singleton registry, created when the
 * class is first loaded. The workbench must therefore already be running. Callers fetch images by
 * the IMG_ key constants through getInstance().getImage(key); an unknown key returns null.
 */
package com.elnerix.s32ds.cross.wizard;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class WizardImages {

    private static final WizardImages instance = new WizardImages();

    public static final String IMG_FOLDER = "folder";
    public static final String IMG_CHIP = "chip";

    private ImageRegistry imageRegistry;

    private WizardImages() {
        imageRegistry = new ImageRegistry();

        imageRegistry.put(IMG_FOLDER, PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
        // The folder icon is the workbench's shared image, while the chip icon is registered as a
        // descriptor from the bundle's icons folder and is only turned into an Image on its first
        // get.
        imageRegistry.put(IMG_CHIP, ImageDescriptor.createFromURL(
                FileLocator.find(Platform.getBundle(S32DSWizardPlugin.PLUGIN_ID), new Path("icons/chip16.png"), null)));
    }

    public Image getImage(String key) {
        return imageRegistry.get(key);
    }

    public static WizardImages getInstance() {
        return instance;
    }
}
