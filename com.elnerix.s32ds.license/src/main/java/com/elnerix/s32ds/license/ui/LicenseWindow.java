/*
 * Lists the license features reported by the workbench's IFSLicenseService in a three-column table
 * (product, version, status text) inside a blocking, application-modal title-area dialog. From
 * there the user can activate the selected feature or view its details. Table rows are rebuilt
 * from lm.getFeatures() in array order, so a row index doubles as an index into that array;
 * updateButtonFor and getSelectedFeature rely on this. JFace builds the dialog area, which creates
 * the table, before the button bar, so createButtonsForButtonBar can fill the table. After the
 * dialog closes, show() closes the workbench if a required feature is still not enabled.
 */
package com.elnerix.s32ds.license.ui;

import com.elnerix.s32ds.license.IFSLicenseService;
import com.elnerix.s32ds.license.LicenseActivator;
import com.elnerix.s32ds.license.LicenseFeature;
import com.elnerix.s32ds.license.LicenseStatus;
import com.elnerix.s32ds.license.Messages;
import com.elnerix.s32ds.license.cll.ui.CLLActivateWindow;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class LicenseWindow extends TitleAreaDialog {
	private Table m_table;
	final IFSLicenseService lm;
	private Button btnActivate;
	private Button btnDetails;
	
	LicenseWindow() {
		// With no active workbench window, for example early at startup, the dialog gets no parent
		// shell.
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null 
				? PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell() : null);
		lm = (IFSLicenseService) PlatformUI.getWorkbench().getService(IFSLicenseService.class);
		int defaultProperties = SWT.SHELL_TRIM | SWT.BORDER | SWT.APPLICATION_MODAL | getDefaultOrientation();
		setShellStyle(defaultProperties);
		setHelpAvailable(false);
		// Because blocking is on, open() returns only after the dialog is closed, so show() checks
		// the features as they stand after any activation.
		setBlockOnOpen(true);
	}

	public static void show() {
		LicenseWindow window = new LicenseWindow();
		window.open();
		// Each required feature that is not enabled triggers a request to close the whole
		// workbench.
		for(LicenseFeature f : window.lm.getFeatures()) {
			if(f.isRequired() && !f.isEnabled()) {
				PlatformUI.getWorkbench().close();
			}
		}
	}

	/**
	 * Only the first feature decides. For example, statuses [EVALUATION, ACTIVATED] give true and
	 * [ACTIVATED, MISSED] give false; an empty list also gives false.
	 */
	private boolean hasActivatableLicenses() {
		LicenseFeature[] items = lm.getFeatures();
		if(items.length != 0) {
			LicenseFeature item = items[0];
			return item.getStatus() != LicenseStatus.ACTIVATED;
		}
		return false;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The Activate button exists only when this check passes, which is why every later use of
		// btnActivate tests it for null.
		if(hasActivatableLicenses()) {
			// The CLIENT_ID offsets give the two custom buttons ids distinct from the standard OK
			// and Close ids.
			btnActivate = createButton(parent, IDialogConstants.CLIENT_ID + 5, 
					Messages.getString("LicenseWindow_activate", null), false);
			btnActivate.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					activate();
					// After the activation window, the table is rebuilt so the new status text and
					// button label show.
					updateTable();
				}
			});
		}
		btnDetails = createButton(parent, IDialogConstants.CLIENT_ID + 4, 
				Messages.getString("LicenseWindow_details", null), false);
		btnDetails.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				details();
			}
		});
		// The filler label takes the spare horizontal space and pushes Close to the right. Each
		// createButton call adds a layout column, but a plain label does not, so the column count
		// is raised here by hand.
		Label l = new Label(parent, SWT.NONE);
		l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = (GridLayout) parent.getLayout();
		layout.numColumns++;
		layout.makeColumnsEqualWidth = false;
		
		// The table is filled here rather than in createDialogArea because the Activate button
		// must already exist for the selection update to set its state.
		updateTable();
		updateSelection(m_table.getSelectionIndex());
		Button closeButton = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});		
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		layout.verticalSpacing = 9;
		composite.setLayout(layout);
		GridData data;
		composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.FILL_HORIZONTAL
				| GridData.FILL_VERTICAL));
		
		// Single full-row selection; the listener keeps the Activate button in step with the
		// chosen row.
		m_table = new Table(composite, SWT.SINGLE | SWT.FULL_SELECTION);
		m_table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = m_table.getSelectionIndex();
				updateSelection(index);
				m_table.showSelection();
			}
		});
		
		data = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
				| GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		// The starting height is three rows.
		data.heightHint = m_table.getItemHeight() * 3;
		data.horizontalSpan = 5;
		m_table.setLayoutData(data);
		m_table.setLinesVisible(true);
		TableColumn column;

		column = new TableColumn(m_table, SWT.LEFT);
		column.setText(Messages.getString("LicenseWindow_product", null));
		column.setWidth(260);

		column = new TableColumn(m_table, SWT.LEFT);
		column.setText(Messages.getString("LicenseWindow_version", null));
		column.setWidth(80);

		column = new TableColumn(m_table, SWT.LEFT);
		column.setText(Messages.getString("LicenseWindow_status", null));
		column.setWidth(160);

		((GridData) m_table.getLayoutData()).horizontalSpan = 3;
		m_table.setHeaderVisible(true);
		
		setTitle(Messages.getString("LicenseWindow_fslLicense", null));
		setMessage(Messages.getString("LicenseWindow_viewLicense", null));
		
		// The title image is read from the bundle's images/page.gif. A malformed URL is logged,
		// and the dialog opens without the image.
		Bundle bundle = Platform.getBundle("com.elnerix.s32ds.license");
		try {
			URL url = new URL(bundle.getEntry("/"), "images/page.gif");
			ImageDescriptor desc = ImageDescriptor.createFromURL(url);
			setTitleImage(desc.createImage());
		} catch (MalformedURLException e) {
			LicenseActivator.log(IStatus.ERROR, e.getMessage(), e);
		}
		return composite;
	}
	
	private void updateTable() {
		// removeAll also clears the selection, so after each rebuild the first row ends up
		// selected whenever there is at least one feature.
		m_table.removeAll();
		for(LicenseFeature feature : lm.getFeatures()) {
			TableItem item = new TableItem(m_table, SWT.NONE);
			item.setText(0, feature.getLabel());
			item.setText(1, feature.getVersion());
			item.setText(2, feature.getStatusText());
		}
		if (m_table.getItemCount() > 0) {
			if (m_table.getSelectionCount() == 0) {
				m_table.select(0);
			}			
		}
		updateSelection(m_table.getSelectionIndex());
	}
	
	private void updateSelection(int index) {
		// An index of -1 means no row is selected, which happens only when the table is empty.
		if (index == -1) {
			if (null != btnActivate) {
				btnActivate.setEnabled(false);
			}
		} else {
			updateButtonFor(index);
		}
	}

	private void updateButtonFor(int index) {
		// A fresh getFeatures() array is indexed with the table row, assuming the service returns
		// features in the same order each time.
		LicenseFeature feature = lm.getFeatures()[index];
		if (null != btnActivate) {
			// A feature with an initialization error disables Activate. Otherwise the button reads
			// Activate for a feature that is not enabled, or Open for one that is.
			if (LicenseStatus.INITIALIZATION_ERROR.equals(feature.getStatus())) {
				btnActivate.setEnabled(false);
			} else if(!feature.isEnabled()) {
				btnActivate.setText(Messages.getString("LicenseWindow_activate", null));
			} else {
				btnActivate.setText(Messages.getString("LicenseWindow_open", null));
			}
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("LicenseWindow_prodLicenses", null));
	}
	
	private LicenseFeature getSelectedFeature() {
		int index = m_table.getSelectionIndex();
		// Returns null when no row is selected.
		if (index == -1) return null;
		LicenseFeature[] features = lm.getFeatures();
		LicenseFeature feature = features[index];
		return feature;
	}
	
	private void activate() {
		new CLLActivateWindow(getParentShell(), getSelectedFeature()).open();
		// The caches are reset so the next getFeatures() call, made by updateTable in the button
		// listener, reflects what the activation window changed.
		lm.resetCaches();
	}
	
	private void details() {
		new DetailsWindow(getShell(), getDetails()).open();
	}

	private String getDetails() {
		// The text is the feature label, a blank line, then a status-specific part. For example,
		// EXPIRED appends the prolonging instructions, and ACTIVATED or EVALUATION appends four
		// labelled lines: activation id, evaluation days, version and status.
		StringBuilder sb = new StringBuilder();
		LicenseFeature feature = getSelectedFeature();
		sb.append(feature.getLabel());
		sb.append("\n\n");
		if (LicenseStatus.EXPIRED.equals(feature.getStatus())) {
			sb.append(feature.getHowToProlonge());
		}
		if (LicenseStatus.MISSED.equals(feature.getStatus())) {
			sb.append(feature.getHowToActivate());
		}
		if (LicenseStatus.INITIALIZATION_ERROR.equals(feature.getStatus())) {
			sb.append(feature.getLicenseModel().getModelDetails());
		}
		if (LicenseStatus.ACTIVATED.equals(feature.getStatus())
				|| LicenseStatus.EVALUATION.equals(feature.getStatus())) {
			// The NON-NLS markers keep these labels out of translation, unlike the message-bundle
			// strings elsewhere.
			sb.append("ActivationId: "); //$NON-NLS-1$
			sb.append(feature.getActivationId());
			sb.append("\nEvaluation Days: "); //$NON-NLS-1$
			sb.append(feature.getEvaluationDays());
			sb.append("\nFeature Version: "); //$NON-NLS-1$
			sb.append(feature.getVersion());
			sb.append("\nFeature Status: "); //$NON-NLS-1$
			sb.append(feature.getStatus());
		}
		return sb.toString();
	}
}
