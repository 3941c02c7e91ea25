package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.SDKHeader.SdkHeaderParameters;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.TCHolder;
import com.elnerix.s32ds.cross.sdk.internal.ExtendedPath;
import com.elnerix.s32ds.cross.sdk.internal.FilterOptions;
import com.elnerix.s32ds.cross.sdk.internal.IEnvironment;
import com.elnerix.s32ds.cross.sdk.internal.IFilterOptions;
import com.elnerix.s32ds.cross.sdk.internal.validation.SDKNameValidator;
import com.elnerix.s32ds.cross.sdk.internal.validation.SDKVersionValidator;
import com.elnerix.s32ds.cross.sdk.internal.validation.SdkTargetFolderNameValidator;
import com.elnerix.s32ds.cross.sdk.ui.internal.CustomTreeViewer.InputWrapper;
import com.elnerix.s32ds.cross.sdk.ui.internal.CustomTreeViewer.SdkDataHolder;
import com.elnerix.s32ds.cross.sdk.ui.internal.handler.SDKEditDialogHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.modules.SdkModulesHolder;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbol;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbolTypes;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbolsHolder;

import java.io.File;
import java.nio.file.PathMatcher;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for creating a new or editing an existing SDK
 *
 */
@SuppressWarnings("restriction")
public class SDKEditDialog extends TitleAreaDialog {
	public static final String ANY = "<ANY>";
	private static final String EMPTY_PATH = "";

	/**
	 * Constants which specify different working modes of the dialog
	 */
	public static final int NEW 		= 1; // New SDK
	public static final int EDIT		= 2; // Edit existing SDK
	public static final int VIEW 		= 3; // Predefined SDK - view only

	private final int type;

	/**
	 * Enum which specifies the components which have validation
	 */
	static enum Id {
		NAME, VERSION, DESCRIPTION, TARGET_FOLDER_NAME
	}

	/**
	 * Indexed by the mode constant (1..3). Slot 0 is only a placeholder so the constants can be
	 * used directly as indexes.
	 */
	private static final String[] CONTEXTS = { "", ".SDK_NEW_context", ".SDK_EDIT_context", ".SDK_VIEW_context" };
	private static final String[] HEADERS = { "", Messages.SDKDialog_new_dialog_header_text,
			Messages.SDKDialog_edit_dialog_header_text, Messages.SDKDialog_view_dialog_header_text };
	private static final String[] TITLES = { "", Messages.SDKDialog_new_dialog_title,
			Messages.SDKDialog_edit_dialog_title, Messages.SDKDialog_view_dialog_title };

	private static final String NAME_CTX = ".SDK_NAME_context";
	private static final String VERS_CTX = ".SDK_VERS_context";
	private static final String TARGET_FOLDER_NAME_CTX = ".TARGET_FOLDER_NAME_context";
	private static final String DESC_CTX = ".SDK_DESC_context";
	private static final String TABL_CTX = ".SDK_TABLE_context";
	public static final String NEW_VAR_CTX = ".SDK_NEW_VAR_context";
	public static final String SYS_VAR_CTX = ".SDK_SYS_VAR_context";
	public static final String LOC_CTX = ".SDK_LOC_context";

	// Layout and UI helper vars
	private static final int DEFAULT = SWT.SINGLE | SWT.BORDER;
	private static final int BUTTON_SIZE = 80;

	// GUI elements and widgets
	private Button okButton;
	private Text sdkNameField, sdkVersionField, sdkTargetFolderNameField, sdkDescField, sdkEnvField, sdkEnvType,
			sdkPathField;
	private Button changeButton;
	private Group environmentGroup;
	private Label reslovedLocationLabel;
	private Label resolvedLocationText;
	private CustomTreeViewer sdkSourcesTree;
	private HeaderFilesTreeViewer sdkHeadersTree;
	private LibraryFilesControl sdkLibraryFilesControl;
	private CustomTreeViewer sdkOthersTree;
	private CustomTreeViewer sdkLDTree;

	private String[][] heads = CustomTreeViewer.DEFAULT_HEADS;

	// Backed up values
	private String sdkName, sdkVersion, sdkTargetFolderName, sdkDescription, oldSdkName, oldSdkVersion;
	
	private IFilterOptions sdkFilter;
	private String gitPath = EMPTY_PATH;
	private String gitBranch = EMPTY_PATH;
	private IEnvironment sdkEnv;
	/**
	 * Each matrix starts with one empty row, so paths[0] in setViewerInput is valid even when no
	 * setter was called.
	 */
	private volatile IExtendedPath sdkSources[][] = new IExtendedPath[1][0],
			sdkHeaders[][] = new IExtendedPath[1][0], sdkBinaries[][] = new IExtendedPath[1][0],
			sdkOthers[][] = new IExtendedPath[1][0], sdkLDs[][] = new IExtendedPath[1][0];
	private Map<String, List<IExtendedPath>> sdkIncludedFiles;
	private EnvironmetBackupData sdkEnvBackup;

	// Handlers and validators
	private SDKEditDialogHandler handler;
	private final IProject project;
	
	private Map<String, SdkSymbolsHolder> symbolHoldersMap;
	private Map <String, TCHolder> toolChainHolders;
	
