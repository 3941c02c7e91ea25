/*
 * Shows the selected SDKs as table rows with a name column and, when a project is given, one
 * column per managed build configuration of that project. The configuration columns get their
 * label and editing support from SDKPageLabelProvider, keyed by the column index and the
 * selectedConfigs map passed in by the caller, so that map is the state shared with the caller.
 * Without a project only the name column appears.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;

import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SDKAttachConfigurationsDialog extends TitleAreaDialog {
	private final List<ISDK> selectedSDKs;
	private final IProject project;
	private final Map<String, List<IStatus>> selectedConfigs;
	private Shell shell;
	private TableViewer tableViewer;
	/**
	 * Rows the table is sized for; createDialogArea adds two more row heights on top of this.
	 */
	private static final int MAX_VISIBLE_ROWS_NUMBER = 5;

	public SDKAttachConfigurationsDialog(Shell parentShell, List<ISDK> selectedSDKs, IProject project, Map<String, List<IStatus>> selectedConfigs) {
		super(parentShell);
		this.selectedSDKs = selectedSDKs;
		this.project = project;
		this.selectedConfigs = selectedConfigs;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite content = (Composite) super.createDialogArea(parent);
		setTitle(Messages.SDKAttachConfigurationsDialog_text);
		setMessage(Messages.SDKAttachConfigurationsDialog_message);
		Composite body  = new Composite(content, SWT.NONE);
		body.setLayout(new GridLayout(1, false));
		GridDataFactory.fillDefaults().applyTo(body);
		tableViewer = new TableViewer(body, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		setupTable(body);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Example: with an item height of 20 pixels the hint is (5 + 2) * 20 = 140 pixels. The
		// table must already exist here for getItemHeight to be read.
		data.heightHint = (MAX_VISIBLE_ROWS_NUMBER+2) * tableViewer.getTable().getItemHeight();
		body.setLayoutData(data);
		setHelpAvailable(false);
		return parent;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);		
		this.shell = shell;
		this.shell.setText(Messages.SDKAttachConfigurationsDialog_title);
	}
	
	private void setupTable(Composite body) {
		TableViewerColumn name = new TableViewerColumn(tableViewer, SWT.NONE);
		name.getColumn().setText(Messages.SDKAttachConfigurationsDialog_name_column_title);
		name.getColumn().setWidth(150);
		name.setLabelProvider(new SDKPageLabelProvider() {
			public void update(ViewerCell cell) {
				Object element = cell.getElement();
				if (element instanceof ISDK) {
					ISDK sdk = (ISDK) element;
					// Each row reads as name, "v", version and the status text in parentheses;
					// elements that are not ISDK get no text.
					cell.setText(NLS.bind("{0} v {1} ({2})", //$NON-NLS-1$
							new String[] {sdk.getName(), sdk.getVersion(),
									sdk.getStatusText()}));
				}
			}
		});
		TableViewerColumn[] cols = null;
		if (project != null) {
			// Needs the project to carry managed build info; column i stands for configuration i,
			// and the same index tells the providers which configuration a cell belongs to.
			IConfiguration[] cfgs = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();
			cols = new TableViewerColumn[cfgs.length];
			for (int i = 0 ; i < cfgs.length; i++) {
	            final String cname = cfgs[i].getName();
	            cols[i] = new TableViewerColumn(tableViewer, SWT.NONE);
	            cols[i].getColumn().setText(cname);
	            cols[i].getColumn().setToolTipText(cname);
	            cols[i].getColumn().setWidth(50);
	            cols[i].setLabelProvider(SDKPageLabelProvider.getCfgCellLabelProvider(i, selectedConfigs));
	            cols[i].setEditingSupport(SDKPageLabelProvider.getCfgEditingSupport(tableViewer, i, selectedConfigs));
			}
		}
		TableColumnLayout tableLayout = new TableColumnLayout();
		// The TableColumnLayout replaces the GridLayout set on body earlier and sizes columns by
		// weight, so the name column gets three times the share of each configuration column (150
		// against 50).
		body.setLayout(tableLayout);
		tableLayout.setColumnData(name.getColumn(), new ColumnWeightData(150));
		if (cols != null) {
			for (TableViewerColumn col : cols) {
				tableLayout.setColumnData(col.getColumn(), new ColumnWeightData(50));
			}
		}
		// Input is set last, after all columns exist, so rows are built with every label provider
		// in place.
		tableViewer.setContentProvider(SDKPageContentProvider.getStructuredContentProvider());
		tableViewer.setInput(selectedSDKs);
	}
}
