/*
 * Base class for SDK resources, each pairing a resource kind with a required extended path and an
 * optional language id. A resource writes itself to XML as one element whose name comes from the
 * subclass. createResourceElement sets the shared attributes and convertToXml appends the element,
 * while a subclass may add attributes in between. The static createResource factory maps a kind to
 * a subclass instance, and the static getXmlElementName maps kinds to element names for more kinds
 * than the factory can build.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core.resources;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.ralvelor.s32ds.cle.runtime.resource.sdk.ResourceSdkKind;

import java.util.Objects;

import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class SdkResource {

	public static final String BINARY_FILE_ELEMENT = "binaryFile"; //$NON-NLS-1$
	public static final String HEADER_FOLDER_ELEMENT = "headerFolder"; //$NON-NLS-1$
	public static final String HEADER_FILE_ELEMENT = "headerFile"; //$NON-NLS-1$
	public static final String INCLUDE_FILE_ELEMENT = "includeFile"; //$NON-NLS-1$
	public static final String LINKER_FILE_ELEMENT = "linkerFile"; //$NON-NLS-1$
	public static final String RESOURCE_FILE_ELEMENT = "resourceFile"; //$NON-NLS-1$
	public static final String RESOURCE_FOLDER_ELEMENT = "resourceFolder"; //$NON-NLS-1$
	public static final String SOURCE_FOLDER_ELEMENT = "sourceFolder"; //$NON-NLS-1$
	public static final String SOURCE_FILE_ELEMENT = "sourceFile"; //$NON-NLS-1$

	public static final String PATH_ATTRIBUTE = "path"; //$NON-NLS-1$
	public static final String COPY_ATTRIBUTE = "copy"; //$NON-NLS-1$
	public static final String COPY_TO_PROJECT_PATH_ATTRIBUTE = "copyToProjectPath"; //$NON-NLS-1$
	public static final String RENAME_TO_ATTRIBUTE = "renameTo"; //$NON-NLS-1$
	public static final String TO_OPEN_ATTRIBUTE = "toOpen"; //$NON-NLS-1$
	public static final String LANG_ID_ATTRIBUTE = "langId"; //$NON-NLS-1$

	private IExtendedPath path;
	private String langId;
	private ResourceSdkKind type;

	protected SdkResource(ResourceSdkKind type, IExtendedPath path) {
		this.type = type;
		// A null path throws NullPointerException here, so getPath never returns null.
		this.path = Objects.requireNonNull(path);
		this.langId = null;
	}

	protected SdkResource(ResourceSdkKind type, IExtendedPath path, String langId) {
		this(type, path);
		// The chained constructor first sets langId to null and this line then replaces it; a null
		// argument still reads back as "" through getLangId.
		this.langId = langId;
	}

	public ResourceSdkKind getType() {
		return this.type;
	}

	public IExtendedPath getPath() {
		return path;
	}

	public String getLangId() {
		// Returning "" instead of null keeps the langId attribute and toString free of null.
		return this.langId != null ? this.langId : ""; //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return new StringBuilder(path.toString()).append(" langId=").append(getLangId()).toString(); //$NON-NLS-1$
	}

	public void convertToXml(Document document, Element sdkElement, IPath sdkBasePath) {
		sdkElement.appendChild(createResourceElement(document, sdkBasePath));
	}

	protected Element createResourceElement(Document document, IPath sdkBasePath) {
		Element resourceElement = document.createElement(getXmlElementName());
		// The path is written relative to the SDK base path in OS-specific form, so the XML stays
		// tied to that base rather than to an absolute location.
		resourceElement.setAttribute(PATH_ATTRIBUTE, path.makeRelativeTo(sdkBasePath).toOSString());
		resourceElement.setAttribute(COPY_ATTRIBUTE, Boolean.toString(path.isCopy()));
		resourceElement.setAttribute(LANG_ID_ATTRIBUTE, getLangId());
		String copyPath = path.copyPath();
		// copyToProjectPath and renameTo are omitted when null or empty, so readers see them as
		// absent rather than blank.
		if (copyPath != null && !copyPath.isEmpty()) {
			resourceElement.setAttribute(COPY_TO_PROJECT_PATH_ATTRIBUTE, copyPath);
		}
		String renameTo = path.renameTo();
		if (renameTo != null && !renameTo.isEmpty()) {
			resourceElement.setAttribute(RENAME_TO_ATTRIBUTE, renameTo);
		}

		return resourceElement;
	}

	protected abstract String getXmlElementName();

	public static SdkResource createResource(ResourceSdkKind resourceType, IExtendedPath path, String langId) {
		
		switch (resourceType) {
			case BINARY_FILE:
				return new SdkBinaryFileResource(path, langId);
			case HEADER_FOLDER:
				// A header-folder request whose path is not an existing directory, such as a
				// single file, recurses into the HEADER_FILE case and yields a header-file
				// resource instead.
				return path.toFile().isDirectory() ? new SdkHeaderFolderResource(path, langId) :
					createResource(ResourceSdkKind.HEADER_FILE, path, langId);
			case HEADER_FILE:
				return new SdkHeaderFileResource(path, langId);
			case INCLUDE_FILE:
				return new SdkIncludeFileResource(path, langId);
			// The linker, resource and source kinds have no subclass here and throw
			// IllegalArgumentException.
			default:
				throw new IllegalArgumentException("Unsupported resource type");
		}
	}

	/**
	 * Unlike the factory, this maps linker, resource-file, source-folder and source-file kinds
	 * too; no case returns the resourceFolder name, and any unmatched kind gives "".
	 */
	public static String getXmlElementName(ResourceSdkKind resourceType) {

		switch (resourceType) {
			case BINARY_FILE:
				return BINARY_FILE_ELEMENT;
			case HEADER_FOLDER:
				return HEADER_FOLDER_ELEMENT;
			case HEADER_FILE:
				return HEADER_FILE_ELEMENT;
			case INCLUDE_FILE:
				return INCLUDE_FILE_ELEMENT;
			case LINKER_FILE:
				return LINKER_FILE_ELEMENT;
			case RESOURCE_FILE:
				return RESOURCE_FILE_ELEMENT;
			case SOURCE_FOLDER:
				return SOURCE_FOLDER_ELEMENT;
			case SOURCE_FILE:
				return SOURCE_FILE_ELEMENT;
			default:
				return ""; //$NON-NLS-1$
		}
	}
}
