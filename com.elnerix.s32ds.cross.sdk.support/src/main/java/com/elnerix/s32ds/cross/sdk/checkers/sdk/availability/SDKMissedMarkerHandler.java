/*
 * Attaches and removes error markers of one custom type on a project, to flag SDKs the project
 * refers to that are missing. Each create overload adds a new marker holding the severity, a
 * message, the project name as location and the SDK id. The list overload adds one marker per id
 * with a generated message. delete removes the markers of this type from the project resource
 * itself. Core exceptions are logged and swallowed, so callers get no failure signal.
 */
package com.elnerix.s32ds.cross.sdk.checkers.sdk.availability;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;

import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class SDKMissedMarkerHandler {

	/**
	 * Marker type id; delete matches it exactly, without subtypes.
	 */
	private static final String MISSED_SDK_MARKER_TYPE = "com.elnerix.s32ds.cross.sdk.support.MissedSDKMarker";

	public static void create(List<String> missedSDKs, IProject project) {
		// Duplicate ids produce duplicate markers, because nothing here checks for markers that
		// already exist.
		missedSDKs.forEach(id -> create(id, project));
	}

	public static void create(ISDK missedSDK, IProject project, String message) {
		create(missedSDK.getId(), project, message);
	}

	public static void create(String missedSDKId, IProject project, String message) {
		try {
			IMarker marker = project.createMarker(MISSED_SDK_MARKER_TYPE);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			marker.setAttribute(IMarker.MESSAGE, message);
			marker.setAttribute(IMarker.LOCATION, project.getName());
			// Custom attribute holding the SDK id; the generated-message overload below stores the
			// id under "sdkName" instead.
			marker.setAttribute("sdkId", missedSDKId);
		} catch (CoreException ce) {
			SDKSupportPlugin.log(ce.getMessage());
		}
	}
	
	public static void create(String missedSDKId, IProject project) {
		try {
			IMarker marker = project.createMarker(MISSED_SDK_MARKER_TYPE);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			// For example, id abc in project demo gives: SDK Id=abc for the Project "demo" is not
			// found.
			marker.setAttribute(IMarker.MESSAGE, String.format("SDK Id=%s for the Project \"%s\" is not found.", missedSDKId, project.getName()));
			marker.setAttribute(IMarker.LOCATION, project.getName());
			marker.setAttribute("sdkName", missedSDKId);
		} catch (CoreException ce) {
			SDKSupportPlugin.log(ce.getMessage());
		}
	}

	public static void delete(IProject project) {
		try {
			// DEPTH_ZERO limits removal to markers on the project itself, not on its files.
			project.deleteMarkers(MISSED_SDK_MARKER_TYPE, false, IResource.DEPTH_ZERO);
		} catch (CoreException ce) {
			SDKSupportPlugin.log(ce.getMessage());
		}
	}

}
