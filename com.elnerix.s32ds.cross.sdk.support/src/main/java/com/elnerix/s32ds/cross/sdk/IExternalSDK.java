package com.elnerix.s32ds.cross.sdk;

import com.elnerix.s32ds.cross.sdk.internal.IFilterOptions;

/**
 * The intermediate holder for workspace, project (in future), imported SDK (uses the stored/transient paths instead of ones from Eclipse project)
 *
 */
public interface IExternalSDK extends ISDK {

	/**
	 * Paths given here are used in place of the ones taken from an Eclipse project.
	 */
	public void setPaths(TCHolder paths);

	public void setFilterOptions(IFilterOptions filterOptions);
}
