package com.elnerix.s32ds.cross.wizard.page2;

import com.elnerix.s32ds.cross.core.model.ISDKFilterInfo;
import com.elnerix.s32ds.cross.core.model.Parameter;
import com.elnerix.s32ds.cross.core.model.ValueType;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.DataSet;
import com.elnerix.s32ds.cross.sdk.ui.SDKDialogCellEditor;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;
import com.ralvelor.s32ds.cle.cdt.wizard.core.WizardProjectContextSdkFilter;
import com.ralvelor.s32ds.cle.cdt.wizard.core.WizardProjectContextUtil;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Class grouping methods that can be shared between classes that implementing Page2 controls.
 *
 */
public class Page2Utils {

	private static final int KILO = 1024;
	private static final int  INCREMENT = 32;
	private static final int  PAGE_INCR = 128;
	private static final String OX = "0x";
	private static final String EMPTY_STRING = "";

	/**
	 * LONG values are shown as 0x-prefixed hex and BOOLEAN values as an empty string. Other types
	 * use toString, and a missing value appears as the literal text "null".
	 */
	public static String getCommonLabelValue (Parameter p, CProjectContext ctx) {

		Object value = ctx.getValue(p.getTag());
		String result = "";

		if (p.getValueType() == ValueType.LONG) {
			result = getLongDisplayValue(value);
		} else if (p.getValueType() == ValueType.BOOLEAN) {
			result = EMPTY_STRING;
		} else {
			result = value != null ? value.toString() : "null";
		}

		return result;
	}

	/**
	 * A Long is rendered in hex, e.g. 4096L becomes "1000" and then "0x1000". Any other value must
	 * be non-null, because its toString is called directly.
	 */
	public static String getLongDisplayValue(Object value) {

		String displayValue = value instanceof Long ? Long.toHexString((Long) value) : value.toString();
		return formatLongTextValue(displayValue);
	}

	/**
	 * Adds the "0x" prefix at most once. Empty text stays empty, so a blank field is not turned
	 * into a bare "0x".
	 */
	public static String formatLongTextValue (String text) {
		if (!text.isEmpty() && !text.startsWith(OX)) {
			text = OX + text;
		}
		return text;
	}

	public static Button createChecbox(CProjectContext ctx, String text, boolean selected, SelectionListener listener, Composite parent) {
		Button checkbox = new Button(parent, SWT.CHECK);
		checkbox.setText(text);
		checkbox.setSelection(selected);
		checkbox.addSelectionListener(listener);
		return checkbox;
	}

	public static Label createLabel(String text, Composite parent) {
		return createLabel(text, text, parent);
	}

	/**
	 * The tooltip can differ from the text, e.g. an empty label that still shows a description on
	 * hover.
	 */
	public static Label createLabel(String text, String tooltip, Composite parent) {
		Label label = new Label(parent, SWT.WRAP);
		label.setToolTipText(tooltip);
		label.setText(text);
		return label;
	}

	public static Text createText(String text, Composite parent) {

		// The field is not editable, so it acts as a selectable value display.
		Text txt = new Text(parent, SWT.NONE);
		txt.setText(text);
		txt.setEditable(false);

		return txt;
	}

	/**
	 * With no context or no processor, the editor gets an empty SDK list. The
	 * filter is still built from pc, even when pc is null.
	 */
	public static Control createSDKDialog(CProjectContext pc, SDKDialogCellEditor.SDKDialogEditorListener listener, Composite parent) {
		return SDKDialogCellEditor.getControl(parent, pc, createSDKFilterInfo(pc), listener);
	}

	public static ISDKFilterInfo createSDKFilterInfo(CProjectContext pc) {
		return new WizardProjectContextSdkFilter(pc);
	}

	public static Control createComboIfDataPresent(CProjectContext ctx, Parameter parameter, SelectionListener listener,
			Composite parent) {

		// If the parameter has no data set, or an empty one, the debugger data set for the
		// parameter is tried instead.
		DataSet dataSet = ctx.getDataSet(parameter.getTag());

		if (dataSet == null || dataSet.getValues().isEmpty()) {
			dataSet = WizardProjectContextUtil.getDebugerDataSetByContextParameter(ctx, parameter);
		}

		// With neither data set, an empty label with the description as tooltip is returned, so
		// the layout still gets a control in this cell.
		if (dataSet == null) {
			return createLabel(EMPTY_STRING, parameter.getDescription(), parent);
		}

		Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		setComboData(combo, dataSet);

		final Point defaultSize = combo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		combo.setSize(defaultSize);
		combo.addSelectionListener(listener);
		// Fires the listener once, so the initially selected first item reaches it as if the user
		// had picked it.
		combo.notifyListeners(SWT.Selection, null);

		return combo;
	}

	/**
	 * The spinner counts in units of 1024: 32 per arrow step and 128 per page step. Both selection
	 * and key events go to the adapter.
	 */
	public static Spinner createSpinner(CProjectContext ctx, Parameter parameter,Page2AbstractManager spinnerManager, Composite parent) {

		Spinner spinner = new Spinner(parent, SWT.READ_ONLY);
		spinner.setMinimum(0);
		spinner.setMaximum(Integer.MAX_VALUE);
		spinner.setIncrement(INCREMENT);
		spinner.setPageIncrement(PAGE_INCR);

		long originalValue = ctx.getLongValue(parameter.getTag());
		setSpinnerData(spinner, originalValue);

		MemorySpinnerAdapter adapter = new MemorySpinnerAdapter(spinnerManager, spinner, ctx, parameter.getTag());
		spinner.addSelectionListener(adapter);
		spinner.addKeyListener(adapter);

		return spinner;
	}

