/* Stand-in for CDT's UI plug-in (not served anywhere): a C element image of a given size; the adornment flags are
 * not drawn. */
package org.eclipse.cdt.ui;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;

public class CElementImageDescriptor extends CompositeImageDescriptor {
	private final ImageDescriptor baseImage;
	private final Point size;

	public CElementImageDescriptor(ImageDescriptor baseImage, int flags, Point size) {
		this.baseImage = baseImage;
		this.size = size;
	}

	@Override
	protected void drawCompositeImage(int width, int height) {
		drawImage(createCachedImageDataProvider(baseImage), 0, 0);
	}

	@Override
	protected Point getSize() {
		return size;
	}
}
