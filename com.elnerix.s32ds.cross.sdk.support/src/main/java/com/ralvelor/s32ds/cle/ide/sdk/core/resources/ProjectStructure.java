/*
 * Collects the source folders declared for one tool-chain, in insertion order. Both parse
 * overloads build a new structure and pass each parsed projectSourceFolder element through
 * addProjectSourceFolder, which drops folders whose path fails isValidPath. convertToXml writes
 * the kept folders under one projectStructure element and writes nothing at all when the set is
 * empty.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core.resources;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The class defines no equals, so the set keeps folders by identity and two entries with the same
 * path both stay.
 */
public class ProjectStructure {

	public static final String PROJECT_STRUCTURE_ELEMENT = "projectStructure"; //$NON-NLS-1$

	private String toolChainId;
	private Set<ProjectSourceFolder> projectSourceFolders;

	/**
	 * @param toolChainId
	 *            Tool-chain id
	 */
	public ProjectStructure(String toolChainId) {
		this.toolChainId = toolChainId;
		this.projectSourceFolders = new LinkedHashSet<>();
	}

	public void addProjectSourceFolder(ProjectSourceFolder projectSourceFolder) {
		// The argument must be non-null; an invalid path is dropped silently, so parsing never
		// fails on a bad folder.
		if (projectSourceFolder.isValidPath())
			projectSourceFolders.add(projectSourceFolder);
	}

	public Set<ProjectSourceFolder> getProjectSourceFolders() {
		// Returns the live set, so callers that change it change this structure.
		return projectSourceFolders;
	}

	public String getToolChainId() {
		return toolChainId;
	}

	public boolean isEmpty() {
		return projectSourceFolders.isEmpty();
	}

	public void clear() {
		projectSourceFolders.clear();
	}

	public void convertToXml(Document document, Element sdkElement) {

		// An empty structure adds no element, not even an empty projectStructure one.
		if (!projectSourceFolders.isEmpty()) {
			Element projectSourceFoldersElement = document.createElement(
					PROJECT_STRUCTURE_ELEMENT);
			projectSourceFolders.forEach(psf -> psf.convertToXml(document, projectSourceFoldersElement));
			sdkElement.appendChild(projectSourceFoldersElement);
		}
	}

	public static ProjectStructure parse(Element sourceFoldersElement, String toolChainId) {

		ProjectStructure projectSourceFolders = new ProjectStructure(toolChainId);
		// The DOM search reaches nested projectSourceFolder elements at any depth, unlike the
		// configuration-element overload.
		NodeList sourceFolderElements = sourceFoldersElement
				.getElementsByTagName(ProjectSourceFolder.PROJECT_SOURCE_FOLDER_ELEMENT);

		for (int i = 0; i < sourceFolderElements.getLength(); i++) {
			projectSourceFolders.addProjectSourceFolder(ProjectSourceFolder.parse(
					(Element) sourceFolderElements.item(i)));
		}

		return projectSourceFolders;
	}

	public static ProjectStructure parse(IConfigurationElement sourceFoldersElement, String toolChainId) {

		ProjectStructure projectSourceFolders = new ProjectStructure(toolChainId);
		// getChildren returns direct children only, so nested folders are not read on this path.
		Arrays.stream(sourceFoldersElement.getChildren(ProjectSourceFolder.PROJECT_SOURCE_FOLDER_ELEMENT))
				.forEach(e -> projectSourceFolders.addProjectSourceFolder(ProjectSourceFolder.parse(e)));
		return projectSourceFolders;
	}
}
