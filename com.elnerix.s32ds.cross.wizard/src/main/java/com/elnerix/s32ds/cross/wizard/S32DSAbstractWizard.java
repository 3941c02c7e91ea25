/*
 * Base class for the cross-IDE project wizards. It holds the title, description, hardware model, a
 * GeneralContext built from that model, a WizardBackend and an artifact type, and passes project
 * data, the extension configuration element and cancel clean-up straight to the backend. CDT's
 * project-wizard questions get fixed C/C++ natures, plus language IDs and file extensions read
 * from four CDT content types. Subclasses supply the single page added here through
 * getStartingPage, and can call selectAndReveal to highlight a created resource in every open view
 * or editor that accepts a selection.
 */
package com.elnerix.s32ds.cross.wizard;

import com.elnerix.s32ds.cross.core.model.HWModel;
import com.elnerix.s32ds.cross.core.model.Hardware;
import com.elnerix.s32ds.cross.core.model.context.GeneralContext;
import com.elnerix.s32ds.cross.core.model.context.ProjectContext;
import com.elnerix.s32ds.cross.wizard.backend.IWizardWithData;
import com.elnerix.s32ds.cross.wizard.backend.WizardBackend;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.core.model.ILanguage;
import org.eclipse.cdt.core.model.LanguageManager;
import org.eclipse.cdt.internal.ui.wizards.ICDTCommonProjectWizard;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.cdt.ui.wizards.IWizardWithMemory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * Abstract wizard parent that provides a common workflow for the Cross ide wizards.
 */
