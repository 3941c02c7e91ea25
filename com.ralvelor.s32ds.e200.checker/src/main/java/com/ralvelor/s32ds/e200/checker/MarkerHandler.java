/*
 * Creates and removes the two warning marker types the checker uses. One marks each deprecated
 * .init or .fini match, with its exact character range and a fix type; the other marks each
 * missing constructor or destructor section, with the section name. Each creator logs a
 * CoreException to the resources plugin's log and returns its status instead of throwing, so
 * callers decide from the IStatus what to do next.
 */
package com.ralvelor.s32ds.e200.checker;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.text.edits.ReplaceEdit;

public class MarkerHandler {

	public static final String MARKER_LINKER_NAME = "linker.file";
	public static final String MARKER_LINKER_FIX_MSG = "linker.fix.msg";
	public static final String MARKER_TYPE_FIX = "Fix type";
	public static final String MARKER_TYPE_FIX_LINKER_SECTION = "Fixing linker section";
	public static final String MARKER_TYPE_FIX_ADD_LINKER = "Add linker section";
	private static final String MARKER_TYPE_WRONG_LINKER = "com.elnerix.s32ds.cross.e200.marker.wrong.linker";
	private static final String MARKER_TYPE_LINKER_CALL_MISSED = "com.elnerix.s32ds.cross.e200.marker.missed.linker.section";
	public static final String MARKER_TYPE_SECTION = "Type linker section";

	/**
	 * Creates a marker for each deprecated linker section.
	 * Marker will have a 'quickfix' for error fixing.
	 * @param linker
	 * @param project
	 * @param replaceEdit
	 */
	public static IStatus createMarkerDeprecatedSection(IResource linker, IProject project, List<ReplaceEdit> replaceEdit) {
		// Creates one marker per edit. The first failure ends the loop and returns its status,
		// leaving earlier markers in place, which is why check registers the edits only on OK.
		try {
			for (ReplaceEdit re : replaceEdit) {
				IMarker marker = linker.createMarker(MARKER_TYPE_WRONG_LINKER);
				if (marker.exists()) {
					marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
					marker.setAttribute(IMarker.MESSAGE, String.format("Linker script has deprecated section by position %s.", re.getOffset()));
					marker.setAttribute(IMarker.LOCATION, project.getName());
					
					// These literal keys equal MARKER_LINKER_NAME, MARKER_LINKER_FIX_MSG and
					// MARKER_TYPE_FIX, and the fix type value equals
					// MARKER_TYPE_FIX_LINKER_SECTION.
					marker.setAttribute("linker.file", linker.getName());
					// The marker covers the matched text, from the edit offset up to its exclusive
					// end; the message repeats that offset.
					marker.setAttribute(IMarker.CHAR_START, re.getOffset());
					marker.setAttribute(IMarker.CHAR_END, re.getExclusiveEnd());
					marker.setAttribute("linker.fix.msg", String.format("Add/Replace deprecated section by '%s'", "KEEP(*(...))"));
					marker.setAttribute("Fix type", "Fixing linker section");
					marker.setAttribute("categoryId", "S32DSdeprecated");
					
				}
			}
		} catch (CoreException ce) {
			ResourcesPlugin.getPlugin().getLog().log(ce.getStatus());
			return ce.getStatus();
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Adds one status per file to a single MultiStatus, so its severity is the worst among them.
	 */
	public static IStatus createMarkerMissedSection(Set<IFile> linkers,String msg, String section) {
		MultiStatus mt = new MultiStatus(LinkerChecker.BUNDLE_ID, 0,
		        new String(), null);
		
	    for (IResource linker : linkers) {
	    	mt.add(createMarkerMissedSection(linker, msg, section));
	    }
	    return mt;
	}

	public static IStatus createMarkerMissedSection(IResource linker, String msg, String section) {
	  String msgfix = String.format("Add missed section '%s' in linker script", section);
	    try {
	      IMarker marker = linker.createMarker(MARKER_TYPE_LINKER_CALL_MISSED);
	      if (marker.exists()) {
	        marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
	        marker.setAttribute(IMarker.MESSAGE, msg);
	        IProject project = linker.getProject();
	        // Falls back to the file's own name when the resource has no project.
	        if(project != null) {
	        	marker.setAttribute(IMarker.LOCATION, project.getName());
	        }else {
	        	marker.setAttribute(IMarker.LOCATION, linker.getName());
	        }
	        marker.setAttribute(MARKER_LINKER_NAME, linker.getName());
	        marker.setAttribute(MARKER_LINKER_FIX_MSG, msgfix);
	        marker.setAttribute(MARKER_TYPE_FIX, MARKER_TYPE_FIX_ADD_LINKER);
	        // Stores the section name, such as 'ctors', next to the fix type
	        // MARKER_TYPE_FIX_ADD_LINKER.
	        marker.setAttribute(MARKER_TYPE_SECTION, section);
	        marker.setAttribute("categoryId", "S32DSmissed");
	        
	      }
	    } catch (CoreException ce) {
	      ResourcesPlugin.getPlugin().getLog().log(ce.getStatus());
	      return ce.getStatus();
	    }
	    return Status.OK_STATUS;
	  }

	  public static void delete(IProject project) {
	    try {
	      // Passing true also removes subtypes, and DEPTH_INFINITE reaches markers on every file
	      // in the project; a failure is only logged.
	      project.deleteMarkers(MARKER_TYPE_WRONG_LINKER, true, IResource.DEPTH_INFINITE);
	      project.deleteMarkers(MARKER_TYPE_LINKER_CALL_MISSED, true, IResource.DEPTH_INFINITE);
	    } catch (CoreException ce) {
	      ResourcesPlugin.getPlugin().getLog().log(ce.getStatus());
	    }
	  }

}
