/*
 * Lets the user enter a new name and version for an SDK, starting from the values of an existing
 * ISDK or SDKHeader. Both text fields follow the same path on each edit: the environment name is
 * recomputed from the current text, then validation runs, shows the first problem as the error
 * message and enables OK only while no error message is set. The pair is copied into resName and
 * resVers only when every check passes, and the getters return that pair after the dialog closes.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.internal.validation.SDKNameValidator;
import com.elnerix.s32ds.cross.sdk.internal.validation.SDKVersionValidator;
import com.elnerix.s32ds.cross.sdk.ui.internal.handler.SDKEditDialogHandler;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RenameDialog extends TitleAreaDialog {
	private Text sdkNameField;
	private Text sdkVersionField;
	private Button okButton;
	private String sdkName;
	private String sdkVersion;
	private String defaultMsg = null;
	/**
	 * Last name and version that passed every check; both stay null if the fields never validate.
	 */
	private String resName;
	private String resVers;
	/**
	 * Environment name computed from the field texts by updateEnvName; validate reads it, so the
	 * listeners refresh it before each validate call.
	 */
	private String envName;
	private SDKEditDialogHandler handler;
	private SDKNameValidator nameValidator = new SDKNameValidator();
	private SDKVersionValidator versionValidator = new SDKVersionValidator();
	
	public RenameDialog(Shell parent, ISDK sdk, String message) {
		super(parent);	
		this.sdkName = sdk.getName();
		this.sdkVersion = sdk.getVersion();
		this.handler = new SDKEditDialogHandler(this, null);
		this.defaultMsg = message;
	}	
	
	public RenameDialog(Shell parent, SDKHeader sdkHeader, String message) {
		super(parent);	
		this.sdkName = sdkHeader.getName();
		this.sdkVersion = sdkHeader.getVersion().toString();
		this.handler = new SDKEditDialogHandler(this, null);
		this.defaultMsg = message;
	}	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);		
		shell.setText(Messages.RenameDialog_TITLE);
		setHelpAvailable(false);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		initializeDialogUnits(parentComposite);
		Composite contents = new Composite(parentComposite, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(contents);
		this.setTitle( (defaultMsg != null && !defaultMsg.trim().isEmpty())?defaultMsg:Messages.RenameDialog_PROVIDE_ANOTHER);
		contents.setLayout(new GridLayout(2, false));		
		// set up the widgets		 
		createWidgets(contents);		 
		applyDialogFont(parentComposite);
		return contents;		
	}		
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The OK button is created before the fields get their text because setText fires the
		// modify listeners, whose validate call sets the button's enabled state. Setting the name
		// first validates once with the version field still empty; setting the version then
		// validates again with both values.
		okButton = createButton(parent,IDialogConstants.OK_ID,IDialogConstants.OK_LABEL, true);		
		createButton(parent, IDialogConstants.CANCEL_ID,IDialogConstants.CANCEL_LABEL, false);		
		sdkNameField.setFocus();
		sdkNameField.setText(this.sdkName);
		sdkNameField.selectAll();		
		sdkVersionField.setText(this.sdkVersion);
	}	

	/**
	 * Returns null until some edit has passed all checks; otherwise the last valid name, which may
	 * differ from the text still shown.
	 */
	public String getSDKName() {
		return resName;
	}
	public String getSDKVersion() {
		return resVers;
	}	
	private void createWidgets(Composite contents) {
		// name field label
		Label nameLabel = new Label(contents, SWT.LEFT);
		nameLabel.setText(Messages.RenameDialog_NAME_LABEL);
		nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// name text field
		sdkNameField = new Text(contents, SWT.SINGLE | SWT.BORDER);
		sdkNameField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		sdkNameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateEnvName();
				validate();
			}
		});	
		// version field label
		Label versionLabel = new Label(contents, SWT.LEFT);
		versionLabel.setText(Messages.RenameDialog_VERS_LABEL);
		versionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// version text field
		sdkVersionField = new Text(contents, SWT.SINGLE | SWT.BORDER);
		sdkVersionField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		sdkVersionField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateEnvName();
				validate();
			}
		});	
	}

	private String updateEnvName() {
		return envName = SDKSupportPlugin.getEnvironment(sdkNameField.getText(), sdkVersionField.getText()).getName();	
	}
	
	private void validate() {
		boolean isOk=true;
		IStatus status;
		// The version is checked only when the name passes, so only one validator message is shown
		// and the name's wins; an invalid name with an invalid version shows only the name error.
		status = nameValidator.validate(sdkNameField.getText());		
		if(status.isOK()){
			status = versionValidator.validate(sdkVersionField.getText());
		}
		if (!status.isOK()) {
				isOk = false;
				setErrorMessage(status.getMessage());
			}		 	
		// The handler checks run only after both validators pass, and the environment check only
		// if the existence check also passed.
		if (isOk) { 
			isOk = isOk & handler.validateExists(sdkNameField.getText(), sdkVersionField.getText());
		}
		if (isOk) { 
			isOk = isOk & handler.validateEnv(envName, false);
		}
		if(isOk){
			setErrorMessage(null);
			resName=sdkNameField.getText();
			resVers=sdkVersionField.getText();
		}	
		// okButton is null until createButtonsForButtonBar runs; its enabled state follows the
		// error message, not the local isOk flag.
		if (okButton != null) {				
			okButton.setEnabled(getErrorMessage() == null);
		}	
	} 
}
