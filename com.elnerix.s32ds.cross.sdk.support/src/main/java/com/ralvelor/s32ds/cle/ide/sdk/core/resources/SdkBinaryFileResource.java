/*
 * Represents a binary-file SDK resource whose only extra state, a prefix flag, lives on its
 * extended path rather than in a field. Its XML form is the shared resource element plus a prefix
 * attribute. createResource rebuilds a resource through the resources handler and then applies the
 * prefix attribute when one is present.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core.resources;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.ralvelor.s32ds.cle.ide.sdk.core.SDKResourcesHandler;
import com.ralvelor.s32ds.cle.runtime.resource.sdk.ResourceSdkKind;

import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SdkBinaryFileResource extends SdkResource {

	public static final String PREFIX_ATTRIBUTE = "prefix"; //$NON-NLS-1$

	public SdkBinaryFileResource(IExtendedPath path) {
		super(ResourceSdkKind.BINARY_FILE, path);
	}

	public SdkBinaryFileResource(IExtendedPath path, String langId) {
		super(ResourceSdkKind.BINARY_FILE, path, langId);
	}
	
	public SdkBinaryFileResource(IExtendedPath path, String langId, boolean hasPrefix) {
		super(ResourceSdkKind.BINARY_FILE, path, langId);
		// The flag is stored on the path object, so anything holding the same path sees the
		// change.
		setHasPrefix(hasPrefix);
	}

	public boolean hasPrefix() {
		return getPath().hasPrefix();
	}
	
	@Override
	public void convertToXml(Document document, Element sdkElement, IPath sdkBasePath) {
		Element resourceElement = createResourceElement(document, sdkBasePath);
		// The prefix attribute is always written, as "true" or "false".
		resourceElement.setAttribute(PREFIX_ATTRIBUTE, Boolean.toString(hasPrefix()));
		sdkElement.appendChild(resourceElement);
	}

	@Override
	protected String getXmlElementName() {
		return BINARY_FILE_ELEMENT;
	}

	public static SdkBinaryFileResource createResource(Element element, String sdkBasePath) {
		
		// The cast requires the handler to return a binary-file resource for this element; any
		// other kind throws ClassCastException.
		SdkBinaryFileResource binaryFileResource = (SdkBinaryFileResource) SDKResourcesHandler.INSTANCE
				.getSdkResource(element, sdkBasePath);
		String prefixAttribute = element.getAttribute(PREFIX_ATTRIBUTE);

		// A missing or empty attribute leaves the path's current prefix state; text other than
		// "true" in any case sets it to false.
		if (prefixAttribute != null && !prefixAttribute.isEmpty()) {
			binaryFileResource.setHasPrefix(Boolean.parseBoolean(prefixAttribute));
		}
		
		return binaryFileResource;
	}
	
	void setHasPrefix(boolean hasPrefix) {
		getPath().setHasPrefix(hasPrefix);
	}
}
