/*
 * Lets the user edit four path lists (headers, source paths, library paths and library files),
 * each in its own file list control, optionally prefilled from a Tuple. On OK the lists are packed
 * into a new Tuple with an empty name, and getInput stamps the caller's label on it. After Cancel,
 * getInput returns null.
 */
package com.elnerix.s32ds.cross.core.utils;

import org.eclipse.cdt.utils.ui.controls.FileListControl;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class LibraryDialog extends Dialog {

	FileListControl hdrs;
	FileListControl srcs;
	FileListControl libpaths;
	FileListControl libs;

	Tuple t = null;
	Composite container;

	public LibraryDialog(Shell parent) {
		super(parent);
	}

	@Override
	public void create() {
		super.create();
	}

	/**
	 * The controls exist only after super.create runs createDialogArea, so the lists can only be
	 * filled afterwards. The parameter, which shadows the field, must not be null.
	 */
	public void create(Tuple t) {
		super.create();
		this.hdrs.setList(t.getHdrlist());
		this.srcs.setList(t.getSrcslist());
		this.libpaths.setList(t.getLibpathlist());
		this.libs.setList(t.getLibnamelist());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		this.container = new Composite(area, SWT.NONE);
		GridData grid = new GridData(GridData.FILL_BOTH);
		container.setLayoutData(grid);
		final GridLayout layout = new GridLayout(2, false);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setLayout(layout);

		hdrs = new FileListControl(container, "headers", 2);
		srcs = new FileListControl(container, "source paths", 2);
		libpaths = new FileListControl(container, "library paths", 2);
		libs = new FileListControl(container, "library files", 2);

		return area;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	public Tuple getInput(String lab) {
		// Stays null until OK is pressed, so a cancelled dialog yields null rather than a Tuple.
		if (t != null)
			t.setName(lab);
		return t;
	}

	private void saveInput() {
		// Items are read before super.okPressed closes the dialog and disposes the controls.
		t = new Tuple("", hdrs.getItems(), srcs.getItems(), libpaths.getItems(), libs.getItems());
	}

	@Override
	protected void okPressed() {
		saveInput();
		super.okPressed();
	}
}
