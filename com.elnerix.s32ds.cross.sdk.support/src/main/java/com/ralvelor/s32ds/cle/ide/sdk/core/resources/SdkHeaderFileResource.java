/*
 * Header-file SDK resource: fixes the kind to HEADER_FILE and the XML element to headerFile,
 * taking all other behaviour from SdkResource.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core.resources;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.ralvelor.s32ds.cle.runtime.resource.sdk.ResourceSdkKind;

public class SdkHeaderFileResource extends SdkResource {

	public SdkHeaderFileResource(IExtendedPath path) {
		super(ResourceSdkKind.HEADER_FILE, path);
	}

	public SdkHeaderFileResource(IExtendedPath path, String langId) {
		super(ResourceSdkKind.HEADER_FILE, path, langId);
	}

	@Override
	protected String getXmlElementName() {
		return HEADER_FILE_ELEMENT;
	}
}
