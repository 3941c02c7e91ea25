/*
 * Contract for checkers that look for missing or conflicting SDK files in a project, with a
 * per-checker done flag.
 */
package com.elnerix.s32ds.cross.sdk.checkers.sdk.filechecker;

public interface ISDKFilesChecker {

	public enum Mode {
		MISSED, CONFLICTED
	}

	public enum FileTypes {
		SOURCE, HEADER, BINARY, LINKER, OTHERS
	}

	public ISDKFilesCheckerResult checkFiles();

	void setCheckDone(boolean isDone);

	boolean isCheckDone();
}
