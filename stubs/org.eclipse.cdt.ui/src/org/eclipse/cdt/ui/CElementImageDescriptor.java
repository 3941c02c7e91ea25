/* Stand-in for CDT's UI plug-in (not served anywhere): a C element image of a given size; the adornment flags are
 * kept but not drawn. */
package org.eclipse.cdt.ui;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;

public class CElementImageDescriptor extends CompositeImageDescriptor {
	private final ImageDescriptor baseImage;
	private final int flags;
	private final Point size;

	public CElementImageDescriptor(ImageDescriptor baseImage, int flags, Point size) {
		this.baseImage = baseImage;
		this.flags = flags;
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

	@Override
	public boolean equals(Object o) {
		return o instanceof CElementImageDescriptor && ((CElementImageDescriptor) o).baseImage.equals(baseImage)
				&& ((CElementImageDescriptor) o).flags == flags && ((CElementImageDescriptor) o).size.equals(size);
	}

	@Override
	public int hashCode() {
		return baseImage.hashCode() ^ flags ^ size.hashCode();
	}
}
