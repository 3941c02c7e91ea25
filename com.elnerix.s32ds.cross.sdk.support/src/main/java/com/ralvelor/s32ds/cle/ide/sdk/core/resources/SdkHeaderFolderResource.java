/*
 * Header-folder SDK resource: fixes the kind to HEADER_FOLDER and the XML element to headerFolder,
 * taking all other behaviour from SdkResource.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core.resources;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.ralvelor.s32ds.cle.runtime.resource.sdk.ResourceSdkKind;

public class SdkHeaderFolderResource extends SdkResource {
	
	public SdkHeaderFolderResource(IExtendedPath path) {
		super(ResourceSdkKind.HEADER_FOLDER, path);
	}

	public SdkHeaderFolderResource(IExtendedPath path, String langId) {
		super(ResourceSdkKind.HEADER_FOLDER, path, langId);
	}

	@Override
	protected String getXmlElementName() {
		return HEADER_FOLDER_ELEMENT;
	}
}
