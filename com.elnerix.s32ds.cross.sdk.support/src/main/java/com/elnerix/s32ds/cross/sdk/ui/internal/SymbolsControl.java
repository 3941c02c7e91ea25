/*
 * Builds, for each holder in the map, a group with two SymbolList columns: defined symbols, then
 * undefined. Each SymbolList is a table plus buttons. The buttons change the symbols of its
 * SymbolsHolderWrapper, and fill then rebuilds the table from the holder, so table rows and list
 * positions stay in step. Names typed by hand pass through SdkSymbolsValidator, which is given the
 * other names of the same list. When not editable, the buttons are disabled and the tables only
 * show the symbols.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.internal.validation.SdkSymbolsValidator;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKEditDialog.SymbolsHolderWrapper;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbol;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbolTypes;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The defined and undefined symbols of the SDK, one group per toolchain, edited in place in their
 * holders: add, edit, delete and reorder, each new or edited symbol checked by SdkSymbolsValidator.
 */
public class SymbolsControl {

	/**
	 * This order sets the column order in each group, and its length sets the number of grid
	 * columns.
	 */
	private static final SdkSymbolTypes[] TYPES = { SdkSymbolTypes.DEFINED, SdkSymbolTypes.UNDEFINED };

	public SymbolsControl(Composite parent, boolean editable, Map<String, SymbolsHolderWrapper> holders) {
		for (Map.Entry<String, SymbolsHolderWrapper> entry : holders.entrySet()) {
			Group group = new Group(parent, SWT.NONE);
			String alias = entry.getValue().getToolChainHolder().getTCAlias();
			// The title falls back from the tool-chain alias to the map key, then to an empty
			// string.
			group.setText(alias != null ? alias : entry.getKey() != null ? entry.getKey() : ""); //$NON-NLS-1$
			group.setLayout(new GridLayout(TYPES.length, true));
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			for (SdkSymbolTypes type : TYPES) {
				new SymbolList(group, editable, entry.getValue(), type);
			}
		}
	}

	/** The symbols of one type of one holder, in the holder's order. */
	private static class SymbolList {
		/**
		 * The wrapper passed in, not a copy; add and delete act on its holder directly.
		 */
		private final SymbolsHolderWrapper holder;
		private final SdkSymbolTypes type;
		private final Table table;
		private final TableColumn column;

		SymbolList(Composite parent, boolean editable, SymbolsHolderWrapper holder, SdkSymbolTypes type) {
			this.holder = holder;
			this.type = type;
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			Label label = new Label(composite, SWT.LEFT);
			label.setText(type == SdkSymbolTypes.DEFINED ? Messages.SDKEditDialog_defined_symbols_tab_label
					: Messages.SDKEditDialog_undefined_symbols_tab_label);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			table = new Table(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
			table.setHeaderVisible(true);
			// Spans five grid rows in the first column, with the button column beside it.
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 5));
			column = new TableColumn(table, SWT.LEFT);
			column.setWidth(200);
			Composite buttons = new Composite(composite, SWT.NONE);
			buttons.setLayout(new GridLayout(1, true));
			buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
			button(buttons, Messages.StringListControl_button_add_tooltip, editable, this::add);
			button(buttons, Messages.StringListControl_button_edit_tooltip, editable, this::edit);
			button(buttons, Messages.StringListControl_button_delete_tooltip, editable, this::delete);
			button(buttons, Messages.StringListControl_button_moveup_tooltip, editable, () -> move(-1));
			button(buttons, Messages.StringListControl_button_movedown_tooltip, editable, () -> move(1));
			fill();
		}

		private static void button(Composite parent, String text, boolean enabled, Runnable action) {
			Button button = new Button(parent, SWT.PUSH);
			button.setText(text);
			button.setEnabled(enabled);
			button.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			button.addListener(SWT.Selection, e -> action.run());
		}

