package com.elnerix.s32ds.cross.core.utils;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * A field editor for a list of named entries with Add, Edit and Remove buttons. Add asks for the name of a new
 * entry and shows it in the list; the subclass makes, edits and removes the entries themselves, and loads and
 * stores them.
 */
public abstract class AddEditRemoveListEditor extends FieldEditor {

	private List list;
	private Button editButton;
	private Button removeButton;

	protected AddEditRemoveListEditor() {
	}

	protected AddEditRemoveListEditor(String name, String labelText, Composite parent) {
		init(name, labelText);
		createControl(parent);
	}

	/** Makes the entry of the given name. */
	protected abstract void getNewInputObject(String label);

	/** Edits the entry at the index, or removes it when delete is true. */
	protected abstract void modifyItem(int index, boolean delete);

	@Override
	protected void adjustForNumColumns(int numColumns) {
		((GridData) getLabelControl().getLayoutData()).horizontalSpan = numColumns;
		((GridData) list.getLayoutData()).horizontalSpan = numColumns - 1;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		GridData labelData = new GridData();
		labelData.horizontalSpan = numColumns;
		getLabelControl(parent).setLayoutData(labelData);

		list = new List(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData listData = new GridData(GridData.FILL_BOTH);
		listData.horizontalSpan = numColumns - 1;
		list.setLayoutData(listData);
		list.addListener(SWT.Selection, e -> updateButtons());

		Composite buttons = new Composite(parent, SWT.NONE);
		buttons.setLayout(new GridLayout());
		buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		createButton(buttons, "Add...").addListener(SWT.Selection, e -> add()); //$NON-NLS-1$
		editButton = createButton(buttons, "Edit..."); //$NON-NLS-1$
		editButton.addListener(SWT.Selection, e -> modifyItem(list.getSelectionIndex(), false));
		removeButton = createButton(buttons, "Remove"); //$NON-NLS-1$
		removeButton.addListener(SWT.Selection, e -> remove());
		updateButtons();
	}

	@Override
	public int getNumberOfControls() {
		return 2;
	}

	public List getList() {
		return list;
	}

	public Shell getShell() {
		return list.getShell();
	}

	private static Button createButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return button;
	}

	private void add() {
		EntryDialog dialog = new EntryDialog(getShell(), "Name"); //$NON-NLS-1$
		if (dialog.open() == Window.OK && !dialog.getFilter().isBlank()) {
			getNewInputObject(dialog.getFilter().trim());
			list.add(dialog.getFilter().trim());
			updateButtons();
		}
	}

	private void remove() {
		int index = list.getSelectionIndex();
		modifyItem(index, true);
		list.remove(index);
		updateButtons();
	}

	private void updateButtons() {
		boolean selected = list.getSelectionIndex() >= 0;
		editButton.setEnabled(selected);
		removeButton.setEnabled(selected);
	}
}