public abstract class S32DSAbstractWizard extends Wizard implements ICDTCommonProjectWizard
, IWizardWithData, IWizardWithMemory, IExecutableExtension, INewWizard, IWorkbenchWizard{
	public static final String TOOLCHAIN_VERSION = "toolchain_version";
	public static final String PROJECT_NAME_U = "PROJECT_NAME";
	public static final String TURN_ON_CPU = "TURN_ON_CPU";
	public static final String OP_FLASH_START = "FLASH_START";
	public static final String OP_RAM_START = "RAM_START";
	public static final String OP_PNE_ENABLED = "pne";
	public static final String OP_SEG_ENABLED = "segger";
	public static final String OP_GROUP_NAME = "GROUP_NAME";
	public static final String OP_DEVICE_NAME = "DEVICE_NAME";

	protected IWorkbench workbench;
	protected IConfigurationElement fConfigElement;

	private final String wizardDescription;
	private final String wizardTitle;
	/**
	 * Not final because the first constructor builds it only when a product model exists;
	 * otherwise getContext returns null.
	 */
	private GeneralContext context;
	private final HWModel model;
	private final WizardBackend backend;
	private final WizardArtifactType type;

	protected S32DSAbstractWizard(final String wizardTitle, final String wizardDescription
			, final WizardBackend backend, final WizardArtifactType type) {
		this.wizardTitle = wizardTitle;
		this.wizardDescription =wizardDescription;

		// The model comes from the Hardware singleton here; if that yields null, both model and
		// context stay null.
		model = Hardware.instance().getProductModel();
		if (model != null) { // TODO: ensure model is not null
			context = new GeneralContext(model);
		}

		this.backend = backend;
		this.type = type;

		// A progress monitor is requested so the container can show progress while projects are
		// created, and Back/Next are shown even while only one page has been added.
		setDialogSettings(CUIPlugin.getDefault().getDialogSettings());
		setNeedsProgressMonitor(true);
		setForcePreviousAndNextButtons(true);
		setWindowTitle(wizardTitle);
	}

	/**
	 * Uses the caller's model instead of the Hardware singleton and always builds the context from
	 * it.
	 */
	protected S32DSAbstractWizard(final String wizardTitle, final String wizardDescription,
			final HWModel model, final WizardBackend backend, final WizardArtifactType type) {
		this.wizardTitle = wizardTitle;
		this.wizardDescription =wizardDescription;
		this.model = model;
		context = new GeneralContext(model);

		this.backend = backend;
		this.type = type;

		setDialogSettings(CUIPlugin.getDefault().getDialogSettings());
		setNeedsProgressMonitor(true);
		setForcePreviousAndNextButtons(true);
		setWindowTitle(wizardTitle);
	}

	public String getWizardDescription(){
		return wizardDescription;
	}

	public String getWizadrTitle(){
		return wizardTitle;
	}

	public HWModel getModel(){
		return model;
	}

	@Override
	public Map<String, String> getProjectData(ProjectContext projectContext) {
		return getBackend().getProjectData(projectContext);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Keeps the workbench for selectAndReveal; the selection argument is not used.
		this.workbench = workbench;
		setNeedsProgressMonitor(true);
	}

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		// Only the configuration element is passed on, to the backend; propertyName and data are
		// ignored.
		getBackend().setfConfigElement(config);
	}

	@Override
	public IProject createIProject(String name, URI location) throws CoreException {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public IProject createIProject(String name, URI location, IProgressMonitor monitor) throws CoreException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String[] getNatures() {
		return new String[] {"org.eclipse.cdt.core.cnature", "org.eclipse.cdt.core.ccnature"};
	}

	@Override
	public String[] getLanguageIDs() {
		// Maps each content type to its CDT language in getContentTypeIDs order, skipping unknown
		// content types and types with no language.
		IContentTypeManager manager = Platform.getContentTypeManager();
		List<String> languageIDs = new ArrayList<>();
		for (String typeId : getContentTypeIDs()) {
			IContentType contentType = manager.getContentType(typeId);
			if(contentType != null) {
				ILanguage language = LanguageManager.getInstance().getLanguage(contentType);
				if(language != null) {
					String id = language.getId();
					// Several content types can map to one language, so each ID is kept once, in
					// first-seen order.
					if(!languageIDs.contains(id)) {
						languageIDs.add(id);
					}
				}
			}
		}
		return languageIDs.toArray(new String[languageIDs.size()]);
	}

	@Override
	public String[] getExtensions() {
		// Unlike getLanguageIDs, no duplicates are removed, so an extension registered under two
		// of these content types appears twice.
		IContentTypeManager manager = Platform.getContentTypeManager();
		List<String> extensions = new ArrayList<>();
		for (String typeId : getContentTypeIDs()) {
			IContentType contentType = manager.getContentType(typeId);
			if(contentType != null) {
				extensions.addAll(Arrays.asList(contentType.getFileSpecs(IContentType.FILE_EXTENSION_SPEC)));
			}
		}
		return extensions.toArray(new String[extensions.size()]);
	}
	
	/**
	 * Returns array of Content Type IDs
	 */
	public String[] getContentTypeIDs() {
		// Both getLanguageIDs and getExtensions walk this array, so its order sets the order of
		// their results.
		return new String[]{
				"org.eclipse.cdt.core.cSource",
				"org.eclipse.cdt.core.cHeader",
				"org.eclipse.cdt.core.cxxSource",
				"org.eclipse.cdt.core.cxxHeader"
		};
	}

	@Override
	public String getLastProjectName() {
		throw new UnsupportedOperationException();
	}

	@Override
	public URI getLastProjectLocation() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IProject getLastProject() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addPages() {
		// Adds only the page the subclass returns from getStartingPage.
		addPage(getStartingPage());
	}

	@Override
	public boolean performCancel() {
		// Returns true so the dialog always closes, whatever clearProject did.
		getBackend().clearProject();// make sure we delete the project in case of cancel
		return true;
	}
	
	/*
	 * Selects and reveals the new resource in every visible part
	 * that accepts a selection target.
	 */
	protected void selectAndReveal(IResource newResource) {

		// make sure workbench has been initialized
		if(workbench == null)
			workbench = PlatformUI.getWorkbench();
	
		// A missing window, resource or page ends the method without revealing anything.
		IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
		if (workbenchWindow == null) return;	
		if (newResource == null) return;
	
		IWorkbenchPage page = workbenchWindow.getActivePage();
		if (page == null) return;
	
		// Collect all existing view and editor parts
		List<IWorkbenchPart> workbenchParts =
				Stream.concat(Arrays.stream(page.getViewReferences()), Arrays.stream(page.getEditorReferences()))
		               .map(r -> r.getPart(false))
		               .filter(Objects::nonNull)
		               .collect(Collectors.toList());

		// Each part is used as a selection target directly, or through its adapter when it does
		// not implement the interface itself; parts with neither are skipped.
		Iterator<IWorkbenchPart> itr = workbenchParts.iterator();
		while (itr.hasNext()) {
			IWorkbenchPart part = itr.next();

			ISetSelectionTarget target;
			if (part instanceof ISetSelectionTarget)
				target = (ISetSelectionTarget) part;
			else
				target = (ISetSelectionTarget) part.getAdapter(ISetSelectionTarget.class);

			if (target != null) {
			
				// target is assigned in two branches, so it is not effectively final; this copy
				// lets the anonymous Runnable capture it.
				final ISetSelectionTarget finalTarget = target;

				// selectReveal is queued on the display's UI thread and runs after the current
				// event, so this method does not wait for the reveal.
				workbenchWindow.getShell().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						finalTarget.selectReveal(new StructuredSelection(newResource));
					}
				});
			}
		}
	}

	/**
	 * Null when the first constructor found no product model.
	 */
	public GeneralContext getContext() {
		return context;
	}

	public WizardBackend getBackend() {
		return backend;
	}

	public WizardArtifactType getType() {
		return type;
	}
}
