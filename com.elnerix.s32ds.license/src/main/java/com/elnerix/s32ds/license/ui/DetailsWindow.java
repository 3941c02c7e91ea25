/*
 * A resizable dialog that shows a block of text, read-only, in a wrapped, scrolling text area with
 * a white background, plus a single OK button. The text is stored by the constructor and placed
 * into the widget when JFace calls createDialogArea; configureShell takes the window title from
 * the message bundle.
 */
package com.elnerix.s32ds.license.ui;

import com.elnerix.s32ds.license.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

class DetailsWindow extends Dialog {
	private String content;
	
	/**
	 * @wbp.parser.constructor
	 */
	public DetailsWindow(Shell parentShell, String content) {
		super(parentShell);
		// RESIZE is added to the inherited style bits; because the text area fills both
		// directions, it grows and shrinks with the shell.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.content = content;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		container.setLayout(gridLayout);
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 9;

		Composite composite = new Composite(container, SWT.SHADOW_NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		gridLayout = new GridLayout();
		composite.setLayout(gridLayout);
		gridLayout.numColumns = 5;
		gridLayout.verticalSpacing = 9;
		
		// The text area is the composite's only child. The 400 by 400 hints set its starting size
		// in pixels, and the minimum width keeps it at least 100 pixels wide.
		StyledText txtContent = new StyledText(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 1;
		gridData.minimumWidth = 100;
		gridData.widthHint = 400;
		gridData.heightHint = 400;
		txtContent.setLayoutData(gridData);
		txtContent.setEditable(false);
		// SWT rejects a null string here, so the content given to the constructor must not be
		// null.
		txtContent.setText(content);
		Color color = new Color(parent.getDisplay(), 255, 255, 255);
		txtContent.setBackground(color);
		return container;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the only button and is the default one, so Enter closes the dialog.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	/**
	 * Configure the shell.
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("LicenseWindow_licenseDetails", null));
	}
}
