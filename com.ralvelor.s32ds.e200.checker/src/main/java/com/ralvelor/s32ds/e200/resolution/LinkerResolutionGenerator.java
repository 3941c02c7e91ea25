/*
 * Chooses the quick fixes for a checker marker from its "Fix type" attribute. "Fixing linker
 * section" gets the edit-applying fix and "Add linker section" the section-inserting fix. Each is
 * labelled with the marker's "linker.fix.msg" and paired with the ignore fix. Any other type, or
 * an attribute read that fails and is logged, yields an empty array.
 */
package com.ralvelor.s32ds.e200.resolution;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator;

public class LinkerResolutionGenerator implements IMarkerResolutionGenerator {

	private static final String IGNORE_S32DS_MIGRATION_PROBLEMS = "Ignore all migration problems for project";
	@Override
	public IMarkerResolution[] getResolutions(IMarker marker) {

		try {
			String type = (String) marker.getAttribute("Fix type");
			String message = (String) marker.getAttribute("linker.fix.msg");
			
			if("Fixing linker section".equals(type)) 
				return new IMarkerResolution[] {new LinkerFileQuickFix(message,marker ),new IgnoreQuickFix(IGNORE_S32DS_MIGRATION_PROBLEMS,marker)};
			else if("Add linker section".equals(type))
				return new IMarkerResolution[] {new LinkerSectionsQuickFix(message,marker ),new IgnoreQuickFix(IGNORE_S32DS_MIGRATION_PROBLEMS,marker)};
		} catch (CoreException e) {
			ResourcesPlugin.getPlugin().getLog().log(e.getStatus());
		}
		return new IMarkerResolution[0];
	}

}
