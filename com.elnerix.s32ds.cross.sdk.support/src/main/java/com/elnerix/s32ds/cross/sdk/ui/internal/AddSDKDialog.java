/*
 * Modal SWT dialog that lists SDKs in a checkbox table and returns the checked ones. open() builds
 * the shell through createContents, centres it on the parent and then runs the event loop until a
 * button disposes the shell. The OK handler copies the checked rows into result, and open()
 * returns it. SDKUtils.exists on each SDK id sets both the Status column and the initial check
 * state. SDKs not yet present start checked, and existing ones start unchecked and add an
 * overwrite warning.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKUtils;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class AddSDKDialog extends Dialog {
	
	private static final String DIALOG_TITLE = "Select SDKs to register";
	
	/**
	 * Column selectors for SDKLabelProvider. Each one picks the SDK property that a column shows.
	 */
	static final int MODE_NAME = 1;
	static final int MODE_VERS = 2;
	static final int MODE_DESC = 3;
	static final int MODE_STAT = 4;
	
	/**
	 * Initial column widths in pixels. The same values serve as TableColumnLayout weights, so the
	 * columns share the width 150:50:150:100.
	 */
	static final int WIDTH_NAME = 150;
	static final int WIDTH_VERS =  50;
	static final int WIDTH_DESC = 150;
	static final int WIDTH_STAT = 100;

	/**
	 * Starts as an empty array, so Cancel or closing the window makes open() return an empty
	 * array, not null.
	 */
	private ISDK[] result;
	private Shell shell;

	private final List<ISDK> sdks;
	private CheckboxTableViewer viewer;
	
	public AddSDKDialog(Shell parent, List<ISDK> lst) {
		super(parent, SWT.PRIMARY_MODAL);
		this.result = new ISDK[0];
		this.sdks = lst;
	}

	public ISDK[] open() {
		Shell parent = getParent();
		this.shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		this.shell.setText(DIALOG_TITLE);
		// createContents ends with shell.pack(), so the bounds read next already hold the packed
		// size needed for centring.
		createContents(this.shell);
		
		final Rectangle r1 = parent.getBounds(), r2 = this.shell.getBounds();
		// Centres the dialog on the parent. A parent at x=100 that is 800 wide and a dialog 400
		// wide give x = 100 + (800 - 400) / 2 = 300.
		final int x = r1.x + (r1.width  - r2.width ) / 2;
		final int y = r1.y + (r1.height - r2.height) / 2;
		shell.setBounds(x, y, r2.width, r2.height);
		
		shell.open();
		Display display = parent.getDisplay();
		// Blocks here and dispatches events until a button handler disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}	
	
	protected Control createContents(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		
		final Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout());
		final int style = SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE;
		viewer = CheckboxTableViewer.newCheckList(c, style);
		
		final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumWidth = 500;
		gd.widthHint    = 500;
		viewer.getTable().setLayoutData(gd);
		viewer.setContentProvider(new ContentProvider());
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		
		TableViewerColumn name = new TableViewerColumn(viewer, SWT.NONE);
		name.getColumn().setText ("SDK Name");
		name.getColumn().setWidth(WIDTH_NAME);
		name.setLabelProvider(new SDKLabelProvider(MODE_NAME));
		
		TableViewerColumn vers = new TableViewerColumn(viewer, SWT.NONE);
		vers.getColumn().setText ("Vers");
		vers.getColumn().setWidth(WIDTH_VERS);
		vers.setLabelProvider(new SDKLabelProvider(MODE_VERS));
		
		TableViewerColumn desc = new TableViewerColumn(viewer, SWT.NONE);
		desc.getColumn().setText ("Description");
		desc.getColumn().setWidth(WIDTH_DESC);
		desc.setLabelProvider(new SDKLabelProvider(MODE_DESC));
		
		TableViewerColumn stat = new TableViewerColumn(viewer, SWT.NONE);
		stat.getColumn().setText ("Status");
		stat.getColumn().setWidth(WIDTH_STAT);
		stat.setLabelProvider(new SDKLabelProvider(MODE_STAT));
		
		final TableColumnLayout tableLayout = new TableColumnLayout();
		// Replaces the GridLayout set above. TableColumnLayout splits the table width by the
		// weights below, so the name column gets 150 of the total 450.
		c.setLayout(tableLayout);
		tableLayout.setColumnData(name.getColumn(), new ColumnWeightData(WIDTH_NAME));
		tableLayout.setColumnData(vers.getColumn(), new ColumnWeightData(WIDTH_VERS));
		tableLayout.setColumnData(desc.getColumn(), new ColumnWeightData(WIDTH_DESC));
		tableLayout.setColumnData(stat.getColumn(), new ColumnWeightData(WIDTH_STAT));
		
		viewer.setInput(sdks);
		
		boolean hasDups = false;
		// Walks the created rows. An SDK whose id already exists starts unchecked and sets
		// hasDups, which adds the warning below. Every other SDK starts checked.
		for (TableItem ti : viewer.getTable().getItems()) {
			final ISDK sdk = (ISDK)ti.getData();
			final boolean exist = SDKUtils.exists(sdk.getId());
			viewer.setChecked(sdk, !exist);
			hasDups |= exist;
		}
		
		final Composite b = new Composite(parent, SWT.NONE);
		b.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Four equal columns hold OK, Cancel and a filler that spans two. The optional warning
		// spans all four, so it goes on its own row.
		b.setLayout(new GridLayout(4, true));
		
		setupButton(b, IDialogConstants.OK_LABEL,     true );
		setupButton(b, IDialogConstants.CANCEL_LABEL, false);
		
		final Label filler = new Label(b, SWT.NONE);
		filler.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		
		if (hasDups) {
			final Label l = new Label(b, SWT.WRAP);
			l.setText("Selection duplicate SDK(s) will rewrite existing one(s) !");
			final GridData gd1 = new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 1);
			l.setLayoutData(gd1);
		}
		
		shell.pack();
		PlatformUI.getWorkbench().getHelpSystem().setHelp(c, "com.elnerix.s32ds.cross.sdk.support.SDK_SEL_context");
		return c;
	}
	
	protected Button setupButton(Composite c, String text, final boolean isOk) {
		Button b = new Button(c, SWT.PUSH);
		b.setText(text);
		b.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		b.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Only OK fills result. Both buttons then dispose the shell, which ends the loop
				// in open().
				if (isOk) {
					final Object[] obs = viewer.getCheckedElements();
					result = new ISDK[obs.length];
					for (int i = 0; i < obs.length; i++) {
						result[i] = (ISDK)obs[i];
					}
				} 
				shell.dispose();
			}
		});
		return b;
	}

	private class SDKLabelProvider extends ColumnLabelProvider {
		final int mode;

		public SDKLabelProvider(int mode) {
			super();
			this.mode = mode;
		}
		
		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public String getText(Object element) {
			if (element instanceof ISDK) {
				final ISDK sdk = (ISDK)element;
				switch (mode) {
				case MODE_NAME: return sdk.getName();
				case MODE_VERS: return sdk.getVersion();
				case MODE_DESC: return sdk.getDescription();
				// Checked again each time the cell text is requested, so it follows SDKUtils at
				// that moment, not at dialog start.
				case MODE_STAT: return SDKUtils.exists(sdk.getId()) ? "Duplicate" : "Can create";
				default: return "Bad mode: " + mode;
				}
			}
			return "Bad object: " + element;
		}
	}

	private class ContentProvider implements IStructuredContentProvider {

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List) {
				// Copies the list into an ISDK array. Any input that is not a List yields no rows.
				return ((List<?>)inputElement).toArray(new ISDK[0]);
			}
			return new Object[0];
		}
		
	}
}
