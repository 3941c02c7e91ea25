/*
 * Concrete wizard that creates a set of related projects in one run through its own WizardBackend.
 * It builds a single S32DSMultiPageOne as the starting page on first use, allows Finish only after
 * the user has moved past that page to a complete next page, and on Finish locks the dialog and
 * runs the backend's create inside a workspace-modifying operation. Afterwards updateAll updates
 * the perspective, sets the indexer for each created C project and reveals it in the workbench,
 * handling auto-start master projects last.
 */
package com.elnerix.s32ds.cross.wizard;

import com.elnerix.s32ds.cross.core.model.HWModel;
import com.elnerix.s32ds.cross.core.model.context.CProjectMasterContext;
import com.elnerix.s32ds.cross.core.model.context.ProjectContext;
import com.elnerix.s32ds.cross.wizard.backend.WizardBackend;
import com.elnerix.s32ds.cross.wizard.backend.WizardBackendException;
import com.elnerix.s32ds.cross.wizard.page1.S32DSMultiPageOne;
import com.elnerix.s32ds.cross.wizard.page2.S32DSMultiPageTwo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/*
 * Wizard that creates a set of related projects.
 */
public class S32DSMultiProjectWizard extends S32DSAbstractWizard  {
	
	/**
	 * Created on the first getStartingPage call and reused after that; canFinish reads the field
	 * directly, so it relies on addPages having created it.
	 */
	private S32DSMultiPageOne			startingPage;

	/* Constructors */
	public S32DSMultiProjectWizard(String pageTitle, String pageDescription, HWModel model, WizardArtifactType type)
	{
		// Each wizard instance gets its own new backend.
		super(pageTitle, pageDescription, model,
				new WizardBackend(), type);
	}
	
	/**
	 * An application wizard on the given model.
	 */
	public S32DSMultiProjectWizard(String pageTitle, String pageDescription, HWModel model)
	{
		this(pageTitle, pageDescription, model, WizardArtifactType.APPLICATION);
	}

	public S32DSMultiProjectWizard(String pageTitle, String pageDescription, WizardArtifactType type)
	{
		// No model is passed, so the parent constructor takes it from the Hardware singleton.
		super(pageTitle, pageDescription,
				new WizardBackend(), type);
	}

	/**
	 * Hook for subclasses to supply another page-one type; getStartingPage calls it once.
	 */
	protected S32DSMultiPageOne createStartingPage(String pageTitle) {
		return new S32DSMultiPageOne(pageTitle, this);
	}


	@Override
	public S32DSMultiPageOne getStartingPage() {
		if (startingPage == null) {
			startingPage = createStartingPage(getWizadrTitle()); // need to make this an abstract call.
			startingPage.setDescription(getWizardDescription());// need to make this an abstract call, before super constructor
		}
		return startingPage;
	}

	@Override
	public IProject getProject(boolean defaults) {
		if(defaults) {
			throw new UnsupportedOperationException();
		} else {
			throw new UnsupportedOperationException();
		}
	}
	
	@Override
	public IProject getProject(boolean defaults, boolean onFinish) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canFinish() {		
		// Finish is never offered while page one is showing.
		if (startingPage.isCurrentPage())
			return false;
		
		// Otherwise Finish depends only on the page after page one being complete; no next page
		// means no Finish.
		IWizardPage p = getStartingPage().getNextPage();
		if ( p != null && p.isPageComplete() )
			return true;
		else
			return false;
	}

	@Override
	public boolean performFinish() {
		// Marks the current page complete and disables the dialog buttons before creation starts,
		// so the user cannot navigate or cancel mid-run.
		setComplete();
		// create the project
		try {
			// fork=false runs the work on the UI thread and cancelable=true allows cancelling
			// through the monitor; the delegating operation runs it as one workspace modification.
			getContainer().run(false, true, new WorkspaceModifyDelegatingOperation(monitor -> {
				try {
					getBackend().create(S32DSMultiProjectWizard.this, getContext(), getContainer(), monitor);
				} catch (WizardBackendException backendException) {
					// Wrapping lets backend failures cross the runnable's checked-exception
					// contract and reach the catch below.
					throw new InvocationTargetException(backendException);
				}
			}));
			return true;
		} catch (InvocationTargetException | InterruptedException e) {
			S32DSWizardPlugin.log(e);
			return false;
		}
	}
	
	public void updateAll() {
		BasicNewProjectResourceWizard.updatePerspective(fConfigElement);
		CoreModel coreModel = CoreModel.getDefault();
		List<IProject> autostart=new ArrayList<IProject>();
		List<IProject> projects=new ArrayList<IProject>();
		for (IAdaptable adaptable : getBackend().getCreatedProjects()) {
			// Each created element is cast to IProject; any other type throws ClassCastException.
			IProject p = (IProject)adaptable;
			ProjectContext pc = getContext().getProjectContext(p);
			if(pc instanceof CProjectMasterContext && ((CProjectMasterContext)pc).isAutoStart()) {
				autostart.add(p);
			} else {
				projects.add(p);
			}
		}
		// Auto-start masters are moved to the end, so they are indexed and revealed last; created
		// [M (auto-start), A, B] is handled as A, B, M.
		projects.addAll(autostart);
		for (IProject p : projects) {
			ICProject cProject = coreModel.getCModel().getCProject(p.getName());
			// Projects with no C model element are skipped entirely, including the reveal.
			if(cProject != null) {
				CCorePlugin.getIndexManager().setIndexerId(cProject,null); // Set the indexer once.
				selectAndReveal(p);
			}
		}
	}
	
	protected void setComplete() {
		// Assumes a WizardDialog container and a WizardPage current page; other types throw
		// ClassCastException.
		WizardDialog container = (WizardDialog) getContainer();
		((WizardPage)container.getCurrentPage()).setPageComplete(true);
		// Disable the dialog buttons while the projects are created
		disableButtonsOnfinish(container);
	}

	@Deprecated
	private void disableButtonsOnfinish(WizardDialog container) {
		// Reflection sees only fields declared on the container's own runtime class; each matching
		// button is disabled, and a failure on one field is logged without stopping the others.
		List<String> namesToDisable = Arrays.asList("finishButton", "cancelButton", "nextButton", "backButton");
		Field[] declaredFields = container.getClass().getDeclaredFields();
		for (Field f : declaredFields) {
			if (namesToDisable.contains(f.getName())) {
				f.setAccessible(true);
				try {
					Button b = (Button) f.get(container);
					b.setEnabled(false);
				} catch (Exception e) {
					S32DSWizardPlugin.log(e);
				}
				f.setAccessible(false);
			}
		}
		// When page two is showing, its own controls are disabled as well.
		IWizardPage currentPage = getContainer().getCurrentPage();
		if(currentPage instanceof S32DSMultiPageTwo) {
			((S32DSMultiPageTwo)currentPage).disableUI();
		}
	}

}
