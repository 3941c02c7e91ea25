/*
 * Lets a wizard page pick an ELF file through a JFace dialog cell editor whose button opens an SWT
 * file dialog filtered to *.elf files. The static getControl factory builds the editor with an
 * initial path and returns only its SWT control. A listener on the editor passes each newly
 * applied, non-null path to the caller's callback as a string. The editor's deactivate does
 * nothing, so the control stays in place after edits.
 */
package com.elnerix.s32ds.cross.wizard.page2;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;

public class WizardElfDialogCellEditor extends DialogCellEditor {

	private static final String					WIZARD_SELECT_ELF	= "Select ELF file";
	private static final String[]	FILTER_EXTS			= { "*.elf" };

	/**
	 * Callback that receives the chosen file path as a string.
	 */
	@FunctionalInterface
	public static interface WizardElfDialogEditorListener {
		public void applyValue(String value);
	}

	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		FileDialog dialog = new FileDialog(cellEditorWindow.getShell());
		dialog.setText(WIZARD_SELECT_ELF);
		dialog.setFilterExtensions(FILTER_EXTS);
		String filePath = dialog.open();
		// The dialog returns null on cancel, and a null result leaves the editor's current value
		// unchanged.
		if (filePath != null) {
			return filePath;
		}
		return null;
	}

	/**
	 * Private, so instances come only from getControl.
	 */
	private WizardElfDialogCellEditor(Composite parent, int style) {
		super(parent, style);
	}

	/** Does nothing, so the editor control is never deactivated. */
	public void deactivate() {

	}

	/**
	 * The caller keeps only the returned control, while the anonymous listener keeps a reference
	 * to the editor for reading values.
	 */
	public static Control getControl(Composite parent, String elf, WizardElfDialogEditorListener listener) {
		final DialogCellEditor editor = new WizardElfDialogCellEditor(parent, SWT.BORDER);

		editor.setValue(elf);
		editor.addListener(new ICellEditorListener() {
			/** Last value passed to the listener, used to skip repeated notifications. */
			private Object previousValue = null;
			@Override
			public void editorValueChanged(boolean oldValidState, boolean newValidState) {
			}
			@Override
			public void cancelEditor() {
			}
			@Override
			public void applyEditorValue() {
				Object value = editor.getValue();
				if (listener != null) {
					if (value != null) {
						// Repeated choices of the same path notify the callback once. For example,
						// picking a.elf twice calls applyValue only the first time.
						if (value.equals(previousValue))
							return;
						previousValue  = value;
						listener.applyValue(value.toString());
					}
				}
			}
		});
		return editor.getControl();
	}
}
