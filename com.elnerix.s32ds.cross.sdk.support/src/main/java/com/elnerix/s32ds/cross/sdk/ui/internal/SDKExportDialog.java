/*
 * Asks where to write an SDK export archive and whether to include content, checking the chosen
 * path before OK is allowed. The location field is read-only and filled only through the folder
 * browser, which builds a zip name from the SDK name and version. Each change runs
 * updateButtonsState, which validates the path, sets the message, records whether an existing file
 * would be overwritten and enables or disables OK. okPressed confirms any overwrite, then copies
 * the path and check box into the fields read by location() and withContent().
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;

import java.io.File;
import java.nio.file.FileSystems;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Controller for SDK Export dialog.
 * 
 */
public class SDKExportDialog extends TitleAreaDialog {

	/**
	 * Shown as the field tooltip and as the prompt while no location has been chosen.
	 */
	private static final String MSG = Messages.SDKExportDialog_use_browse;
	// model
	private final ISDK sdk;
	private String location;
	private boolean withContent;
	/**
	 * Set by updateButtonsState when the path is an existing writable file; okPressed then asks
	 * before accepting.
	 */
	private boolean needsOverwrite = false;

	// view
	private Text locationField;
	private Button withContentButton;

	private final String standardMessage;
	
	public SDKExportDialog(Shell parentShell, ISDK sdk) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.sdk = sdk;
		standardMessage = Messages.SDKDialog_export_dialog_header_text;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.SDKDialog_export_dialog_title);
	}
	
	/**
	 * Called when creating the dialog area of the dialog.
	 * This method calls the <code>createComposite</code> method to add
	 * various controls.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		initializeDialogUnits(parentComposite);
		Composite contents = createComposite(parentComposite);
		Dialog.applyDialogFont(parentComposite);
		return contents;
	}

	private Composite createComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 500;
		composite.setLayoutData(data);
		
		// Location for export
		Label locationLabel = new Label(composite, SWT.LEFT);
		locationLabel.setText(Messages.SDKExportDialog_ToArchive);
		locationLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		locationField = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
		locationField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		locationField.setToolTipText(MSG);
		locationField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateButtonsState();
			}
		});
		
		final Button folderButton = new Button(composite, SWT.PUSH);
		folderButton.setText(Messages.SDKDialog_location_button_text);
		folderButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		folderButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String location;
				if ((location = selectFolder()) != null) {
					// Example: folder /home/u/out, SDK name foo and version 1.0 give
					// /home/u/out/foo_1.0.zip; a folder already ending in the separator gets none
					// added. Setting the text fires the modify listener, which updates the state
					// as well.
					locationField.setText(
						String.format("%s%s%s_%s.zip",  //$NON-NLS-1$
							location,
							location.endsWith(FileSystems.getDefault().getSeparator())?"":FileSystems.getDefault().getSeparator(), //$NON-NLS-1$
							sdk.getName(), sdk.getVersion()
						)
					);
				}
				// Also runs when the folder dialog is cancelled and the field keeps its old text.
				updateButtonsState();
			}
		});
		setButtonLayoutData(folderButton);
		
		Group options = new Group(composite, SWT.SHADOW_ETCHED_IN);
		options.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		options.setText(Messages.SDKExportDialog_Options);
		options.setLayout(new GridLayout(1, true));

		withContentButton = new Button(options, SWT.CHECK);
		withContentButton.setText(Messages.SDKExportDialog_Export_descriptor);
		withContentButton.setSelection(false);
		setButtonLayoutData(withContentButton);
		setTitle(Messages.SDKDialog_export_dialog_title);
		setMessage(standardMessage);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.elnerix.s32ds.cross.sdk.support.SDK_export_context"); //$NON-NLS-1$
		return composite;
	}

	private String selectFolder() {
		DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SHEET);
		dialog.setText(Messages.SDKDialog_folder_selection_dialog_title);
		dialog.setMessage(Messages.SDKDialog_folder_selection_dialog_header_text);
		return dialog.open();
	}
	
	/**
	 * Update the buttons state.
	 */
	private void updateButtonsState() {
		boolean status = true;
		needsOverwrite = false;
		
		if (locationField.getText().isEmpty()) {
			status = false;
			setMessage(MSG);
		} else {
			String s = locationField.getText();
			StringBuilder sb = new StringBuilder();
			
			for (char c: s.toCharArray()) {
				// Collects every character of the path found in the forbidden set, except that ':'
				// and '\' never count, which lets a path such as C:\out\x.zip through. Each
				// occurrence is appended, so "a b c.zip" reports two spaces.
				for (char symbol: "#;=,:@*?<>\\|\"' {}[]()`&$%".toCharArray()) { //$NON-NLS-1$ 
					if (symbol != ':' && symbol != '\\') {
						if (symbol == c) {
							sb.append(c);
							break;
						}
					}
				}
			}
			
			if (sb.length() > 0) {
				status = false;
				setMessage(String.format(Messages.SDKExportDialog_bad_symbol, sb.toString()));
			} else {
				// An existing writable file is accepted with an overwrite warning; an existing
				// directory or unwritable file blocks OK.
				File f = new File(s);
				if (f.exists()) {
					if (f.isFile() && f.canWrite()) {
						setMessage(Messages.SDKExportDialog_File_Exists);
						needsOverwrite = true;
					} else {
						status = false;
						setMessage(Messages.SDKExportDialog_Cannot_Rewrite);
					}
				} else {
					try {
						// A missing file is probed by creating and deleting it, so an exception
						// such as a missing folder or permission shows its text and blocks OK; on
						// success the canonical path stays as the message.
						setMessage(f.getCanonicalPath());
						f.createNewFile();
						f.delete();
					} catch (Exception e) {
						status = false; 
						setMessage(Messages.SDKExportDialog_Cannot_Create + ' ' + e.getMessage());
					}
				}
			}
		}

		// getButton(OK) needs the button bar to exist; create calls this only after super.create.
		this.getButton(OK).setEnabled(status);
	}
	
	public void create() {
		super.create();
		// The field starts empty, so this first call disables OK and shows the browse prompt.
		updateButtonsState();
	}
	
	@Override
	protected void okPressed() {
		// If the user declines the overwrite, nothing is stored and the dialog stays open.
		if (!needsOverwrite || MessageDialog.openQuestion(getShell(),
				Messages.SDKExportDialog_title,
				Messages.SDKExportDialog_overwrite)) {
			location = locationField.getText();
			// withContent is the inverse of the check box: checked gives false.
			withContent = !withContentButton.getSelection();
			super.okPressed();
		}
	}

	/**
	 * Null until OK has been accepted.
	 */
	public String location() {
		return location;
	}
	
	public boolean withContent() {
		return withContent;
	}
}
