/*
 * Contract for check output: matched SDK file paths grouped under the id of the SDK they came
 * from.
 */
package com.elnerix.s32ds.cross.sdk.checkers.sdk.filechecker;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;

import java.util.Map;
import java.util.Set;

public interface ISDKFilesCheckerResult {

	public Map<String, Set<IExtendedPath>> getResultFiles();

	public void setResultFiles(Map<String, Set<IExtendedPath>> resultFile);
}
