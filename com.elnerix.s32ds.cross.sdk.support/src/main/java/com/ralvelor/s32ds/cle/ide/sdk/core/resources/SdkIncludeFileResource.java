/*
 * Include-file SDK resource: fixes the kind to INCLUDE_FILE and the XML element to includeFile,
 * taking all other behaviour from SdkResource.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core.resources;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.ralvelor.s32ds.cle.runtime.resource.sdk.ResourceSdkKind;

public class SdkIncludeFileResource extends SdkResource {
	
	public SdkIncludeFileResource(IExtendedPath path) {
		super(ResourceSdkKind.INCLUDE_FILE, path);
	}

	public SdkIncludeFileResource(IExtendedPath path, String langId) {
		super(ResourceSdkKind.INCLUDE_FILE, path, langId);
	}

	@Override
	protected String getXmlElementName() {
		return INCLUDE_FILE_ELEMENT;
	}
}
