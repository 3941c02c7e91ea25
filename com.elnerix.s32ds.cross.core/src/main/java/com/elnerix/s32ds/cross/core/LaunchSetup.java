/*
 * A mutable holder for a launch setup. Each field has a setter, and every field except
 * coreKindName has a getter. All fields start null and change only through their setters. Nothing
 * is checked or copied, so callers can fill the values in any order before reading them.
 */
package com.elnerix.s32ds.cross.core;

import org.eclipse.core.resources.IProject;

/**
 * What a debugger support needs to set up a launch configuration: the project, its program and
 * the hardware it runs on.
 */
public class LaunchSetup {
	/**
	 * The project is held as given; the class never checks that it exists or is open.
	 */
	private IProject project;
	private String programName;
	private String programPath;
	private String familyId;
	private String processorId;
	private String deviceId;
	private String coreId;
	private String coreKindName;

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getProgramPath() {
		return programPath;
	}

	public void setProgramPath(String programPath) {
		this.programPath = programPath;
	}

	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	public String getProcessorId() {
		return processorId;
	}

	public void setProcessorId(String processorId) {
		this.processorId = processorId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getCoreId() {
		return coreId;
	}

	public void setCoreId(String coreId) {
		this.coreId = coreId;
	}

	public void setCoreKindName(String coreKindName) {
		this.coreKindName = coreKindName;
	}
}
