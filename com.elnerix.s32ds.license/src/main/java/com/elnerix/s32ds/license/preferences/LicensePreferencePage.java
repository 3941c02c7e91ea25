/*
 * Builds a preference page for the license warning window: a checkbox to show warnings, a radio
 * choice between the license's default delay and a custom day count, and a digits-only field for
 * that count. Widgets start from the plug-in's preference store, and arrangeEnabledStates keeps
 * dependent controls enabled only when they apply. performOk writes the choices back, and
 * performDefaults reloads the store's default values, which PreferenceInitializer sets. Nothing
 * reaches the store until performOk.
 */
package com.elnerix.s32ds.license.preferences;

import com.elnerix.s32ds.license.LicenseActivator;
import com.elnerix.s32ds.license.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog and controls the license warning window settings.
 * <p>
 * This page is used to modify preferences only. They are stored in the
 * preference store that belongs to the main plug-in class. That way, preferences
 * can be accessed directly via the preference store.
 */

public class LicensePreferencePage
		extends PreferencePage
		implements IWorkbenchPreferencePage {
	private Button showWarningButton;
	private Button useDefaultLicenseWarningDelayButton;
	private Button useCustomWarningDelayButton;
	private Label daysLabel;
	private Text customWarningDelayText;

	/**
	 * Constructor
	 */
	public LicensePreferencePage() {

	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents
	 */
	protected Control createContents(Composite parent) {

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				"org.eclipse.ui.workbench_preference_page_context");

		// The single-column composite must exist before createButtons fills it, and the dialog
		// font is applied after every control exists so all of them get it.
		Composite composite = createComposite(parent);

		createButtons(composite);

		applyDialogFont(composite);

		return composite;
	}

	protected void createButtons(Composite composite)
	{	
		
		showWarningButton = new Button(composite, SWT.CHECK);
		showWarningButton.setText(Messages.getString("LicensePreferencePage_1", null)); 		
		showWarningButton.setSelection(LicenseActivator.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.P_DISPLAY_WARNING_WINDOW));
		showWarningButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setDisplayWarning(showWarningButton.getSelection());
			}
		});
		
		// Selected only when the stored delay type equals the default constant; if the store holds
		// neither known value, both radio buttons start clear.
		useDefaultLicenseWarningDelayButton = createRadioButton(composite, Messages.getString("LicensePreferencePage_2", null));
		useDefaultLicenseWarningDelayButton.setSelection(LicenseActivator.getDefault().getPreferenceStore().getString(PreferenceConstants.P_DELAY_TYPE).equals(PreferenceConstants.P_DELAY_TYPE_LICENSE_DEFAULT));
		useDefaultLicenseWarningDelayButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setDefaultLicenseWarningDelay(useDefaultLicenseWarningDelayButton.getSelection());
			}
		});
		
		GridData data = new GridData();
		data.horizontalIndent = 20;
		useDefaultLicenseWarningDelayButton.setLayoutData(data);
		
		// The custom radio sits in this child composite, not beside the default radio. SWT groups
		// radio buttons by parent, so the two do not deselect each other, and
		// setCustomWarningDelay and setDefaultLicenseWarningDelay do it by hand.
		Composite child = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Three columns put the custom radio, the day field and the days label in one row.
		layout.numColumns = 3;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		child.setLayout(layout);
		child.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.HORIZONTAL_ALIGN_FILL));
		// This replaces the fill data just set, so the row gets only the 20-pixel indent that
		// lines it up with the default radio.
		data = new GridData();
		data.horizontalIndent = 20;
		child.setLayoutData(data);
		
		useCustomWarningDelayButton = createRadioButton(child, Messages.getString("LicensePreferencePage_3", null));
		useCustomWarningDelayButton.setSelection(LicenseActivator.getDefault().getPreferenceStore().getString(PreferenceConstants.P_DELAY_TYPE).equals(PreferenceConstants.P_DELAY_TYPE_CUSTOM));
		useCustomWarningDelayButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setCustomWarningDelay(useCustomWarningDelayButton.getSelection());
			}
		});
		
		customWarningDelayText = new Text(child, SWT.SINGLE | SWT.BORDER | SWT.CENTER);
		customWarningDelayText.setText(Integer.toString(LicenseActivator.getDefault().getPreferenceStore().getInt(PreferenceConstants.P_NUMBER_OF_DAYS)));
		customWarningDelayText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// check contained characters
				for (int i = 0; i < e.text.length(); i++) {
					if (!Character.isDigit(e.text.charAt(i))) {
						e.doit = false;
						return;
					}
				}
			}
		});
		
		data = new GridData();
		data.widthHint = 15;
		customWarningDelayText.setLayoutData(data);
		
		daysLabel = new Label(child, SWT.SINGLE);
		daysLabel.setText(Messages.getString("LicensePreferencePage_4", null));
		
		// Called last because it reads the selection of every widget made above.
		arrangeEnabledStates();
	}

	/**
	 * Everything below the checkbox is disabled when warnings are off, and the day field also
	 * needs the custom radio. Example: warnings on with the default radio selected leaves both
	 * radios and the label enabled and the field disabled.
	 */
	void arrangeEnabledStates() {
		boolean showWarning = showWarningButton.getSelection();
		
		useDefaultLicenseWarningDelayButton.setEnabled(showWarning);
		useCustomWarningDelayButton.setEnabled(showWarning);
		boolean customSelected = useCustomWarningDelayButton.getSelection();
		customWarningDelayText.setEnabled(showWarning && customSelected);
		daysLabel.setEnabled(showWarning);
	}
	
	void setCustomWarningDelay(boolean value) {
		// Deselects the other radio by hand, since the two sit in different parents.
		useDefaultLicenseWarningDelayButton.setSelection(!value);	
		arrangeEnabledStates();
	}	
	
	void setDefaultLicenseWarningDelay(boolean value) {
		useCustomWarningDelayButton.setSelection(!value);
		arrangeEnabledStates();
	}	
	
	/**
	 * The argument is unused; arrangeEnabledStates reads the checkbox itself.
	 */
	void setDisplayWarning(boolean value) {
		arrangeEnabledStates();
	}
	
	/**
	 * Creates a new radio button instance.
	 * 
	 * @param parent the composite in which to create the radio button
	 * @param label the string to set into the radio button
	 * @return the new radio button
	 */
	protected static Button createRadioButton(Composite parent, String label) {
		Button button = new Button(parent, SWT.RADIO | SWT.LEFT);
		button.setText(label);
		return button;
	}

	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#doGetPreferenceStore()
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		// getPreferenceStore, used by performDefaults and performOk, resolves to the plug-in's
		// store, the same one createButtons reads.
		return LicenseActivator.getDefault().getPreferenceStore();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench aWorkbench) {}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	protected void performDefaults()
	{
		// Default values only change the widgets. With the initializer's defaults the checkbox is
		// ticked, the default radio is selected, the custom radio is clear and the field shows 30.
		IPreferenceStore store = getPreferenceStore();
		showWarningButton.setSelection(store.getDefaultBoolean(PreferenceConstants.P_DISPLAY_WARNING_WINDOW));
		useDefaultLicenseWarningDelayButton.setSelection(store.getDefaultString(PreferenceConstants.P_DELAY_TYPE).equals(PreferenceConstants.P_DELAY_TYPE_LICENSE_DEFAULT));
		useCustomWarningDelayButton.setSelection(store.getDefaultString(PreferenceConstants.P_DELAY_TYPE).equals(PreferenceConstants.P_DELAY_TYPE_CUSTOM));
		customWarningDelayText.setText(Integer.toString(store.getDefaultInt(PreferenceConstants.P_NUMBER_OF_DAYS)));
		
		// Re-run so the field is disabled again once the custom radio is cleared.
		arrangeEnabledStates();
		super.performDefaults();
	}
		
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk()
	{
		IPreferenceStore store = getPreferenceStore();
		store.setValue(PreferenceConstants.P_DISPLAY_WARNING_WINDOW, showWarningButton.getSelection());
		// Anything other than the default radio, including neither radio selected, is saved as
		// custom.
		if(useDefaultLicenseWarningDelayButton.getSelection())
		{
			store.setValue(PreferenceConstants.P_DELAY_TYPE, PreferenceConstants.P_DELAY_TYPE_LICENSE_DEFAULT);
		}
		else
		{
			store.setValue(PreferenceConstants.P_DELAY_TYPE, PreferenceConstants.P_DELAY_TYPE_CUSTOM);
		}
		// The day count is saved whatever delay type is chosen; an empty field keeps the stored one.
		if (!customWarningDelayText.getText().isEmpty())
			store.setValue(PreferenceConstants.P_NUMBER_OF_DAYS, Integer.parseInt(customWarningDelayText.getText()));

        	
		// Returning true lets the preference dialog accept the page.
		return true;
	}
	
	/**
	  * Creates composite control and sets the default layout data.
	  *
	  * @param parent  the parent of the new composite
	  * @return the newly-created composite
	  */
	
	protected Composite createComposite(Composite parent) {
		// Zero margins align the controls with the page edge; the single column stacks the
		// checkbox, the default radio and the custom row.
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.HORIZONTAL_ALIGN_FILL));
		return composite;
	}

	
}
