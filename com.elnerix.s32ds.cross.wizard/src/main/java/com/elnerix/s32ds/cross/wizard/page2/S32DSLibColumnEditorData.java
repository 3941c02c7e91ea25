/*
 * Holds the combo cell editor that the library column editor creates and reuses across rows.
 */
package com.elnerix.s32ds.cross.wizard.page2;

import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;

public class S32DSLibColumnEditorData {
	public ComboBoxViewerCellEditor cellEditor;
	
	public  S32DSLibColumnEditorData( ComboBoxViewerCellEditor cellEditor) {
		this.cellEditor= cellEditor;
	}

}
