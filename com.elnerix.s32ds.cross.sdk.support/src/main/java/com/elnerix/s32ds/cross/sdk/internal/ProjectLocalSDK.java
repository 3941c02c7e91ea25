/*
 * Models an SDK bound to one Eclipse project, and saves each project's SDK list as a single string
 * in that project's settings under one key. Loading reads that string and hands it, with the
 * project, to parseSDKsString. Storing gathers the project's SDKs through getProjectLocalSDKs and
 * serializes them with getSDKsString. That list joins the SDKs the filter matches to this project
 * with any conflicted SDKs recorded for it.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.core.ProjectSettings;
import com.elnerix.s32ds.cross.sdk.IProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.TCHolder;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * 
 * Internal implementation.
 * 
 */
public class ProjectLocalSDK extends ExternalSDK implements IProjectLocalSDK
{
	private static final String PROJECT_LOCAL_SDKS_PREF_KEY = SDKSupportPlugin.getUniqueIdentifier() + ".projectLocalSDKs";

	private final IProject project;

	public ProjectLocalSDK(IProject project, SDKHeader head, TCHolder root, IFilterOptions filterOptions)
	{
		super(head, root, filterOptions);
		this.project = project;
		// Assigned after super returns, so it replaces any value the parent constructors left in
		// type.
		this.type = TYPE.PROJECT;
	}

	@Override
	public IProject getProject()
	{
		return this.project;
	}
	
	@Override
	public STATUS getStatus()
	{
		return STATUS.PROJECT;
	}

	public static void loadProjectLocalPersistedSDKs()
	{
		for (IProject project : SDKUtils.listProjects())
			loadProjectLocalPersistedSDK(project);
	}

	public static void loadProjectLocalPersistedSDK(IProject project)
	{
		// Reads the same key that the store methods write, so a stored list can be loaded back for
		// the same project.
		String sdksString = new ProjectSettings(project, SDKSupportPlugin.getUniqueIdentifier()).load(PROJECT_LOCAL_SDKS_PREF_KEY);
		parseSDKsString(sdksString, project, 5);
	}
	
	public static void loadProjectLocalPersistedSDK(IProject project, boolean isForceReload)
	{
		String sdksString = new ProjectSettings(project, SDKSupportPlugin.getUniqueIdentifier()).load(PROJECT_LOCAL_SDKS_PREF_KEY);
		parseSDKsString(sdksString, project, 5, isForceReload);
	}

	public static void storeProjectLocalSDK(IProject project)
	{
		new ProjectSettings(project, SDKSupportPlugin.getUniqueIdentifier()).store(PROJECT_LOCAL_SDKS_PREF_KEY, getSDKsString(getProjectLocalSDKs(project)));
	}
	
	// Save the project local SDKs
	public static void storeProjectLocalSDKs()
	{
		for (IProject project : SDKUtils.listProjects()){
	
			// Only projects that pass checkCNature are written here, while storeProjectLocalSDK
			// writes to whatever project it is given.
			if (S32DSTester.checkCNature(project)){
				new ProjectSettings(project, SDKSupportPlugin.getUniqueIdentifier()).store(PROJECT_LOCAL_SDKS_PREF_KEY, getSDKsString(getProjectLocalSDKs(project)));
			}
		}
	}

	public static void removeProjectLocalSDKs(IProject project)
	{
		getProjectLocalSDKs(project).stream().forEach((sdk) -> SDKUtils.remove(sdk, project, false));
	}

	public static List<ISDK> getProjectLocalSDKs(IProject project)
	{
		List<ISDK> result = SDKUtils.filter(new ProjectLocalSDKFilter(project));
		// The handler returns null when it has no conflicted set for the project, so the check
		// below skips the merge instead of failing.
		Set<ISDK> conflictedSdks = ConflictedSDKsHandler.INSTANCE.getConflictedSdks(project);
		
		if(null != conflictedSdks)
		{
			result.addAll(conflictedSdks);
		}
		
		return result;
	}
	
	@Override
	public String getStatusText()
	{
		// A project named demo gives "Project (demo)", and a null project gives "Project (NULL)".
		return "Project (" + (null == project ? "NULL" : project.getName()) + ')';
	}
}
