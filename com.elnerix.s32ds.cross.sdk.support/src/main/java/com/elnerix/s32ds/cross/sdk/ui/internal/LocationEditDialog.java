/*
 * Lets the user choose an SDK location in one of two ways. The first defines a new user variable:
 * a name plus a path that is typed, browsed for, or built from a string variable. The second picks
 * an existing operating-system environment variable, whose value becomes the location. Two inner
 * groups implement one interface, and the shared flag isSystemEnvMode decides which group
 * getLocationGroup returns. Each edit runs validate, which enables OK only when no error message
 * is set. okPressed may ask for confirmation, then replaces env with a newly created environment.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.IEnvironment;
import com.elnerix.s32ds.cross.sdk.ui.internal.handler.SDKEditDialogHandler;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.internal.ui.stringsubstitution.StringSubstitutionMessages;
import org.eclipse.debug.internal.ui.stringsubstitution.StringVariableLabelProvider;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Dialog to input sdk and environment variables.
 *
 */
public class LocationEditDialog extends TitleAreaDialog {

	// keys for preferences
	private static final String DIR_KEY = "SDK_DIR_KEY"; //$NON-NLS-1$
	/**
	 * Stored under its own name: showWarning treats the preference value being equal to this key
	 * as "don't ask again".
	 */
	private static final String ASK_KEY = "SDK_ASK_KEY"; //$NON-NLS-1$
	/**
	 * Width and height hint, in pixels, for the content composite that holds both groups.
	 */
	private static final Point HINT = new Point(300, 250);
	/**
	 * Limit handed to the file counter; a count above it produces either a warning or a "more than
	 * 1000" message.
	 */
	private static final int MAX_FILES = 1000;
	/**
	 * Style for the system group's location field: it wraps and shows the variable's value, but
	 * the user cannot edit it.
	 */
	private static final int STATE_LOC = SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER | SWT.LEAD;

	/**
	 * Environment being edited, or null for a new one; okPressed replaces it with the created
	 * environment, which getEnv then returns.
	 */
	private IEnvironment env;
	/**
	 * File count from the last successful checkFilesCount; an unreadable or invalid path leaves
	 * the previous value in place.
	 */
	private int counter = 0;
	/**
	 * Trimmed caller name, or "" when none was given; the user group falls back to it when there
	 * is no user environment.
	 */
	private final String defaultName;
	/**
	 * Description passed on creation; it falls back to the default name when null.
	 */
	private final String defaultDesc;
	// groups on dialog
	private ILocationGroup userLocationGroup;
	private ILocationGroup systemLocationGroup;

	// listener helpers
	private Button okButton;
	/**
	 * True while the system group is active. Each group's disable and init sets it, which is how
	 * switching groups flips the mode.
	 */
	private boolean isSystemEnvMode;
	/**
	 * Set only in okPressed, when the trimmed old value and the new value differ.
	 */
	private boolean isSDKLocationChanged;

	/**
	 * Performs the name, path and existence checks that validate and both groups rely on.
	 */
	private SDKEditDialogHandler handler;

	/**
	 * A null name becomes "", and a null description becomes that name, so later code never sees
	 * null for either.
	 */
	LocationEditDialog(Shell parentShell, IEnvironment env, String name, String desc, IProject project) {
		super(parentShell);
		// Adds resizing to the inherited title-area shell style.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.env = env;
		defaultName = name == null? "" : name.trim(); //$NON-NLS-1$
		defaultDesc = desc == null? defaultName : desc;
		this.handler = new SDKEditDialogHandler(this, project);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.LocationEditDialog_title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		//create main area
		Composite parentComposite = (Composite) super.createDialogArea(parent);

		// Must precede createWidgets, because setButtonLayoutData in the user group converts
		// dialog units that this call computes.
		initializeDialogUnits(parentComposite);

		Composite contents = new Composite(parentComposite, SWT.NONE);
		GridDataFactory.fillDefaults().hint(HINT)
				.applyTo(contents);
		setTitle(Messages.LocationEditDialog_location_title);
		contents.setLayout(new GridLayout());

		// Builds both groups and runs a first validate; the OK button does not exist yet, so
		// createButtonsForButtonBar validates again.
		createWidgets(contents);
		Dialog.applyDialogFont(parentComposite);
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(getShell(), "com.elnerix.s32ds.cross.sdk.support.SDK_LOC_context"); //$NON-NLS-1$
		// Returns the inner composite that carries the size hint and grid layout, not the
		// composite made by the superclass.
		return contents;
	}

