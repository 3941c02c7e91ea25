/*
 * A label decorator that adds to a resource's label the names of the configurations whose source
 * path contains it, for example "main.c Debug, Release". Images are never decorated. When no
 * configuration matches, or the object is not a resource, decorateText returns null and the label
 * keeps its plain text.
 */
package com.elnerix.s32ds.cdt.ui.buildconfig;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

@SuppressWarnings({ "restriction" })
public class ResourceDecorator extends LabelProvider implements ILabelDecorator {
	public ResourceDecorator() {
	}
	@Override
	public Image decorateImage(Image image, Object element) {
		return null;
	}
	@Override
	public String decorateText(String text, Object obj) {
		if(obj instanceof IResource) {
			IResource resource = (IResource)obj;
			// Looks up the project's configurations for every label it decorates.
			Collection<ICConfigurationDescription> confs = BuildPathUtils.getBuildConfigurations(Collections.singletonList(resource));
			if(confs != null) {
				StringBuilder sb = new StringBuilder();
				for(ICConfigurationDescription conf : confs) {
					if(BuildPathUtils.isOnSourcePath(resource, conf.getSourceEntries())) {
						if(sb.length() > 0) {
							sb.append(", ");
						}
						sb.append(conf.getName());
					}
				}
				if(sb.length() > 0) {
					// String.valueOf turns a null label text into "null" before the names are
					// added.
					return new StringBuilder(String.valueOf(text)).append(" ").append(sb).toString();
				}
			}
		}
		return null;
	}
}
