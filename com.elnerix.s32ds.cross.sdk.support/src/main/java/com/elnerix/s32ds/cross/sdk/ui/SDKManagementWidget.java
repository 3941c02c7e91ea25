/*
 * Implements the SDK management table in three variants as enum constants: a project's attach page
 * (PROJECT), a wizard check list (WIZARD) and a global list (LIST). Because each constant is a
 * single instance, its fields hold the table, buttons and attachment state across uses.
 * createContents builds the table through the variant's createTableViewer, adds the edit, remove
 * and clone buttons plus the variant's extras unless read-only, then fills rows from getSDKs.
 * Actions that change SDKs store the affected lists and call updateWidgetState, which refills the
 * table, reselects rows and recomputes which buttons are enabled. In PROJECT, selMap holds
 * per-configuration attach flags per SDK id and oldMap holds a snapshot; changed ids collect in
 * changedSDKAttachments until updateSDKsAttachData applies them.
 */
package com.elnerix.s32ds.cross.sdk.ui;

import com.elnerix.s32ds.cdt.core.EclipseUtils;
import com.elnerix.s32ds.cross.core.model.ISDKFilterInfo;
import com.elnerix.s32ds.cross.sdk.IContributedSDK;
import com.elnerix.s32ds.cross.sdk.IExternalSDK;
import com.elnerix.s32ds.cross.sdk.IProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.TCHolder;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.compatibility.ISDKCompatibilityChecker;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.compatibility.SDKCompatibilityChecker;
import com.elnerix.s32ds.cross.sdk.internal.AbstractSmartFilter;
import com.elnerix.s32ds.cross.sdk.internal.AvailableSDKFilter;
import com.elnerix.s32ds.cross.sdk.internal.ExternalSDK;
import com.elnerix.s32ds.cross.sdk.internal.FilterOptions;
import com.elnerix.s32ds.cross.sdk.internal.GitSDK;
import com.elnerix.s32ds.cross.sdk.internal.GlobalSDKFilter;
import com.elnerix.s32ds.cross.sdk.internal.IEnvironment;
import com.elnerix.s32ds.cross.sdk.internal.IFilterOptions;
import com.elnerix.s32ds.cross.sdk.internal.ImportSDK;
import com.elnerix.s32ds.cross.sdk.internal.ProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;
import com.elnerix.s32ds.cross.sdk.internal.SDKLatestVersionFilter;
import com.elnerix.s32ds.cross.sdk.internal.SDKLoadException;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKAttachConfigurationsDialog;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKEditDialog;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKExportDialog;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKImportDialog;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKSelectDialog;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKShowDialog;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKTableViewerHolder;
import com.elnerix.s32ds.cross.sdk.ui.internal.handler.SDKImportUICallbackHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.SDKExportHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.SDKImportHandler;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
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

public enum SDKManagementWidget {
	
