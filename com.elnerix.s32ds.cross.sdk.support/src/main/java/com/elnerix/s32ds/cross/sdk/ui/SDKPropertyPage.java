/*
 * Project property page for SDK attachments that embeds an SDKProjectPropertyPage. Pressing OK
 * only sets a flag. The attachment changes and the version filter preference are written later, in
 * dispose, and only when that flag is set.
 */
package com.elnerix.s32ds.cross.sdk.ui;

import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;
import com.elnerix.s32ds.cross.sdk.ui.internal.property.SDKProjectPropertyPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

public class SDKPropertyPage extends PropertyPage {

	public static final String ID = "com.elnerix.s32ds.cdt.sdk.properties.sdkManagementPage";
	
	private SDKProjectPropertyPage ppp;
	
	private boolean isOkPressed = false;

	@Override
	protected Control createContents(Composite parent) {
		// Without Apply or Restore Defaults, OK is the only way to commit changes.
		noDefaultAndApplyButton();
		IProject project = getProject();
		
		// Runs before the embedded page is built, so that page sees the project's checked
		// attachment state.
		SDKAttach.checkAttached(project);
		ppp = new SDKProjectPropertyPage(project);
		ppp.createControl(parent);
		return ppp.getControl();
	}

	@Override
	public boolean performOk() {
		isOkPressed = true;
		return true;
	}
	
	@Override
	public void dispose() {
		SafeRunnable runnable = new SafeRunnable() {
			
			@Override
			public void run() throws Exception {
				// The attachments are changed before the filter preference is saved. SafeRunner
				// passes any failure to handleException, so super.dispose() still runs.
				if (isOkPressed == true) {
					SDKAttach.changeAttachments(getProject(), ppp);
					ppp.saveSDKVersionFilterPreference();
				}
			}
			
			@Override
			public void handleException(Throwable e) {
				super.handleException(e);
			}
		};
		SafeRunner.run(runnable);
		super.dispose();		
	}

	private IProject getProject() {
		// The element is adapted to IResource, and its owning project is returned.
		IResource resource = (IResource)getElement().getAdapter(IResource.class);
		IProject project = resource.getProject();
		return project;
	}


}
