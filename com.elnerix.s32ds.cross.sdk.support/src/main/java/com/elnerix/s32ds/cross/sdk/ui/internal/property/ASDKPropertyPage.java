/*
 * An abstract Eclipse dialog page that lists SDKs in a table and lets the user add, view or edit,
 * remove, import, export and clone them from git. Subclasses supply the SDK list, the table
 * viewer, the extra buttons, the filter area and the loading of the filter preference.
 * createContents builds the table and the button column, and wires the selection, keyboard and
 * context-menu events before loading the viewer input. After a confirmed add, edit or remove, the
 * SDK stores are persisted and updateWidgetState refreshes the rows, restores the selection and
 * recomputes which buttons are enabled. The shell captured in createContents is the parent of
 * every dialog the actions open, so actions only work once the control exists.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal.property;

import com.elnerix.s32ds.cross.sdk.IContributedSDK;
import com.elnerix.s32ds.cross.sdk.IExternalSDK;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKFilter;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.TCHolder;
import com.elnerix.s32ds.cross.sdk.internal.ExternalSDK;
import com.elnerix.s32ds.cross.sdk.internal.FilterOptions;
import com.elnerix.s32ds.cross.sdk.internal.GitSDK;
import com.elnerix.s32ds.cross.sdk.internal.IEnvironment;
import com.elnerix.s32ds.cross.sdk.internal.IFilterOptions;
import com.elnerix.s32ds.cross.sdk.internal.ImportSDK;
import com.elnerix.s32ds.cross.sdk.internal.ProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;
import com.elnerix.s32ds.cross.sdk.internal.SDKLoadException;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKEditDialog;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKExportDialog;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKImportDialog;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKTableViewerHolder;
import com.elnerix.s32ds.cross.sdk.ui.internal.SdkInfoDialog;
import com.elnerix.s32ds.cross.sdk.ui.internal.handler.SDKImportUICallbackHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.ContributedSdkHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.InternalSdkHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.SDKExportHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.SDKImportHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbolsHolder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.osgi.service.prefs.BackingStoreException;

public abstract class ASDKPropertyPage extends DialogPage {
	private static final String GIT_ERROR_TITLE = Messages.SDKManagementWidget_cannot_clone_sdk;
	private static final String GIT_EMPTY_REP = Messages.SDKManagementWidget_git_path_not_set;
	private static final String GIT_LOCAL_BAD = Messages.SDKManagementWidget_git_path_not_valid;
	/**
	 * Instance-scope preference key that remembers the last destination folder picked for a git
	 * clone. loadGitData reads it to seed the directory dialog and writes it back after a valid
	 * choice.
	 */
	private static final String GIT_LOAD_KEY = "GIT_LOAD_KEY"; //$NON-NLS-1$
	private static final String HELP_CONTEXT_ID = "com.elnerix.s32ds.cross.sdk.support.SDK_MGMT_context"; //$NON-NLS-1$
	/**
	 * Configuration-scope boolean written by saveSDKVersionFilterGlobalPreference; it is protected
	 * so subclasses can read the same key.
	 */
	protected static final String FILTER_SDKS_PREF_KEY = "FILTER_SDKs_SHOW_LATEST_VERSIONS"; //$NON-NLS-1$
	protected TableViewer viewer;
	/**
	 * Mirrors the "latest versions only" checkbox. The subclass loader sets it from the
	 * constructor before any control exists, and it becomes the checkbox's initial state.
	 */
	protected boolean isLatestSDKVersionsOnly=false;
	/**
	 * These button fields stay null until createButtonGroup runs. exportButton exists only if a
	 * subclass calls createImportExportButtons, and updateExportButtonState uses it without a null
	 * check.
	 */
	private Button editButton;
	private Button removeButton;
	private Button exportButton;
	private Button gitImportButton;
	private Button showLatestVersionsCheckbox;
	/**
	 * Index of the first selected row, recorded by saveSelection; -1 means no row was selected.
	 * restoreSelection falls back to it when no saved row key matches.
	 */
	private int lastSelection = -1;
	private Shell shell;

	protected ASDKPropertyPage() {
		super();
		// The subclass override runs here, before the subclass's own field initializers, so it can
		// rely only on state this class already holds.
		loadSDKVersionFilterPreference();
	}

	@Override
	public void createControl(Composite parent) {
		Composite control = createContents(parent);
		setControl(control);
	}

	/**
	 * The order matters: the viewer must exist before the buttons, and the buttons before
	 * updateEnabledState, because that method reads the table selection and sets each button.
	 */
	protected Composite createContents(Composite parent) {
		shell = parent.getShell();
		Font font = parent.getFont();
		initializeDialogUnits(parent);

		Composite pageComponent = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// The table composite takes the left column and the button group the right;
		// createFilterArea also receives pageComponent, so its widgets flow into this same
		// two-column grid.
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		pageComponent.setLayout(layout);
		pageComponent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		pageComponent.setFont(font);

		Composite tableComposite = new Composite(pageComponent, SWT.NULL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 600;
		data.heightHint = 300;
		tableComposite.setLayoutData(data);

		viewer = createTableViewer(tableComposite);
		Table table = viewer.getTable();
		table.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEnabledState();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) { // Enter key or double click
				if (editButton != null && editButton.isEnabled()) {
						editButton.notifyListeners(SWT.Selection, null);
				}
			}
		});

		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.DEL){
					if (removeButton != null && removeButton.isEnabled()) {
						removeButton.notifyListeners(SWT.Selection, null);
					}
				} else if (e.keyCode == SWT.SPACE) {
					if (editButton != null && editButton.isEnabled()) {
						editButton.notifyListeners(SWT.Selection, null);
					}
				} else if (e.keyCode == 'i' && (e.stateMask & SWT.CTRL) != 0) {
					showSdksInfo();
				}
			}
		});
		
		table.setFont(font);
		setupMenu(table);
		createButtonGroup(pageComponent);

		// If the subclass-created viewer already holds rows, the first row is selected and
		// focused; updateViewerInput then loads the rows from getSDKs.
		if (viewer.getTable().getItemCount() > 0) {
			viewer.getTable().setSelection(0);
			viewer.getTable().setFocus();
			updateEnabledState();
		}
		setHelpContextId(parent);
		updateViewerInput();
		return pageComponent;
	}

	protected void setHelpContextId(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, HELP_CONTEXT_ID);
	}
	
	public abstract void saveSDKVersionFilterPreference();
	
	/**
	 * Called on every refresh by updateViewerInput; the list also sets the table's item count, so
	 * it must not be null.
	 */
	protected abstract List<ISDK> getSDKs();

	protected abstract void loadSDKVersionFilterPreference();

	protected abstract TableViewer createTableViewer(Composite parent);

	protected abstract void createExtraButtons(Composite parent);
	
	protected abstract void createFilterArea(Composite parent);

	/**
	 * Returning null makes performCreateSDK start with a root toolchain holder that has no id.
	 */
	protected IFilterOptions getFilterOptions() {
		return null;
	}

	protected abstract void updateExtraButtonsState();
	
	/**
	 * With null, new SDKs are created as ExternalSDK; with a project, they are created as
	 * ProjectLocalSDK bound to it.
	 */
	protected IProject getProject() {
		return null;
	}
	
	protected void createVersionFilterCheckbox(Composite parent) {
		showLatestVersionsCheckbox = new Button(parent, SWT.CHECK);
		showLatestVersionsCheckbox.setText(NLS.bind(Messages.SDKManagementWidget_show_latest_sdk_versions_only, new Object[] {}));
		showLatestVersionsCheckbox.setSelection(isLatestSDKVersionsOnly);
		showLatestVersionsCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				performFilteringByLatestVersion();
			}
		});
	}

	protected void performFilteringByLatestVersion() {
		// The checkbox must already exist. The flag is copied before the refresh so the next
		// getSDKs call sees the new value.
		isLatestSDKVersionsOnly=showLatestVersionsCheckbox.getSelection();
		updateWidgetState();
	}
	
	/**
	 * Stores the flag in the configuration scope and flushes it at once; a storage failure is only
	 * logged, and the user sees no error.
	 */
	protected void saveSDKVersionFilterGlobalPreference() {
		try {
			IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode(SDKSupportPlugin.getUniqueIdentifier());
			prefs.putBoolean(FILTER_SDKS_PREF_KEY, isLatestSDKVersionsOnly);
			prefs.flush();
		} catch (BackingStoreException bse) {
			SDKSupportPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", bse.getMessage())); //$NON-NLS-1$
		}
	}
	
	protected void updateExportButtonState() {
		ISDK sdkFromSel = getFirstSelected();
		// Enabled only for a single available IExternalSDK, which performExportSDK depends on when
		// it casts the selection.
		exportButton.setEnabled(isSelectedSingle() && sdkFromSel instanceof IExternalSDK && sdkFromSel.isAvailable());
	}

	/**
	 * Create the button group and its controls.
	 * @param parent 
	 *
	 */
	protected void createButtonGroup(Composite parent) {
		Composite groupComponent = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(groupComponent);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		groupComponent.setLayoutData(data);
		groupComponent.setFont(parent.getFont());
		// The creation order sets the top-to-bottom order of the buttons. The filter area goes
		// onto the page composite rather than the button group, and updateEnabledState runs last,
		// once every button exists.
		createAddButton(groupComponent);
		createViewEditButton(groupComponent);
		createRemoveButton(groupComponent);
		createGitImportButton(groupComponent);
		createExtraButtons(groupComponent);
		createFilterArea(parent);
		updateEnabledState();
	}

	protected void createAddButton(Composite groupComponent) {
		// Add is held only locally and never disabled, since creating an SDK does not depend on
		// the selection.
		Button addButton = new Button(groupComponent, SWT.PUSH);
		addButton.setText(NLS.bind(Messages.SDKManagementWidget_add_sdk_button_text, new Object[] {}));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				performCreateSDK();
			}
		});
		addButton.setFont(groupComponent.getParent().getFont());
		setButtonLayoutData(addButton);
	}

	protected void createViewEditButton(Composite groupComponent) {
		editButton = new Button(groupComponent, SWT.PUSH);
		editButton.setText(NLS.bind(Messages.SDKManagementWidget_edit_sdk_button_text, new Object[] {}));
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				performViewEditSDK();
			}
		});
		editButton.setFont(groupComponent.getParent().getFont());
		setButtonLayoutData(editButton);
	}

	protected void createRemoveButton(Composite groupComponent) {
		removeButton = new Button(groupComponent, SWT.PUSH);
		removeButton.setText(Messages.SDKManagementWidget_remove_sdk_button_text);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				performRemoveSDK();
			}
		});
		removeButton.setFont(groupComponent.getParent().getFont());
		setButtonLayoutData(removeButton);
	}

	protected void createGitImportButton(Composite groupComponent) {
		// The anonymous AtomicReference subclass serves only as a holder: its instance initializer
		// configures the new button, and get() hands it to the field. The listener reads the shell
		// field at click time.
		gitImportButton = new AtomicReference<Button>(new Button(groupComponent, SWT.PUSH)) {{
			get().setText(Messages.SDKManagementWidget_Clone_from_git);
			get().setFont(groupComponent.getParent().getFont());
			get().addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					loadGitData(shell);
				}
			});
			setButtonLayoutData(get());
		}}.get();
	}

	/**
	 * Not called by this class; a subclass places the separator and the Import and Export buttons
	 * wherever it chooses, and only then does exportButton exist.
	 */
	protected void createImportExportButtons(Composite parent) {
		Font font = parent.getFont();
		Label sep = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button importButton = new Button(parent, SWT.PUSH);
		importButton.setText(Messages.SDKManagementWidget_import_sdk_button_text);
		importButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				performImportSDK();
			}
		});
		importButton.setFont(font);
		setButtonLayoutData(importButton);
		exportButton = new Button(parent, SWT.PUSH);
		exportButton.setText(Messages.SDKManagementWidget_export_sdk_button_text);
		exportButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				performExportSDK();
			}
		});
		exportButton.setFont(font);
		setButtonLayoutData(exportButton);
	}
	
	public void updateWidgetState() {
		// The selection is saved before setInput rebuilds the rows and restored afterwards;
		// enablement is recomputed last so it reflects the restored selection.
		Runnable update = () -> {
			Object[] saved = saveSelection();
			updateViewerInput();
			restoreSelection(saved);
			updateEnabledState();
		};
		// Display.getCurrent is null off the UI thread, for example in the forked git import, so
		// the update is marshalled with syncExec and the caller waits for it.
		if (Display.getCurrent() == null )
			Display.getDefault().syncExec(update);
		else
			update.run();
	}

	protected void updateEnabledState() {
		ISDK sdk = getFirstSelected();
		// Edit and git clone need exactly one SDK row selected. Remove needs at least one
		// deletable SDK, and subclass buttons are updated through updateExtraButtonsState.
		boolean itemSelected = isSelectedSingle() && sdk != null;
		editButton.setEnabled(itemSelected);
		if (removeButton != null) {
			removeButton.setEnabled(!getSDKsForDelete().isEmpty());
		}
		gitImportButton.setEnabled(itemSelected && sdk instanceof GitSDK);
		updateExtraButtonsState();
	}

	
	protected boolean isSelectedSingle() {
		// Only rows whose data is an ISDK are counted, so other rows selected alongside a single
		// SDK still count as a single selection.
		if (getAllSelected().size() == 1) {
			return true;
		}
		return false;
	}

	private Object [] saveSelection(){
		lastSelection = viewer.getTable().getSelectionIndex();
		// Each selected row is keyed by the text of column 0 joined directly to that of column 1,
		// for example "MySDK" and "1.0" give "MySDK1.0".
		return Arrays.asList(viewer.getTable().getSelection()).stream().map(ti-> ti.getText(0)+ti.getText(1)).toArray();
	}

	private void restoreSelection(Object [] saved){
		// With nothing saved it returns at once, changing neither selection nor focus.
		if (saved == null || saved.length == 0)
			return;
		ArrayList<TableItem> sel = new ArrayList<>();
		TableItem allItems[] = viewer.getTable().getItems();
		for (Object s : saved) {
			for (TableItem ti : allItems) {
				// Each saved key selects only the first row with the same key.
				if ((ti.getText(0) + ti.getText(1)).equals(s)) {
					sel.add(ti);
					break;
				}
			}
		}
		if (sel.size() > 0) {
			viewer.getTable().setSelection(sel.toArray(new TableItem[sel.size()]));
		} else {
			// With no match, the old index is clamped to the last row. For example, removing row 4
			// of five leaves max 3 with lastSelection 4, so row 3 is selected; with -1 the last
			// row is selected.
			int max = (viewer.getTable().getItemCount() - 1);
			viewer.getTable().setSelection((lastSelection == -1 || max < lastSelection) ? max : lastSelection);
		}
		viewer.getTable().setFocus();
	}
	

	private void setupMenu(Table table) {
		// The context menu has a single item, Reset, which restores the default column order and
		// widths.
		Menu menu = new Menu(table);

		MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setText(Messages.SDKManagementWidget_reset);
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				resetTable();
			}
		});
		table.setMenu(menu);
	}

	private void resetTable() {
		if (viewer != null) {
			Table table = viewer.getTable();
			int size = table.getColumnCount();
			int[] order = new int[size];
			// Resets the visual column order to the creation order 0..n-1 before the widths are
			// applied.
			for (int i = 0; i < size; i++) {
				order[i] = i;
			}
			table.setColumnOrder(order);

			for (int i = 0; i < size; i++) {
				// Column i takes COLUMN_SIZES[i+1] while i is below last-1, the final column takes
				// the last entry, and any other column takes entry 0. For example, five sizes and
				// four columns give [1], [2], [3] and then [4].
				int len = SDKTableViewerHolder.COLUMN_SIZES[0];
				int last = SDKTableViewerHolder.COLUMN_SIZES.length - 1;
				if (i < last - 1) {
					len = SDKTableViewerHolder.COLUMN_SIZES[i + 1];
				} else if (i == size - 1) {
					len = SDKTableViewerHolder.COLUMN_SIZES[last];
				}
				viewer.getTable().getColumn(i).setWidth(len);
			}
			viewer.getTable().redraw();
		}
	}

	private TCHolder fillRoot(String id, SDKEditDialog dialog) {
		// An empty id is turned into null, so an empty and a missing toolchain id give the same
		// holder.
		TCHolder root = new TCHolder(id == null || id.isEmpty() ? null : id);
		// Only the first entry of each path array goes into the holder, under indices 0 to 4
		// (source, header, binary, other, LD), the same indices performViewEditSDK reads with
		// getAll.
		root.addPaths(Arrays.asList(dialog.getSourcePaths()[0]), 0);
		root.addPaths(Arrays.asList(dialog.getHeaderPaths()[0]), 1);
		root.addPaths(Arrays.asList(dialog.getBinaryPaths()[0]), 2);
		root.addPaths(Arrays.asList(dialog.getOtherPaths()[0]), 3);
		root.addPaths(Arrays.asList(dialog.getLDPaths()[0]), 4);
		// Include files and symbols are looked up by the holder's toolchain id, so that id must
		// match the keys the dialog holds.
		root.setIncludeFiles(dialog.getIncludedFiles().get(root.getTCId()));
		root.setSymbolsHolder(dialog.getSymbolHolders().get(root.getTCId()));
		return root;
	}
	
	private void showSdksInfo() {
		ISDK selectedSdk = getFirstSelected();
		if (selectedSdk != null) {
			new SdkInfoDialog(shell, selectedSdk).open();
		}
	}

	protected ISDK performCreateSDK() {
		IFilterOptions fo = getFilterOptions();
		// The root holder is seeded with the filter's toolchain id when there is one, and a fresh
		// symbols holder is registered under that same id (null if none) so the dialog has
		// something to edit.
		SDKEditDialog dialog = new SDKEditDialog(shell, 1, fo, getProject());
		TCHolder rootToolChainHolder = fo != null ? new TCHolder(fo.getToolChainID()) : new TCHolder(null);
		String toolChainId = rootToolChainHolder.getTCId();
		dialog.setRootToolchainHolder(rootToolChainHolder);
		dialog.setToolChainHolders(new TCHolder[0]);
		Map<String, SdkSymbolsHolder> symbols = new HashMap<>();
		symbols.put(toolChainId, new SdkSymbolsHolder(toolChainId));
		dialog.setSymbolHolders(symbols);
		// Cancelling still refreshes the table before returning null.
		if (dialog.open() == Window.CANCEL) {
			updateWidgetState();
			return null;
		}

		IFilterOptions newFilterOptions = dialog.getFilter();
		// A missing filter is replaced by EMPTY_FILTER so that createSdkHeader and getToolChainID
		// below always have an object to read.
		if (newFilterOptions == null) 
			newFilterOptions = FilterOptions.EMPTY_FILTER;
		IEnvironment originalEnv = dialog.getSDKEnv();
		// Only a non-system environment is given the SDK path chosen in the dialog.
		if (!originalEnv.isSystem()) {
			originalEnv.setValue(dialog.getSDKPath(), null, true);
		}
		SDKHeader header = createSdkHeader(dialog.getSdkHeaderParameters(), newFilterOptions, originalEnv);
		String tcId = newFilterOptions.getToolChainID();
		TCHolder root = fillRoot(tcId, dialog);
		IExternalSDK sdk = this.getProject() == null ? new ExternalSDK(header, root, newFilterOptions) :
							new ProjectLocalSDK(this.getProject(), header, root, newFilterOptions);	
		// The new SDK is registered, then the external SDK store is persisted, then the table is
		// refreshed to show it.
		SDKUtils.add(sdk, false);
		ExternalSDK.storeExternalSDKs();
		updateWidgetState();
		return sdk;
	}

	protected ISDK performViewEditSDK() {
		// Assumes one SDK is selected; the edit button, Enter and Space reach this only when
		// updateEnabledState enabled edit.
		ISDK sdk = getFirstSelected();
		boolean isContributed = false;
		boolean isAttached = false;
		isContributed = sdk instanceof IContributedSDK;
		isAttached = !SDKAttach.getAttached(sdk).isEmpty();
		IEnvironment originalEnv = sdk.getEnv();
		// 3 opens the dialog read-only, 2 editable
		int viewEditMode = (isContributed || isAttached) ? 3 : 2;
		SDKEditDialog dialog = new SDKEditDialog(shell, viewEditMode, sdk.getFilterOptions(), this.getProject());
		SDKHeader.SdkHeaderParameters parameters = sdk.getHeader().getSdkHeaderParameters();
		parameters.setEnvironment(originalEnv);
		dialog.setSdkHeaderParameters(parameters);
		// The dialog is filled with category indices 0 to 4, the same ones fillRoot writes back.
		dialog.setSourcePaths(sdk.getAll(0));
		dialog.setHeaderPaths(sdk.getAll(1));
		dialog.setBinaryPaths(sdk.getAll(2));
		dialog.setOtherPaths(sdk.getAll(3));
		dialog.setIncludedFiles(sdk.getIncludeFiles());
		dialog.setLDPaths(sdk.getAll(4));
		dialog.setSymbolHolders(sdk.getSymbols(null));
		dialog.setToolChainHolders(sdk.getToolchains());
		dialog.setHeads(sdk.getToolChainAliases(), sdk.getToolChainIDs());
		dialog.setRootToolchainHolder(sdk.getRoot());
		dialog.setModulesHolder(sdk.getModules());

		if (sdk instanceof GitSDK) {
			dialog.setGitPath(((GitSDK) sdk).getGitPath());
		}
		if (dialog.open() == Window.CANCEL) {
			updateWidgetState();
			return null;
		}

		IEnvironment newEnv = dialog.getSDKEnv();
		String maybeNewPath = dialog.getSDKPath();
		// The old environment value is always removed, and only a non-system new environment gets
		// the dialog's path written back.
		originalEnv.removeValue();
		if (!newEnv.isSystem()) {
			newEnv.setValue(maybeNewPath, null, true);
		}

		if (!isContributed) { // can update without attaching!
			// Every SDK that is not an IContributedSDK is cast to IExternalSDK. Its header, root
			// paths and filter are rebuilt from the dialog the same way performCreateSDK builds
			// them.
			IExternalSDK extSDK = (IExternalSDK) sdk;
			IFilterOptions filterOptions = dialog.getFilter();
			String tcId = filterOptions.getToolChainID();
			extSDK.setHeader(createSdkHeader(dialog.getSdkHeaderParameters(), filterOptions, dialog.getSDKEnv()));
			extSDK.setPaths(fillRoot(tcId, dialog));
			extSDK.setFilterOptions(dialog.getFilter());
		}
		ExternalSDK.storeExternalSDKs();
		updateWidgetState();
		// Returns the SDK only when it was editable; read-only views and cancels return null.
		return viewEditMode == 2 ? sdk : null;
	}

	protected List<ISDK> performRemoveSDK() {
		List<ISDK> sdks = getSDKsForDelete();
		if (!sdks.isEmpty()){
			StringBuilder names = new StringBuilder();
			for (ISDK sdk : sdks) {
				// Each SDK adds a line such as "\nname v version (status)" to the confirmation
				// text.
				names.append('\n').append(NLS.bind("{0} v {1} ({2})", new String[] {sdk.getName(), sdk.getVersion(), sdk.getStatusText()})); //$NON-NLS-1$
			}			
			if (MessageDialog.openConfirm(shell, Messages.SDKManagementWidget_remove_sdk_confirmation_title,
						String.format(Messages.SDKManagementWidget_remove_sdk_confirmation_text, names.toString() + '\n'))){
				for (ISDK sdk : sdks) {
					SDKUtils.remove(sdk);
				}
				// All four stores are persisted because the deleted selection can mix imported,
				// external, contributed and internal kinds.
				ImportSDK.storeImportSDKs();
				ExternalSDK.storeExternalSDKs();
				ContributedSdkHandler.updatePersistedContributedExternalSdks();
				InternalSdkHandler.updatePersistedInternalSdks();
				updateWidgetState();
				return sdks;
			} else {
				// On refusal the list is emptied, so callers receive an empty list both when
				// nothing was deletable and when the user declined.
				sdks.clear();
				return sdks;
			}		

		}
		return sdks;
	}

	protected List<ISDK> performImportSDK() {
		SDKImportDialog dialog = new SDKImportDialog(shell);
		if (dialog.open() != Window.OK)
			return null;
		List<ISDK> importedSDKs = null;
		SDKImportHandler handler = new SDKImportHandler();
		handler.setSDKImportUICallbackHandler(new SDKImportUICallbackHandler(shell));
		try {
			// Mode 0 imports into a destination from a location; any other mode imports from a
			// single source.
			if (dialog.mode() == 0)
				importedSDKs = handler.importSDK(dialog.destination(), dialog.location());
			else {
				importedSDKs = handler.importSDK(dialog.source());
			}
			updateWidgetState();		
		} catch (SDKLoadException sle) {
			// A load failure is only logged; the table is not refreshed and null is returned, the
			// same result as a cancel.
			SDKSupportPlugin.log(sle.getStatus());
		}
		return importedSDKs;
	}

	private void performExportSDK() {
		// The cast relies on the export button being enabled only for an IExternalSDK.
		IExternalSDK sdk = (IExternalSDK) getFirstSelected();
		SDKExportDialog dialog = new SDKExportDialog(shell, sdk);
		if (dialog.open() == Window.OK) {
			IWorkbench wb = PlatformUI.getWorkbench();
			IProgressService ps = wb.getProgressService();
			try {
				String location = dialog.location();
				boolean isExportDescriptorOnly=!dialog.withContent();
				// Runs on the UI thread (fork false) and cannot be cancelled; a failure from the
				// handler arrives as InvocationTargetException.
				ps.run(false, false, pm -> {
					new SDKExportHandler().exportSDK(location, sdk, isExportDescriptorOnly, pm);
				});
			} catch (InvocationTargetException | InterruptedException e) {
				SDKSupportPlugin.error(e);
			}
		}
		// The table is refreshed whether or not the export dialog was confirmed.
		updateWidgetState();
	}
	
	protected ISDK getFirstSelected() {
		return getAllSelected().stream().findFirst().orElse(null);
	}
	
	protected List<ISDK> getAllSelected() {
		// Keeps only the rows that carry an ISDK, in the table's selection order.
		return Stream.of(viewer.getTable().getSelection()).filter(i -> i.getData() instanceof ISDK)
											.collect(Collectors.mapping(i -> (ISDK) i.getData(), Collectors.toList()));
	}
	
	private List<ISDK> getSDKsForDelete() {
		// Deletable means an IExternalSDK, an ImportSDK or an SDK of type CONTRIBUTED_EXTERNAL;
		// all other selected SDKs are skipped.
		return getAllSelected().stream().filter(sdk->(sdk instanceof IExternalSDK || sdk instanceof ImportSDK || ISDK.TYPE.CONTRIBUTED_EXTERNAL == sdk.getType()))
				.collect(Collectors.toList());
	}
	
	private void loadGitData(final Shell shell) {
		ISDK selected=getFirstSelected();
		if(!(selected instanceof GitSDK)){
			return;
		}
		final GitSDK sdk = (GitSDK) selected;
		// A GitSDK without a repository path is refused before any folder is asked for.
		if (sdk.getGitPath() == null || sdk.getGitPath().isEmpty()) {
			IStatus st = new Status(IStatus.CANCEL, "com.elnerix.s32ds.cross.sdk.support", GIT_EMPTY_REP); //$NON-NLS-1$
			ErrorDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), GIT_ERROR_TITLE, null, st);
			return;
		}
		DirectoryDialog dialog = new DirectoryDialog(shell);
		String path = InstanceScope.INSTANCE.getNode("com.elnerix.s32ds.cross.sdk.support").get(GIT_LOAD_KEY, ""); //$NON-NLS-1$ //$NON-NLS-2$
		dialog.setFilterPath(path);
		dialog.setMessage(String.format(Messages.SDKManagementWidget_remote_url, sdk.getGitPath()));
		dialog.setText(Messages.SDKManagementWidget_select_dest_folder);

		String dir = dialog.open();
		// Cancelling the directory dialog gives null and also ends in the "path not valid" error.
		if (dir == null || dir.isEmpty() || !new File(dir).isDirectory()) {
			IStatus st = new Status(IStatus.CANCEL, "com.elnerix.s32ds.cross.sdk.support", GIT_LOCAL_BAD); //$NON-NLS-1$
			ErrorDialog.openError(shell, GIT_ERROR_TITLE, GIT_LOCAL_BAD, st);
			return;
		}
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.elnerix.s32ds.cross.sdk.support"); //$NON-NLS-1$
		// The chosen folder is saved before cloning, so it seeds the next prompt even if the clone
		// fails.
		prefs.put(GIT_LOAD_KEY, dir);
		try {
			prefs.flush();
		} catch (Exception e) {
			SDKSupportPlugin.error(e);
		}
		try {
			// The clone runs in a forked, non-cancellable thread; updateWidgetState therefore goes
			// through syncExec. Any failure is wrapped, then logged and shown with its message.
			new ProgressMonitorDialog(shell).run(true, false, monitor -> {
				try {
						GitSDK.importFromGit(sdk, new File(dir), monitor, shell);
						updateWidgetState();
				} catch (Exception e) {
					throw new InvocationTargetException(e, e.getMessage());
				}
			});
		} catch (Exception ex) {
			IStatus st = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", ex.getMessage(), ex); //$NON-NLS-1$
			SDKSupportPlugin.log(st);				
			ErrorDialog.openError(shell, GIT_ERROR_TITLE, ex.getMessage(), st);
		}
	}
	
	protected void updateViewerInput() {
		List<ISDK> sdks = getSDKs();
		viewer.setInput(sdks);
		// The item count is set explicitly to the list size, which a lazily populated TableViewer
		// needs.
		viewer.setItemCount(sdks.size());
	}

	private SDKHeader createSdkHeader(SDKHeader.SdkHeaderParameters parameters, IFilterOptions filterOptions, IEnvironment environment) {
		// Changes the passed parameters in place. Cores are joined with commas, so ["c0","c1"]
		// becomes "c0,c1" and an empty list becomes "".
		parameters.setLangs(filterOptions.getLang().toString());
		parameters.setCores(String.join(",", filterOptions.getCores())); //$NON-NLS-1$
		parameters.setEnvironment(environment);
		return new SDKHeader(parameters);
	}

	protected List<ISDK> getFilteredSdks(ISDKFilter filter) {
		List<ISDK> filteredSdks=SDKUtils.filter(filter);
		// Returns SDKUtils.filter results without the INTERNAL type, for subclasses that build
		// their lists from a filter.
		return filteredSdks.stream().filter(sdk->ISDK.TYPE.INTERNAL!=sdk.getType()).collect(Collectors.toList());
	}
}
