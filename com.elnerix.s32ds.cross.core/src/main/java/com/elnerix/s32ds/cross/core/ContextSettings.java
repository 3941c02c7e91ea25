/*
 * Read-only view of a project's hardware, toolchain, language and archetype context, plus flags
 * for a bootable core and a library project.
 */
package com.elnerix.s32ds.cross.core;

public interface ContextSettings {
	String getFamily2Context();
	String getDevice2Context();
	String getCore2Context();
	String getDeviceCore2Context();
	String getDeviceRevision2Context();
	String getToolChain2Context();
	String getArchType2Context();
	String getLang2Context();
	String getPlatform2Context();
	boolean isBootableCore();
	boolean isLibrary();
}
