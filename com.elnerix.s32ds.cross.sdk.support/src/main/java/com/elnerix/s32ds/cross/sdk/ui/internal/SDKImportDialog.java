/*
 * Builds a dialog with two sources chosen by radio buttons, each with text fields and Browse
 * buttons, and checks the inputs after every edit or radio change. validate reads all fields into
 * mode, location, destination and source, sets an error message for the chosen mode and enables OK
 * only when no error remains. The archive case also asks SDKImportDialogHandler to check the
 * descriptor inside the archive. Callers read the results through the four getters after the
 * dialog closes with OK.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.ui.internal.handler.SDKImportDialogHandler;

import java.io.File;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks where an SDK is imported from: an archive holding sources.xml, unpacked into a destination
 * folder (mode 0), or a folder holding sources.xml (mode 1).
 */
public class SDKImportDialog extends TitleAreaDialog {

	/**
	 * Receives this dialog at construction; validate calls it only in archive mode.
	 */
	private final SDKImportDialogHandler handler = new SDKImportDialogHandler(this);
	private Button zipButton;
	private Text archiveField;
	private Text destinationField;
	private Text folderField;
	/**
	 * Derived from zipButton alone: 0 when it is selected, otherwise 1.
	 */
	private int mode;
	/**
	 * These three hold the fields as last read by validate, trimmed; they are null until validate
	 * first runs.
	 */
	private String location;
	private String destination;
	private String source;

	public SDKImportDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.SDKDialog_import_dialog_title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(Messages.SDKImportDialog_IMPORT_FROM_EXISTING);
		setMessage(Messages.SDKDialog_import_dialog_header_text);
		Group group = new Group(area, SWT.NONE);
		group.setText(Messages.SDKImportDialog_DATA_SOURCE);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Only the first radio is kept, because the second always holds the opposite state; both
		// share one group.
		zipButton = radio(group, Messages.SDKImportDialog_FROM_ZIP, true);
		archiveField = field(group, Messages.SDKImportDialog_From_file, false);
		destinationField = field(group, Messages.SDKImportDialog_Into_dir, true);
		radio(group, Messages.SDKImportDialog_FROM_DIR, false);
		folderField = field(group, Messages.SDKImportDialog_FROM_DIR_LABEL, true);
		return area;
	}

	private Button radio(Composite parent, String text, boolean selected) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(text);
		button.setSelection(selected);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		button.addListener(SWT.Selection, e -> validate());
		return button;
	}

	/**
	 * Adds three cells (label, text and Browse), which fill one row of the three-column grid.
	 */
	private Text field(Composite parent, String label, boolean isFolder) {
		new Label(parent, SWT.LEFT).setText(label);
		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.addModifyListener(e -> validate());
		Button browse = new Button(parent, SWT.PUSH);
		browse.setText(Messages.SDKDialog_location_button_text);
		browse.addListener(SWT.Selection, e -> {
			String path;
			if (isFolder) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				dialog.setText(Messages.SDKDialog_folder_selection_dialog_title);
				path = dialog.open();
			} else {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setText(Messages.SDKDialog_archive_selection_dialog_title);
				dialog.setFilterExtensions(new String[] { "*.zip" }); //$NON-NLS-1$
				path = dialog.open();
			}
			// A cancelled chooser returns null and leaves the text as it was; setting the text
			// fires the modify listener and so runs validate.
			if (path != null) {
				text.setText(path);
			}
		});
		return text;
	}

	private void validate() {
		mode = zipButton.getSelection() ? 0 : 1;
		location = archiveField.getText().trim();
		destination = destinationField.getText().trim();
		source = folderField.getText().trim();
		// Cleared first, so any message seen below was set during this pass.
		setErrorMessage(null);
		if (mode == 0) {
			if (!new File(location).isFile() || !handler.validateSDKDescriptor(location)) {
				// Here the only other source of a message is validateSDKDescriptor, and its
				// message is kept; a missing file skips that call and gets the generic message.
				setErrorMessage(getErrorMessage() != null ? getErrorMessage() : Messages.SDKImportDialog_STRUCTURE_SELECTION);
			} else if (destination.isEmpty() || new File(destination).isFile()) {
				setErrorMessage(Messages.SDKImportDialog_Destination_bad);
			}
		} else if (!new File(source).isDirectory()) {
			setErrorMessage(Messages.SDKImportDialog_NOT_A_DIR);
		} else if (!new File(source, SDKSupportPlugin.SRC_XML).isFile()) {
			setErrorMessage(Messages.SDKImportDialog_NO_XML);
		}
		// The OK button exists only after createButtonBar, so a call before that updates just the
		// message.
		if (getButton(OK) != null) {
			getButton(OK).setEnabled(getErrorMessage() == null);
		}
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control bar = super.createButtonBar(parent);
		// Disabled until an edit or radio change makes validate pass, because the fields start
		// empty.
		getButton(OK).setEnabled(false);
		return bar;
	}

	/**
	 * Reliable after OK, since only a passing validate can enable OK.
	 */
	public int mode() {
		return mode;
	}

	public String location() {
		return location;
	}

	public String destination() {
		return destination;
	}

	public String source() {
		return source;
	}
}
