/*
 * Describes one project source folder as a path plus a force-create flag, read from a DOM element
 * or a configuration element and written back as a projectSourceFolder element. isValidPath
 * rejects paths that name nothing or only the root, and ProjectStructure uses it to filter
 * entries.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core.resources;

import java.io.File;

import org.eclipse.core.runtime.IConfigurationElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProjectSourceFolder {

	public static final String PROJECT_SOURCE_FOLDER_ELEMENT = "projectSourceFolder"; //$NON-NLS-1$
	public static final String IS_FORCE_CREATE_ATTRIBUTE = "isForceCreate"; //$NON-NLS-1$

	private String path;
	private boolean isForceCreate;

	public ProjectSourceFolder(Element element) {
		this.path = element.getAttribute(SdkResource.PATH_ATTRIBUTE);
		// parseBoolean yields true only for "true" in any letter case; a missing attribute or any
		// other text gives false.
		this.isForceCreate = Boolean.parseBoolean(element.getAttribute(IS_FORCE_CREATE_ATTRIBUTE));
	}

	public ProjectSourceFolder(IConfigurationElement element) {
		this.path = element.getAttribute(SdkResource.PATH_ATTRIBUTE);
		this.isForceCreate = Boolean.parseBoolean(element.getAttribute(IS_FORCE_CREATE_ATTRIBUTE));
	}

	public String getPath() {
		// Only this getter maps a null path to the empty string; isValidPath and convertToXml read
		// the raw field.
		return path != null ? path : ""; //$NON-NLS-1$
	}

	public boolean isForceCreate() {
		return isForceCreate;
	}

	public boolean isValidPath() {
		// Rejects null, "", "." and a lone separator such as "/" on Unix; values such as "src" or
		// "./src" pass.
		if (path == null || path.isEmpty() || path.equals(".") || path.equals(File.separator)) //$NON-NLS-1$
			return false;

		return true;
	}

	public void convertToXml(Document document, Element projectSourceFoldersElement) {

		Element projectSourceFolderElement = document.createElement(
				PROJECT_SOURCE_FOLDER_ELEMENT);
		projectSourceFolderElement.setAttribute(SdkResource.PATH_ATTRIBUTE, path);
		projectSourceFolderElement.setAttribute(IS_FORCE_CREATE_ATTRIBUTE,
				Boolean.toString(isForceCreate));
		projectSourceFoldersElement.appendChild(projectSourceFolderElement);
	}

	public static ProjectSourceFolder parse(Element projectSourceFolderElement) {
		return new ProjectSourceFolder(projectSourceFolderElement);
	}

	public static ProjectSourceFolder parse(IConfigurationElement projectSourceFolderElement) {
		return new ProjectSourceFolder(projectSourceFolderElement);
	}
}
