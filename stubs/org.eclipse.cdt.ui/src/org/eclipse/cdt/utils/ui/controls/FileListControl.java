/* Stand-in for CDT's UI plug-in (not served anywhere): an editable list of paths with Add and Remove buttons. */
package org.eclipse.cdt.utils.ui.controls;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;

public class FileListControl {
	public static final int BROWSE_NONE = 0;
	public static final int BROWSE_FILE = 1;
	public static final int BROWSE_DIR = 2;

	private final List list;
	private final int browseType;

	public FileListControl(Composite parent, String title, int type) {
		browseType = type;
		Group group = new Group(parent, SWT.NONE);
		group.setText(title);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		list = new List(group, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		list.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite buttons = new Composite(group, SWT.NONE);
		buttons.setLayout(new GridLayout());
		// This stub offers only Add and Remove; CDT's control also has buttons to edit an entry
		// and to move entries up and down.
		Button add = new Button(buttons, SWT.PUSH);
		add.setText("Add..."); //$NON-NLS-1$
		add.addListener(SWT.Selection, e -> add(title));
		Button remove = new Button(buttons, SWT.PUSH);
		remove.setText("Remove"); //$NON-NLS-1$
		remove.addListener(SWT.Selection, e -> list.remove(list.getSelectionIndices()));
	}

	private void add(String title) {
		String value;
		if (browseType == BROWSE_DIR) {
			value = new DirectoryDialog(list.getShell()).open();
		} else if (browseType == BROWSE_FILE) {
			value = new FileDialog(list.getShell()).open();
		} else {
			InputDialog dialog = new InputDialog(list.getShell(), title, title, "", null); //$NON-NLS-1$
			value = dialog.open() == Window.OK ? dialog.getValue() : null;
		}
		if (value != null && !value.isEmpty()) {
			list.add(value);
		}
	}

	public void setList(String[] items) {
		list.setItems(items);
	}

	public String[] getItems() {
		return list.getItems();
	}
}
