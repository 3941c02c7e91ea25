/*
 * Accepts an SDK only when it implements IProjectLocalSDK and its project equals the one given at
 * construction, so a null project rejects every SDK.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.IProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKFilter;

import org.eclipse.core.resources.IProject;

public class ProjectLocalSDKFilter implements ISDKFilter
{
	private final IProject project;

	public ProjectLocalSDKFilter(IProject project)
	{
		this.project = project;
	}

	@Override
	public boolean accept(ISDK sdk)
	{
		if (!(sdk instanceof IProjectLocalSDK))
		{
			return false;
		}
		else
		{
			if (project == null || !project.equals(((IProjectLocalSDK)sdk).getProject()))
			{
				return false;
			}
			
			return true;
		}
	}
}
