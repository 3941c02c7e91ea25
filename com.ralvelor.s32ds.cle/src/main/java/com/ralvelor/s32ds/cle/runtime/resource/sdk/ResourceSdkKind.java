package com.ralvelor.s32ds.cle.runtime.resource.sdk;

/**
 * The kinds of files and folders an SDK declares; the order is the order they are written in.
 */
public enum ResourceSdkKind {
	BINARY_FILE,
	HEADER_FOLDER,
	HEADER_FILE,
	INCLUDE_FILE,
	LINKER_FILE,
	RESOURCE_FILE,
	SOURCE_FOLDER,
	SOURCE_FILE
}
