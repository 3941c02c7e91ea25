package com.elnerix.s32ds.cross.core.model;

/**
 * The CDT Template Info information
 *
 * Binds template ID and toolchain ID
 *
 */
public class CdtTemplateInfo {

	/**
	 * Template ID
	 */
	private final String templateId;

	/**
	 * Toolchain ID
	 */
	private final String toolChainId;

	/**
	 * Project type id
	 */
	private final String projectType;

	/**
	 * All three values are kept as given with no null check. The object cannot be changed after
	 * construction.
	 */
	public CdtTemplateInfo(String templateId, String toolChainId, String projectType) {
		super();
		this.templateId = templateId;
		this.toolChainId = toolChainId;
		this.projectType = projectType;
	}

	/**
	 * Get projectType
	 *
	 * @return the projectType
	 */
	public String getProjectType() {
		return projectType;
	}

	/**
	 * Get Template ID
	 *
	 * @return the templateId
	 */
	public String getTemplateId() {
		return templateId;
	}

	/**
	 * Get Toolchain ID
	 *
	 * @return the toolChainId
	 */
	public String getToolChainId() {
		return toolChainId;
	}

}
