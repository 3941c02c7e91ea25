/*
 * Edits the "library" value of each CProjectContext row through a read-only combo cell editor
 * whose choices are reloaded per row from the core nature's display value range. Editing is
 * offered only when that range has more than one entry, and a chosen value is written back to the
 * context before the row is refreshed.
 */
package com.elnerix.s32ds.cross.wizard.page2;

import com.elnerix.s32ds.cross.core.model.context.CProjectContext;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class S32DSLibColumnEditor extends EditingSupport {
	
	/**
	 * Filled once by the constructor; the same editor serves every row.
	 */
	private S32DSLibColumnEditorData data= new S32DSLibColumnEditorData(null);

	public S32DSLibColumnEditor( ColumnViewer viewer) {
		super(viewer);
		
		this.data.cellEditor = new ComboBoxViewerCellEditor((Composite) getViewer().getControl(), SWT.READ_ONLY);
	    this.data.cellEditor.setLabelProvider( new LabelProvider());
	    this.data.cellEditor.setContentProvider(new ArrayContentProvider());
	    Color color =viewer.getControl().getDisplay().getSystemColor(SWT.COLOR_WHITE);
	    this.data.cellEditor.getControl().setBackground(color);

	}

	@Override
	protected void setValue(Object element, Object value) {
		CProjectContext pc= (CProjectContext) element;
		pc.setValue("library", value);
		// Refreshing the row makes its label show the value just stored.
		getViewer().refresh(element);
	}

	@Override
	protected Object getValue(Object element) {
		CProjectContext pc= (CProjectContext) element;
		return pc.getValue("library");
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		CProjectContext pc= (CProjectContext) element;
		// Reset per call so the list holds this row's choices, not the last row's.
		this.data.cellEditor.setInput(pc.getCoreNature().getDisplayValueRange("library"));
		return this.data.cellEditor;
		
		
	}

	@Override
	protected boolean canEdit(Object element) {
		CProjectContext pc= (CProjectContext) element;
		if (pc.getCoreNature().getDisplayValueRange("library").size()>1) {
			return true;
		}else {
			return false;
		}

	}

}
