/*
 * Shows a folder field, prefilled with the default location and paired with a Browse button, under
 * a title made from the SDK's name and version. Each edit checks that the text names an existing
 * directory and enables OK only then. okPressed stores the text, so getSelectedLocation can return
 * it after the dialog closes; it stays null on cancel.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKHeader;

import java.io.File;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the folder an imported SDK is loaded from, starting from the default one.
 */
public class SDKImportPathResolveDialog extends TitleAreaDialog {

	private final String defaultLocation;
	private final SDKHeader sdkHeader;
	private String selectedLocation;
	private Text locationField;

	public SDKImportPathResolveDialog(Shell parent, String defaultLocation, SDKHeader sdkHeader) {
		super(parent);
		this.defaultLocation = defaultLocation;
		this.sdkHeader = sdkHeader;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.SDKDialog_folder_selection_dialog_title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// For name Foo and version 1.2 the title reads Foo v1.2.
		setTitle(sdkHeader.getName() + " v" + sdkHeader.getVersion()); //$NON-NLS-1$
		setMessage(Messages.SDKDialog_folder_selection_dialog_header_text);
		Composite contents = new Composite(area, SWT.NONE);
		contents.setLayout(new GridLayout(3, false));
		contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		new Label(contents, SWT.LEFT).setText(Messages.SDKDialog_location_label_text);
		locationField = new Text(contents, SWT.SINGLE | SWT.BORDER);
		locationField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Set before the modify listener is added, so the default is not checked until the first
		// edit.
		locationField.setText(defaultLocation);
		locationField.addModifyListener(e -> validate());
		Button browseButton = new Button(contents, SWT.PUSH);
		browseButton.setText(Messages.SDKDialog_location_button_text);
		browseButton.addListener(SWT.Selection, e -> {
			DirectoryDialog dialog = new DirectoryDialog(getShell());
			// The chooser opens at whatever the field currently holds.
			dialog.setFilterPath(locationField.getText());
			String folder = dialog.open();
			if (folder != null) {
				locationField.setText(folder);
			}
		});
		return area;
	}

	private void validate() {
		// An empty path, a missing path or a file is not a directory, so each gets the error.
		setErrorMessage(new File(locationField.getText()).isDirectory() ? null : Messages.SDKDialog_path_is_not_dir_error_text);
		if (getButton(OK) != null) {
			getButton(OK).setEnabled(getErrorMessage() == null);
		}
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed closes the dialog and disposes the field.
		selectedLocation = locationField.getText();
		super.okPressed();
	}

	public String getSelectedLocation() {
		return selectedLocation;
	}

	public String getDefaultLocation() {
		return defaultLocation;
	}
}