	/**
	 * File count found by the most recent validation; it is 0 if no readable directory was ever
	 * checked.
	 */
	public int getCounter() {
		return this.counter;
	}

	public IEnvironment getEnv() {
		return this.env;
	}

	/**
	 * Both groups share one four-column grid. The user group's init disables the system group, so
	 * both must be constructed before setInitData runs.
	 */
	private void createWidgets(Composite contents) {
		Group group = new Group(contents, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setLayout(new GridLayout(4, false));

		this.userLocationGroup = new UserLocationGroup(group);
		this.systemLocationGroup = new SystemLocationGroup(group);

		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(contents, "com.elnerix.s32ds.cross.sdk.support.SDK_LOC_context"); //$NON-NLS-1$

		setInitData();
		validate();
	}

	private void setInitData() {
		// A system environment opens the system group; a null or user environment opens the user
		// group. The chosen group's init then disables the other one.
		isSystemEnvMode = (env != null && env.isSystem());
		getLocationGroup().init();
	}

	/**
	 * Original value of the edited environment, trimmed, or "" for a new one; okPressed and
	 * checkFilesCount compare the entered location against it.
	 */
	private String getLocation() {
		return (env == null || env.getValue() == null)? "" : env.getValue().trim(); //$NON-NLS-1$
	}

	private String getNewLocation() {
		return getLocationGroup().getLocation();
	}

	private String getEnvironmentName() {
		return getLocationGroup().getEnvironmentName();
	}

	/**
	 * The single switch point: every name and location read goes through the group selected by the
	 * current mode.
	 */
	private ILocationGroup getLocationGroup() {
		return isSystemEnvMode? this.systemLocationGroup : this.userLocationGroup;
	}

	private void createLabel(Composite parent, String labelText) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(labelText);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
	}

