package com.elnerix.s32ds.cross.core.preferences;

import com.elnerix.s32ds.cross.core.utils.AddEditRemoveListEditor;
import com.elnerix.s32ds.cross.core.utils.LibraryDialog;
import com.elnerix.s32ds.cross.core.utils.Tuple;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

/**
 * A FieldEditor for a list type preference whose entries are
 * library tuples edited through a LibraryDialog.
 *
 */

public class PrefSelectList extends AddEditRemoveListEditor {

	/**
	 * Creates a new list field editor 
	 */
	public PrefSelectList() {
	}


	/**
	 * 
	 * Creates a list field editor.
	 * 
	 * @param name the name
	 * @param labelText the label text
	 * @param parent the parent
	 * 
	 */
	public PrefSelectList(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	/*
	 * @see AddEditRemoveListEditor.getNewInputObject(String)
	 */
	@Override
	protected void getNewInputObject(String lab) {
		// The store changes only when the dialog ends with OK and returns a tuple; cancelling adds
		// nothing.
		Tuple t = null;
		LibraryDialog dialog = new LibraryDialog(getShell());
		dialog.create();
		if(dialog.open()==Window.OK) {
			t = dialog.getInput(lab);
			if(t != null) {
				PreferenceStoreSupport.addTuple(t);
			}
		}
	}

	/*
	 * @see AddEditRemoveListEditor.modifyItem(int,boolean)
	 */
	@Override
	protected void modifyItem(int index, boolean delete) {
		Tuple t = null;
		if(delete) {
			// Delete goes by list position and returns before any dialog opens. Positions at or
			// past the end of the stored tuples are ignored.
			PreferenceStoreSupport.removeTuple(index);
			return;
		} else {
			t = PreferenceStoreSupport.getTuple(index);
			String lab;
			LibraryDialog dialog = new LibraryDialog(getShell());
			// With no stored tuple at this position the dialog opens empty and "new" is passed as
			// the label.
			if(t != null) {
				dialog.create(t);
				lab = t.getName();
			} else {
				dialog.create();
				lab = "new";
			}
			if(dialog.open()==Window.OK) {
				t = dialog.getInput(lab);
				if(t != null) {
					// The edited tuple replaces the old one only while the position is still
					// inside the stored list.
					PreferenceStoreSupport.updateTuple(index, t);
				}
			}
		}
	}

	/**
	 * Loading replaces the static tuple list shared by every caller of PreferenceStoreSupport.
	 */
	protected void doLoad() {
		PreferenceStoreSupport.doLoad(getList());
	}

	protected void doLoadDefault() {
		PreferenceStoreSupport.doLoadDefault(getList());
	}

	/**
	 * Writes the whole shared tuple list, not just the entries this editor shows.
	 */
	protected void doStore() {
		PreferenceStoreSupport.doStore();
	}
}
