/*
 * Manages SDKs at the configuration-wide level, not per project. The constructor reads the "latest
 * versions only" flag from configuration-scope preferences, and getSDKs uses that flag to pick
 * either a latest-version filter or the global filter. Besides the base page's import/export
 * buttons, the page adds buttons that load external SDK descriptor XML files, show the first
 * selected SDK and import an MCAL SDK. Loading gathers non-OK statuses per file into one map,
 * reports them in a single error dialog, clears the map and then refreshes the widgets.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal.property;

import com.elnerix.s32ds.cdt.core.EclipseUtils;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.GlobalSDKFilter;
import com.elnerix.s32ds.cross.sdk.internal.SDKLatestVersionFilter;
import com.elnerix.s32ds.cross.sdk.ui.internal.ImportMcalSdkDialog;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKShowDialog;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKTableViewerHolder;
import com.ralvelor.s32ds.cle.ide.sdk.core.ContributedSdkHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.ImportMcalSdkHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.InternalSdkHandler;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class SDKGlobalPropertyPage extends ASDKPropertyPage {
	private Button showAttachedButton;

	public SDKGlobalPropertyPage() {
		// Reads the stored flag before any list is built, so the first getSDKs call already uses
		// the saved filter choice.
		loadSDKVersionFilterPreference();
	}

	@Override
	protected List<ISDK> getSDKs() {
		// With the flag set, only the latest versions are listed; otherwise every SDK passing the
		// global filter is listed.
		if (isLatestSDKVersionsOnly) {
			return getFilteredSdks(new SDKLatestVersionFilter(true));
		}
		return getFilteredSdks(new GlobalSDKFilter());
	}

	@Override
	protected void loadSDKVersionFilterPreference() {
		IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode(SDKSupportPlugin.getUniqueIdentifier());
		// If no value was ever saved, the default is false, so all versions are shown.
		isLatestSDKVersionsOnly = prefs.getBoolean("FILTER_SDKs_SHOW_LATEST_VERSIONS", false); //$NON-NLS-1$
	}

	@Override
	public void saveSDKVersionFilterPreference() {
		// Uses the shared global-preference writer; the project page overrides this to write into
		// project scope instead.
		saveSDKVersionFilterGlobalPreference();
	}

	@Override
	protected TableViewer createTableViewer(Composite parent) {
		return SDKTableViewerHolder.newList(parent);
	}

	@Override
	protected void createExtraButtons(Composite parent) {
		// SWT places children in creation order, so this call order is the order of the buttons on
		// the page.
		createImportExportButtons(parent);
		createLoadButton(parent);
		createShowButton(parent);
		createImportMcalButton(parent);
	}

	@Override
	protected void createFilterArea(Composite parent) {
		createVersionFilterCheckbox(parent);
	}

	@Override
	protected void updateExtraButtonsState() {
		updateExportButtonState();
	}

	private void createLoadButton(Composite parent) {
		Button loadExternalButton = new Button(parent, SWT.PUSH);
		loadExternalButton.setText(Messages.SDKGlobalPropertyPage_load_sdk_button_text);
		loadExternalButton.addSelectionListener(new SelectionAdapter() {

			// Keyed by descriptor file name, so the error text lists files in the order they were
			// loaded; this listener keeps the map between clicks, and it is emptied after each
			// report.
			private Map<String, List<IStatus>> loadingStatuses = new LinkedHashMap<>();

			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT.MULTI lets several descriptors be chosen at once; getFileNames returns bare
				// names, which are joined with getFilterPath further down.
				FileDialog dialog = new FileDialog(getShell(), SWT.SHEET | SWT.OPEN | SWT.MULTI);
				dialog.setText(Messages.SDKGlobalPropertyPage_load_sdk_dialog_title);
				dialog.setFilterExtensions(new String[] { "*.xml" }); //$NON-NLS-1$
				dialog.open();
				String[] selectedDescriptors = dialog.getFileNames();
				// A cancelled dialog gives no names, and then nothing is loaded or refreshed.
				if (selectedDescriptors != null && selectedDescriptors.length > 0) {
					String folderPath = dialog.getFilterPath();
					Arrays.stream(selectedDescriptors)
							.forEach(descriptorFileName -> loadExternalSdks(folderPath, descriptorFileName));

					// Errors are reported before the map is cleared, and the widgets are refreshed
					// after that, so newly loaded SDKs appear even when some files failed.
					handleLoadingErrors();
					loadingStatuses.clear();

					updateWidgetState();
				}
			}

			private void loadExternalSdks(String folderPath, String descriptorFileName) {
				String descriptorFile = Paths.get(folderPath, descriptorFileName).toString();

				Map<IStatus, List<ISDK>> result = ContributedSdkHandler.loadFromDescriptorFile(descriptorFile, true);
				// Each distinct status that is not OK is kept; OK statuses are dropped.
				Set<IStatus> errors = result.keySet().stream().filter(st -> !st.isOK()).collect(Collectors.toSet());
				if (!errors.isEmpty()) {
					// All selected files come from one folder, so their bare names are distinct
					// keys.
					loadingStatuses
							.computeIfAbsent(Paths.get(descriptorFile).getFileName().toString(), s -> new ArrayList<>())
							.addAll(errors);
				}
			}

			private void handleLoadingErrors() {
				if (loadingStatuses.isEmpty()) {
					return;
				}

				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, List<IStatus>> e : loadingStatuses.entrySet()) {
					// Two failures in a.xml give "\nFile a.xml:\n - msg1\n - msg2\n".
					sb.append(NLS.bind("\nFile {0}:\n", e.getKey())); //$NON-NLS-1$
					e.getValue().stream().forEach(s -> sb.append(NLS.bind(" - {0}\n", s.getMessage()))); //$NON-NLS-1$
				}

				Shell shell = EclipseUtils.getShell();
				// syncExec opens the error dialog on the display thread and blocks until the user
				// closes it.
				shell.getDisplay().syncExec(() -> MessageDialog.openError(shell,
						Messages.SDKGlobalPropertyPage_load_sdk_error_title,
						NLS.bind(Messages.SDKGlobalPropertyPage_load_sdk_error_message, sb.toString())));
			}
		});
		loadExternalButton.setFont(parent.getFont());
		setButtonLayoutData(loadExternalButton);
	}

	private void createShowButton(Composite parent) {
		showAttachedButton = new Button(parent, SWT.PUSH);
		showAttachedButton.setText(NLS.bind(Messages.SDKManagementWidget_show_attached_button_text, null));
		showAttachedButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the dialog for the first selected SDK only, even when several are
				// selected.
				new SDKShowDialog(parent.getShell(), getFirstSelected()).open();
			}
		});
		showAttachedButton.setFont(parent.getFont());
		setButtonLayoutData(showAttachedButton);
	}

	private void createImportMcalButton(Composite parent) {
		Button loadExternalButton = new Button(parent, SWT.PUSH);
		loadExternalButton.setText(Messages.ImportMcalSdkDialog_title);
		loadExternalButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				performImportMcalSdk();
			}
		});
		loadExternalButton.setFont(parent.getFont());
		setButtonLayoutData(loadExternalButton);
	}

	private void performImportMcalSdk() {
		ImportMcalSdkDialog dialog = new ImportMcalSdkDialog(getShell(),
				SDKUtils.filter(sdk -> sdk.isTaggedBy("mcal") //$NON-NLS-1$
						&& ImportMcalSdkHandler.checkMcalDescriptorBasePath(sdk.getHeader().getBasePath()).isOK()));
		if (dialog.open() == Window.OK) {
			IStatus importStatus = ImportMcalSdkHandler.performImportMcalSdkByConfiguration(dialog.getMcalSdk(),
					dialog.getMcalConfigurationPath(), dialog.getSdkName(), dialog.getSdkVersion());
			// On success, both the contributed external SDKs and the internal SDKs are persisted
			// before the list is refreshed; on failure a fixed message is shown, without the
			// status details.
			if (importStatus.isOK()) {
				ContributedSdkHandler.updatePersistedContributedExternalSdks();
				InternalSdkHandler.updatePersistedInternalSdks();
				updateWidgetState();
			} else {
				Shell shell = EclipseUtils.getShell();
				shell.getDisplay()
						.syncExec(() -> MessageDialog.openError(shell,
								Messages.SDKGlobalPropertyPage_import_mcal_sdk_message_title,
								Messages.SDKGlobalPropertyPage_import_mcal_sdk_error_message));
			}
		}
	}
}
