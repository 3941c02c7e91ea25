/*
 * Lets the user stop the migration checker for a whole project by setting the checker's stored
 * state for that project to done and writing it out. The project comes from the marker's resource:
 * a file's project, or the project itself. findOtherMarkers offers the same fix for every other
 * marker whose "Fix type" attribute equals that of the marker this fix was built for. A failure to
 * write the state is logged and shown in an error dialog.
 */
package com.ralvelor.s32ds.e200.resolution;

import com.ralvelor.s32ds.ext.ide.checker.CheckerStateStore;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;
import org.osgi.service.prefs.BackingStoreException;

public class IgnoreQuickFix extends WorkbenchMarkerResolution {

	private final String label;
	private String DESCRIPTION = "Ignore this error";
	/**
	 * The marker the generator built this fix for; findOtherMarkers compares the fix type of the
	 * other markers against it.
	 */
	private IMarker selectedMarker;

	private static final String ERROR_DIALOG_TITLE = "Error migration dialog";

	public IgnoreQuickFix(final String label, IMarker marker) {
		this.label = label;
		selectedMarker = marker;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void run(final IMarker marker) {
	
		IStatus status = Status.OK_STATUS;
		try {
			
			
            // A marker on any other kind of resource, such as a folder, leaves project null, so
            // run changes nothing and reports no error.
            IProject project = null;
            if (marker.getResource() instanceof IFile) {
                IFile file = (IFile) marker.getResource();
                project = file.getProject();
            }else if (marker.getResource() instanceof IProject)
            	project = (IProject) marker.getResource();
            
            if(project != null) {
            	// The state is kept per project under the checker's plug-in id. flush writes the
            	// done flag to the backing store and is the step that can throw
            	// BackingStoreException.
            	CheckerStateStore checkerStateStore = CheckerStateStore.get("com.ralvelor.s32ds.e200.checker",project);
            	checkerStateStore.setDone(true);
            	checkerStateStore.flush();
            }
			
		} catch (BackingStoreException e) {
			status = new Status(IStatus.ERROR, "com.ralvelor.s32ds.e200.checker", e.getMessage()); 
			ResourcesPlugin.getPlugin().getLog().log(status);
		}
		
		// Only a failed flush changes status, so the dialog opens just in that case, after the
		// error has been logged.
		if (!status.isOK()) {
			Display disp = Display.getDefault();
			ErrorDialog.openError(disp.getActiveShell(), ERROR_DIALOG_TITLE, "", status);
		}
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	@Override
	public Image getImage() {
		return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJS_ERROR_TSK");
	}

	@Override
	public IMarker[] findOtherMarkers(IMarker[] markers) {

		List<IMarker> lstMarkers = new ArrayList<>();

		for (IMarker it : markers) {
			// IMarker equality is used here, so the selected marker is never returned as one of
			// the others.
			if (!it.equals(selectedMarker)) {
				try {

					// A CoreException from either attribute read is only logged; that marker is
					// left out and the loop goes on with the rest.
					String type = (String) it.getAttribute("Fix type");
					String typeSelected = (String) selectedMarker.getAttribute("Fix type");

					if (typeSelected.equals(type)) {
						lstMarkers.add(it);
					}

				} catch (CoreException e) {
					ResourcesPlugin.getPlugin().getLog().log(e.getStatus());
				}
			}
		}

		IMarker[] result = lstMarkers.toArray(new IMarker[lstMarkers.size()]);
		return result;
	}
}
