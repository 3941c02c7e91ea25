/*
 * Shows a modal dialog for one license feature. It activates the feature when it is not enabled
 * and returns it when it is, either online or through offline request and response files. The OK
 * button, the refresh button and the load-response button all reach the licensing library through
 * LicenseFeature calls. The first two wrap the call in a CLLJob, so a LicenseException raised
 * inside a busy-cursor runnable can be rethrown or reported afterwards. The offline checkbox is
 * read through isOfflineMode when each action runs, so its state at that moment decides between
 * writing a request file and contacting the server.
 */
package com.elnerix.s32ds.license.cll.ui;

import com.elnerix.license.cll.LicenseException;
import com.elnerix.s32ds.license.LicenseActivator;
import com.elnerix.s32ds.license.LicenseFeature;
import com.elnerix.s32ds.license.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Dialog used to activate or return a license. 
 *
 */
public class CLLActivateWindow extends Dialog {
	
	/**
	 * When true, an enabled feature gets a Refresh button where a disabled one gets the
	 * load-response button.
	 */
	private static final boolean ENABLE_REFRESH = true;
	
	private Text actIDText;

	private Button checkOffline;
	@SuppressWarnings("unused")
	private Button btnLoadOfflineResponse;

	private final LicenseFeature feature;
	
	/**
	 * Constructor.
	 *
	 * @param parentShell the parent shell
	 * @param feature the feature
	 */
	public CLLActivateWindow(Shell parentShell, LicenseFeature feature) {
		super(parentShell);
		this.feature = feature;
		
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// Blocking open means open() returns only after the dialog closes, so callers see the
		// feature state left by the activation or return.
		setBlockOnOpen(true);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		// The title key depends on whether the feature is enabled now; the label and version are
		// passed as message arguments.
		newShell.setText(Messages.getString(feature.isEnabled() ? "LicenseWindow_titleOpen" : "LicenseWindow_titleActivate", new String[]{feature.getLabel(), feature.getVersion()}));
	}
	
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// create button for activate/return license
		if (feature.isEnabled()) {
			// OK_ID routes this button to the overridden okPressed; it is the default button only
			// in the activate case, while Cancel is the default when the feature is enabled.
			createButton(parent, IDialogConstants.OK_ID, Messages.getString("LicenseWindow_return", null), false);
		} else {
			createButton(parent, IDialogConstants.OK_ID, Messages.getString("LicenseWindow_activate", null), true);
		}
		
