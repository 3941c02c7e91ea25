/* Stand-in for CDT's managed build (not served anywhere): a build configuration. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.extension.CBuildData;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public interface IConfiguration extends IBuildObject {
	IConfiguration getParent();

	IProjectType getProjectType();

	IManagedProject getManagedProject();

	IResource getOwner();

	IToolChain getToolChain();

	IBuilder getBuilder();

	IBuilder getEditableBuilder();

	ITool[] getTools();

	ITool[] getToolsBySuperClassId(String id);

	ITool getTargetTool();

	ITool getToolFromInputExtension(String sourceExtension);

	IFolderInfo getRootFolderInfo();

	IResourceConfiguration getResourceConfiguration(String path);

	IFolderInfo createFolderInfo(IPath path);

	IFileInfo createFileInfo(IPath path);

	IOption setOption(IHoldsOptions holder, IOption option, boolean value) throws BuildException;

	IOption setOption(IHoldsOptions holder, IOption option, String value) throws BuildException;

	IOption setOption(IHoldsOptions holder, IOption option, String[] value) throws BuildException;

	ICSourceEntry[] getSourceEntries();

	void setSourceEntries(ICSourceEntry[] entries);

	CBuildData getBuildData();

	IBuildObjectProperties getBuildProperties();

	IBuildPropertyValue getBuildArtefactType();

	void setBuildArtefactType(String id) throws BuildException;

	/**
	 * Only setters exist here for the artifact name and extension, while CDT's IConfiguration also
	 * declares getArtifactName and getArtifactExtension.
	 */
	void setArtifactName(String name);

	void setArtifactExtension(String extension);

	void setPrebuildStep(String step);

	void setPostbuildStep(String step);

	void setDescription(String description);

	void setName(String name);

	boolean isDirty();
}
