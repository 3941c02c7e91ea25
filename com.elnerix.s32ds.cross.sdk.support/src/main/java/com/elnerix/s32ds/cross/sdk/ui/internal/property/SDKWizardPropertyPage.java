/*
 * Presents SDKs as a checkbox list inside an SDK selection dialog and remembers which ones the
 * user ticks. The ticked set lives in checkedSdkList, which is fed by the table's check listener
 * and by setSelected. updateCheckedItems copies that set back onto the table rows after each
 * widget refresh. The listing excludes project-local SDKs and, depending on a configuration-scope
 * preference, keeps only the latest versions. The holder dialog's OK button is enabled only while
 * no checked row holds an SDK with HEAD status.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal.property;

import com.elnerix.s32ds.cross.core.model.ISDKFilterInfo;
import com.elnerix.s32ds.cross.sdk.IProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKFilter;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.internal.AbstractSmartFilter;
import com.elnerix.s32ds.cross.sdk.internal.FilterOptions;
import com.elnerix.s32ds.cross.sdk.internal.IFilterOptions;
import com.elnerix.s32ds.cross.sdk.internal.SDKLatestVersionFilter;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKSelectDialog;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKTableViewerHolder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

/**
 * SDK selection wizard page.
 *
 */
public class SDKWizardPropertyPage extends ASDKPropertyPage {
    private static final String HELP_CONTEXT_WIZARD_ID = "com.elnerix.s32ds.cross.sdk.support.SDK_MGMT_WIZARD_context";
    /**
     * Insertion-ordered set: a duplicate check collapses into one entry, and getSelectedToAttach
     * returns SDKs in first-checked order. It is kept apart from the table, so checks can be
     * re-applied to rows after a refresh.
     */
    private Set<ISDK> checkedSdkList = new LinkedHashSet<>();
    private SDKSelectDialog holderDialog;

    private ISDKFilterInfo info;

    public SDKWizardPropertyPage(final ISDKFilterInfo info, final SDKSelectDialog holderDialog) {
        this.info = info;
        this.holderDialog = holderDialog;
    }

    @Override
    public void saveSDKVersionFilterPreference() {
        // Uses the global variant, which pairs with loadSDKVersionFilterPreference reading from
        // ConfigurationScope.
        saveSDKVersionFilterGlobalPreference();
    }

    public void setSelected(final Object[] selection) {
        if ((selection == null) || (selection.length == 0)) {
            return;
        }
        // Entries that are not ISDK are skipped, and earlier checks are kept, so this adds to the
        // selection rather than replacing it.
        Stream.of(selection).filter(s -> s instanceof ISDK).forEach(s -> this.checkedSdkList.add((ISDK) s));
        updateCheckedItems();
    }

    public List<ISDK> getSelectedToAttach() {
        // Returns a copy, so callers can change the list without touching the remembered set.
        return new ArrayList<>(this.checkedSdkList);
    }


    public void cancelSelectedToAttach() {
        // Clears only the remembered set; checkmarks already on table rows stay until the next
        // updateCheckedItems.
        this.checkedSdkList.clear();
    }

    public void setFilterInfo(final ISDKFilterInfo info) {
        this.info = info;
    }

    public void setHolderDialog(final SDKSelectDialog holderDialog) {
        this.holderDialog = holderDialog;
    }

    @Override
    protected TableViewer createTableViewer(final Composite parent) {
        final CheckboxTableViewer ctv = SDKTableViewerHolder.newCheckList(parent);
        // Mirrors each user click into checkedSdkList so the choice survives table refreshes;
        // elements that are not ISDK are ignored.
        ctv.addCheckStateListener(new ICheckStateListener() {

            @Override
            public void checkStateChanged(final CheckStateChangedEvent event) {
                Object element = event.getElement();
                if (!(element instanceof ISDK)) {
                    return;
                } else {
                    if (event.getChecked()) {
                        checkedSdkList.add((ISDK) element);
                    } else {
                        if (checkedSdkList.contains(element)) {
                            checkedSdkList.remove(element);
                        }
                    }
                }
            }
        });
        return ctv;
    }

    @Override
    protected void createExtraButtons(final Composite parent) {
    }

    @Override
    protected void updateExtraButtonsState() {
    }

    @Override
    protected List<ISDK> getSDKs() {
        ISDKFilter abstractSmartFiler = new AbstractSmartFilter() {
            @Override
            public boolean accept(final ISDK sdk) {
                // Rejects project-local SDKs and accepts every other SDK.
                return (sdk instanceof IProjectLocalSDK) ? false : true;
            }

            @Override
            public IFilterOptions options() {
                // Options are rebuilt from the current info on each call, so a later setFilterInfo
                // affects later listings.
                return FilterOptions.createFilter(SDKWizardPropertyPage.this.info);
            }
        };
        // With latest-only on, the same smart filter is wrapped in SDKLatestVersionFilter, so
        // project-local SDKs stay excluded either way.
        return isLatestSDKVersionsOnly
                ? getFilteredSdks(new SDKLatestVersionFilter(abstractSmartFiler))
                : getFilteredSdks(abstractSmartFiler);
    }

    @Override
    protected void createFilterArea(final Composite parent) {
        createVersionFilterCheckbox(parent);
    }

    @Override
    protected void loadSDKVersionFilterPreference() {
        IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode(SDKSupportPlugin.getUniqueIdentifier());
        // Defaults to false, so all versions are shown when nothing has been saved.
        this.isLatestSDKVersionsOnly = prefs.getBoolean("FILTER_SDKs_SHOW_LATEST_VERSIONS", false);
    }

    @Override
    public void updateWidgetState() {
        super.updateWidgetState();
        // Runs after the superclass refresh so the remembered checks reappear on the rows it
        // leaves in the table.
        updateCheckedItems();
    }

    @Override
    protected void createAddButton(final Composite groupComponent) {
        // no add button in the wizard
    }

    @Override
    protected void createRemoveButton(final Composite groupComponent) {
        // no remove button in the wizard
    }

    @Override
    protected Composite createContents(final Composite parent) {
        final Composite page = super.createContents(parent);
        setHelpContextId(page);
        return page;
    }

    @Override
    protected void setHelpContextId(final Composite parent) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, HELP_CONTEXT_WIZARD_ID);
    }

    @Override
    protected void updateEnabledState() {
        super.updateEnabledState();
        // When the dialog or its OK button is null, only the superclass state is updated.
        if (this.holderDialog != null) {
            Button b = this.holderDialog.getOK();
            if (b != null) {
                b.setEnabled(checksAreOk());
            }
        }
    }

    /**
     * Reads checkmarks from the table rows, not from checkedSdkList, and clears the dialog message
     * first. The first checked HEAD-status SDK sets the load-sources message and returns false;
     * for example, with two checked rows where the second is HEAD, OK is disabled and the message
     * is shown.
     */
    private boolean checksAreOk() {
        holderDialog.setMessage("");
        for (TableItem ti : viewer.getTable().getItems()) {
            if (ti.getChecked()) {
                if ((ti.getData() instanceof ISDK)) {
                    if (((ISDK) ti.getData()).getStatus() == ISDK.STATUS.HEAD) {
                        holderDialog.setMessage(NLS.bind(Messages.SDKManagementWidget_need_load_sources, null));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void updateCheckedItems() {
        // Rows whose data is not an ISDK are always unchecked.
        Stream.of(viewer.getTable().getItems()).forEach(i -> i
                .setChecked((i.getData() instanceof ISDK) && this.checkedSdkList.contains((i.getData()))));
    }

}