		if (!feature.isEnabled()) {
			// create load offline response button
			btnLoadOfflineResponse = createButton(parent, IDialogConstants.CLIENT_ID + 1, Messages.getString("LicenseWindow_activateLoadOffline", null), false);
			// The client id is neither OK_ID nor CANCEL_ID, so Dialog.buttonPressed does nothing
			// for it and only this listener acts.
			btnLoadOfflineResponse.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					processOfflineResponse();
				}
			});
		} else if (ENABLE_REFRESH) {
			// create refresh button
			Button btnRefresh = createButton(parent, IDialogConstants.CLIENT_ID + 2, Messages.getString("LicenseWindow_refresh", null), false);
			btnRefresh.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					CLLJob cllJob = new CLLJob() {
						@Override
						public void runCLL() throws LicenseException {
							feature.refresh();
						}
					};
					
					// showWhile runs the job on the calling UI thread with a busy cursor and
					// returns when it ends, so the captured exception can be checked right after.
					BusyIndicator.showWhile(Display.getDefault(), cllJob);
					
					if (cllJob.getException() != null) {
						LicenseActivator.log(IStatus.ERROR, cllJob.getException().getMessage(), cllJob.getException());
						showError("Offline Activation error", cllJob.getException().getMessage());
					}
					// Calls Dialog.okPressed directly, skipping this class's override, so the
					// dialog closes with OK and no activation or return is sent, even after a
					// refresh error.
					CLLActivateWindow.super.okPressed();
				}
			});
		}
		
		// create cancel button
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, feature.isEnabled());
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
		
		GridLayout layout = new GridLayout(2, false);
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		{
			new Label(panel, SWT.NONE).setText("Activation ID: ");
			actIDText = new Text(panel, SWT.BORDER);
			actIDText.setText(feature.getActivationId());
			actIDText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// For an enabled feature the shown ID is the one a return sends, so it cannot be
			// edited.
			if (feature.isEnabled()) {
				// do not allow to edit
				actIDText.setEditable(false);
			}
			
			checkOffline = new Button(panel, SWT.CHECK);
			GridData gdata = new GridData();
			gdata.horizontalSpan = 2;
			checkOffline.setLayoutData(gdata);
			checkOffline.setText(Messages.getString("LicenseWindow_activateGenerateOfflineRequest", null));
		}
		
		return panel;
	}
	
	@Override
	protected void okPressed() {
		try {
			// In offline mode an activation only writes a request file and the dialog stays open
			// for the later response. A return writes its request and closes, even when the save
			// dialog was canceled, because the boolean result is ignored.
			if (isOfflineMode()) {
				if (!feature.isEnabled()) {
					generateOfflineRequest(feature.isEnabled());
				} else {
					generateOfflineRequest(feature.isEnabled());
					super.okPressed();
				}
				
				return;
			} else {
				// A library error thrown here skips super.okPressed below, so the dialog stays
				// open and shows the error.
				onlineRequest(feature.isEnabled());
			}
			
			super.okPressed();
		} catch (Exception e) {
			LicenseActivator.log(IStatus.WARNING, e.getMessage(), e);
			showError("ActivationID error", e.getMessage());
		}
	}
	
	/**
	 * Returns false with nothing sent if the save dialog is canceled. A LicenseException
	 * propagates before the information dialog, so the path is shown only after the library call
	 * returned.
	 */
	private boolean generateOfflineRequest(final boolean returnLicense) throws LicenseException {
		FileDialog fDialog = new FileDialog(getShell(), SWT.SAVE);
		fDialog.setFileName("request.xml");
		String path = fDialog.open();
		
		if (path == null) {
			// user canceled 
			return false;
		}
		
		String id = getUsersActivationId();
		Map<String, String> params = new HashMap<>();
		// The path goes to the library under the offlineRequest key; activate looks for
		// offlineResponse instead, which is how it tells a request-only call from a loaded
		// response.
		params.put("offlineRequest", path);
		
		if (!returnLicense) {
			activate(id, params, feature);
		} else {
			feature.returnLicense(id, params);
		}
		
		// show information to user
		MessageDialog.openInformation(getShell(), "Offline Request Generation", "Path to offline license request file: " + path);
		
		return true;
	}
	
	/**
	 * Trimmed, so spaces copied along with the ID are not sent.
	 */
	private String getUsersActivationId() {
		return actIDText.getText().trim();
	}
	
	private void onlineRequest(final boolean returnLicense) throws LicenseException {
		CLLJob cllJob = new CLLJob() {
			// The ID is read inside the runnable, which still runs on the UI thread, so touching
			// the text widget here is allowed.
			public void runCLL() throws LicenseException {
				String id = getUsersActivationId();
				if (!returnLicense) {
					activate(id, new HashMap<String, String>(), feature);
				} else {
					feature.returnLicense(id, new HashMap<String, String>());
				}
			}
		};
		
		BusyIndicator.showWhile(Display.getDefault(), cllJob);
		
		// Rethrows on the caller's side the exception CLLJob caught, since Runnable.run cannot
		// throw it.
		if (cllJob.getException() != null)
		{
			throw cllJob.getException();
		}
	}
	
	/**
	 * Central Licensing job runner. 
	 */
	private static abstract class CLLJob implements Runnable {
		
		private LicenseException exception = null;
		
		public void run() {
			try {
				runCLL();
			} catch(LicenseException ex) {
				// Only LicenseException is captured; unchecked exceptions leave run and propagate
				// out of BusyIndicator.showWhile.
				this.exception = ex;
			}			
		}
		
		public LicenseException getException() {
			return exception;
		}
		
		/**
		 * run CLL command.
		 */
		public abstract void runCLL() throws LicenseException;
	}
	
	private void showError(String title, String message) {
		MessageDialog.openError(getShell(), title, message);
	}
	
	/**
	 * Success is judged by the feature's enabled state after the call, not only by the absence of
	 * an exception.
	 */
	private void activate(String actId, Map<String, String> params, LicenseFeature feature) throws LicenseException {
		feature.activate(actId, params);
		
		if (feature.isEnabled()) {
			// SUCCESS
			return;
		}
		
		// With the checkbox ticked and no response file, only a request was written, so the
		// feature is not expected to be enabled yet.
		if (isOfflineMode() && !params.containsKey("offlineResponse")) {
			// just offline request
			return;
		}
		
		// Any other disabled outcome, such as an online activation or a loaded response, asks
		// whether to return the ID; the return follows the checkbox, offline or online. Example: a
		// response loaded with the checkbox clear that leaves the feature disabled calls
		// onlineRequest(true) with the ID from the text field.
		if (MessageDialog.openQuestion(getShell(), "Feature NOT activated.", "Your Activation ID is for another feature. Do you want to return it?")) {
			if (isOfflineMode()) {
				generateOfflineRequest(true);
			} else {
				onlineRequest(true);
			}
		}
	}
	
	private boolean isOfflineMode() {
		return checkOffline.getSelection();
	}
	
	/**
	 * Open dialog with file and process license offline response.
	 */
	private void processOfflineResponse() {
		FileDialog fDialog = new FileDialog(getShell(), SWT.OPEN);
		String path = fDialog.open();
		
		if (path == null) {
			// user canceled
			return;
		}
		
		Map<String, String> params = new HashMap<>();
		params.put("offlineResponse", path);
		try {
			// An empty activation ID is passed; the offlineResponse key makes activate skip its
			// request-only exit, so a feature left disabled reaches the return question.
			activate("", params, feature);
		} catch (Exception e) {
			LicenseActivator.log(IStatus.ERROR, e.getMessage(), e);
			showError("Offline Activation error", e.getMessage());
		}

		// Closes through Dialog.okPressed whether or not activation threw; only canceling the file
		// dialog above leaves the dialog open.
		super.okPressed();
	}
}
