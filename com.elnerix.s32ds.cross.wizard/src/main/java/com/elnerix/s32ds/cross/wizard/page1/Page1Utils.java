/*
 * Static helpers that build widgets for the first wizard page: a single-selection table with three
 * columns, a read-only wrapping help text and a labelled project name field. The shared size
 * constants give the table and help text the same 125-pixel height hint, with the table 115 pixels
 * wider.
 */
package com.elnerix.s32ds.cross.wizard.page1;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class Page1Utils {
	private final static int HHINTR = 125;
	private final static int WHINT = 350;
	private final static int SIZING_TEXT_FIELD_WIDTH = 250;

	public static Table createTable(final Composite c) {
		final Table t = new Table(c, SWT.SINGLE |
				SWT.BORDER | SWT.FULL_SELECTION);
	    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
	    gd.heightHint=HHINTR;
	    // 350 plus 115 gives a preferred width of 465 pixels.
	    gd.widthHint=WHINT+115;
	    t.setLayoutData(gd);
	    // Takes the font of the composite's parent, not of the composite itself.
	    t.setFont(c.getParent().getFont());
	    t.setSortDirection(SWT.UP);
	    t.setHeaderVisible(false);
	    t.setLinesVisible(true);
	    t.getVerticalBar().setEnabled(true);
	    t.getHorizontalBar().setEnabled(true);
	    TableColumn column1 = new TableColumn (t, SWT.NONE);

	    t.setHeaderVisible(true);
	    column1.setWidth(100);
	    column1.setText("Core Kind");


	    TableColumn column2 = new TableColumn(t,SWT.NONE);
	    column2.setText("Name");
	    column2.setWidth(100);


	    TableColumn column3 = new TableColumn(t,SWT.NONE);
	    column3.setText("Toolchain");
	    column3.setWidth(100);

	    // When the table is disposed, any of its child controls still alive are disposed too.
	    t.addDisposeListener(new DisposeListener() {
	    	public void widgetDisposed(DisposeEvent e) {
	    		Control[] cs = t.getChildren();
	    		for(Control c : cs) if(c.isDisposed() == false) c.dispose();
	    	}
	    });

	    return t;
	}

	public static Text createHelpText(Composite c,String text){
		final Text help=new Text(c,SWT.BORDER|SWT.READ_ONLY| SWT.V_SCROLL | SWT.MULTI|SWT.WRAP);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		 gd.heightHint=HHINTR;
		 gd.widthHint=WHINT;
		 help.setLayoutData(gd);
		 help.setText(text);
		 // The same string as tooltip lets the full help be read on hover when the box clips it.
		 help.setToolTipText(text);
		 return help;
	}

	/**
	 * A null initial value leaves the field empty.
	 */
	static Text createProjectNameText(String initProjValue, Composite projectGroup) {
		Text projectNameText = new Text(projectGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		projectNameText.setLayoutData(data);
		if(initProjValue != null) projectNameText.setText(initProjValue);
		return projectNameText;
	}

	public static Text createProjectNameInGroup(String initProjValue, Composite parent) {
        // A one-column group places the label above the field rather than beside it.
        Composite projectGroup = new Composite(parent,SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        projectGroup.setLayout(layout);
        projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label projectNameLabel = new Label(projectGroup,SWT.NONE);
        projectNameLabel.setText("Project name: ");

        Text projectNameText = createProjectNameText(initProjValue, projectGroup);
        return projectNameText;
	}

}
