/*
 * Manages SDKs for a single IProject, listing those the project's AvailableSDKFilter accepts,
 * optionally narrowed to the latest versions or widened by a "show all" mode. Attach statuses live
 * in the shared SDKAttachStatusesHolder.INSTANCE. Building the table loads the project's statuses
 * and offers to detach attached SDKs that are unavailable. The create, edit, remove and import
 * overrides update those statuses and save the project-local SDKs before refreshing. Attaching
 * rechecks the selected SDKs' statuses before and after a configuration dialog and passes on only
 * the SDKs that have an OK status.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal.property;

import com.elnerix.s32ds.cdt.core.EclipseUtils;
import com.elnerix.s32ds.cross.sdk.IProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKFilter;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.AvailableSDKFilter;
import com.elnerix.s32ds.cross.sdk.internal.ExternalSDK;
import com.elnerix.s32ds.cross.sdk.internal.IFilterOptions;
import com.elnerix.s32ds.cross.sdk.internal.ProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;
import com.elnerix.s32ds.cross.sdk.internal.SDKLatestVersionFilter;
import com.elnerix.s32ds.cross.sdk.internal.attach.ISDKAttachStatuses;
import com.elnerix.s32ds.cross.sdk.internal.attach.SDKAttachStatusesHolder;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKAttachConfigurationsDialog;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKTableViewerHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

public class SDKProjectPropertyPage extends ASDKPropertyPage {
	/**
	 * Registered on the page's composite in setHelpContextId.
	 */
	private static final String HELP_CONTEXT_PROJECT_ID = "com.elnerix.s32ds.cross.sdk.support.SDK_MGMT_PROJECT_context"; //$NON-NLS-1$
	/**
	 * Can be replaced through setProject, but the constructor has already loaded the filter
	 * preference from the first project.
	 */
	private IProject project;

	private Button attachButton;
	private Button makeGlobalButton;
	private Button showAllCheckbox;
	/**
	 * true if the 'Show All SDKs' filter was performed
	 */
	private boolean showAllForProject;

	public SDKProjectPropertyPage(IProject project) {
		this.project = project;
		// Does nothing when the project is null, so the flag keeps whatever value it had before.
		loadSDKVersionFilterPreference();
	}

	@Override
	public void saveSDKVersionFilterPreference() {
		try {
			// Writes into project scope, so each project keeps its own flag; flush persists it at
			// once, and a storage failure is only logged.
			IEclipsePreferences prefs = new ProjectScope(getProject()).getNode(SDKSupportPlugin.getUniqueIdentifier());
			prefs.putBoolean("FILTER_SDKs_SHOW_LATEST_VERSIONS", isLatestSDKVersionsOnly); //$NON-NLS-1$
			prefs.flush();
		} catch (BackingStoreException bse) {
			SDKSupportPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", bse.getMessage())); //$NON-NLS-1$
		}
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	@Override
	protected TableViewer createTableViewer(Composite parent) {
		// The holder is loaded for this project before anything else here uses it, so the viewer
		// built below gets the holder's actual attach states for this project.
		SDKAttachStatusesHolder.INSTANCE.loadAvailableSDKsAttachStates(project);
		detachUnavailableSDKsFromProject(SDKAttach.getUnavailableSDKs(project), project);
		TableViewer tv = SDKTableViewerHolder.newSelList(parent, getProject(),
				SDKAttachStatusesHolder.INSTANCE.getActualSDKsAttachStates());
		return tv;
	}

	@Override
	protected void setHelpContextId(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, HELP_CONTEXT_PROJECT_ID);
	}

	@Override
	protected void updateExtraButtonsState() {
		ISDK sdkFromSel = getFirstSelected();
		// Enabled only for a single selected project-local SDK that is available;
		// performMakeGlobal relies on this.
		makeGlobalButton
				.setEnabled(isSelectedSingle() && (sdkFromSel instanceof IProjectLocalSDK) && sdkFromSel.isAvailable());
		// False when the holder has no states at all or when no selected row has an OK status;
		// otherwise true when at least one selected SDK qualifies in getSelectedAttachable.
		boolean isAttachable = SDKAttachStatusesHolder.INSTANCE.getActualSDKsAttachStates().isEmpty() || !canAttachSel()
				? false
				: !getSelectedAttachable().isEmpty();
		attachButton.setEnabled(isAttachable);
		updateExportButtonState();
		// Runs on every update, so the show-all checkbox appears or hides as the SDK set changes.
		updateShowAllFilterCheckbox();
	}

	@Override
	protected List<ISDK> getSDKs() {
		// In show-all mode an anonymous subclass returns null from options() instead of the
		// project's filter options; the version filter below wraps whichever base filter was
		// chosen.
		ISDKFilter baseFiler = showAllForProject
				? new AvailableSDKFilter(project) {
					@Override
					public IFilterOptions options() {
						return null;
					}
				} : new AvailableSDKFilter(project);
		if (isLatestSDKVersionsOnly) {
			return getFilteredSdks(new SDKLatestVersionFilter(baseFiler));
		}
		return getFilteredSdks(baseFiler);
	}

	@Override
	protected void loadSDKVersionFilterPreference() {
		if (getProject() != null) {
			IEclipsePreferences prefs = new ProjectScope(getProject()).getNode(SDKSupportPlugin.getUniqueIdentifier());
			isLatestSDKVersionsOnly = prefs.getBoolean("FILTER_SDKs_SHOW_LATEST_VERSIONS", false); //$NON-NLS-1$
		}
	}

	@Override
	protected IProject getProject() {
		return project;
	}

	@Override
	protected void createExtraButtons(Composite parent) {
		// A horizontal separator that fills the row and divides the base page's controls from the
		// project buttons.
		new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		createAttachDetachButton(parent);
		createMakeGlobalButton(parent);
		createImportExportButtons(parent);
	}

	@Override
	protected void createFilterArea(Composite parent) {
		Composite filtersGroup = new Composite(parent, SWT.NONE);
		// Two equal columns hold the version checkbox and the show-all checkbox side by side.
		filtersGroup.setLayout(new GridLayout(2, true));
		createVersionFilterCheckbox(filtersGroup);
		createShowAllFilterCheckbox(filtersGroup);
	}

	@Override
	protected IFilterOptions getFilterOptions() {
		return AvailableSDKFilter.options(getProject());
	}

	@Override
	protected ISDK performCreateSDK() {
		// A null result means nothing was created; the widgets are refreshed in either case.
		ISDK sdk = super.performCreateSDK();
		if (sdk != null) {
			// A new SDK is saved with the project-local SDKs, attached again to this project and
			// given attach states, so it can be selected at once.
			ProjectLocalSDK.storeProjectLocalSDK(project);
			SDKAttach.reAttachSDK(sdk, project);
			SDKAttachStatusesHolder.INSTANCE.addSdkAttachStates(sdk, project);
		}
		updateWidgetState();
		return sdk;
	}

	@Override
	protected ISDK performViewEditSDK() {
		ISDK sdk = super.performViewEditSDK();
		if (sdk != null) {
			ProjectLocalSDK.storeProjectLocalSDK(project);
			// Unlike create, an edit is not attached again; only the states are refreshed.
			SDKAttachStatusesHolder.INSTANCE.addSdkAttachStates(sdk, project);
		}
		updateWidgetState();
		return sdk;
	}

	@Override
	protected List<ISDK> performRemoveSDK() {
		// Expects a non-null list from the base method; the holder drops the removed SDKs' states
		// only when something was removed.
		List<ISDK> removedSDKs = super.performRemoveSDK();
		if (!removedSDKs.isEmpty()) {
			ProjectLocalSDK.storeProjectLocalSDK(project);
			SDKAttachStatusesHolder.INSTANCE.removeSDKAttachStates(removedSDKs, project);
		}
		updateWidgetState();
		return removedSDKs;
	}

	@Override
	protected List<ISDK> performImportSDK() {
		List<ISDK> importedSDKs = super.performImportSDK();
		// The base import may return null, which skips the state update but still refreshes.
		if (importedSDKs != null) {
			importedSDKs.stream().forEach(sdk -> SDKAttachStatusesHolder.INSTANCE.addSdkAttachStates(sdk, project));
		}
		updateWidgetState();
		return importedSDKs;
	}

	private void performMakeGlobal() {
		// The selected SDK is converted to EXTERNAL, then the external and project-local lists are
		// both saved, so the SDK now appears in the global list.
		SDKUtils.convert(getFirstSelected(), ISDK.TYPE.EXTERNAL);
		ExternalSDK.storeExternalSDKs();
		ProjectLocalSDK.storeProjectLocalSDK(project);
		updateWidgetState();
	}

	private void createAttachDetachButton(Composite parent) {
		attachButton = new Button(parent, SWT.PUSH);
		attachButton.setText(Messages.SDKManagementWidget_attach_sdk_button_text);
		attachButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				performAttachSelection(parent);
			}
		});
		attachButton.setFont(parent.getFont());
		setButtonLayoutData(attachButton);
	}

	private void createMakeGlobalButton(Composite parent) {
		makeGlobalButton = new Button(parent, SWT.PUSH);
		makeGlobalButton.setText(NLS.bind(Messages.SDKManagementWidget_make_global_sdk_button_text, null));
		makeGlobalButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				performMakeGlobal();
			}
		});
		makeGlobalButton.setFont(parent.getFont());
		setButtonLayoutData(makeGlobalButton);
	}

	private List<ISDK> getSelectedAttachable() {
		// A selected SDK counts when any non-null status in its holder entry is OK; SDKs without
		// an entry are skipped.
		List<ISDK> sdks = new ArrayList<>();
		for (ISDK sdk : getAllSelected()) {
			List<IStatus> statuses = SDKAttachStatusesHolder.INSTANCE.getSDKAttachStates(sdk.getId());
			if (statuses == null) {
				continue;
			}
			for (IStatus status : statuses) {
				if (status != null && status.isOK()) {
					sdks.add(sdk);
					break;
				}
			}
		}
		return sdks;
	}

	private void createShowAllFilterCheckbox(Composite parent) {
		showAllCheckbox = new Button(parent, SWT.CHECK);
		showAllCheckbox.setText(NLS.bind(Messages.SDKManagementWidget_show_all_sdks, null));
		// Starts unchecked and hidden; updateShowAllFilterCheckbox shows it only when it would
		// change the list.
		showAllCheckbox.setSelection(false);
		showAllCheckbox.setVisible(false);
		showAllCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button b = (Button) e.getSource();
				// The new flag takes effect through updateWidgetState, which rebuilds the list via
				// getSDKs.
				showAllForProject = b.getSelection();
				updateWidgetState();
			}
		});
	}

	private void updateShowAllFilterCheckbox() {
		// Null until createFilterArea has run.
		if (showAllCheckbox == null) {
			return;
		}

		// Counts the list with the flag off and on, then restores the user's value. For example, 5
		// versus 7 SDKs shows the checkbox, while 5 versus 5 hides it because ticking it would
		// change nothing.
		boolean isShowAllFilterEnabled = showAllForProject;

		showAllForProject = false;
		int originalSize = getSDKs().size();

		showAllForProject = true;
		int negateSize = getSDKs().size();

		showAllForProject = isShowAllFilterEnabled;

		showAllCheckbox.setVisible(originalSize != negateSize);
	}

	private boolean canAttachSel() {
		// Returns true at the first selected row whose actual attach states contain an OK status.
		TableItem items[] = viewer.getTable().getSelection();
		if (items != null && items.length > 0) {
			for (TableItem item : items) {
				ISDK sdk = (ISDK) item.getData();
				List<IStatus> statuses = SDKAttachStatusesHolder.INSTANCE.getActualSDKsAttachStates().get(sdk.getId());
				if (statuses != null) {
					for (IStatus status : statuses) {
						if (status.isOK()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	private void performAttachSelection(Composite parent) {
		Map<String, List<IStatus>> sdksAttachStates = SDKAttachStatusesHolder.INSTANCE.getActualSDKsAttachStatesCopy();
		// A LinkedHashMap keeps selection order; a selected SDK without holder states maps to
		// null.
		Map<String, List<IStatus>> selectedSDKsAttachStates = new LinkedHashMap<>();
		for (ISDK sdk : getAllSelected()) {
			String sdkId = sdk.getId();
			selectedSDKsAttachStates.put(sdkId, sdksAttachStates.get(sdkId));
		}

		// Rechecked first so the dialog shows a location error that has arisen since the states
		// were loaded.
		reCheckSDKsAvailablity(selectedSDKsAttachStates);

		SDKAttachConfigurationsDialog cnfDialog = new SDKAttachConfigurationsDialog(parent.getShell(),
				getSelectedAttachable(), project, selectedSDKsAttachStates);
		if (cnfDialog.open() == Window.OK) {
			// re-check sdk availability after open dialog
			reCheckSDKsAvailablity(selectedSDKsAttachStates);

			// Only SDKs with a non-empty state list holding an OK status are passed on;
			// Collectors.toMap does not keep the selection order.
			Map<String, List<IStatus>> toAttach = selectedSDKsAttachStates.entrySet().stream().filter(e -> {
				return e.getValue() != null && !e.getValue().isEmpty()
						&& e.getValue().stream().anyMatch(state -> state.isOK());
			}).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

			SDKAttach.collectChangedSDKsAttachStates(toAttach);
		}
		// Refreshes whether the dialog was confirmed or cancelled.
		updateWidgetState();
	}

	private void reCheckSDKsAvailablity(Map<String, List<IStatus>> selectedSDKsAttachStates) {
		for (String sdkId : selectedSDKsAttachStates.keySet()) {
			// The state list is taken fresh for the SDK and this project; it is copied into the
			// map and the holder only when its first entry is ERROR_SDK_LOCATION, so other stored
			// states stay unchanged.
			List<IStatus> actualStates = SDKAttachStatusesHolder.INSTANCE.getSDKAttachStates(SDKUtils.getSDKbyID(sdkId),
					project);
			if (!actualStates.isEmpty() && ISDKAttachStatuses.ERROR_SDK_LOCATION.equals(actualStates.get(0))) {
				selectedSDKsAttachStates.put(sdkId, actualStates);
				SDKAttachStatusesHolder.INSTANCE.addSDKAttachStates(sdkId, actualStates);
			}
		}
	}

	private void detachUnavailableSDKsFromProject(final List<ISDK> sdks, final IProject project) {
		// Only unavailable SDKs that are still attached are offered, and each one needs its own
		// confirmation on the display thread before it is detached.
		sdks.stream().filter(sdk -> SDKAttach.isAttached(sdk, project)).forEach(sdk -> {
			Shell shell= EclipseUtils.getShell();
			shell.getDisplay().syncExec(()->{
				if (MessageDialog.openConfirm(shell,
						Messages.SDKManagementWidget_detach_unavailable_sdk_confirmation_title,
						String.format(Messages.SDKManagementWidget_detach_unavailable_sdk_confirmation_message,
								sdk.getBriefInfo(), project.getName()))) {
					SDKAttach.detachFrom(sdk, project);
				}
			});
		});
	}
}