		/**
		 * Rebuilds every row, so row i shows the symbol at position i of getSymbolsByType; edit,
		 * delete and move rely on that.
		 */
		private void fill() {
			List<SdkSymbol> symbols = holder.getSymbolsByType(type);
			table.removeAll();
			for (SdkSymbol symbol : symbols) {
				new TableItem(table, SWT.NONE).setText(symbol.getSymbolName());
			}
			column.setText(symbols.isEmpty() ? Messages.StringListControl_list_header_empty_list
					: Messages.StringListControl_list_header_not_empty_list);
		}

		/** Asks for a symbol, which must not be one of the others of this list. */
		private String ask(String title, String label, String initial, SdkSymbol edited) {
			SdkSymbolsValidator validator = new SdkSymbolsValidator();
			validator.setIsManualInput(true);
			// The edited symbol is left out by identity, so keeping its name on edit does not
			// count as a duplicate; for a new symbol nothing is left out.
			validator.setExistingSymbols(holder.getSymbolsByType(type).stream().filter(s -> s != edited)
					.map(SdkSymbol::getSymbolName).collect(Collectors.toList()));
			InputDialog dialog = new InputDialog(table.getShell(), title, label, initial, value -> {
				IStatus status = validator.validate(value);
				// InputDialog treats null as valid and shows any other string as the error.
				return status.isOK() ? null : status.getMessage();
			});
			// The value is checked as typed but returned trimmed; cancel gives null.
			return dialog.open() == Window.OK ? dialog.getValue().trim() : null;
		}

		private void add() {
			String name = ask(Messages.StringListControl_input_dialog_new_title,
					Messages.StringListControl_input_dialog_new_symbol_label, "", null); //$NON-NLS-1$
			if (name != null) {
				holder.getHolder().addSymbol(new SdkSymbol(name, "", holder.getHolder()), type); //$NON-NLS-1$
				// Rebuilt from the holder, so the new symbol shows wherever the holder placed it.
				fill();
			}
		}

		private void edit() {
			int index = table.getSelectionIndex();
			if (index < 0) {
				return;
			}
			// The row index works as a list index only because fill keeps rows in list order.
			SdkSymbol symbol = holder.getSymbolsByType(type).get(index);
			String name = ask(Messages.StringListControl_input_dialog_edit_title,
					Messages.StringListControl_input_dialog_edit_symbol_label, symbol.getSymbolName(), symbol);
			if (name != null) {
				symbol.setSymbolName(name);
				fill();
				// removeAll cleared the selection, so the edited row is selected again.
				table.setSelection(index);
			}
		}

		private void delete() {
			int[] selected = table.getSelectionIndices();
			if (selected.length > 0 && MessageDialog.openConfirm(table.getShell(),
					Messages.StringListControl_button_delete_tooltip, Messages.SdkSymbolsControl_confirm_delete_symbols)) {
				List<SdkSymbol> symbols = holder.getSymbolsByType(type);
				// All selected symbols are looked up before any is removed, because removal shifts
				// later positions. With [a, b, c, d] and rows 1 and 3 selected, b and d are
				// collected first; removing by index would, once b is gone, find row 3 past the
				// end of [a, c, d].
				for (SdkSymbol symbol : Arrays.stream(selected).mapToObj(symbols::get).collect(Collectors.toList())) {
					holder.getHolder().removeSymbol(symbol, type);
				}
				fill();
			}
		}

		/** Moves the selected symbol one row up (-1) or down (1) in its holder. */
		private void move(int step) {
			int index = table.getSelectionIndex();
			List<SdkSymbol> symbols = holder.getSymbolsByType(type);
			// With three symbols, moving up from row 0 or down from row 2 returns without change.
			if (index < 0 || index + step < 0 || index + step >= symbols.size()) {
				return;
			}
			// Swaps the entries in the list getSymbolsByType returned; fill then reads the list
			// again.
			Collections.swap(symbols, index, index + step);
			fill();
			// The selection follows the moved symbol.
			table.setSelection(index + step);
		}
	}
}