	private TCHolder rootToolChainHolder;

	private SdkModulesHolder modulesHolder;

	// validation
	private SDKNameValidator nameValidator = new SDKNameValidator();
	private SDKVersionValidator versionValidator = new SDKVersionValidator();
	private SdkTargetFolderNameValidator targetFolderNameValidator = new SdkTargetFolderNameValidator();

	/**
	 * Create the dialog given a parent shell, type, SDK source filter and the
	 * project on which the dialog will operate (used for the validation
	 * sub-system)
	 * 
	 * @param parentShell
	 * @param type
	 * @param filter
	 * @param project
	 */
	public SDKEditDialog(Shell parentShell, int type, IFilterOptions filter, IProject project) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);

		// Unknown mode values fall back to VIEW. The result indexes CONTEXTS, HEADERS and TITLES,
		// so it must stay within 1..3.
		this.type = type == NEW || type == EDIT || type == VIEW ? type : VIEW;
		this.sdkFilter = filter;

		handler = new SDKEditDialogHandler(this, project);
		this.project = project;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		// Title
		shell.setText(TITLES[this.type]);
		// Fixed starting size; the shell is made resizable in the constructor.
		shell.setSize(500, 700);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		initializeDialogUnits(parentComposite);

		Composite contents = new Composite(parentComposite, SWT.NONE);
		contents.setLayout(new GridLayout(3, false));

		GridDataFactory.fillDefaults().hint(-1, -1).grab(true, false).applyTo(contents);

		setTitle(TITLES[this.type]);
		setMessage(HEADERS[this.type]);

		createNames(contents);
		createEnv(contents);
		// Order matters. setViewerInput reads sdkPathField, so createEnv must run before
		// createTabs. fillEnvData writes into the trees, so it must come after createTabs.
		createTabs(parentComposite);

		// Populate environment variable relative data
		fillEnvData(this.type == NEW);

		// Keep backup data at startup
		String value = sdkEnv != null ? sdkEnv.getValue() : EMPTY_PATH;
		// Taken after fillEnvData, so it holds the variable as the dialog opened. With no
		// variable, name and value are empty, isValid() is false, and an EDIT cancel restores
		// nothing.
		sdkEnvBackup = new EnvironmetBackupData(sdkEnv, value);

		applyDialogFont(parentComposite);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.elnerix.s32ds.cross.sdk.support"
				+ CONTEXTS[this.type]);

		return contents;
	}

	@Override
	protected void okPressed() {
		// Only backup data when needed (NEW and EDIT mode)
		if (type != VIEW) {
			// Only the first row is rebuilt, from what is checked in each tab. In VIEW mode the
			// matrices stay as the setters left them.
			sdkSources = new IExtendedPath[1][0];
			sdkSources[0] = sdkSourcesTree.getChecked();
			sdkHeaders = new IExtendedPath[1][0];
			sdkHeaders[0] = sdkHeadersTree.getChecked();
			sdkBinaries = new IExtendedPath[1][0];
			sdkBinaries[0] = sdkLibraryFilesControl.getChecked();
			sdkOthers = new IExtendedPath[1][0];
			sdkOthers[0] = sdkOthersTree.getChecked();
			sdkLDs = new IExtendedPath[1][0];
			sdkLDs[0] = sdkLDTree.getChecked();
		}

		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// Rollback environment changes, if any
		rollbackEnvironmentChanges();

		super.cancelPressed();
	};

	protected void handleShellCloseEvent() {
		cancelPressed();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// do this here because setting the text will set enablement on the ok
		// button
		validate();
	}

	private void createNames(Composite contents) {
		// Create named fields
		sdkNameField = fieldWithLabel(contents, Messages.SDKDialog_name_label_text, getSDKName(), DEFAULT, Id.NAME,
				NAME_CTX);

		sdkVersionField = fieldWithLabel(contents, Messages.SDKDialog_version_label_text, getSDKVersion(), DEFAULT, Id.VERSION,
				VERS_CTX);

		sdkTargetFolderNameField = fieldWithLabel(contents, Messages.SDKDialog_target_folder_name_label_text,
				getSdkTargetFolderName(), DEFAULT, Id.TARGET_FOLDER_NAME,
				TARGET_FOLDER_NAME_CTX);
		sdkDescField = fieldWithLabel(contents, Messages.SDKDialog_description_label_text, getSDKDescription(), SWT.SINGLE | SWT.WRAP | SWT.BORDER,
				Id.DESCRIPTION, DESC_CTX);
	}

	private void createEnv(Composite contents) {
		// Built-in or User env ?
		String envName = sdkEnv != null ? sdkEnv.getName() : EMPTY_PATH;

		// Environment group
		environmentGroup = new Group(contents, SWT.NONE);
		environmentGroup.setText(Messages.SDKDialog_env_variable_group_text);

		environmentGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 3, 1));
		environmentGroup.setLayout(new GridLayout(3, false));

		// Environment variable
		sdkEnvField = fieldReadOnly(environmentGroup, Messages.SDKEditDialog_Variable, envName, DEFAULT,
				NEW_VAR_CTX);

		// User, System or <Not set>
		sdkEnvType = fieldReadOnly(environmentGroup, null, EMPTY_PATH, DEFAULT, NEW_VAR_CTX);

		// Location
		sdkPathField = fieldReadOnly(environmentGroup, Messages.SDKDialog_location_label_text, getSDKPath(),
				SWT.LEFT | SWT.MULTI | SWT.WRAP | SWT.BORDER, LOC_CTX);
		sdkEnvType.setEnabled(false);

		// Warn the user if the SDK location doesn't exist
		File path = new File(SDKSupportPlugin.performStringSubstitution(getSDKPath(), envName));
		// The warning uses the location after substitution, and is replaced by the normal header
		// once validation passes.
		if (!path.exists()) {
			setMessage(Messages.SDKDialog_path_not_exists_error_text + path, IMessageProvider.WARNING);
		}

		// Change button
		changeButton = new Button(environmentGroup, SWT.PUSH);
		changeButton.setText(Messages.SDKEditDialog_Change);
		GridDataFactory.fillDefaults().hint(BUTTON_SIZE, -1).align(SWT.RIGHT, SWT.CENTER).applyTo(changeButton);

		changeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// For a system variable the suggested name is derived from name and version.
				// Otherwise the current field text is offered.
				String def = sdkEnv != null && sdkEnv.isSystem() ? SDKSupportPlugin.getEnvironment(
						emptyIfNull(sdkName), emptyIfNull(sdkVersion)).getName() : sdkEnvField.getText();

				LocationEditDialog led = new LocationEditDialog(getShell(), sdkEnv, def, sdkDescField.getText(), project);

				if (led.open() == Dialog.OK) {
					sdkEnv = led.getEnv();
					
					//If SDK location has changed, clear the selection
					if (led.isSDKLocationChanged()) {
						// Selections made under the old location no longer apply, so they are
						// cleared first.
						clearSelectedComponentsOnChangeSDKLocation();
					}
					

					fillEnvData(!sdkPathField.getText().equals(sdkEnv.getValue()));
				}
			}

		});
		setButtonLayoutData(changeButton);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(changeButton, "com.elnerix.s32ds.cross.sdk.support"
				+ LOC_CTX);
	}

	private void createTabs(Composite contents) {
		// Create tabbed folder
		TabFolder filesComposite = new TabFolder(contents, SWT.NONE);
		filesComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		// Setup tree viewers
		sdkSourcesTree = setupViewer(filesComposite, Messages.SDKDialog_sources_label_text,
				SDKSupportPlugin.sourcesMatcher, type != VIEW, false, getSourcePaths(), "S", heads);

		sdkHeadersTree = setupHeaderFilesViewer(filesComposite, Messages.SDKDialog_headers_label_text,
				type != VIEW, getHeaderPaths(), sdkIncludedFiles);

		sdkLibraryFilesControl = setupLibraryFilesControl(filesComposite, Messages.SDKDialog_binaries_label_text,
				type != VIEW, false, getBinaryPaths(), heads);

		sdkOthersTree = setupViewer(filesComposite, Messages.SDKDialog_others_label_text,
				SDKSupportPlugin.othersMatcher, type != VIEW, false, getOtherPaths(), "O", heads);

		sdkLDTree = setupViewer(filesComposite, Messages.SDKEditDialog_linker_ld_files, SDKSupportPlugin.ldMatcher,
				type != VIEW, false, getLDPaths(), "L", heads);
		
		//Add Symbols Tab 
		new SymbolsTab().create(filesComposite);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(filesComposite, "com.elnerix.s32ds.cross.sdk.support"
				+ TABL_CTX);
	}


	// ModifyListener implementation
	final class ValidatingModificationListener implements ModifyListener {
		/**
		 * Id of the field this listener is attached to
		 */
		private final Id fieldId;

		public ValidatingModificationListener(Id fieldId) {
			this.fieldId = fieldId;
		}

		@Override
		public void modifyText(ModifyEvent e) {
			// Read-only fields get a null id, so edits to them skip field backup but still run
			// full validation. Programmatic setText on the variable or location fields therefore
			// triggers validate() and, when it passes, reCreateVariable().
			if (fieldId != null) {
				modifyField();
			}

			if (validate()) {
				reCreateVariable();
			}
		}

		private void modifyField() {
			switch (fieldId) {
				case NAME:
					// Name, version and target folder are trimmed. The description is kept as
					// typed.
					sdkName = sdkNameField.getText().trim();
					updateEnvName();
					break;
				case VERSION:
					sdkVersion = sdkVersionField.getText().trim();
					updateEnvName();
					break;
				case DESCRIPTION:
					sdkDescription = sdkDescField.getText();
					break;
				case TARGET_FOLDER_NAME:
					sdkTargetFolderName = sdkTargetFolderNameField.getText().trim();
					break;
				default:
					break;
			}
		}

		private void updateEnvName() {
			// System variables keep their name. User variables follow name and version, and
			// setting this field fires its own listener, so validation runs again.
			if (sdkEnv == null || !sdkEnv.isSystem()) {
				sdkEnvField.setText(SDKSupportPlugin.getEnvironment(emptyIfNull(sdkName), emptyIfNull(sdkVersion))
																   .getName());
			}
		}
		
		/**
		 * Creates a new SDK environment variable based on changes made to the
		 * name/version
		 */
		private void reCreateVariable() {
			// We always destroy and recreate the environment variable
			// when there is a change to the name or version fields in the
			// text fields

			// The path and name should be updated
			if (sdkEnv != null && !sdkEnv.isSystem()) {
				String location = sdkEnv.getValue();
				SDKUtils.removeSDKEnv(sdkEnv);
				sdkEnv = SDKSupportPlugin.createEnvironment(sdkEnvField.getText(), false, false, location,
						emptyIfNull(sdkDescription));
			}
		}
	}

	/**
	 * Create the header files viewer
	 * 
	 * @param parent
	 * @param label
	 * @param editable
	 * @param paths
	 * @return
	 */
	private HeaderFilesTreeViewer setupHeaderFilesViewer(TabFolder parent, String label,
			boolean editable, IExtendedPath[][] paths, Map<String, List<IExtendedPath>> includedFiles) {
		TabItem item = createPathsControlTabItem(parent, label);

		Composite holder = (Composite) item.getControl();

		HeaderFilesTreeViewer viewer = new HeaderFilesTreeViewer(holder, editable, heads, rootToolChainHolder);
		
		// The included files must be set before setViewerInput builds the tree input.
		if (sdkPathField.getText() != null) {
			viewer.setIncludedFiles(includedFiles);
		}

		setViewerInput(viewer, paths, editable);

		return viewer;
	}

	
	private LibraryFilesControl setupLibraryFilesControl(TabFolder parent, String label, boolean editable, boolean selectSiblings,
			IExtendedPath[][] paths, String[][] heads) {

		TabItem item = createPathsControlTabItem(parent, label);
		Composite holder = (Composite) item.getControl();
		
		LibraryFilesControl viewer = new LibraryFilesControl(holder, editable, selectSiblings, heads);

		setViewerInput(viewer, paths, editable);
		
		return viewer;
	}
	
	/**
	 * Setup a tree viewer in a new tab
	 * 
	 * @param parent
	 *            - parent SWT component
	 * @param label
	 *            - label of the component
	 * @param matcher
	 *            - files pattern matcher to specify which files to include
	 * @param editable
	 *            - if true the tree will be editable
	 * @param selectSiblings
	 *            - if true selecting an element will select the siblings too
	 * @param paths
	 *            - 2D matrix with value paths (nested levels shared, same
	 *            labels)
	 * @param suffix
	 *            - is appended to each label
	 * @param heads
	 *            - table headers for the first column
	 * @return - tree viewer
	 */
	private CustomTreeViewer setupViewer(TabFolder parent, String label, PathMatcher matcher, boolean editable,
			boolean selectSiblings, IExtendedPath[][] paths, String suffix, String[][] heads) {
		TabItem item = createPathsControlTabItem(parent, label);

		Composite holder = (Composite) item.getControl();
		CustomTreeViewer viewer = new CustomTreeViewer(holder, matcher, editable, selectSiblings, suffix, heads);

		setViewerInput(viewer, paths, editable);

		return viewer;
	}

	/**
	 * Create a TabItem with a label in the parent
	 * 
	 * @param parent
	 *            TabFolder where to add the TabItem
	 * @param label
	 *            Set the item caption to label
	 * @return the TabItem
	 */
	private TabItem createPathsControlTabItem(TabFolder parent, String label) {
		TabItem item = new TabItem(parent, SWT.NONE);

		item.setText(label);

		// Holder component
		Composite group = new Composite(parent, SWT.NONE);
		group.setLayout(new GridLayout(1, true));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		item.setControl(group);

		return item;
	}

	/**
	 * Set tree viewer input
	 */
	private void setViewerInput(CustomTreeViewer viewer, IExtendedPath[][] paths, boolean editable) {
		String rootPath = sdkPathField.getText();

		// root path not set
		if (rootPath == null) {
			return;
		}

		if (editable) {
			// Editable trees get only the first row as their checked set. Read-only trees get the
			// whole matrix, unexpanded.
			viewer.setInput(getInputWrapper(rootPath), paths[0], false);
		} else {
			setViewerInput(viewer, rootPath, paths, false);
		}
	}

	/**
	 * Set tree viewer input for given path
	 */
	private void setViewerInput(CustomTreeViewer viewer, String rootPath, IExtendedPath[][] paths, boolean expand) {
		// root path not set
		if (rootPath == null) {
			return;
		}

		viewer.setInput(getInputWrapper(rootPath), paths, expand);
	}

	/**
	 * Create the view's model
	 * 
	 * @param rootPath
	 *            - Root path of the view
	 * @return the model
	 */
	private InputWrapper getInputWrapper(String rootPath) {
		SdkDataHolder sdkDataHolder = new SdkDataHolder();
		sdkDataHolder.setRootPath(rootPath);
		if(modulesHolder != null) {
			sdkDataHolder.setModulesHolder(modulesHolder);
		}


		return CustomTreeViewer.wrap(sdkDataHolder);
	}

	/**
	 * Create an text which can be updatable or read-only, acceptsReturn
	 * configurable and customized layout data
	 */
	private Text fieldOnly(Composite parent, String fieldText, int fieldStyle, Id validationId,
			GridData fieldLayoutData, String context) {

		// Adapt field style depending on operation mode
		// Create field object with adapted style
		int readOnlyStyle = type == VIEW ? SWT.READ_ONLY : SWT.NONE;
		Text field = new Text(parent, fieldStyle | readOnlyStyle);

		// Set properties
		field.setText(fieldText);

		// Set grid data
		field.setLayoutData(fieldLayoutData != null ? fieldLayoutData : new GridData(SWT.FILL, SWT.CENTER, true, false,
				2, 1));

		// Add change listener and perform validation
		field.addModifyListener(new ValidatingModificationListener(validationId));

		// Set context help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(field,
				"com.elnerix.s32ds.cross.sdk.support" + context);

		return field;
	}

	/**
	 * Create a read only Text field with given text and properties
	 */
	private Text fieldReadOnly(Composite parent, String labelText, String fieldText, int fieldStyle, String context) {
		// Create label
		if (labelText != null) {
			Label label = new Label(parent, SWT.LEFT);
			label.setText(labelText);

			// Set label layout data
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		}

		// Styles corresponding to the read only fields
		fieldStyle |= SWT.READ_ONLY;

		// The field grabs extra width only when it has a label beside it.
		return fieldOnly(parent, fieldText, fieldStyle, null, new GridData(SWT.FILL, SWT.CENTER, labelText != null,
				false), context);
	}

	/**
	 * Create labeled Text field, acceptsReturn configurable with default layout
	 * data
	 */
	private Text fieldWithLabel(Composite parent, String labelText, String fieldText, int fieldStyle, Id validationId,
			String context) {
		// Create static label
		Label label = new Label(parent, SWT.LEFT);
		label.setText(labelText);

		// Set layout data
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		return fieldOnly(parent, fieldText, fieldStyle, validationId, null, context);
	}

	// Validation methods
	/**
	 * Check all values before enabling the 'OK' button
	 * 
	 * @return Returns true if all values OK, else return false
	 */
	private boolean validate() {
		// By default no error message
		setErrorMessage(null);

		// Validation results
		boolean isOk = true;
		IStatus status = null;

		// SDK Name validation
		status = nameValidator.validate(sdkName);
		// Version is checked only when the name passed, so only the first failing message is
		// shown.
		if (status.isOK()) {
			status = versionValidator.validate(sdkVersion);
		}

		if (!status.isOK()) {
			isOk = false;
			setErrorMessage(status.getMessage());
		}

		// Validate if the SDK already exists
		if (isOk
				&& (this.type == NEW || (this.type == EDIT && (!sdkName.equals(oldSdkName) || !sdkVersion
						.equals(oldSdkVersion))))) {
			isOk &= handler.validateExists(sdkName, sdkVersion);
		}
		
		//Remember whether name and version are valid
		boolean isNameVersionValid = isOk;
		String envName = sdkEnvField.getText();
		
		//Validate sdk target folder name
		if (isOk) {
			status = targetFolderNameValidator.validate(sdkTargetFolderName);
			if (!status.isOK()) {
				isOk = false;
				setErrorMessage(status.getMessage());
			}
		}

		// Validate the environment variable name
		if (isOk) {
			isOk &= handler.validateEnvText(envName);
		}

		// Validate existing system variable
		if (isOk) {
			isOk &= handler.validateEnv(envName, sdkEnv != null ? sdkEnv.isSystem() : false);
		}

		
		
		// Validate the path text
		String location = sdkPathField.getText();
		if (isOk) {
			isOk &= handler.validatePathText(location);

		}

		// Validate path location
		if (isOk) {
			isOk &= handler.validatePath(location, envName, true);
		}
		
		// Reset status message if no errors
		if (isOk) {
			setErrorMessage(null);
			setMessage(HEADERS[this.type]);
		}

		// Validation complete, update the 'OK' button before exit
		if (okButton != null) {
			okButton.setEnabled(isOk);
		}

		// Enable also the change button
		if (changeButton != null) {
			changeButton.setEnabled(isNameVersionValid && type != VIEW);
		}

		// The resolved location appears only when validation left no error message.
		showResolvedLocation(getErrorMessage() == null);

		return isOk;
	}

	/**
	 * Return empty string if the input text is null
	 */
	private static String emptyIfNull(String s) {
		return s != null ? s : EMPTY_PATH;
	}

	/**
	 * SDK Name getter
	 */
	public String getSDKName() {
		return emptyIfNull(sdkName);
	}

	/**
	 * Set SDK name
	 */
	private void setSDKName(String sdkName) {
		// Sets the baseline for rename detection as well as the current value.
		this.oldSdkName = sdkName;
		this.sdkName = sdkName;
	}
	
	/**
	 * SDK version getter
	 */
	private String getSDKVersion() {
		// Trimmed here too, so a version set with spaces is reported without them.
		return emptyIfNull(sdkVersion).trim();
	}
	
	/**
	 * Set SDK version
	 */
	private void setSDKVersion(String sdkVersion) {
		// Sets the baseline for version-change detection as well as the current value.
		oldSdkVersion = sdkVersion;
		this.sdkVersion = sdkVersion;
	}

	public String getSdkTargetFolderName() {
		return emptyIfNull(sdkTargetFolderName);
	}

	private void setSdkTargetFolderName(String sdkTargetFolderName) {
		this.sdkTargetFolderName = sdkTargetFolderName;
	}

	/**
	 * SDK description getter
	 */
	public String getSDKDescription() {
		return emptyIfNull(sdkDescription);
	}

	/**
	 * SDK Description setter
	 */
	private void setSDKDescription(String sdkDescription) {
		this.sdkDescription = sdkDescription;
	}

	/**
	 * SDK path getter wrapped for null checking (if sdkEnv is null the value
	 * is '')
	 */
	public String getSDKPath() {
		return sdkEnv == null ? EMPTY_PATH : emptyIfNull(sdkEnv.getValue());
	}

	/**
	 * Git path getter
	 */
	public String getGitPath() {
		return emptyIfNull(gitPath);
	}

	/**
	 * Git path setter
	 */
	public void setGitPath(String path) {
		this.gitPath = path;
	}

	/**
	 * Git branch getter
	 * 
	 * @return
	 */
	public String getGitBranch() {
		return emptyIfNull(gitBranch);
	}

	/**
	 * Git branch setter
	 * 
	 * @param b
	 */
	public void setGitBranch(String b) {
		this.gitBranch = b;
	}

	/**
	 * SDK environment variable getter
	 */
	public IEnvironment getSDKEnv() {
		return sdkEnv;
	}

	/**
	 * SDK environment setter
	 * @param sdkEnv - IEnvironment corresponding to this SDK
	 */
	private void setSdkEnvironment(IEnvironment sdkEnv) {
		this.sdkEnv = sdkEnv;
	}

	/**
	 * Filter getter
	 */
	public IFilterOptions getFilter() {
		//To avoid NPE, this is safe
		return sdkFilter == null ? FilterOptions.EMPTY_FILTER : sdkFilter;
	}

	public void setFilter(IFilterOptions filter) {
		this.sdkFilter = filter;
	}

	/**
	 * Sources getter
	 */
	public IExtendedPath[][] getSourcePaths() {
		return sdkSources;
	}

	/**
	 * Sources setter
	 */
	public void setSourcePaths(IExtendedPath[][] sources) {
		this.sdkSources = copy(sources);
	}

	/**
	 * Headers setter
	 */
	public void setHeaderPaths(IExtendedPath[][] headers) {
		this.sdkHeaders = copy(headers);
	}

	/**
	 * Headers getter
	 */
	public IExtendedPath[][] getHeaderPaths() {
		return sdkHeaders;
	}

	/**
	 * Included header files getter
	 *
	 * @return Included header files
	 */
	public Map<String, List<IExtendedPath>> getIncludedFiles() {
		// Before the header tree exists there is nothing to report, so an empty map is returned.
		return sdkHeadersTree != null ? sdkHeadersTree.getIncludeFiles(): Collections.emptyMap();
	}

	/**
	 * Included header files setter
	 *
	 * @param includeFiles Included header files
	 */
	public void setIncludedFiles(Map<String, List<IExtendedPath>> includeFiles) {
		this.sdkIncludedFiles = includeFiles;
	}

	/**
	 * Binaries getter
	 */
	public IExtendedPath[][] getBinaryPaths() {
		return sdkBinaries;
	}

	/**
	 * Binaries setter
	 */
	public void setBinaryPaths(IExtendedPath[][] binaries) {
		this.sdkBinaries = copy(binaries);
	}

	/**
	 * Others getter
	 */
	public IExtendedPath[][] getOtherPaths() {
		return sdkOthers;
	}
	
	/**
	 * Linker files getter
	 */
	public IExtendedPath[][] getLDPaths() {
		return sdkLDs;
	}
	

	/**
	 * Others setter
	 */
	public void setOtherPaths(IExtendedPath[][] others) {
		this.sdkOthers = copy(others);
	}
	
	public void setLDPaths(IExtendedPath[][] lds) {
		this.sdkLDs = copy(lds);
	}

	public Map<String, SdkSymbolsHolder> getSymbolHolders() {
		// Never null; an unset map reads as empty.
		return this.symbolHoldersMap != null ? this.symbolHoldersMap : Collections.emptyMap();
	}

	public void setSymbolHolders(Map<String, SdkSymbolsHolder> symbolHolders) {
		this.symbolHoldersMap =  symbolHolders;
	}
	
	/**
	 * Always leaves a non-null map, empty for null input. Entries keep input order, and a later
	 * holder with the same id replaces an earlier one.
	 */
	public void setToolChainHolders(TCHolder[] toolChainHolders) {
		this.toolChainHolders = new LinkedHashMap<>();	
		
		if(toolChainHolders == null) {
			return;
		}
		
		Arrays.stream(toolChainHolders)
			  .forEach(tch->this.toolChainHolders.put(tch.getTCId(), tch));
				
	}
	
	public void setRootToolchainHolder(TCHolder rootToolChainHolder) {
		this.rootToolChainHolder = rootToolChainHolder;
	}

	/**
	 * Row 0 holds the column headers and row 1 their ids. The trees read heads when they are
	 * built, so call this before the dialog opens.
	 */
	public void setHeads(String[] heads, String[] ids) {
		this.heads = new String[2][];
		this.heads[0] = heads;
		this.heads[1] = ids;
	}
	
	/**
	 * Sets SdkHeader parameters
	 *
	 * @param	parameters - Sdk header parameters in a transport object
	 */
	public void setSdkHeaderParameters(SdkHeaderParameters parameters) {
		setSDKName(parameters.getName());
		setSDKVersion(parameters.getVersion());
		setSDKDescription(parameters.getDescription());
		setSdkTargetFolderName(parameters.getTargetFolderName());
		setSdkEnvironment(parameters.getEnvironment());
	}
	
	/**
	 * Gets SdkHeader parameters
	 *
	 * @return	SdkHeader parameters
	 */
	public SdkHeaderParameters getSdkHeaderParameters() {
		SdkHeaderParameters parameters = SDKHeader.newSdkHeaderParameters();
		parameters.setName(getSDKName());
		parameters.setVersion(getSDKVersion());
		parameters.setDescription(getSDKDescription());
		parameters.setTargetFolderName(getSdkTargetFolderName());
		parameters.setSdkPath(getSDKPath());
		return parameters;
	}

	public void setModulesHolder(SdkModulesHolder modulesHolder) {
		this.modulesHolder = modulesHolder;
	}

	/**
	 * Copy source information in a new matrix
	 * 
	 * @param src
	 *            Source information
	 * @return New structure
	 */
	private IExtendedPath[][] copy(IExtendedPath[][] src) {
		// The outer and inner arrays are new, but the IExtendedPath elements are shared. Ragged
		// rows keep their lengths. For example, {{a, b}, {c}} becomes two new rows of length 2 and
		// 1 holding the same a, b and c. A null src or a null row throws.
		IExtendedPath[][] res = new IExtendedPath[src.length][0];

		for (int i = 0; i < src.length; i++) {
			res[i] = new IExtendedPath[src[i].length];
			System.arraycopy(src[i], 0, res[i], 0, src[i].length);
		}

		return res;
	}

	private void fillEnvData(boolean update) {
		if (sdkEnv != null) {
			sdkEnvField.setText(sdkEnv.getName());
			sdkEnvType.setText(sdkEnv.isSystem() ? Messages.SDKEditDialog_system : Messages.SDKEditDialog_users);
			sdkPathField.setText(sdkEnv.getValue());

			boolean expand = false;

			// Add items to tree
			String sdkPath = sdkPathField.getText();
			// When update is true, every tree is reset to the new root with one empty row, so
			// earlier selections are dropped. Silent mode is switched on only around the reset.
			if (update) {
				ExtendedPath.setSilentMode(true);
				
				setViewerInput(sdkSourcesTree, sdkPath, new IExtendedPath[1][0], expand);
				setViewerInput(sdkHeadersTree, sdkPath, new IExtendedPath[1][0], expand);
				setViewerInput(sdkLibraryFilesControl, sdkPath, new IExtendedPath[1][0], expand);
				setViewerInput(sdkOthersTree, sdkPath, new IExtendedPath[1][0], expand);
				setViewerInput(sdkLDTree, sdkPath, new IExtendedPath[1][0], expand);

				ExtendedPath.setSilentMode(false);
			
			}
		} else {
			sdkEnvField.setText(EMPTY_PATH);
			sdkEnvType.setText(Messages.SDKEditDialog_not_set);
			sdkPathField.setText(EMPTY_PATH);
			
			// With no variable there is no root, so any selection is cleared.
			clearSelectedComponentsOnChangeSDKLocation();
			
		}
	}

	private void clearSelectedComponentsOnChangeSDKLocation() {
		sdkSourcesTree.clearSelected();
		sdkLibraryFilesControl.clearSelected();	
		sdkHeadersTree.clearSelected();
		sdkLDTree.clearSelected();
		sdkOthersTree.clearSelected();
	}

	/**
	 * Perform actions needed to rollback all the changes done at the
	 * environment variable
	 */
	private void rollbackEnvironmentChanges() {
		// EDIT restores the startup variable only if the backup is usable and the variable differs
		// from it; the restored one gets an empty description. NEW removes whatever variable is
		// current. VIEW changes nothing.
		switch (type) {
			case EDIT:
				// Env variable may have been changed
				if (sdkEnvBackup != null && sdkEnvBackup.isValid() && sdkEnv != null && sdkEnvBackup.hasChanged(sdkEnv)) {
					// Environment variable has been changed, recreate it to
					// recover the old values
					SDKUtils.removeSDKEnv(sdkEnv);
					sdkEnv = SDKSupportPlugin.createEnvironment(sdkEnvBackup.name, sdkEnvBackup.isSystem, false,
							sdkEnvBackup.value, EMPTY_PATH);
				}
				break;
			case NEW:
				// A new variable may have been created
				SDKUtils.removeSDKEnv(sdkEnv);
				break;
			default:
				break;
		}
	}

	/**
	 * Helper method for displaying a warning if resolved location differ from
	 * the non-resolved location
	 */
	private void showResolvedLocation(boolean isShow) {
		// Old labels are disposed on every call, so repeated validation never stacks duplicate
		// rows in the group.
		if (reslovedLocationLabel != null && !reslovedLocationLabel.isDisposed()) {
			reslovedLocationLabel.dispose();
		}

		if (resolvedLocationText != null && !resolvedLocationText.isDisposed()) {
			resolvedLocationText.dispose();
		}

		String name = EMPTY_PATH;
		if (sdkEnv != null && sdkEnv.getName() != null) {
			name = sdkEnv.getName();
		}
		String pathVariable = SDKSupportPlugin.performStringSubstitution(getSDKPath(), name);
		// Returns before requestLayout, so labels disposed above leave their space until the next
		// layout.
		if(pathVariable.isEmpty()) {
			return;
		}

		String aPath = (new File(pathVariable)).getAbsolutePath();

		// Shown only when the absolute form differs from the raw path. For example, a relative
		// path such as "sdk" becomes the working directory plus "sdk", so the row appears.
		if (isShow && !getSDKPath().isEmpty() && !aPath.equals(getSDKPath())) {

			reslovedLocationLabel = new Label(environmentGroup, SWT.NONE);
			reslovedLocationLabel.setText(Messages.SDKDialog_resolved_location_label);

			resolvedLocationText = new Label(environmentGroup, SWT.WRAP);
			resolvedLocationText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

			resolvedLocationText.setText(aPath);
		}

		// Needed so the group reflows after labels are added or disposed.
		environmentGroup.requestLayout();
	}
	

	class SymbolsHolderWrapper {
		
		private SdkSymbolsHolder holder;
		private TCHolder toolChainHolder;
		private boolean isRoot = false;
		
		/**
		 * Requires rootToolChainHolder to be set, since its id names the new empty holder.
		 */
		SymbolsHolderWrapper() {
			this.holder = new SdkSymbolsHolder(rootToolChainHolder.getTCId());
			toolChainHolder = rootToolChainHolder;
			isRoot = true;
		}
		
		SymbolsHolderWrapper(SdkSymbolsHolder holder, TCHolder toolChainHolder,
				boolean isRoot) {
			super();
			this.holder = holder;
			this.toolChainHolder = toolChainHolder;
			this.isRoot = isRoot;
		}
		
		List<SdkSymbol> getSymbolsByType(SdkSymbolTypes type) {
			return this.holder.getSymbolsByType(type);
		}
		
		SdkSymbolsHolder getHolder() {
			return this.holder;
		}
		
		TCHolder getToolChainHolder() {
			// Falls back to the root holder when none was given.
			return this.toolChainHolder != null ? this.toolChainHolder : rootToolChainHolder;
		}
		
		boolean isRoot() {
			return this.isRoot;
		}
	}
	
	private class SymbolsTab {
	
		private void create(TabFolder parent) {
			TabItem item = new TabItem(parent, SWT.NONE);
			item.setText(Messages.SDKEditDialog_symbols_tab_label);
	
			// Holder component
			Composite group = new Composite(parent, SWT.NONE);
			group.setLayout(new GridLayout(1, true));
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			Map<String, SymbolsHolderWrapper> symbolsHoldersWrapper = wrapSymbolHoldersMap();
			new SymbolsControl(group, type != VIEW, symbolsHoldersWrapper);
			
			item.setControl(group);
		}
		
		
		/**
		 * When symbol holders are set, setToolChainHolders must have been called first, since
		 * toolChainHolders is read without a null check.
		 */
		private Map<String, SymbolsHolderWrapper> wrapSymbolHoldersMap() {
			if (symbolHoldersMap == null) {
				return Collections.emptyMap();
			}
			Map<String, SymbolsHolderWrapper> result = new LinkedHashMap<>();
			
			for (Entry<String, SdkSymbolsHolder> e : symbolHoldersMap.entrySet()) {
				String toolChainId = e.getKey();
				TCHolder toolChainHolder = toolChainHolders.get(toolChainId);
				// A tool chain id with no known holder is paired with the root holder and marked
				// as root.
				if (toolChainHolder == null) {
					result.put(toolChainId, new SymbolsHolderWrapper(e.getValue(),rootToolChainHolder, true ));
				} else {
					result.put(toolChainId, new SymbolsHolderWrapper(e.getValue(),toolChainHolders.get(toolChainId), false));
				}
			}
			return result;
		}
	}	
	
	/**
	 * Helper class for environment variables
	 *
	 */
	private class EnvironmetBackupData {
		private final String name;

		private final boolean isSystem;

		private final String value;

		/**
		 * With no variable, name is empty and isSystem is false.
		 */
		private EnvironmetBackupData(IEnvironment env, String envValue) {
			this.name = env != null ? env.getName() : EMPTY_PATH;
			this.isSystem = env != null ? env.isSystem() : false;
			this.value = envValue;
		}

		/**
		 * Any difference in name, system flag or value counts as a change. getName() and
		 * getValue() of env must not be null.
		 */
		private boolean hasChanged(IEnvironment env) {
			if (env.getName().equals(this.name) && env.isSystem() == this.isSystem
					&& env.getValue().equals(this.value)) {
				return false;
			}

			return true;
		}

		private boolean isValid() {
			// An empty name or value means no variable existed at startup, so there is nothing to
			// restore.
			if (name.isEmpty() || value.isEmpty()) {
				return false;
			}

			return true;
		}
	}
}
