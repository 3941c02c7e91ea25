/*
 * A dialog that collects an MCAL descriptor SDK, an MCAL configuration directory and a name and
 * version for the new SDK. Every change to the combo, the browse result or a text field re-runs
 * updateButtonsState, which shows the first failing check and enables OK only when none fail. The
 * combo selection is stored at once, while the text values are copied into fields only in
 * okPressed. Callers read the getters after the dialog closes.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.validation.SDKNameValidator;
import com.elnerix.s32ds.cross.sdk.internal.validation.SDKVersionValidator;
import com.ralvelor.s32ds.cle.ide.sdk.core.ImportMcalSdkHandler;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ImportMcalSdkDialog extends TitleAreaDialog {

	/**
	 * Keys under which each input widget carries its companion label or browse button via setData.
	 */
	private static final String DATA_LABEL = "label";
	private static final String DATA_BUTTON = "button";

	private Text mcalConfigurationPathField;
	private Text sdkNameField;
	private Text sdkVersionField;

	/**
	 * Descriptor SDKs offered in the combo; the content provider returns this list regardless of
	 * the viewer input.
	 */
	private List<ISDK> mcalSdks;
	/**
	 * Set from the combo selection and checked first by updateButtonsState; null until the user
	 * picks an entry.
	 */
	private ISDK mcalSdk;
	private String mcalDescriptiorPath;
	private String mcalConfigurationPath;
	private String sdkName;
	private String sdkVersion;

	/**
	 * Used by updateButtonsState on the name and version fields.
	 */
	private SDKNameValidator nameValidator = new SDKNameValidator();
	private SDKVersionValidator versionValidator = new SDKVersionValidator();

	public ImportMcalSdkDialog(Shell parentShell, List<ISDK> mcalSdks) {
		super(parentShell);
		this.mcalSdks = mcalSdks;
	}

	public ISDK getMcalSdk() {
		return mcalSdk;
	}

	public String getMcalDescriptiorPath() {
		return mcalDescriptiorPath;
	}

	public String getMcalConfigurationPath() {
		return mcalConfigurationPath;
	}

	public String getSdkName() {
		return sdkName;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.ImportMcalSdkDialog_title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		initializeDialogUnits(parentComposite);
		Composite contents = createComposite(parentComposite);

		Dialog.applyDialogFont(parentComposite);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parentComposite,
				"com.elnerix.s32ds.cross.sdk.support.SDK_import_MCAL_SDK_context"); //$NON-NLS-1$

		return contents;
	}

	/*
	 * @see org.eclipse.jface.window.Window#create()
	 */
	@Override
	public void create() {
		super.create();
		// Runs after super.create() because the OK button only exists once the button bar has been
		// built, and getButton would return null before that. This leaves OK disabled until a
		// descriptor is chosen.
		updateButtonsState();
	}

	@Override
	protected void okPressed() {
		// Text values are copied before super.okPressed(), which closes the dialog and disposes
		// the widgets, so the getters still have values afterward.
		mcalConfigurationPath = mcalConfigurationPathField.getText();
		sdkName = sdkNameField.getText();
		sdkVersion = sdkVersionField.getText();

		super.okPressed();
	}

	private Composite createComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns: label, field, and browse button; rows without a button let their field
		// span two columns so all rows line up.
		composite.setLayout(new GridLayout(3, false));
		// Hints a width of 500 pixels and leaves the height free.
		GridDataFactory.fillDefaults().hint(500, -1).applyTo(composite);

		createMcalDescriptorsComboViewer(composite);
		createMcalConfigurationPathField(composite);
		createTargetSdkFileds(composite);

		setTitle(Messages.ImportMcalSdkDialog_title);

		return composite;
	}

	private void createMcalDescriptorsComboViewer(Composite composite) {
		Label mcalDescriptiorPathLabel = createLabel(Messages.ImportMcalSdkDialog_label_mcal_descriptor, composite);

		Combo combo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		ComboViewer mcalDescriptorsComboViewer = new ComboViewer(combo);

		mcalDescriptorsComboViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				return mcalSdks.toArray();
			}
		});
		mcalDescriptorsComboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ISDK) element).getName();
			}
		});

		mcalDescriptorsComboViewer.addSelectionChangedListener(event -> {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			// An empty selection is ignored, so mcalSdk keeps its previous value.
			if (!selection.isEmpty()) {
				mcalSdk = (ISDK) selection.getFirstElement();
				updateButtonsState();
			}
		});

		mcalDescriptorsComboViewer.setInput(mcalSdks);
		mcalDescriptorsComboViewer.refresh();

		mcalDescriptorsComboViewer.setData(DATA_LABEL, mcalDescriptiorPathLabel);
	}

	private void createMcalConfigurationPathField(Composite composite) {
		Label mcalConfigurationPathLabel = createLabel(Messages.ImportMcalSdkDialog_label_mcal_configuration_location,
				composite);

		// Read-only, so the path can only be filled in through the browse button.
		mcalConfigurationPathField = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		mcalConfigurationPathField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Button mcalConfigurationBrowseButton = createMcalConfigurationBrowseButton(composite);

		mcalConfigurationPathField.setData(DATA_BUTTON, mcalConfigurationBrowseButton);
		mcalConfigurationPathField.setData(DATA_LABEL, mcalConfigurationPathLabel);
	}

	private void createTargetSdkFileds(Composite composite) {
		sdkNameField = createTextField(Messages.SDKDialog_name_label_text, composite);
		sdkVersionField = createTextField(Messages.SDKDialog_version_label_text, composite);
	}

	private Label createLabel(String title, Composite composite) {
		Label label = new Label(composite, SWT.LEFT);
		label.setText(title);

		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		return label;
	}

	private Button createMcalConfigurationBrowseButton(Composite composite) {
		Button browseButton = createBrowseButton(composite);
		browseButton.setText(Messages.SDKDialog_location_button_text);
		browseButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(ImportMcalSdkDialog.this.getShell(),
						SWT.OPEN | SWT.SHEET);
				dialog.setText(Messages.ImportMcalSdkDialog_title_browse_mcal_configuration);
				// DirectoryDialog.open returns null on cancel; that becomes an empty string, which
				// clears any earlier path and fails the non-empty check.
				mcalConfigurationPathField.setText(getSelectedPathName(dialog.open()));
				updateButtonsState();
			}
		});

		// Applies the dialog's standard button sizing, overriding the layout data set just above.
		setButtonLayoutData(browseButton);
		return browseButton;
	}

	private Button createBrowseButton(Composite composite) {
		Button browseButton = new Button(composite, SWT.PUSH);

		browseButton.setText(Messages.SDKDialog_location_button_text);
		browseButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		return browseButton;
	}

	private Text createTextField(String labelTitle, Composite composite) {

		Label label = createLabel(labelTitle, composite);

		Text textField = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Each keystroke re-validates, so the error text and the OK state follow the input live.
		textField.addModifyListener(e -> updateButtonsState());

		textField.setData(DATA_LABEL, label);
		return textField;
	}

	private String getSelectedPathName(String selectedPath) {
		// Normalizes the chosen directory to an absolute path.
		return selectedPath != null ? ((new File(selectedPath)).getAbsolutePath()) : ""; //$NON-NLS-1$
	}

	private void updateButtonsState() {
		// Clears any earlier message so only the outcome of this run is shown.
		setErrorMessage(null);

		IStatus status = Status.OK_STATUS;

		// Checks run in a fixed order and each later one runs only while status is still OK. For
		// example, with no descriptor chosen and an empty name, only the "select descriptor" error
		// appears.
		if (mcalSdk == null) {
			status = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
					Messages.ImportMcalSdkDialog_error_select_mcal_descriptor);
		}

		if (status.isOK() && mcalConfigurationPathField.getText().isEmpty()) {
			status = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
					Messages.ImportMcalSdkDialog_error_select_mcal_configuration_location);
		}

		if (status.isOK()) {
			// Checks the directory layout only after the path is known to be non-empty.
			status = ImportMcalSdkHandler.checkMcalConfigDirectoryStructure(mcalConfigurationPathField.getText());
		}

		if (status.isOK()) {
			status = nameValidator.validate(sdkNameField.getText());
		}

		if (status.isOK()) {
			status = versionValidator.validate(sdkVersionField.getText());
		}

		// Rejects a name and version pair that SDKUtils already reports as existing. This runs
		// only after both values pass their own validators.
		if (status.isOK() && SDKUtils.exists(sdkNameField.getText(), sdkVersionField.getText())) {
			status = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
					Messages.SDKEditDialog_same_name_exists);
		}
		setErrorMessage(!status.isOK() ? status.getMessage() : null);
		// OK is enabled exactly when no error message is set.
		getButton(IDialogConstants.OK_ID).setEnabled(getErrorMessage() == null);

	}
}
