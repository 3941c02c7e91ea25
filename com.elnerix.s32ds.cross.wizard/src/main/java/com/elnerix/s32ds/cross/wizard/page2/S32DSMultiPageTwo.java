package com.elnerix.s32ds.cross.wizard.page2;

import com.elnerix.s32ds.cross.core.model.IModelSDK;
import com.elnerix.s32ds.cross.core.model.context.CProjectMasterContext;
import com.elnerix.s32ds.cross.core.model.context.ProcessorContext;
import com.elnerix.s32ds.cross.core.model.context.ProjectContext;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.wizard.S32DSMultiProjectWizard;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;
import com.elnerix.s32ds.cross.wizard.page1.S32DSMultiPageOne;
import com.ralvelor.s32ds.cle.cdt.internal.ui.wizards.Messages;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.AbstractSmartFilter;
import com.elnerix.s32ds.cross.sdk.internal.FilterOptions;
import com.elnerix.s32ds.cross.sdk.internal.IFilterOptions;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Second page in the New C/C++ Project wizard.
 */
public class S32DSMultiPageTwo extends WizardPage
{
	private final ProcessorContext processorContext;

	/**
	 * A project name.
	 */
	private String projectName = ""; //$NON-NLS-1$

	/**
	 * Table manager.
	 */
	private IPage2Manager pageManager;

	/**
	 * First wizard Page
	 */
	protected final S32DSMultiPageOne firstPage;

	/**
	 * Constructor for <code>S32DSMultiPageTwo</code>.
	 *
	 * @param pageName
	 *            a page name
	 * @param wizard
	 *            an instance of <code>S32DSMultiProjectWizard</code>
	 * @param processorContext
	 *            context of the selected processor
	 */
	public S32DSMultiPageTwo(final String pageName, final S32DSMultiProjectWizard wizard, final ProcessorContext processorContext)
	{
		super(pageName);

		setWizard(wizard);
		// Stays incomplete until createControl sets it from the checked cores.
		setPageComplete(false);

		// Set a title for the wizard.
		setTitle(NLS.bind(Messages.S32DSMultiPageTwo_title, processorContext.getProcessor().getName()));
		setDescription(Messages.S32DSMultiPageTwo_description);

		// Must be assigned before initSdksLists, which reads the processor's SDK tag from it.
		this.processorContext = processorContext;
		this.processorContext.initData();
		this.firstPage = getWizard().getStartingPage();

		initSdksLists();
	}

	@Override
	public void createControl(final Composite parent)
	{
		// Create necessary Composite contents
		final Composite composite = new Composite(parent, SWT.NONE);

		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout());

		// Create Table
		pageManager = new Page2Tree(processorContext, this, composite);
		pageManager.createContents();

		initializeDialogUnits(parent);

		composite.pack();

		setControl(composite);
		// The page starts complete only if a core is already checked.
		setPageComplete(pageManager.isAnyChecked());
		setErrorMessage(null);
		setMessage(null);

		Dialog.applyDialogFont(composite);

