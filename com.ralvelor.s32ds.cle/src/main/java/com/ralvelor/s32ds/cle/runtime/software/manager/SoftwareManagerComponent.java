package com.ralvelor.s32ds.cle.runtime.software.manager;

/**
 * A component of an installed software package: its type and the path of its manifest.
 */
public class SoftwareManagerComponent {

	private final String type;
	private final String manifest;

	public SoftwareManagerComponent(String type, String manifest) {
		this.type = type;
		this.manifest = manifest;
	}

	public String getType() {
		return type;
	}

	public String getManifest() {
		return manifest;
	}
}
