/*
 * Lays out the wizard page's parameters as an SWT table. createMainComposite builds the table
 * through TableFactory, and each customizeRow call appends one row and places each parameter's
 * control into its own cell.
 */
package com.elnerix.s32ds.cross.wizard.page2;

import com.elnerix.s32ds.cross.core.model.ParameterType;
import com.elnerix.s32ds.cross.core.model.context.ProcessorContext;
import com.elnerix.s32ds.cross.wizard.GraphicConstants;
import com.elnerix.s32ds.cross.wizard.ParameterControl;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class TableManager extends Page2AbstractManager {

	public TableManager(ProcessorContext context ,S32DSMultiPageTwo wizardPage,Composite parent) {
		super(context,wizardPage,parent);
	}
	
	/**
	 * The cast expects the composite built by createMainComposite to be a Table.
	 */
	public Table getMainComposite() {
		return (Table)super.getMainComposite();
	}
	
	protected Composite createMainComposite(Composite parent, List<String> parameterDescriptionList ,List<ParameterType> parameterTypeList) {
		return TableFactory.createTable(parent,parameterDescriptionList,parameterTypeList.size(), getFullWidth(), getRowHeight());
	}
 	
	protected void customizeRow(List<ParameterControl> controls ,ParameterType param , Composite parentComposite) {		
		Table table = (Table)parentComposite;
		TableItem item = new TableItem (table, SWT.NONE);
		// Control i goes into column i, so the order of the list must match the table's column
		// order.
		for(int i=0;i<controls.size() ;i++) {
			ParameterControl parameterControl = controls.get(i);
			Control control = parameterControl.getControl();
			
			if(control != null ) {
				control.setBackground(GraphicConstants.WHITE);
			} else {
				// A parameter without a control still gets a disabled empty label, so every cell
				// of the row holds a widget.
				control = Page2Utils.createLabel("",parentComposite);
				((Label)control).setEnabled(false);
			}
			// Each cell needs its own TableEditor; grabHorizontal stretches the control to the
			// column width, and the control is centred vertically in the row.
			TableEditor editor = new TableEditor(table);
			editor.grabHorizontal = true;
			editor.verticalAlignment = SWT.CENTER;
			editor.setEditor(control, item,i);
		}
	}

}
