/*
 * A resizable dialog that hosts the configuration grid for one project description and opens at
 * 800 by 600 pixels. The grid changes the description it was given, and the dialog only closes,
 * leaving any saving to whoever opened it.
 */
package com.elnerix.s32ds.cdt.ui.buildconfig;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class BuildConfigurationsDialog extends Dialog {
	private final ICProjectDescription desc;

	@SuppressWarnings("restriction")
	public BuildConfigurationsDialog(Shell parentShell, ICProjectDescription desc) {
		super(parentShell);
		this.desc = desc;
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		return new BuildConfigurationsComposite(parent, desc) {{
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}};
	}
	@Override
	public boolean close() {
		// The grid is disposed before the shell closes.
		getDialogArea().dispose();
		return super.close();
	}
	@Override
	protected Point getInitialSize() {
		return new Point(800, 600);
	}
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Build configurations");
	}
	@Override
	protected boolean isResizable() {
		return true;
	}

	

}