	/**
	 * Project attach page: the table is built from selMap and the project, the extra buttons are
	 * attach, make-global and import/export, and the filter area can add a show-all checkbox.
	 */
	PROJECT(false) {

		@Override
		protected TableViewer createTableViewer(Composite parent) {
			// loadAvailableSDKs must run first, because it fills selMap, which newSelList
			// receives. Through makeData it may also ask to detach unavailable SDKs before the
			// table appears.
			loadAvailableSDKs();
			TableViewer tv = SDKTableViewerHolder.newSelList(parent, project, selMap);
			return tv;
		}

		private Button attachButton;

		// When true, getSDKs uses an AvailableSDKFilter whose options() returns null instead of
		// the project's filter options. The showAll checkbox sets it and defaults clears it.
		boolean showAllForProject;
		
		// Stays null when showing all SDKs would not change the list, which is why defaults checks
		// it before use.
		private Button showAll=null;
		
		@Override
		protected void createExtraButtons(Composite parent) {
			new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			createAttachDetachButton(parent);
			createMakeGlobalButton(parent);
			createImportExportButtons(parent);
		}

		@Override
		protected void updateExtraButtonsState() {
			ISDK sdkFromSel = getSDKFromSel(viewer);
			// Make-global needs exactly one selected row holding an available project-local SDK,
			// matching the cast in its listener.
			makeGlobalButton.setEnabled(isSelectedSingle()  && sdkFromSel instanceof IProjectLocalSDK && sdkFromSel.isAvailable());
			// Attach is enabled only when attachment data exists, some selected row carries an
			// ATTACH marker (canAttachSel) and at least one selected SDK has a usable
			// configuration slot and passes the language check.
			boolean isAttachable = selMap.isEmpty() || !canAttachSel(viewer) ? false : !getSelectedAttachable().isEmpty();
			attachButton.setEnabled(isAttachable);
			updateExportButtonState();			
		}

		@Override
		public List<ISDK> getSDKs() {
			// latest is filled only when the latest-only filter is on. An empty latest set skips
			// the intersection, so a filter that finds nothing shows the full available list.
			Set<ISDK> latest=new LinkedHashSet<ISDK>();
			if (isLatestSDKVersionsOnly) {
				latest.addAll(SDKUtils.filter(new SDKLatestVersionFilter()));
			}			

			Set<ISDK> available=new LinkedHashSet<ISDK>();
			if (showAllForProject) {
				available.addAll(SDKUtils.filter(new AvailableSDKFilter(project) {
					@Override
					public IFilterOptions options() {
						return null;
					}}));
			} else {
				available.addAll(SDKUtils.filter(new AvailableSDKFilter(project)));
			}
			if (latest.isEmpty())
				return new ArrayList<ISDK>(available);
			// Retaining on available keeps the available order, for example available [A,B,C] and
			// latest [C,A] give [A,C].
			available.retainAll(latest);
			return new ArrayList<ISDK>(available);
		}
		
		@Override
		protected void createFilterArea(Composite parent) {
			Composite filtersGroup=new Composite(parent,SWT.NONE);
			GridLayout layout=new GridLayout(2,true);
			filtersGroup.setLayout(layout);
			createShowAllSDKsFilterCheckbox(filtersGroup);
			createVersionFilterCheckbox(filtersGroup);
		}
		
		private void createShowAllSDKsFilterCheckbox(Composite parent) {
			showAllForProject=false;
			// Probes the list size with the flag off and on, then restores false so the page
			// starts with the project's filter options.
			int originalSize=getSDKs().size();
			showAllForProject=true;
			int negateSize =getSDKs().size();
			showAllForProject=false;
			// the checkbox is only useful when it changes the list
			if (originalSize!=negateSize) {
				showAll=new Button(parent, SWT.CHECK);
				showAll.setText(Messages.SDKManagementWidget_show_all_sdks);
				showAll.setSelection(false);
				showAll.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						Button b = (Button) e.getSource();
						showAllForProject = b.getSelection();
						updateWidgetState();
					}
				});
			}
		}
		
		@Override
		protected IFilterOptions getFilterOptions() {
			// These options prefill the add dialog through createAddButton, so new SDKs start from
			// the project's settings.
			return AvailableSDKFilter.options(project);
		}
		
		@Override
		public void loadSDKVersionFilterPreference() {
			// project is still null when the enum constructor calls this, so the flag stays false
			// until a project is set and the method is called again.
			if (project!=null) {
				IEclipsePreferences prefs = new ProjectScope(project).getNode(SDKSupportPlugin.getUniqueIdentifier());
				isLatestSDKVersionsOnly=prefs.getBoolean(FILTER_SDKS_PREF_KEY,false);
	        }
		}
		
		@Override
		public void saveSDKVersionFilterPreference() {
			saveSDKVersionFilterProjectPreference();
		}
		
		@Override
		public boolean[] getCfgSelection(String sdkId) {
			Boolean[] res = null;
			// An id prefixed with OLD_PREF reads the snapshot in oldMap under the bare id. Null
			// slots become false, for example {TRUE,null,FALSE} gives {true,false,false}. An
			// unknown id returns null.
			if(sdkId.startsWith(OLD_PREF)) {
				res=oldMap.get(sdkId.substring(OLD_PREF.length()));
			}else {
				res=selMap.get(sdkId);	
			}			
			if(res == null) return null;
			boolean[] out=new boolean[res.length];
			for(int i=0;i<out.length;i++) out[i]=(res[i]==null?false:res[i]);
			return out;
		}
		
		private  void loadAvailableSDKs() {
			// Built from all available SDKs with filter options switched off, so every SDK the
			// show-all toggle can reveal has a row of attach flags. oldMap keeps an independent
			// copy for the diff in updateSDKsAttachData.
			selMap=makeData(project,SDKUtils.filter(new AvailableSDKFilter(project) {
				@Override
				public IFilterOptions options() {
					return null;
				}}));
			oldMap=copyData(selMap);
		}

		private void createAttachDetachButton(Composite parent) {
			attachButton = new Button(parent, SWT.PUSH);
			attachButton.setText(Messages.SDKManagementWidget_attach_sdk_button_text);
			attachButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The dialog edits a deep copy, so a cancelled dialog leaves selMap untouched.
					// Only a return of 0 merges the copy back through synchData, which also
					// records the changed ids.
					Map<String,Boolean[]> localMap=copyData(selMap);
					SDKAttachConfigurationsDialog cnfDialog=new SDKAttachConfigurationsDialog(parent.getShell(),getSelectedAttachable(),project,localMap);
					if(cnfDialog.open() == 0) synchData(localMap,selMap);
					updateWidgetState();
				}
			});
			attachButton.setFont(parent.getFont());
			setButtonLayoutData(attachButton);
		}

		private void createMakeGlobalButton(Composite parent) {
			Font font = parent.getFont();
			makeGlobalButton = new Button(parent, SWT.PUSH);
			makeGlobalButton.setText(Messages.SDKManagementWidget_make_global_sdk_button_text);
			makeGlobalButton.addSelectionListener(new SelectionAdapter() {			
				public void widgetSelected(SelectionEvent e) {
					// The cast relies on the button being enabled only for a project-local SDK.
					// Both stores are written because the converted SDK leaves one list and joins
					// the other.
					SDKUtils.convert((IProjectLocalSDK) getSDKFromSel(viewer),ISDK.TYPE.EXTERNAL);
					ExternalSDK.storeExternalSDKs();
					ProjectLocalSDK.storeProjectLocalSDKs();
					
					updateWidgetState();
				}
			});
			makeGlobalButton.setFont(font);
			setButtonLayoutData(makeGlobalButton);
		}

		
		// Returns an empty list for check-list viewers. A selected SDK counts once any of its
		// selMap slots is non-null and CHECKER.checkLang accepts it for the project. The break
		// keeps it from being added once per slot.
		final List<ISDK> getSelectedAttachable(){
			List<ISDK> sdks=new ArrayList<ISDK>();
			if (viewer instanceof CheckboxTableViewer) {
				return sdks;
			}
			for (TableItem item : viewer.getTable().getSelection()) {
				Object data = item.getData();
				if (data!=null && data instanceof ISDK) {
					ISDK sdk=(ISDK)data;
					for(Boolean state:selMap.get(sdk.getId())) {
						if(state!=null && CHECKER.checkLang(project,sdk)) {
							sdks.add(sdk);
							break;
						}
					}
				}
			}
			return sdks;
		}
		
		@Override
		protected void defaults() {
			// Show-all is cleared before super.defaults refreshes the table, so the refill already
			// uses the project's filter.
			if (showAll!=null) showAll.setSelection(false);
			showAllForProject=false;
			super.defaults();
		}
		
		// Copies differing non-null flags from src into the dst arrays in place and records each
		// changed id. It returns at the first key that is missing in either map or whose lengths
		// differ, so later keys are not merged. Example: src {TRUE,FALSE} and dst {FALSE,FALSE}
		// set dst[0] to TRUE and record the id. Null slots are never touched.
		final void synchData(Map<String,Boolean[]> src,Map<String,Boolean[]> dst){
			for(String s:src.keySet()) {
				Boolean[] srcState=src.get(s);
				Boolean[] dstState=dst.get(s);
				if(srcState==null || dstState==null || srcState.length!=dstState.length) return;
				for(int i=0;i<srcState.length;i++) {
					if (srcState[i]!=null && dstState[i]!=null && !srcState[i].equals(dstState[i])) {
						dstState[i]=srcState[i];
						changedSDKAttachments.add(s);
					}
				}
			}
		}

		@Override
		public boolean isSDKAttachmentChanged(String sdkId) {
			// True only for ids recorded by synchData since the last updateSDKsAttachData cleared
			// the set.
			return changedSDKAttachments.contains(sdkId);
		}
		
		@Override
		protected void processUnavailableSDKs(List<ISDK> sdks) {
			detachUnavailableSDKsFromProject(sdks);
		}
		
		private void detachUnavailableSDKsFromProject(List<ISDK> sdks) {
			// Asks only about SDKs still attached to the project. Each confirmation runs through
			// syncExec on the shell's display so this also works off the UI thread, and an SDK is
			// detached only when the user confirms.
			sdks.stream().filter(sdk ->SDKAttach.isAttached(sdk, project)).forEach(sdk -> {
				Shell shell = EclipseUtils.getShell();
				shell.getDisplay().syncExec(() -> {
					if (MessageDialog.openConfirm(shell, Messages.SDKManagementWidget_detach_unavailable_sdk_confirmation_title,
							String.format(Messages.SDKManagementWidget_detach_unavailable_sdk_confirmation_message, sdk.getBriefInfo(), project.getName())))
						SDKAttach.detachFrom(sdk, project);
				});
			});
		}
	},
	
	/**
	 * Wizard check list: no extra buttons, no add button and no attachment data. The caller reads
	 * the choice through isSelected or getSelectedToAttach.
	 */
	WIZARD(false) {

		@Override
		protected TableViewer createTableViewer(Composite parent) {
			return SDKTableViewerHolder.newCheckList(parent);
		}

		@Override
		protected void createExtraButtons(Composite parent) {
			//do nothing
		}

		@Override
		protected void updateExtraButtonsState() {
			//do nothing
		}

		@Override
		public List<ISDK> getSDKs() {
			Set<ISDK> latest=new LinkedHashSet<ISDK>();
			if (isLatestSDKVersionsOnly) {
				latest.addAll(SDKUtils.filter(new SDKLatestVersionFilter()));
			}
			
			Set<ISDK> available=new LinkedHashSet<ISDK>();
			// Project-local SDKs are excluded. Filter options come from the info given through
			// setFilterInfo.
			available.addAll(SDKUtils.filter(new AbstractSmartFilter() {
				@Override
				public boolean accept(ISDK sdk) {
					return !(sdk instanceof IProjectLocalSDK);
				}

				@Override
				public IFilterOptions options() {
					return FilterOptions.createFilter(info);
				}
			}));
			// Intersection of the latest versions and the available SDKs. When the version filter
			// is off, latest is empty and the full available list is returned.
			if (latest.isEmpty())
				return new ArrayList<ISDK>(available);
			// Retaining on latest makes the result follow the order of the latest-version list
			// rather than the available list.
			latest.retainAll(available);
			return new ArrayList<ISDK>(latest);
		}
		
		@Override
		protected void createFilterArea(Composite parent) {
			createVersionFilterCheckbox(parent);
		}

		@Override
		public void setFilterInfo(ISDKFilterInfo info) {
			this.info = info;
		}
		
		@Override
		public void loadSDKVersionFilterPreference() {			
			// Reads the same configuration-scope key as LIST, so both variants start from the same
			// stored flag.
			IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode(SDKSupportPlugin.getUniqueIdentifier());			
			isLatestSDKVersionsOnly=prefs.getBoolean(FILTER_SDKS_PREF_KEY,false);
		}
		
		@Override
		public void saveSDKVersionFilterPreference() {
			saveSDKVersionFilterGlobalPreference();
		}
		
		@Override
		public void setSelected(Object[] selection) {
			// Only checks rows whose SDK is in the array and never unchecks any. A null or empty
			// array changes nothing.
			if (selection==null || selection.length == 0)
				return;
			List<?> selected = Arrays.asList(selection);
			for (TableItem item : viewer.getTable().getItems()) {
				Object data = item.getData();
				if (data instanceof ISDK) {
					if (selected.contains(data))
						item.setChecked(true);
				}
			}
		}
		
		@Override
		protected void createAddButton(Composite groupComponent) {
			/*
			 * Addition of SDKs in the wizard is disabled
			 */
		}
		
		@Override
		public boolean[] getCfgSelection(String sdkId) {
			return null;
		}	
		
		@Override
		public boolean isSDKAttachmentChanged(String sdkId) {
			return false;
		}
	},
	
	/**
	 * Global list without attachment data. Its extra buttons are import, export and show.
	 */
	LIST(false) {
		@Override
		protected TableViewer createTableViewer(Composite parent) {
			return SDKTableViewerHolder.newList(parent);
		}

		@Override
		protected void createExtraButtons(Composite parent) {
			createImportExportButtons(parent);
			createShowButton(parent);	
		}

		@Override
		protected void updateExtraButtonsState() {
			// Show is enabled when the list is not empty and either nothing or exactly one row is
			// selected. With no selection, SDKShowDialog receives null.
			showButton.setEnabled(!getSDKs().isEmpty() && (getSDKFromSel(viewer) == null || isSelectedSingle()));
			updateExportButtonState();
		}

		@Override
		public List<ISDK> getSDKs() {
			if (isLatestSDKVersionsOnly) {
				// Here the latest-only list comes straight from its filter, with no intersection
				// against another list.
				return SDKUtils.filter(new SDKLatestVersionFilter(true));
			} else {
				return SDKUtils.filter(new GlobalSDKFilter());
			}
		}
		
		@Override
		protected void createFilterArea(Composite parent) {
			createVersionFilterCheckbox(parent);
		}
		
		@Override
		public void loadSDKVersionFilterPreference() {			
			IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode(SDKSupportPlugin.getUniqueIdentifier());			
			isLatestSDKVersionsOnly=prefs.getBoolean(FILTER_SDKS_PREF_KEY,false);
		}
		
		@Override
		public void saveSDKVersionFilterPreference() {
			saveSDKVersionFilterGlobalPreference();
		}
		
		@Override
		public boolean[] getCfgSelection(String sdkId) {
			return null;
		}
		
		private void createShowButton(Composite parent) {
			showButton = new Button(parent, SWT.PUSH);
			showButton.setText(Messages.SDKManagementWidget_show_attached_button_text);
			showButton.addSelectionListener(new SelectionAdapter() {			
				public void widgetSelected(SelectionEvent e) {
					new SDKShowDialog(parent.getShell(),getSDKFromSel(viewer)).open();
				}
			});
			showButton.setFont(parent.getFont());
			setButtonLayoutData(showButton);
		}
		
		@Override
		public boolean isSDKAttachmentChanged(String sdkId) {
			return false;
		}
	};

	/**
	 * Runs once per constant when the enum class initializes. The filter preference is loaded at
	 * that point, before the constant body's own fields are initialized, so load overrides must
	 * not use them.
	 */
	SDKManagementWidget(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;	
		this.changedSDKAttachments = new HashSet<>();
		loadSDKVersionFilterPreference();
	}

	/**
	 * Shared by all variants; it gives the per-configuration flags in makeData and the language
	 * check for attaching.
	 */
	public static final ISDKCompatibilityChecker CHECKER = new SDKCompatibilityChecker();	

	public static final String ERROR_COULD_NOT_REACH = "Couldn't reach here"; //$NON-NLS-1$
	
	/**
	 * Prefix for getCfgSelection ids that asks for the snapshot in oldMap instead of the current
	 * selMap.
	 */
	public static final String OLD_PREF = "_?_";
	
	/**
	 * Same value as the first attach column index that canAttachSel starts from.
	 */
	public static final int COLUMNS_OFFSET = 3;
	
	/**
	 * Only WIZARD stores this. It feeds WIZARD's filter and is the fallback for filter options
	 * when the add dialog returns none.
	 */
	protected ISDKFilterInfo info=null;
	
	/**
	 * Boolean preference for the latest-only filter, kept in project scope by PROJECT and in
	 * configuration scope by the other variants.
	 */
	protected static final String FILTER_SDKS_PREF_KEY="FILTER_SDKs_SHOW_LATEST_VERSIONS";
	
	// Clone from Git handling
	protected static final String GIT_ERROR_TITLE      = Messages.SDKManagementWidget_cannot_clone_sdk;
	protected static final String GIT_EMPTY_REP        = Messages.SDKManagementWidget_git_path_not_set;
	protected static final String GIT_LOCAL_BAD        = Messages.SDKManagementWidget_git_path_not_valid;
	/**
	 * Instance-scope key remembering the last folder chosen as a clone destination.
	 */
	private   static final String GIT_LOAD_KEY         = "GIT_LOAD_KEY"; // $NON-NLS-1$

	
	/**
	 * A later createContents call on the same constant replaces the viewer and buttons held in
	 * these fields.
	 */
	protected TableViewer viewer;
	
	protected IProject project=null;

	/**
	 * Maps an SDK id to one flag per build configuration of the project. For an unavailable SDK
	 * every slot is null.
	 */
	Map<String,Boolean[]> selMap = new LinkedHashMap<String,Boolean[]>();
	
	/**
	 * Snapshot of selMap taken at load, after applying changes and after removal. Null until
	 * loadAvailableSDKs runs.
	 */
	Map<String,Boolean[]> oldMap = null;
	
	protected Set<String> changedSDKAttachments;

	private final boolean isReadOnly;

	protected Shell shell;
	
	/**
	 * When set, its OK button is enabled only while checksAreOk holds.
	 */
	public SDKSelectDialog holderDialog;
	
	private Button editButton;

	private Button removeButton;

	protected Button makeGlobalButton;

	protected Button importButton;
	
	protected Button exportButton;
	
	protected Button gitImportButton;
	
	protected Button showButton;
	
	protected Button showAllVersionsCheckbox;
	
	/**
	 * Set by initializeDialogUnits and read by setButtonLayoutData, so it must be computed before
	 * any button is laid out.
	 */
	private  FontMetrics fontMetrics;

	/**
	 * Row index selected before a refresh. restoreSelection falls back to it when no row matches
	 * by text.
	 */
	private int lastSelection = -1;
	
	protected boolean isLatestSDKVersionsOnly=false;
	

	protected abstract TableViewer createTableViewer(Composite parent);

	protected abstract void createExtraButtons(Composite parent);

	protected abstract void updateExtraButtonsState();

	public abstract List<ISDK> getSDKs();
	
	public abstract boolean[] getCfgSelection(String sdkId);

	public abstract void loadSDKVersionFilterPreference();

	public abstract void saveSDKVersionFilterPreference();

	public abstract boolean isSDKAttachmentChanged(String sdkId);
	
	public Composite createContents(Composite parent) {

		// The shell is kept for the dialogs opened by the buttons.
		shell = parent.getShell();

		Font font = parent.getFont();
		// Must precede createButtonGroup, whose buttons are sized from these font metrics.
		initializeDialogUnits(parent);

		Composite pageComponent = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		pageComponent.setLayout(layout);
		pageComponent.setLayoutData(new GridData(GridData.FILL_BOTH));
		pageComponent.setFont(font);

		Composite tableComposite = new Composite(pageComponent, SWT.NONE);
		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The table area never shrinks below 600 by 300 pixels.
		data.minimumWidth = 600;
		data.minimumHeight = 300;

		tableComposite.setLayoutData(data);
		
		viewer = createTableViewer(tableComposite);		
		Table t = viewer.getTable();
		t.addSelectionListener(new SelectionListener() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEnabledState();
			}		
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Double-click or Enter acts through the edit button's own listener, so it runs
				// only while editing is allowed.
				if (editButton != null && editButton.isEnabled()) {
					editButton.notifyListeners(SWT.Selection, null);
				}
			}
		});
		t.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.DEL) {
					if (removeButton != null && removeButton.isEnabled()) {
						removeButton.notifyListeners(SWT.Selection, null);
					}
				} else if (e.keyCode == SWT.SPACE) {
					if (editButton != null && editButton.isEnabled()) {
						editButton.notifyListeners(SWT.Selection, null);
					}
				} else if (e.keyCode == 'i' && (e.stateMask & SWT.CTRL) != 0) {
					sdkInfo();
				}
			}
		});
		t.setFont(font);
		setupMenu(t);
		// All three constants pass false, so the button group is always built.
		if (!isReadOnly) {
			createButtonGroup(pageComponent);
		}
		createFilterArea(pageComponent); 
		// The table is filled after the buttons exist so updateEnabledState can set them. The
		// first row is selected in code, which sends no selection event, so enablement is
		// refreshed by hand.
		updateViewerInput();
		if (viewer.getTable().getItemCount() > 0) {
			viewer.getTable().setSelection(0);
			viewer.getTable().setFocus();
			updateEnabledState();
		}		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageComponent, "com.elnerix.s32ds.cross.sdk.support.SDK_MGMT_context");//$NON-NLS-1$
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.elnerix.s32ds.cross.sdk.support.SDK_MGMT_context");//$NON-NLS-1$
		return pageComponent;
	}
	
	public boolean isSelected(ISDK sdk) {
		// Only the check-list viewer has checked state. Other viewers report false.
		if (viewer instanceof CheckboxTableViewer) {
			return ((CheckboxTableViewer)viewer).getChecked(sdk);
		}
		return false;
	}
	
	public List<ISDK> getSelected(){
		// Selected rows whose data is an ISDK, in table order.
		List<ISDK> sdks=new ArrayList<ISDK>();
		for (TableItem item : viewer.getTable().getSelection()) {
			Object data = item.getData();
			if (data!=null && data instanceof ISDK) {
				sdks.add((ISDK)data);
			}
		}
		return sdks;
	}
	
	public List<ISDK> getSelectedToAttach() {
		// Checked SDKs of a check-list viewer; empty for any other viewer.
		List<ISDK> sdks=new ArrayList<ISDK>();
		if (viewer instanceof CheckboxTableViewer) {
			CheckboxTableViewer cbtv = (CheckboxTableViewer) viewer;
			for(Object element : cbtv.getCheckedElements()) {
				if(element instanceof ISDK) {
					sdks.add((ISDK)element);
				}
			}
			return sdks;
		}
		return sdks;
	}
	
	/**
	 * Applies pending attachment changes. Each listed SDK with a recorded id is passed to
	 * SDKAttach.changeAttachment with its current flags, its snapshot flags, the project and this
	 * widget. The set is then cleared and the snapshot retaken, so the next diff starts from the
	 * applied state. Does nothing without a project or pending changes.
	 */
	public void updateSDKsAttachData() {
		if(project!=null && !changedSDKAttachments.isEmpty()) {
			for(ISDK sdk:getSDKs()) {
				String sdkId = sdk.getId();
				if(isSDKAttachmentChanged(sdkId)) {
					SDKAttach.changeAttachment(sdk,
							getCfgSelection(sdkId),
							getCfgSelection(OLD_PREF+sdkId),
							project,this);
				}
			}
			changedSDKAttachments.clear();
			oldMap = copyData(selMap);
		}
	}
	
	public void restoreSDKAttachData(String sdkId,Boolean[] undoCfgSelection) {
		// Stores the given array itself, not a copy, then refreshes the table.
		selMap.put(sdkId,undoCfgSelection);
		updateWidgetState();
	}

	private void setupMenu(Table t) {
		Menu m = new Menu(t);

		MenuItem mi = new MenuItem(m, SWT.PUSH);
		mi.setText(Messages.SDKManagementWidget_reset);
		mi.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				resetTable();
			}
		});
		t.setMenu(m);
	}
	
	private void sdkInfo() {
		List<ISDK> sdks=getSelected();
		StringBuilder sb = new StringBuilder();
		if (sdks!=null && sdks.size()!=0) {
			for (ISDK sdk : sdks) {
				sb.append(sdk.toString()).append(' ').append(sdk.getStatusText()).append('\n');
				sb.append('\n').append(sdk.getFilterOptions()).append('\n').append('\n').append(sdk.getEnv()).append("\n--------------\n\n");
			}
		} else {
			sb.append(Messages.SDKManagementWidget_NO_SDK);
		}
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Opened through syncExec on the active window's display, so it also works when called off
		// the UI thread.
		shell.getDisplay().syncExec(() -> {
			MessageDialog.open(MessageDialog.INFORMATION, shell,Messages.SDKManagementWidget_SDK_Status,sb.toString(),SWT.NONE);
		});
	}

	public void setFilterInfo(ISDKFilterInfo info) {
		//do nothing
	}
	
	public void setSelected(Object[] selection) {
		//do nothing
	}
	
	protected void saveSDKVersionFilterGlobalPreference() {
		// flush writes the value at once. A failure is only logged, and the flag keeps its
		// in-memory value.
		IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode(SDKSupportPlugin.getUniqueIdentifier());
		try {			
			prefs.putBoolean(FILTER_SDKS_PREF_KEY, isLatestSDKVersionsOnly);
			prefs.flush();
		} catch (BackingStoreException bse) {
			SDKSupportPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", bse.getMessage())); //$NON-NLS-1$
		}
	}
	
	protected void saveSDKVersionFilterProjectPreference() {
		IEclipsePreferences prefs = new ProjectScope(project).getNode(SDKSupportPlugin.getUniqueIdentifier());
		try {			
			prefs.putBoolean(FILTER_SDKS_PREF_KEY, isLatestSDKVersionsOnly);
			prefs.flush();
		} catch (BackingStoreException bse) {
			SDKSupportPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", bse.getMessage())); //$NON-NLS-1$
		}
	}
	
	/**
	 * The checkbox starts from the loaded flag, and toggling it refilters the table. The flag is
	 * not saved here; saveSDKVersionFilterPreference does that.
	 */
	protected void createVersionFilterCheckbox(Composite parent) {
		showAllVersionsCheckbox=new Button(parent, SWT.CHECK);
		showAllVersionsCheckbox.setText(Messages.SDKManagementWidget_show_latest_sdk_versions_only); 
		showAllVersionsCheckbox.setSelection(isLatestSDKVersionsOnly);
		showAllVersionsCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button b = (Button) e.getSource();
				isLatestSDKVersionsOnly=b.getSelection();
				updateWidgetState();
			}
		});
	}

	protected void createFilterArea(Composite parent) {
		//do nothing
	}

	protected void initializeDialogUnits(Control control) {
		// Compute and store a font metric
		GC gc = new GC(control);
		gc.setFont(control.getFont());
		fontMetrics = gc.getFontMetrics();
		gc.dispose();
	}
	
	protected void createImportExportButtons(Composite parent) {
		Font font = parent.getFont();
		// A separator sets import and export apart from the buttons above. Export stays disabled
		// until updateExportButtonState runs.
		new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, SWT.CENTER,	true, false));
		importButton= new Button(parent, SWT.PUSH);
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
	
	private void removeSDK(Composite parent) {
		// Only external and imported SDKs can be removed, and null means none are selected. The
		// confirmation lists their brief info, one per line.
		ISDK[] sdks = getSDKsForDelete(viewer);
		if (sdks != null) {
			StringBuilder names = new StringBuilder();
			for (ISDK sdk : sdks) {
				names.append('\n').append(sdk.getBriefInfo());
			}
			if (MessageDialog.openConfirm(
					parent.getShell(),
					Messages.SDKManagementWidget_remove_sdk_confirmation_title,
					String.format(
							Messages.SDKManagementWidget_remove_sdk_confirmation_text,
							names.toString() + '\n'))) {
				for (ISDK sdk : sdks) {
					SDKUtils.remove(sdk);
					selMap.remove(sdk.getId());
				}
				// All three stores are written because the removed set may mix SDK types.
				ImportSDK.storeImportSDKs();
				ExternalSDK.storeExternalSDKs();
				ProjectLocalSDK.storeProjectLocalSDKs();
				// Re-copied so oldMap no longer holds the removed ids.
				oldMap = copyData(selMap);
				updateWidgetState();
			}
		}
	}
	
	protected void updateExportButtonState() {
		ISDK sdkFromSel = getSDKFromSel(viewer);
		// Export needs exactly one available external SDK, which performExportSDK relies on for
		// its cast. Only PROJECT and LIST create this button.
		exportButton.setEnabled(isSelectedSingle()  && sdkFromSel instanceof IExternalSDK && sdkFromSel.isAvailable());
	}

	protected void createButtonGroup(final Composite parent) {
		Composite groupComponent = new Composite(parent, SWT.NONE);
		// Buttons are stacked in a single column with no margins.
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(groupComponent);
		
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		groupComponent.setLayoutData(data);
		groupComponent.setFont(parent.getFont());
		
		createAddButton(groupComponent);

		editButton = new Button(groupComponent, SWT.PUSH);
		editButton.setText(Messages.SDKManagementWidget_edit_sdk_button_text);
 
		editButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				ISDK sdk = SDKManagementWidget.getSDKFromSel(viewer);
				// Contributed or attached SDKs open the dialog in mode 3, others in mode 2, as the
				// next comment shows.
				boolean isContributed=sdk instanceof IContributedSDK ;
				boolean isAttached=!SDKAttach.getAttached(sdk).isEmpty();
				IEnvironment originalEnv = sdk.getEnv();
				// contributed or attached SDKs open read-only (3), others editable (2)
				SDKEditDialog dialog = new SDKEditDialog(shell,(isContributed || isAttached)?3:2,sdk.getFilterOptions(), project);
				dialog.setSDKName(sdk.getName());
				dialog.setSDKVersion(sdk.getVersion());
				dialog.setSDKDescription(sdk.getDescription());
				dialog.setSDKEnv(originalEnv);
				// getAll indexes 0 to 4 fill the source, header, binary, other and linker path
				// lists, in that order.
				dialog.setSourcePaths(sdk.getAll(0));
				dialog.setHeaderPaths(sdk.getAll(1));
				dialog.setBinaryPaths(sdk.getAll(2));
				dialog.setOtherPaths(sdk.getAll(3));
				dialog.setLDPaths(sdk.getAll(4));
				dialog.setDefSymbols(sdk.getDefSymbols());
				dialog.setHeads(sdk.getToolChainAliases(),sdk.getToolChainIDs());
				
				if (sdk instanceof GitSDK)
					dialog.setGitPath(((GitSDK)sdk).getGitPath());
				
				// A cancelled edit still refreshes the table but changes nothing.
				if (dialog.open() == IDialogConstants.CANCEL_ID) {
					updateWidgetState();
					return;
				}

				IEnvironment newEnv = dialog.getSDKEnv();
				String maybeNewPath = dialog.getSDKPath();

				// The old environment value is cleared before the new one is set, so choosing the
				// same variable leaves it holding the new path. A system environment gets no
				// value.
				originalEnv.removeValue();
				if (!newEnv.isSystem()) {
					newEnv.setValue(maybeNewPath, null, isContributed);
				}

				if (!isContributed) { // only non-contributed SDKs take the edited header and paths
					IExternalSDK extSDK = (IExternalSDK) sdk;
					IFilterOptions fo = dialog.getFilter();
					String tcId = fo.getToolChainID();
					// Cores are joined with commas, for example [c0, c1] gives "c0,c1".
					SDKHeader h = new SDKHeader(dialog.getSDKName(), 
							dialog.getSDKVersion(),
							dialog.getSDKDescription(), 
							dialog.getSDKPath(), 
							fo.getLang().toString(),
							String.join(",", fo.getCores()), //$NON-NLS-1$
							false,
							false,
							dialog.getSDKEnv());
					extSDK.setHeader(h);
					extSDK.setPaths(fillRoot(tcId, dialog));
					extSDK.setFilterOptions(dialog.getFilter());
				}
				
				// Both stores are written because the edited SDK can be external or project-local.
				ExternalSDK.storeExternalSDKs();
				ProjectLocalSDK.storeProjectLocalSDKs();
				updateWidgetState();
			}
		});

		editButton.setFont(parent.getFont());
		setButtonLayoutData(editButton);

		removeButton = new Button(groupComponent, SWT.PUSH);
		removeButton.setText(Messages.SDKManagementWidget_remove_sdk_button_text);
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeSDK(parent);
			}
		});
		removeButton.setFont(parent.getFont());
		setButtonLayoutData(removeButton);
		
		// Clone from Git handling
		gitImportButton = new AtomicReference<Button>(new Button(groupComponent, SWT.PUSH)) {{
			get().setText(Messages.SDKManagementWidget_Clone_from_git);
			get().setFont(parent.getFont());
			get().addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					loadGitData(parent.getShell());
				}});
			setButtonLayoutData(get());
		}}.get();

		// The extras come last because each variant's updateExtraButtonsState, called through
		// updateEnabledState, uses the buttons made here.
		createExtraButtons(groupComponent);

		updateEnabledState();
	}

	private TCHolder fillRoot(String id, SDKEditDialog d) {
		// Only the first row of each dialog array is used, collected under the toolchain id from
		// the dialog's filter.
		TCHolder root = new TCHolder(id);
		root.srcs.addAll(Arrays.asList(d.getSourcePaths()[0]));
		root.hdrs.addAll(Arrays.asList(d.getHeaderPaths()[0]));
		root.bins.addAll(Arrays.asList(d.getBinaryPaths()[0]));
		root.oths.addAll(Arrays.asList(d.getOtherPaths()[0]));
		root.ldfs.addAll(Arrays.asList(d.getLDPaths()[0]));
		root.defs.addAll(Arrays.asList(d.getDefSymbols()[0]));
		return root;
	}
	
	// Clones the selected Git SDK into a folder chosen by the user
	protected void loadGitData(Shell shell) {
		// Only a selected GitSDK can be cloned; any other selection returns silently.
		ISDK sel = getSDKFromSel(viewer);
		if(!(sel instanceof GitSDK))
			return;
		final GitSDK sdk = (GitSDK) sel;
		if (sdk.getGitPath() == null || sdk.getGitPath().isEmpty()) {
			IStatus st = new Status(IStatus.CANCEL, "com.elnerix.s32ds.cross.sdk.support", GIT_EMPTY_REP); //$NON-NLS-1$
			ErrorDialog.openError(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					GIT_ERROR_TITLE,
					null,
					st);
			return;
		}
		final DirectoryDialog dialog = new DirectoryDialog(shell);
		// Starts at the last destination, or at an empty path on first use.
		String path = InstanceScope.INSTANCE.getNode("com.elnerix.s32ds.cross.sdk.support") //$NON-NLS-1$
				.get(GIT_LOAD_KEY, "");                                //$NON-NLS-1$
		dialog.setFilterPath(path);
		dialog.setMessage(String.format(Messages.SDKManagementWidget_remote_url, sdk.getGitPath()));
		dialog.setText(Messages.SDKManagementWidget_select_dest_folder);
		final String dir = dialog.open();
		// A cancelled dialog returns null and is reported with the same invalid-folder error.
		if (null == dir || dir.isEmpty() 
				|| (!(new File(dir).isDirectory()))) {
			IStatus st = new Status(IStatus.CANCEL, "com.elnerix.s32ds.cross.sdk.support", GIT_LOCAL_BAD); //$NON-NLS-1$
			ErrorDialog.openError(
					shell,
					GIT_ERROR_TITLE,
					GIT_LOCAL_BAD,
					st);
			return;
		}
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.elnerix.s32ds.cross.sdk.support"); //$NON-NLS-1$
		prefs.put(GIT_LOAD_KEY, dir);
		// A failed flush is reported but does not stop the clone.
		try {
			prefs.flush();
		} catch (Exception e) {
			SDKSupportPlugin.error(e);
		}
		try {
			ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
			// With fork set to true, the runnable runs off the UI thread, which is why
			// updateWidgetState goes through syncExec. The clone cannot be cancelled. Failures are
			// wrapped in InvocationTargetException and end in the catch below, which logs them and
			// shows an error.
			pmd.run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					try {
						GitSDK.importFromGit(
								sdk,
								new File(dir),
								monitor,
								shell);
						SDKManagementWidget.this.updateWidgetState();
					} catch (Exception e) {
						throw new InvocationTargetException(e, e.getMessage());
					}
				}
			});
		} catch (Exception ex) {
			IStatus st = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", ex.getMessage(), ex); //$NON-NLS-1$
			SDKSupportPlugin.log(st);
			ErrorDialog.openError(
					shell,
					GIT_ERROR_TITLE,
					ex.getMessage(),
					st);
		}
	}

	protected GridData setButtonLayoutData(Button button) {
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// The width is the larger of 61 dialog units and the button's preferred width. With an
		// average character width of 6, 61 units is (6*61+2)/4 = 92 pixels, so a button whose text
		// needs 110 pixels gets 110.
		int widthHint = Dialog.convertHorizontalDLUsToPixels(fontMetrics, 61);
		data.widthHint = Math.max(widthHint,button.computeSize(SWT.DEFAULT, SWT.DEFAULT,true).x);
		button.setLayoutData(data);
		return data;
	}

	private void updateViewerInput() {
		viewer.setInput(getSDKs());
	}

	protected void updateWidgetState() {
		// Saves the selection, refills the table, restores the selection, then recomputes the
		// buttons. From a non-UI thread, such as the clone job, the update runs through syncExec
		// on the default display.
		Runnable update = () -> {
			Object[] saved = null;
			saved = saveSelection();
			updateViewerInput();
			restoreSelection(saved);
			updateEnabledState();
		};
		if (Display.getCurrent() == null) {
			Display.getDefault().syncExec(update);
		} else {
			update.run();
		}
	}

	private Object[] saveSelection() {
		lastSelection = viewer.getTable().getSelectionIndex();
		// Keys each selected row by its first two column texts joined together, for example "A"
		// and "1.2" give "A1.2". The index is kept as a fallback.
		return Arrays.asList(viewer.getTable().getSelection())
				.stream()
				.map(ti -> new StringBuilder()
						.append(ti.getText(0))
						.append(ti.getText(1)).toString())
				.toArray();
	}

	private void restoreSelection(Object[] saved) {
		// Reselects rows whose key still exists. If none match, it selects the old index when it
		// is still in range, otherwise the last row. Example: index 4 was selected and 3 rows
		// remain, so max is 2 and row 2 is selected. Nothing happens if nothing was selected.
		if (saved != null && saved.length > 0) {
			ArrayList<TableItem> sel = new ArrayList<>();
			TableItem[] tis = viewer.getTable().getItems();
			for (Object savedText : saved) {
				for (TableItem ti : tis) {
					if ((new StringBuilder().append(ti.getText(0)).append(ti.getText(1))).toString().equals(savedText)) {
						sel.add(ti);
						break;
					}
				}
			}
			if (sel.size() > 0) {
				viewer.getTable().setSelection(sel.toArray(new TableItem[sel.size()]));
			} else {
				int max = viewer.getTable().getItemCount() - 1;
				viewer.getTable().setSelection((lastSelection != -1 && max >= lastSelection) ? lastSelection : max);
			}
			viewer.getTable().setFocus();
		}
	}

	private void updateEnabledState() {
		// Read-only widgets have no buttons, so this returns before touching them. Edit needs one
		// selected SDK, remove needs a removable SDK, clone needs a single GitSDK, and the holder
		// dialog's OK depends on checksAreOk.
		if (this.isReadOnly)
			return;
		ISDK sdk = getSDKFromSel(viewer);
		boolean itemSelected = isSelectedSingle() && sdk != null;
		editButton.setEnabled(itemSelected);
		removeButton.setEnabled(getSDKsForDelete(viewer) != null);
		
		gitImportButton.setEnabled(itemSelected 
				&& (sdk instanceof GitSDK));
		
		if (holderDialog != null) {
			Button b = holderDialog.getOK();
			if (b != null)
				b.setEnabled(checksAreOk());
		}
		updateExtraButtonsState();
	}

	private boolean checksAreOk() {
		// Clears the message first. Any checked SDK still in HEAD status sets a message asking to
		// load sources and blocks OK.
		holderDialog.setMessage("");
		for(TableItem ti : viewer.getTable().getItems()) {
			if(ti.getChecked() && ti.getData() instanceof ISDK && ((ISDK)ti.getData()).getStatus() == ISDK.STATUS.HEAD ) {
				holderDialog.setMessage(Messages.SDKManagementWidget_need_load_sources);
				return false;
			}
		}
		return true;
	}

	protected IFilterOptions getFilterOptions() {
		// No preset filter options unless a variant supplies them; PROJECT returns the project's.
		return null;
	}

	public void resetTable() {
		// Restores the natural column order and default widths. With L the last index of
		// COLUMN_SIZES, column i gets COLUMN_SIZES[i+1] when i < L-1, the last column gets
		// COLUMN_SIZES[L], and any other column gets COLUMN_SIZES[0]. Example: with 5 sizes (L=4)
		// and 6 columns, columns 0 to 2 get sizes 1 to 3, columns 3 and 4 get size 0, and column 5
		// gets size 4.
		if (viewer != null) {
			Table table=(viewer.getTable());
			int size=table.getColumnCount();
			int[] order=new int[size];
			for(int i=0;i<size;i++) order[i]=i;
			table.setColumnOrder(order);
			for(int i=0;i<size;i++) {
				int len = SDKTableViewerHolder.COLUMN_SIZES[0];
				int last = SDKTableViewerHolder.COLUMN_SIZES.length-1;
				if(i<last-1)
					len = SDKTableViewerHolder.COLUMN_SIZES[i+1];
				else if(i==size-1)
					len = SDKTableViewerHolder.COLUMN_SIZES[last];
				viewer.getTable().getColumn(i).setWidth(len);
			}
			viewer.getTable().redraw();
		}
	}


	static ISDK getSDKFromSel(TableViewer viewer) {
		// Uses only the first selected row, and returns null when that row holds no SDK or nothing
		// is selected.
		TableItem[] items = viewer.getTable().getSelection();
		if (items != null && items.length>0 && items[0].getData() instanceof ISDK) {
			return (ISDK) items[0].getData();
		}
		return null;
	}

	private static ISDK[] getSDKsForDelete(TableViewer viewer) {
		// Returns null rather than an empty array when no external or imported SDK is selected,
		// which removeSDK and updateEnabledState test for.
		TableItem[] items = viewer.getTable().getSelection();
		ArrayList<ISDK> lst = new ArrayList<>();
		if (items != null && items.length > 0) {
			for (TableItem ti : items) {
				Object obj = ti.getData();
				if (obj instanceof IExternalSDK || obj instanceof ImportSDK) {
					lst.add((ISDK) obj);
				}
			}
			return lst.size() > 0 ? lst.toArray(new ISDK[lst.size()]) : null;
		} else {
			return null;
		}
	}
	
	private static boolean canAttachSel(TableViewer viewer) {
		// Scans column indexes from 3 up to, but not including, the last column, looking for
		// ATTACH markers on the selected rows. Example: 6 columns give cnt 5, so i runs over 3 and
		// 4 and checks ATTACH0 and ATTACH1.
		TableItem[] items = viewer.getTable().getSelection();
		if (items != null && items.length>0) {
			int cnt = viewer.getTable().getColumnCount() - 1;
			for (int i = 3; i < cnt; i++) {
				for (TableItem item : items) {
					if (item.getData(new StringBuilder("ATTACH").append(i - 3).toString()) != null)//$NON-NLS-1$
						return true;
				}
			}
		} 
		return false;
	}
	
	protected Map<String,Boolean[]> makeData(IProject project, List<ISDK> sdks) {
        // Needs managed build info for the project. Available SDKs get the checker's
        // per-configuration flags; unavailable ones get all-null arrays sized to the
        // configurations and are passed to processUnavailableSDKs. The map keeps the input order.
        IConfiguration[] cfgs = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();
        Map<String, Boolean[]> data = new LinkedHashMap<>();
        List<ISDK> unabvailableSDKs = new ArrayList<>();
        for(ISDK sdk:sdks) {
        	String id = sdk.getId();
        	if (!sdk.isAvailable()) {
        		data.put(id, new Boolean[cfgs.length]);
        		unabvailableSDKs.add(sdk);
        	}
        	else data.put(id, CHECKER.checkToolchainsCompatibility(sdk, project));
        }
        if (!unabvailableSDKs.isEmpty())
        	processUnavailableSDKs(unabvailableSDKs);
		return data;
	}
	
	protected void processUnavailableSDKs(List<ISDK> sdks) {
		//do nothing
	}

	static Map<String, Boolean[]> copyData(Map<String,Boolean[]> map) {
		// Copies every array, so editing the copy never changes the source map. Boolean values are
		// shared, which is harmless because they are immutable.
		Map<String, Boolean[]> data = new LinkedHashMap<>();
		for (String s : map.keySet()) {
			Boolean[] a = map.get(s);
			Boolean[] b = new Boolean[a.length];
			System.arraycopy(a, 0, b, 0, a.length);
			data.put(s, b);
		}
		return data;
	}

	protected boolean isSelectedSingle() {
		// Counts only selected rows that hold an ISDK, as getSelected does.
		if(getSelected().size()==1) {
			return true;
		}
		return false;
	}

	protected void defaults() {
		// Turns off the latest-only filter and refreshes the table. The preference is not saved
		// here.
		if (showAllVersionsCheckbox!=null) showAllVersionsCheckbox.setSelection(false);
		isLatestSDKVersionsOnly=false;
		updateWidgetState();
	}
	
	protected void createAddButton(Composite groupComponent) {
		// Opens the dialog in mode 1 with the variant's filter options. With a project the new SDK
		// is project-local, without one it is external; both stores are then written.
		Button addButton = new Button(groupComponent, SWT.PUSH);
		addButton.setText(Messages.SDKManagementWidget_add_sdk_button_text);

		addButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				IFilterOptions fo = getFilterOptions();
				SDKEditDialog dialog = new SDKEditDialog(shell,1,fo, project);
				if (dialog.open() == IDialogConstants.CANCEL_ID) {
					updateWidgetState();
					return;
				}
				IFilterOptions newFilterOptions = dialog.getFilter();
				if(newFilterOptions==null) {
					// When the dialog gives no filter options, they are built from info instead.
					newFilterOptions=FilterOptions.createFilter(info);
				}
				SDKHeader h = new SDKHeader(dialog.getSDKName(), 
						dialog.getSDKVersion(),
						dialog.getSDKDescription(), 
						dialog.getSDKPath(), 
						newFilterOptions.getLang().toString(),
						String.join(",", newFilterOptions.getCores()), //$NON-NLS-1$
						false,
						false,
						dialog.getSDKEnv());
				
				String tcId = newFilterOptions.getToolChainID();
				TCHolder root = fillRoot(tcId, dialog);
				IExternalSDK sdk;
				if (project==null) {
					sdk = new ExternalSDK(h, root, newFilterOptions);
				} else {
					sdk = new ProjectLocalSDK(project, h, root, newFilterOptions);
					
				}
				SDKUtils.add(sdk, true);
				ExternalSDK.storeExternalSDKs();
				ProjectLocalSDK.storeProjectLocalSDKs();
				updateWidgetState();
			}
		});
		addButton.setFont(groupComponent.getParent().getFont());
		setButtonLayoutData(addButton);
	}
    
	private void performImportSDK() {
		// Mode 0 imports to a destination from a location, any other mode imports from a source. A
		// load failure is only logged, and the table is refreshed only after a successful import.
		SDKImportDialog dialog = new SDKImportDialog(shell);
		if (dialog.open() != Window.OK)
			return;
		SDKImportHandler h = new SDKImportHandler();
		h.setSDKImportUICallbackHandler(new SDKImportUICallbackHandler(shell));
		try {
			if (dialog.mode() == 0) {
				h.importSDK(dialog.destination(), dialog.location());
			} else {
				h.importSDK(dialog.source());
			}
			updateWidgetState();
		} catch (SDKLoadException sle) {
			SDKSupportPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", "SDK import exception", sle));//$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private void performExportSDK() {
		// The cast relies on export being enabled only for a single available external SDK. The
		// export runs in the UI thread without cancelling, skips the content when withContent is
		// false, and the table is refreshed whether or not the dialog was confirmed.
		IExternalSDK sdk = (IExternalSDK) getSDKFromSel(viewer);
		SDKExportDialog dialog = new SDKExportDialog(shell,sdk);
		if (dialog.open() == Window.OK) {
			IWorkbench wb = PlatformUI.getWorkbench();
			IProgressService ps = wb.getProgressService();
			try {
				String location = dialog.location();
				boolean isExportDescriptorOnly = !dialog.withContent();
				ps.run(false, false, pm -> {
					new SDKExportHandler().exportSDK(location, sdk, isExportDescriptorOnly, pm);
				});
			} catch (InvocationTargetException | InterruptedException e) {
				SDKSupportPlugin.error(e);
			}
		}
		updateWidgetState();
	}
}
