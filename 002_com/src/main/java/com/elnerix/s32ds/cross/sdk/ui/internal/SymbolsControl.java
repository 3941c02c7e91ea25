package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.internal.validation.SdkSymbolsValidator;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKEditDialog.SymbolsHolderWrapper;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbol;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbolTypes;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * The defined and undefined symbols of the SDK per toolchain, edited in place in their holders.
 */
public class SymbolsControl {

	private static final SdkSymbolTypes[] TYPES = { SdkSymbolTypes.DEFINED, SdkSymbolTypes.UNDEFINED };

	public SymbolsControl(Composite parent, boolean editable, Map<String, SymbolsHolderWrapper> holders) {
		for (Map.Entry<String, SymbolsHolderWrapper> entry : holders.entrySet()) {
			Group group = new Group(parent, SWT.NONE);
			group.setText(entry.getKey() != null ? entry.getKey() : ""); //$NON-NLS-1$
			group.setLayout(new GridLayout(TYPES.length, true));
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			for (SdkSymbolTypes type : TYPES) {
				createList(group, editable, entry.getValue(), type);
			}
		}
	}

	private void createList(Composite parent, boolean editable, SymbolsHolderWrapper holder, SdkSymbolTypes type) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label label = new Label(composite, SWT.LEFT);
		label.setText(type == SdkSymbolTypes.DEFINED ? Messages.SDKEditDialog_defined_symbols_tab_label
				: Messages.SDKEditDialog_undefined_symbols_tab_label);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		fill(list, holder.getSymbolsByType(type));
		Button add = button(composite, Messages.StringListControl_button_add_tooltip, editable);
		Button delete = button(composite, Messages.StringListControl_button_delete_tooltip, editable);
		add.addListener(SWT.Selection, e -> {
			InputDialog dialog = new InputDialog(parent.getShell(), Messages.StringListControl_input_dialog_new_title,
					Messages.StringListControl_input_dialog_new_symbol_label, "", //$NON-NLS-1$
					value -> { IStatus status = new SdkSymbolsValidator().validate(value); return status.isOK() ? null : status.getMessage(); });
			if (dialog.open() == Window.OK) {
				holder.getHolder().addSymbol(new SdkSymbol(dialog.getValue().trim(), "", holder.getHolder()), type); //$NON-NLS-1$
				fill(list, holder.getSymbolsByType(type));
			}
		});
		delete.addListener(SWT.Selection, e -> {
			int[] selected = list.getSelectionIndices();
			if (selected.length > 0 && MessageDialog.openConfirm(parent.getShell(), Messages.StringListControl_button_delete_tooltip,
					Messages.SdkSymbolsControl_confirm_delete_symbols)) {
				List<SdkSymbol> symbols = holder.getSymbolsByType(type);
				SdkSymbol[] toDelete = new SdkSymbol[selected.length];
				for (int i = 0; i < selected.length; i++) {
					toDelete[i] = symbols.get(selected[i]);
				}
				for (SdkSymbol symbol : toDelete) {
					holder.getHolder().removeSymbol(symbol, type);
				}
				fill(list, holder.getSymbolsByType(type));
			}
		});
	}

	private static Button button(Composite parent, String text, boolean enabled) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setEnabled(enabled);
		button.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		return button;
	}

	private static void fill(org.eclipse.swt.widgets.List list, List<SdkSymbol> symbols) {
		list.setItems(symbols.stream().map(SdkSymbol::getSymbolName).toArray(String[]::new));
	}
}