	/**
	 * The help id is the plugin id followed by the context suffix, so ".SDK_NEW_VAR_context" gives
	 * "com.elnerix.s32ds.cross.sdk.support.SDK_NEW_VAR_context".
	 */
	private Text createField(Composite parent, int fieldStyle, String context) {
		Text field = new Text(parent, fieldStyle);
		field.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		field.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {	}
		});
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(field, new StringBuilder("com.elnerix.s32ds.cross.sdk.support").append(context) //$NON-NLS-1$
						.toString());
		return field;
	}

	/**
	 * Read-only, so the user can only choose from the items; null items leave the list empty.
	 */
	private Combo createCombo(Composite parent, String[] items, String context) {
		Combo combo = new Combo(parent, SWT.READ_ONLY | SWT.SINGLE | SWT.BORDER);
		if (items != null) {
			combo.setItems(items);
		}
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(combo, new StringBuilder("com.elnerix.s32ds.cross.sdk.support").append(context) //$NON-NLS-1$
						.toString());
		return combo;
	}

	/**
	 * Writes to the plugin's instance-scope node and flushes; a flush failure is logged rather
	 * than thrown, so the dialog keeps working.
	 */
	private void savePref(String key, String val) {
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.elnerix.s32ds.cross.sdk.support"); //$NON-NLS-1$
		prefs.put(key, val);
		try {
			prefs.flush();
		} catch (Exception e) {
			SDKSupportPlugin.error(e);
		}
	}

	@Override
	protected void okPressed() {
		String oldLoc = getLocation();
		String newLoc = getNewLocation();
		// A "No" answer returns without closing, so env, the flag and the stored environments stay
		// as they were.
		if (showWarning(oldLoc, newLoc)) {
			// Only a user-defined previous environment is removed before the replacement is
			// created; a system one is left alone.
			if (this.env != null && !this.env.isSystem()) {
				SDKUtils.removeSDKEnv(this.env);
			}
			String name = getEnvironmentName();
			this.env = SDKSupportPlugin.createEnvironment(name, isSystemEnvMode, false, newLoc, defaultDesc);
			// For example, old "C:\sdk" and new "C:\sdk2" set the flag; identical strings leave it
			// false.
			if (!oldLoc.equals(newLoc)) {
				this.isSDKLocationChanged = true;
			}
			super.okPressed();
		}
	}

	/**
	 * @return the isSDKLocationChanged
	 */
	boolean isSDKLocationChanged() {
		return this.isSDKLocationChanged;
	}

	/**
	 * Returns true when OK may proceed: the user opted out earlier, the environment is new, the
	 * location is unchanged, or the user answered Yes.
	 */
	private boolean showWarning(String oldLoc, String newLoc) {
		// skip the warning if the user chose not to be asked again
		if (InstanceScope.INSTANCE.getNode("com.elnerix.s32ds.cross.sdk.support").get(ASK_KEY, "").equals(ASK_KEY)) {return true;}		 //$NON-NLS-1$ //$NON-NLS-2$

		// change of location is done at first time
		if (oldLoc.length() == 0) {
			return true;
		}

		// nothing has changed
		if (oldLoc.equals(newLoc)) {
			return true;
		}

		// The message shows the old and new locations; the toggle starts unchecked.
		MessageDialogWithToggle toggleDialog = MessageDialogWithToggle.openYesNoQuestion(
				getShell(),
				Messages.SDKEditDialog_SDK_src_title,
				String.format(
						Messages.SDKEditDialog_SDK_src_msg,
						oldLoc, newLoc),
						Messages.LocationEditDialog_Dont_ask_again, false, null, null);
		// Any result other than Yes, including closing the question dialog, counts as a refusal.
		boolean yes = toggleDialog.getReturnCode() == IDialogConstants.YES_ID;
		// The opt-out is saved only together with a Yes, so a declined change never suppresses
		// later questions.
		if (yes && toggleDialog.getToggleState()) { // if 'don't ask again
			savePref(ASK_KEY, ASK_KEY);
		}
		return yes;
	}

	/**
	 * Runs its checks in order: path text, then name, then existence for new user variables, then
	 * substitution, then file count. It then sets the OK button state and the resolved-path
	 * display.
	 */
	private void validate() {
		setErrorMessage(null);

		boolean isOk = true;
		String envName = getEnvironmentName();
		String envPath = getNewLocation();
		if (isOk) {
			// The name is checked only when the path passed, so at most the first failing check
			// decides the result.
			isOk &= handler.validatePathText(envPath);
		}
		if (isOk) {
			isOk &= this.handler.validateEnv(envName, isSystemEnvMode);
		}

		// A system variable already exists in the operating system, so the existence check applies
		// only to user variables.
		if (isOk && !isSystemEnvMode) {//validate env variable exist only in case the output env variable will be created
			isOk &= checkEnvVariableExist(envName);
		}
		//try to resolve path with System Variable Provider
		try {
			// This call runs even after earlier failures; a substitution error forces the result
			// to false and its message becomes the error text.
			SDKSupportPlugin.substituteSystemVars(envPath, envName);
		} catch (CoreException e) {
			isOk = false;
			setErrorMessage(e.getMessage());
		}
		// When every check passed, the error line is cleared, so the file count below can run.
		if (isOk) {
			setErrorMessage(null);
		}

		// The file count runs only when no error is showing; it may still add an error if the
		// directory is missing or unreadable.
		if (getErrorMessage() == null) {
			checkFilesCount(envPath);
		}

		// Null during the first validate, which createWidgets calls before the button bar is
		// built.
		if (this.okButton != null) { // may occur during initialization
			this.okButton.setEnabled(getErrorMessage() == null);
		}

		//need resolve path

		getLocationGroup().showResolvedPath(isOk && needResolvePath(getLocationGroup().getLocation()));
	}

	/**
	 * "${HOME}/sdk" and "." return true; "/opt/sdk", "" and null return false.
	 */
	private boolean needResolvePath(String s) {
		if(s != null && !s.isEmpty() && (s.contains("${") || s.equals(".")) ) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	private void checkFilesCount(String envPath) {
		try {
		// The old and new locations are both substituted using the current name and made absolute,
		// so they can be compared as paths.
		String currentLocation = (new File(SDKSupportPlugin.performStringSubstitution(getLocation(), getEnvironmentName()))).getAbsolutePath();
		File file = new File(SDKSupportPlugin.performStringSubstitution(envPath, getEnvironmentName()));
		// A path with no name elements, such as a root or an empty entry, keeps its raw form with
		// a separator appended instead of resolving against the working directory.
		String newLocation = file.toPath().getNameCount() > 0 ?
				file.getAbsolutePath() : file.getPath() + File.separator; //root or empty location entered
		if(newLocation != null) {
			File f = new File(newLocation);
			// Anything other than an existing, readable directory turns into an "invalid location"
			// error quoting the text as entered.
			if(f.exists() && f.isDirectory() && f.canRead()) {
				counter = SDKUtils.calculateFilesCount(f.toPath(), MAX_FILES);
				// The warning appears only for a location other than the current one.
				// Re-confirming the already-set folder with 5000 files shows the "more than 1000"
				// information message instead.
				if (!currentLocation.equals(f.getAbsolutePath()) && counter > MAX_FILES) {
					setMessage(String.format(Messages.SDKEditDialog_question_text, MAX_FILES), IMessageProvider.WARNING);
				} else {
					setMessage(String.format(Messages.LocationEditDialog_total_files,
							counter > MAX_FILES ? "more than " + MAX_FILES : counter), //$NON-NLS-1$
							IMessageProvider.INFORMATION);
				}
			}
			else {
				setErrorMessage(String.format(Messages.LocationEditDialog_loc_invalid, envPath));
			}
		}
		}
		catch(InvalidPathException e) {
			// Thrown by toPath for strings the file system cannot parse, such as characters a
			// Windows path disallows.
			this.setErrorMessage(String.format(Messages.LocationEditDialog_loc_invalid, envPath));
		}
	}

	/**
	 * Keeping the edited environment's own name counts as valid; any other name is left to the
	 * handler to decide.
	 */
	private boolean checkEnvVariableExist(String name) {
		if (env != null && name.equals(env.getName())) {
			return true;
		}
		return handler.validateEnvVariableExist(name);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so Return in the location field triggers it through the
		// traverse listener.
		this.okButton = createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
		// Repeats validate now that okButton exists, so the button's first enabled state matches
		// the initial data.
		validate();
	}

	/**
	 * Widgets and operations with first part of the page.
	 *
	 */
	class UserLocationGroup implements ILocationGroup {

		private Button toggleButton;
		private Text envNameField;
		private Text locationField;
		private Button variableButton;
		private Button browseButton;
		/**
		 * The resolved label and text stay hidden until showResolvedPath finds a substituted path
		 * that differs from the typed one.
		 */
		private Label resolvedLabel;
		private Label resolvedText;

		/**
		 * Rows fill four columns: radio plus name spanning 3, label plus location spanning 3,
		 * resolved label plus text spanning 3, then a two-column filler and two buttons.
		 */
		UserLocationGroup(Composite parent) {
			this.toggleButton = new Button(parent, SWT.RADIO);
			this.toggleButton.setText(Messages.LocationEditDialog_define_new_variable_button_text);
			this.envNameField = createField(parent, SWT.SINGLE | SWT.BORDER, ".SDK_NEW_VAR_context"); //$NON-NLS-1$
			this.envNameField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
			createLabel(parent, Messages.SDKDialog_location_label_text);
			this.locationField = createField(parent, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.LEAD, ".SDK_NEW_VAR_context"); //$NON-NLS-1$
			this.locationField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

			this.resolvedLabel = new Label(parent, SWT.NONE);
			this.resolvedLabel.setText(Messages.SDKDialog_resolved_location_label);
			this.resolvedLabel.setVisible(false);
			this.resolvedText = new Label(parent, SWT.WRAP);
			this.resolvedText.setVisible(false);
			this.resolvedText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

			final Label bottomLabel = new Label(parent, SWT.NONE);
			bottomLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

			this.variableButton = new Button(parent, SWT.PUSH);
			this.variableButton.setText(Messages.LocationEditDialog_variable_button_text);
			this.variableButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			setButtonLayoutData(this.variableButton);

			this.browseButton = new Button(parent, SWT.PUSH);
			this.browseButton.setText(Messages.LocationEditDialog_browse_button_text);
			this.browseButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			setButtonLayoutData(this.browseButton);
			addListeners();
		}

		@Override
		public void init() {
			// The mode is cleared before the fields are filled, because each setText fires a
			// modify listener that validates against the group the mode selects.
			isSystemEnvMode = false;
			this.toggleButton.setSelection(true);
			this.envNameField.setText( LocationEditDialog.this.env != null?
					LocationEditDialog.this.env.getName(): defaultName);
			this.locationField.setText(LocationEditDialog.this.env != null? LocationEditDialog.this.env.getValue(): ""); //$NON-NLS-1$
			systemLocationGroup.disable();
		}

		@Override
		public String getEnvironmentName() {
			// Returned untrimmed, unlike getLocation.
			return this.envNameField.getText();
		}

		@Override
		public String getLocation() {
			return this.locationField.getText().trim();
		}

		@Override
		public void disable() {
			// Disabling this group means the system group is active, so the mode flips to true
			// here.
			isSystemEnvMode = true;
			this.toggleButton.setSelection(false);
			this.envNameField.setEnabled(false);
			this.variableButton.setEnabled(false);
			this.browseButton.setEnabled(false);
			this.locationField.setEnabled(false);
		}

		@Override
		public void showResolvedPath(boolean isShow) {
			// Substitutes variables and makes the result absolute. An already absolute "/opt/sdk"
			// equals its text and stays hidden, while "${X}/sdk" shows its expansion.
			String location = locationField.getText();
			String aPath = new File(SDKSupportPlugin
					.performStringSubstitution(location, getEnvironmentName())).getAbsolutePath();
			isShow &= !location.isEmpty() && !aPath.equals(location);
			resolvedLabel.setVisible(isShow);
			resolvedText.setText(isShow ? aPath : ""); //$NON-NLS-1$
			resolvedText.setVisible(isShow);
		}

		private void selectFolder() {
			DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SHEET);
			dialog.setText(Messages.SDKDialog_folder_selection_dialog_title);
			dialog.setMessage(Messages.SDKDialog_folder_selection_dialog_header_text);

			// Starts browsing from the last folder picked, stored under DIR_KEY, or with no filter
			// path the first time.
			dialog.setFilterPath(InstanceScope.INSTANCE.getNode("com.elnerix.s32ds.cross.sdk.support").get(DIR_KEY, "")); //$NON-NLS-1$ //$NON-NLS-2$
			String selectedFolder = dialog.open();
			// Cancel returns null and leaves the field as it was.
			if (selectedFolder != null) {
				// Normalised to an absolute OS-specific form before it is saved as the next
				// starting folder.
				this.locationField.setText(new Path(selectedFolder).makeAbsolute().toOSString());
				savePref(DIR_KEY, this.locationField.getText());
				validate();
			}
		}

		/**
		 * The first chosen variable replaces the whole field with "${name}"; that setText fires
		 * the modify listener, which revalidates.
		 */
		private void selectVariable() {
			ElementListSelectionDialog variableSelectionDialog =
					new ElementListSelectionDialog(getShell(), new StringVariableLabelProvider()) {
				@Override
				protected Control createDialogArea(Composite parent) {
					Composite c = (Composite) super.createDialogArea(parent);
					c.addHelpListener(new HelpListener() {
						public void helpRequested(HelpEvent event) {
						}
					});
					return parent;
				}
			};
			variableSelectionDialog.setHelpAvailable(false);
			variableSelectionDialog.setElements(getInternalVariables());
			variableSelectionDialog.setTitle(StringSubstitutionMessages.StringVariableSelectionDialog_2);
			variableSelectionDialog.setMessage(StringSubstitutionMessages.StringVariableSelectionDialog_3);
			if (variableSelectionDialog.open() == Window.OK) {
				 Object[] result = variableSelectionDialog.getResult();
				 if (result != null && result.length > 0) {
					 IValueVariable vv = (IValueVariable) result[0];
					 this.locationField.setText(new StringBuilder("${").append(vv.getName()).append("}").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				 }
			}
		}

		private IValueVariable[] getInternalVariables() {
			 // The name comparator keeps the list sorted by name and keeps only the first variable
			 // added for any duplicate name.
			 Set<IValueVariable> variables = new TreeSet<>(new Comparator<IValueVariable>() {
				@Override
				public int compare(IValueVariable vv1, IValueVariable vv2) {
					return vv1.getName().compareTo(vv2.getName());
				}
			 });
			 for (IValueVariable variable : VariablesPlugin.getDefault().getStringVariableManager().getValueVariables()) {

				 // Offers only variables whose value passes the path check and whose name passes
				 // the user-variable check.
				 if (handler.validatePath(variable.getValue(), variable.getName(), false)
						 && handler.validateEnv(variable.getName(), false, false)) {
					 variables.add(variable);
				 }
			 }
			 return variables.toArray(new IValueVariable[variables.size()]);
		}

		private void addListeners() {
			this.locationField.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					String sourceText = locationField.getText();
					// Strips CRLF pairs from pasted text, so "C:\sdk\r\n" becomes "C:\sdk"; a lone
					// "\n" stays. Resetting the text fires this listener again, and that pass
					// finds nothing to strip.
					String trimmedText = sourceText.replaceAll("\r\n", ""); //$NON-NLS-1$ //$NON-NLS-2$
					if (!trimmedText.equals(sourceText)) {
						locationField.setText(trimmedText);
						// Puts the caret at the end after the text is replaced.
						locationField.setSelection(trimmedText.length());
					}
					validate();
				}
			});
			this.locationField.addTraverseListener(new TraverseListener() {
				@Override
				public void keyTraversed(TraverseEvent e) {
					// In a multi-line Text, Return would insert a newline; allowing the traversal
					// lets it press the default OK button instead.
					if (e.detail == SWT.TRAVERSE_RETURN) {
						e.doit = true;
					}
				}
			});
			this.envNameField.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					validate();
				}
			});
			this.toggleButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					isSystemEnvMode = false;
					envNameField.setEnabled(true);
					// Restores the edited environment's name only when it is a user variable; for
					// a system or new environment it uses the default name.
					envNameField.setText(
							LocationEditDialog.this.env != null && !LocationEditDialog.this.env.isSystem()?
									LocationEditDialog.this.env.getName() : defaultName);
					variableButton.setEnabled(true);
					browseButton.setEnabled(true);
					// The system group's disable also sets the mode to false, matching the value
					// set above.
					systemLocationGroup.disable();
					toggleButton.setSelection(true);
					locationField.setEnabled(true);
					validate();
				}
			});
			this.variableButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					selectVariable();
				}
			});
			this.browseButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					selectFolder();
				}
			});
		}
	}

	/**
	 * Widgets and operations with second part of the page.
	 *
	 */
	class SystemLocationGroup implements ILocationGroup {

		private Button toggleButton;
		private Combo systemVariablesCombo;
		/**
		 * Name currently chosen in the combo and returned as the environment name; it is null
		 * until init or a first selection.
		 */
		private String variableName;
		private Text locationField;

		SystemLocationGroup(Group parent) {
			// A horizontal line spanning all four columns separates this group from the user
			// group.
			Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
			separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

			this.toggleButton = new Button(parent, SWT.RADIO);
			this.toggleButton.setText(Messages.LocationEditDialog_select_system_variable_button_text);
			this.toggleButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					toggleButton.setSelection(true);
					// The user group's disable below also sets the mode to true, and it greys out
					// the user widgets.
					isSystemEnvMode = true;
					systemVariablesCombo.setEnabled(true);
					userLocationGroup.disable();
					validate();
				}
			});
			this.systemVariablesCombo = createCombo(parent, getSystemVariables(),
					".SDK_SYS_VAR_context"); //$NON-NLS-1$
			this.systemVariablesCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
			createLabel(parent, Messages.SDKDialog_location_label_text);
			this.locationField = createField(parent, STATE_LOC, ".SDK_LOC_context"); //$NON-NLS-1$
			this.locationField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

			this.systemVariablesCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Reads the variable's value from the running process at selection time; an
					// unset variable shows "".
					variableName =  systemVariablesCombo.getText();
					String value = null;
					if (variableName != null) {
						value = System.getenv(variableName);
					}

					locationField.setText(value == null? "" : value.trim()); //$NON-NLS-1$
					validate();
				}
			});
		}

		@Override
		public void init() {
			this.toggleButton.setSelection(true);
			userLocationGroup.disable();
			// Needs a non-null env, which holds here because setInitData calls this group's init
			// only for a system environment.
			this.systemVariablesCombo.setText(LocationEditDialog.this.env.getName());
			// Read back from the combo, so the name matches what the read-only combo actually
			// shows.
			this.variableName = this.systemVariablesCombo.getText();
			// Shows the stored environment value, not a fresh read of the operating-system
			// variable.
			locationField.setText(LocationEditDialog.this.env.getValue());
			isSystemEnvMode = true;
		}

		@Override
		public String getEnvironmentName() {
			return this.variableName;
		}

		@Override
		public String getLocation() {
			return this.locationField.getText().trim();
		}

		@Override
		public void disable() {
			// Disabling this group means the user group is active, so the mode flips to false.
			isSystemEnvMode = false;
			this.toggleButton.setSelection(false);
			this.systemVariablesCombo.setEnabled(false);
			this.locationField.setEnabled(false);
		}

		@Override
		public void showResolvedPath(boolean isShow) {
			//no action
		}

		/**
		 * Keeps operating-system variables whose name passes the system-variable check and whose
		 * value passes the path check. They are sorted in case-sensitive natural order, so
		 * uppercase names come first.
		 */
		private String[] getSystemVariables() {
			Map<String, String> sysEnvVariables = System.getenv();
			List<String> items = new ArrayList<>();
			for (String var :sysEnvVariables.keySet()) {
				if (handler.validateEnv(var, true, false)
					&& handler.validatePath(sysEnvVariables.get(var), var, false)) {
					items.add(var);
				}
			}
			items.sort(Comparator.naturalOrder());
			return items.toArray(new String[items.size()]);
		}
	}

	/**
	 * Interface for common operations with different groups of location specification.
	 *
	 */
	interface ILocationGroup {
		/**
		 * Initializes  fields with default or input values.
		 */
		void init();

		/**
		 * Returns the name of new variable . For system it returns the name of variable, for user defined it
		 * returns the value from environment name text field.
		 * @return
		 */
		String getEnvironmentName();

		/**
		 * Returns value of new variable
		 * @return
		 */
		String getLocation();

		/**
		 * Disable the group.
		 */
		void disable();

		/**
		 * Shows or hides the resolved path.
		 */
		void showResolvedPath(boolean isShow);
	}
}