		boolean fpuSupport = processorContext.containsParameter("fpu");
		// The help context depends on the wizard type, page number 2, FPU support and the
		// processor.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), S32DSWizardPlugin.makeHelpContextId(getWizard().getType() ,2, fpuSupport, processorContext.getProcessor()));
	}

	@Override
	public IWizardPage getNextPage()
	{
		// This is the last page, so there is no next page.
		return null;
	}

	@Override
	public IWizardPage getPreviousPage()
	{
		return getWizard().getStartingPage();
	}

	@Override
	public S32DSMultiProjectWizard getWizard()
	{
		return (S32DSMultiProjectWizard) super.getWizard();
	}

	public void disableUI() {
		pageManager.setEnabled(false);
	}

	@Override
	public void setVisible(final boolean visible)
	{
		super.setVisible(visible);

		if (visible) {

			getControl().setFocus();
		}
	}

	@Override
	public boolean isPageComplete() {
		// Also requires every project to have an SDK. That check may set an error message as a
		// side effect.
		if(super.isPageComplete())
			return checkSdkPresence();
		return false;
	}

	/**
	 * Validates the state of the wizard page.
	 * @return {@code false} if core is misconfigured, {@code true} otherwise
	 */
	public boolean validatePage()
	{
		// validate memory settings against minimal memory requirement
		String error = MemoryMinimumChecker.getMinMemoryError(processorContext);
		if(error != null) {
			setErrorMessage(error);
			return false;
		}

		// validate processors cores against is at least one checked
		if(!pageManager.isAnyChecked()) {
			String natureTag = getWizard().getContext().isExecutable() ? Messages.S32DSMultiPageTwo_core : Messages.S32DSMultiPageTwo_core_type;
			setErrorMessage(NLS.bind(Messages.S32DSMultiPageTwo_choose_any_core_to_continue, natureTag));
			return false;
		}

		// validate pairs SDK and parameters of project
		Iterator<ProjectContext> it = getWizard().getContext().getResultProjectContexts().iterator();

		while(it.hasNext()) {
			ProjectContext projectContext = it.next();
			if(projectContext instanceof CProjectMasterContext) {

				CProjectMasterContext master = (CProjectMasterContext) projectContext;
				// SDK ids with no registered descriptor are dropped here rather than reported.
				List<ISDK> onlyProperSdk = master.getSdkList().stream()
						.map(IModelSDK::getId)
						.map(SDKUtils::getSDKbyID)
						.filter(Objects::nonNull)
						.collect(Collectors.toList());
				for(ISDK sdk: onlyProperSdk){
					// The filter's accept always returns true, so only the options built from this
					// master context decide.
					if(!createFilter(master).acceptOptions(sdk)) {
						setErrorMessage(NLS.bind(Messages.S32DSMultiPageTwo_sdk_does_not_fit_to_params,
								sdk.getName()));
						return false;
					}
				}
			}
		}

		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	/**
	 * Sets the name of the project and updates the controls
	 *
	 * @param projectName The name of the project
	 */
	public void setProjectName(final String projectName)
	{
		this.projectName = projectName;

		if (pageManager != null) {

			pageManager.update();
		}
	}

	/**
	 * Gets the name of the project
	 *
	 * @return The name of the project
	 */
	public String getProjectName()
	{
		return projectName;
	}


	/**
	 * Check if sdk is set in every created project context.
	 * @return true if sdk is not empty and false otherwise
	 */
	private boolean checkSdkPresence() {
		// A processor without an SDK tag needs no SDK. Otherwise every master context must have a
		// non-empty SDK list, and one empty list fails the page.
		String sdkTag = getProcessSdkTag();
		if(sdkTag == null || sdkTag.isEmpty()) {
			return true;
		}
		boolean result = true;
		Iterator<ProjectContext> it = getWizard().getContext().getResultProjectContexts().iterator();
		while(it.hasNext()) {
			ProjectContext projectContext = it.next();
			if(projectContext instanceof CProjectMasterContext) {
				CProjectMasterContext pc = (CProjectMasterContext) projectContext;
				if(pc.getSdkList().isEmpty()) {
					result = false;
				}
			}
		}
		if(!result) {
			setErrorMessage(Messages.S32DSMultiPageTwo_sdk_not_specified);
		}
		return result;
	}

	/**
	 * Preselects, for each master context, all SDK ids that pass its filter and belong to the
	 * processor's SDK tag. The list is empty when none match.
	 */
	private void initSdksLists() {
		String sdkTag = getProcessSdkTag();
		if(sdkTag == null || sdkTag.isEmpty()) {
			return;
		}

		List<CProjectMasterContext> projectContexts = getWizard().getContext().getResultProjectContexts().stream()
				.filter(CProjectMasterContext.class::isInstance)
				.map(CProjectMasterContext.class::cast)
				.collect(Collectors.toList());

		for(CProjectMasterContext projectContext: projectContexts) {

			List<ISDK> sdksList = SDKUtils.filter(createFilter(projectContext));
			List<ISDK> sdksWithTag = SDKUtils.groupSdksByTag(sdksList).getOrDefault(sdkTag, Collections.emptyList());
			projectContext.setSdkList(sdksWithTag);
		}
	}

	private String getProcessSdkTag() {
		ProcessorData pd = processorContext.getProcessor();
		if(pd != null) {
			return pd.getSdkTag();
		}
		// With no processor, the empty tag is treated the same as a processor without an SDK tag.
		return "";
	}

	/**
	 * Creates a filter whose options are taken from the given project context and which accepts every SDK.
	 * @param pc - Project Context
	 * @return a simple filter
	 */
	private static AbstractSmartFilter createFilter(CProjectMasterContext pc) {
		return new AbstractSmartFilter() {
			@Override
			public IFilterOptions options() {
				return  FilterOptions.createFilter(Page2Utils.createSDKFilterInfo(pc));
			}

			@Override
			public boolean accept(ISDK sdk) {
				return true;
			}
		};
	}
}
