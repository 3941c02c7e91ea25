/*
 * Shows a resizable dialog whose title and single field label both use the caller's text, and
 * captures what the user types into one bordered text field. The text is copied out only when OK
 * is pressed, so getFilter returns null after Cancel or before the dialog closes.
 */
package com.elnerix.s32ds.cross.core.utils;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EntryDialog extends TitleAreaDialog {
	private Text filterValue;
	private String label;
	private String filter;

	public EntryDialog(Shell parentShell, String lab) {
		super(parentShell);
		label = lab;
	}

	@Override
	public void create() {
		// The title can only be set after super.create has built the title area.
		super.create();
		setTitle(label);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		final Composite container = new Composite(area, SWT.NONE);
		GridData grid = new GridData(GridData.FILL_BOTH);
		container.setLayoutData(grid);
		// Two columns so the label and the text field sit side by side on one row.
		final GridLayout layout = new GridLayout(2, false);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setLayout(layout);
		createFilter(container);
		return area;
	}

	private void createFilter(Composite container) {
		Label filterLabel = new Label(container, SWT.NONE);
		filterLabel.setText(label);

		GridData filterLayoutData = new GridData();
		// The field takes the spare width of its column, so resizing the dialog widens it.
		filterLayoutData.grabExcessHorizontalSpace = true;
		filterLayoutData.horizontalAlignment = GridData.FILL;

		filterValue = new Text(container, SWT.BORDER);
		filterValue.setLayoutData(filterLayoutData);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	private void saveInput() {
		// Read here because super.okPressed closes the dialog and disposes the text widget.
		filter = filterValue.getText();
	}

	@Override
	protected void okPressed() {
		saveInput();
		super.okPressed();
	}

	public String getFilter() {
		return filter;
	}
}