	/**
	 * Sets the elements of the combo box based on the data set.
	 * If the list of elements is empty, disables the combo.
	 * @param combo combo to be set with data
	 * @param dataSet data used for combo
	 */
	public static void setComboData(CCombo combo, DataSet dataSet) {

		// Does nothing for a null data set, a null combo or a disposed combo.
		if (dataSet==null || combo==null || combo.isDisposed()) {
			return;
		}

		combo.removeAll();

		final List<ConfigurationData> configurationDescriptors = dataSet.getElements();
		if (configurationDescriptors.isEmpty()) {

			if ("debugger".equals(dataSet.getElementTag())) {
				combo.setToolTipText("Not applicable dubugger for current toolchain");
			}

			// With no elements, the combo shows a single disabled "N/A" entry. The item-count
			// check below then selects it.
			combo.setItems(new String[] {"N/A"});
			combo.setTouchEnabled(false);
			combo.setEnabled(false);
		}
		for (ConfigurationData data : configurationDescriptors) {
			combo.add(data.getName());
		}
		// Otherwise the first element is selected by default.
		if (combo.getItemCount() > 0) {
			combo.select(0);
		}
	}

	/**
	 * Sets the elements of the combo box based on the data set.
	 * If the list of elements is empty, disables the combo.
	 * @param combo combo to be set with data
	 * @param dataSet data used for combo
	 */
	public static void setComboData(Combo combo, DataSet dataSet) {

		if (dataSet==null || combo==null || combo.isDisposed()) {
			return;
		}

		// A combo that shows the "N/A" entry was disabled below for an empty data set.
		final boolean notApplicable = combo.getItemCount() == 1 && "N/A".equals(combo.getItem(0));
		combo.removeAll();

		final List<ConfigurationData> configurationDescriptors = dataSet.getElements();
		if (configurationDescriptors.isEmpty()) {

			if ("debugger".equals(dataSet.getElementTag())) {
				combo.setToolTipText("Not applicable dubugger for current toolchain");
			}

			combo.setItems(new String[] {"N/A"});
			combo.setTouchEnabled(false);
			combo.setEnabled(false);
		} else if (notApplicable) {
			// Once the data set has elements again, such a combo is enabled again.
			combo.setToolTipText(null);
			combo.setEnabled(true);
		}
		for (ConfigurationData data : configurationDescriptors) {
			combo.add(data.getName());
		}
		if (combo.getItemCount() > 0) {
			combo.select(0);
		}
	}

	/**
	 * Sets the elements of the combo box based on the data set. After setting the data, selection on the combo box is made based on the data value.
	 * If the list of elements is empty, disables the combo box.
	 * @param combo combo to be set with data
	 * @param dataSet data used for combo
	 * @param dataValue data value used for initialization
	 */
	public static void setComboData(CCombo combo, DataSet dataSet, Object dataValue) {

		// Fills the combo first. The guard is repeated because the fill returns silently on the
		// same conditions.
		setComboData(combo, dataSet);

		if (dataSet==null || combo==null || combo.isDisposed()) {
			return;
		}

		final List<ConfigurationData> configurationDescriptors = dataSet.getElements();
		// Starts at 0, so an id that matches nothing leaves the first item selected.
		int selectionIndex = 0;

		if (dataValue instanceof String) {
			final String stringDataValue = (String)dataValue;
			for (ConfigurationData data : configurationDescriptors) {
				// Matching is by id, while the combo shows element names. Both come from the same
				// list, so the index lines up.
				if (data.getId().equals(stringDataValue)) {
					selectionIndex = configurationDescriptors.indexOf(data);
					break;
				}
			}
			if (selectionIndex > -1) {
				combo.select(selectionIndex);
			}
		} else {
			// A non-String value keeps the default first selection and only logs a warning.
			S32DSWizardPlugin.logWarning("The value format does not match with String type.");
		}
	}

	/**
	 * Sets the elements of the combo box based on the data set. After setting the data, selection on the combo box is made based on the data value.
	 * If the list of elements is empty, disables the combo box.
	 * @param combo combo to be set with data
	 * @param dataSet data used for combo
	 * @param dataValue data value used for initialization
	 */
	public static void setComboData(Combo combo, DataSet dataSet, Object dataValue) {

		// Same behaviour as the CCombo overload: fill, then select the element whose id equals
		// dataValue.
		setComboData(combo, dataSet);

		if (dataSet==null || combo==null || combo.isDisposed()) {
			return;
		}

		final List<ConfigurationData> configurationDescriptors = dataSet.getElements();
		int selectionIndex = 0;

		if (dataValue instanceof String) {
			final String stringDataValue = (String)dataValue;
			for (ConfigurationData data : configurationDescriptors) {
				if (data.getId().equals(stringDataValue)) {
					selectionIndex = configurationDescriptors.indexOf(data);
					break;
				}
			}
			if (selectionIndex > -1) {
				combo.select(selectionIndex);
			}
		} else {
			S32DSWizardPlugin.logWarning("The value format does not match with String type.");
		}
	}

	/**
	 * Sets the Spinner values based on a long value
	 * @param spinner spinner to be set with data
	 * @param originalValue originalValue
	 */
	public static void setSpinnerData(Spinner spinner, long originalValue) {

		// The division is done on the long value before the cast. Integer division drops the
		// remainder, e.g. 65536 gives 64 and 1500 gives 1.
		int selection = (int) (originalValue/KILO);
		spinner.setSelection(selection);
	}
}
