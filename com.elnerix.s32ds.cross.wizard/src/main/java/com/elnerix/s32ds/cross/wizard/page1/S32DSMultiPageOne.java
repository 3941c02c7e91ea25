/*
 * Runs the first page of a multi-project wizard. The page collects a project base name and a
 * location, hosts the filtered processor and content selection, and validates the page's input
 * before passing the user on to a second page for each processor. Validation runs the name and
 * path validator groups and then checks the current processor configuration, the selected
 * processor and the toolchains. updateState turns that result into the error message and the
 * completion flag. getNextPage builds a second page for each processor context key, or reuses one
 * already built, and the cache is cleared when the page is shown again with a current context.
 * Shared state lives in the wizard's GeneralContext.
 */
package com.elnerix.s32ds.cross.wizard.page1;

import com.elnerix.s32ds.cross.core.model.HWModel;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.GeneralContext;
import com.elnerix.s32ds.cross.core.model.context.ProcessorConfiguration;
import com.elnerix.s32ds.cross.core.model.context.ProcessorContext;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;
import com.elnerix.s32ds.cross.wizard.INewProjectLocationSource;
import com.elnerix.s32ds.cross.wizard.Messages;
import com.elnerix.s32ds.cross.wizard.S32DSAbstractWizard;
import com.elnerix.s32ds.cross.wizard.S32DSMultiProjectWizard;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;
import com.elnerix.s32ds.cross.wizard.WizardArtifactType;
import com.elnerix.s32ds.cross.wizard.page2.S32DSMultiPageTwo;
import com.ralvelor.s32ds.ext.rcp.databinding.ValidationDescriptors;
import com.ralvelor.s32ds.ext.rcp.databinding.validation.CompositeValidator;

import java.io.File;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class S32DSMultiPageOne extends WizardPage implements INewProjectLocationSource {
	
	private static final String PAGE_NAME = Messages.S32DSMultiPageOne_page_name;
	
	// second pages, keyed by processor context key
	private final Map<String, S32DSMultiPageTwo> exepages = new HashMap<>();
	/**
	 * The map used is chosen from the context's executable flag at lookup time, so executable and
	 * library pages for the same key never replace each other.
	 */
	private final Map<String, S32DSMultiPageTwo> libpages = new HashMap<>();
	
	/**
	 * Validator groups are looked up by group id when the page object is created, and each group
	 * is then wrapped in one CompositeValidator below.
	 */
	Collection<IValidator<String>> nameValidators = ValidationDescriptors.getValidatorDescriptorByGroupId("project.name.validators"); //$NON-NLS-1$
	Collection<IValidator<String>> pathValidators = ValidationDescriptors.getValidatorDescriptorByGroupId("project.path.validators"); //$NON-NLS-1$
	Collection<IValidator<String>> nonDefaultPathValidators = ValidationDescriptors.getValidatorDescriptorByGroupId("project.path.nondefault.location.validators"); //$NON-NLS-1$
	private final CompositeValidator compositeNameValidator = new CompositeValidator(new ArrayList(nameValidators));
	private final CompositeValidator compositePathValidator = new CompositeValidator(new ArrayList(pathValidators));
	private final CompositeValidator compositeNonDefaultPathValidator = new CompositeValidator(new ArrayList(nonDefaultPathValidators));
	
	private Text projectNameText;
	private static final String initProjectName = "";
	private LocationArea locationArea;
	
	private ProcessorData selectedProcessor;
	
    /**
     * The page starts incomplete, so Next stays disabled until updateState reports an OK status;
     * the wizard context's data is initialised once, here.
     */
    public S32DSMultiPageOne(String pageName, S32DSAbstractWizard wizard) {
        super(pageName, "Create a S32 Design Studio Project", null);
        setWizard(wizard);
        setPageComplete(false);
        wizard.getContext().initData();  
    }
    
    /**
     * The default WizardPage check also calls getNextPage, which would create and cache a second
     * page; this override asks only the completion flag.
     */
    public boolean canFlipToNextPage() {
		return isPageComplete();
	}
    
    /**
     * Reads the text widget directly, so it is valid only after createControl; getProjectName
     * instead reads the base name held in the context.
     */
    public String getProjectBaseName() {
		return projectNameText.getText();
	}
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		initializeDialogUnits(parent);
		GridLayout topLayout = new GridLayout();
        composite.setLayout(topLayout);
        GridData gd = new GridData(GridData.GRAB_HORIZONTAL
                | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL
                | GridData.VERTICAL_ALIGN_FILL);
        composite.setLayoutData(gd);
		projectNameText = Page1Utils.createProjectNameInGroup(initProjectName, composite);
		locationArea = new LocationArea(composite, this);			
		setButtonLayoutData(locationArea.getBrowseButton());
		
		// The wizard type sets the shared executable flag before the content composite is built,
		// and the same flag later picks the page map, the project-type suffix and the template
		// info.
		if( this.getWizard().getType() == WizardArtifactType.APPLICATION ){
			getContext().setExecutable( true );
			new FilteredContentComposite(this, true, composite, SWT.SINGLE);			
		}
		else{
			getContext().setExecutable( false );
			new FilteredContentComposite(this, false, composite, SWT.SINGLE);			
		}
		
		// The name listener is attached last, after the location area and content composite exist,
		// so edits can trigger validation that reads them.
		projectNameText.addListener(SWT.Modify, new NameListener(this, this.getContext()));
		
		setButtonLayoutData(locationArea.getBrowseButton());
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
		Dialog.applyDialogFont(composite);

        // The help context id is derived from the wizard type and page index 1.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),
				S32DSWizardPlugin.makeHelpContextId(this.getWizard().getType(), 1));
	}
	
	public void setVisible(boolean visible){
        super.setVisible(visible);
        getControl().setVisible(visible);
        // On show with an existing current context, the context is reset and cached second pages
        // are discarded so they are rebuilt from fresh state; with no context only the status is
        // recomputed.
        if (visible){
        	ProcessorContext currentContext = getContext().getCurrentContext();
    	    if (currentContext != null){
    	    	currentContext.reset();
    	    	resetPages();
    	    	
    	    	projectNameText.setFocus();
    	    }
    	    else{
    	    	updateState();
    	    }
        }               
	}
	
	/**
	 * Re-exposes the inherited protected method as public.
	 */
	public GridData setButtonLayoutData(Button button) {
		return super.setButtonLayoutData(button);
	}
	
	/**
	 * Factory used by getCreatePageTwo in executable mode; createPageTwoLib below plays the same
	 * role for libraries, and subclasses may override either.
	 */
	protected S32DSMultiPageTwo createPageTwoExec(String pageName, ProcessorContext execProcessorContext, S32DSMultiProjectWizard wizard) {
		return new S32DSMultiPageTwo( pageName , this.getWizard() , execProcessorContext);
	}
	
	protected S32DSMultiPageTwo createPageTwoLib(String pageName, ProcessorContext libProcessorContext, S32DSMultiProjectWizard wizard) {
		return new S32DSMultiPageTwo( pageName , this.getWizard() , libProcessorContext);
	}
	
	protected S32DSMultiPageTwo createPageTwo(String pageName, ProcessorContext context) {
        return new S32DSMultiPageTwo( pageName , this.getWizard() , context);
	}
	
	
	 /**
	  * Returns the second page only when the current processor context has at least one project
	  * context with a template and the whole page validates; otherwise null, so Next leads
	  * nowhere. Example: with contexts [no template, template], validation runs once, on the
	  * second context.
	  */
	 public IWizardPage getNextPage() {
		
		ProcessorContext processor = getContext().getCurrentProcessorContext();
		
		Iterator iter = processor.getProjectContexts().iterator();
	    while(iter.hasNext()) {
	    	CProjectContext pCont = (CProjectContext)iter.next();
	    	if ((pCont.getTemplate() != null) 
	    			&& (validatePage().isOK()) )  {
	    		return getPageTwo(processor);
	    	}
	    }
					
		return null;
	}
	  
	  /**
	   * The project name is pushed on every call, so a name edited after the first visit still
	   * reaches the cached page.
	   */
	  private S32DSMultiPageTwo getPageTwo(ProcessorContext processor) {
		  if (processor == null) return null;
		  
		  S32DSMultiPageTwo pageS2 = getCreatePageTwo(processor);

		  String projectName = getProjectName();
		  pageS2.setProjectName(projectName);
	    
		  return pageS2;
	  }
	  
	/**
	 * Example: in executable mode with key K, exepages.get(K) is null on the first call, so
	 * createPageTwoExec builds a page and stores it under K; later calls return that same
	 * instance.
	 */
	private S32DSMultiPageTwo getCreatePageTwo(ProcessorContext processorContext) {
		  // multi-project wizard
		    boolean isExecutable = getContext().isExecutable();
		    Map<String, S32DSMultiPageTwo> pagesMap = isExecutable ? exepages : libpages;
		    S32DSMultiPageTwo pageTwo = pagesMap.get(processorContext.getKey());
		    if (pageTwo == null) {
		    	pageTwo = isExecutable ? createPageTwoExec(PAGE_NAME, processorContext, (S32DSMultiProjectWizard) getWizard())
				: createPageTwoLib(PAGE_NAME, processorContext, (S32DSMultiProjectWizard) getWizard());
		      pagesMap.put(processorContext.getKey(), pageTwo);
		    }
		    return pageTwo;
	}
		  
	/**
	 * This covariant override casts, so it throws ClassCastException if the wizard set in the
	 * constructor is not a S32DSMultiProjectWizard.
	 */
	@Override
	public S32DSMultiProjectWizard getWizard() {
		return (S32DSMultiProjectWizard)super.getWizard();
	}
	
	public boolean isCurrentPage(){
		return super.isCurrentPage();
	}

	/**
	 * Adds a left-aligned label that uses the font of the composite's parent, not the font of the
	 * composite itself.
	 */
	public void setLabel(final Composite composite, final String labelText) {
		final Label projectLabel = new Label(composite, SWT.LEFT);
        final GridData projectData = new GridData(SWT.LEFT);
        projectLabel.setLayoutData(projectData);
        projectLabel.setText(labelText);
        final Font parentFont = composite.getParent().getFont();
        projectLabel.setFont(parentFont);
	}
	
	/**
	 * Example: an id ending ".exe" passes in executable mode, and an id ending ".lib" passes
	 * otherwise.
	 */
	protected boolean filterProjectTypes(IProjectType projectType) {
		return projectType.getId().endsWith(
				getContext().isExecutable() ? ".exe" : ".lib"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public URI getLocationURI() {
		return locationArea.getProjectLocationURI();
	}

	public String getProjectName() {
		return getContext().getProjectBaseName();
	}
	

	/**
	 * Null means the default workspace location; otherwise the URI is turned into a file-system
	 * path string, which Paths.get requires to be a file URI.
	 */
	@Override
	public String getProjectLocation() {
		return locationArea.isDefault() ? null : Paths.get(getLocationURI()).toString();
	}


	/**
	 * The handle is built from the context's base name and may refer to a project that does not
	 * exist yet.
	 */
	public IProject getProjectHandle() {
		String prefix = getProjectName();
		return ResourcesPlugin.getWorkspace().getRoot().getProject(prefix);
	}
	
	/**
	 * Checks run in order and the first non-OK status is returned: configuration presence, then
	 * names and paths, then checkProcessorConfiguration. Example: location "/ws" and base name
	 * "app" give the root path "/ws/app".
	 */
	private IStatus validatePage() {
		IStatus status = Status.OK_STATUS;
		
		ProcessorConfiguration pConfiguration = getContext().getCurrentProcessorConfiguration();
		if (pConfiguration == null){
			return new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.wizard", Messages.S32DSProjectWizard_processor_configuration_error);//$NON-NLS-1$
		}
		
		String projectBaseName = getProjectBaseName();
		
		// validate path
		String path = new StringBuilder()
				.append(locationArea.getProjectLocation())
				.append(File.separator)
				.append(projectBaseName)
				.toString();
		
		// In multicore mode each sub-project is checked in turn: its name, then the root path
		// again, then root plus sub-project name, such as "/ws/app/app_core0" style paths built
		// from pc.getProjectName().
		if( getContext().isMulticore() ){
			ProcessorContext pCt = getContext().getCurrentProcessorContext();
			Iterator iter = pCt.getProjectContexts().iterator();
			while (iter.hasNext()) {
				CProjectContext pc = (CProjectContext) iter.next();
				
				// validate sub-project name if needed
				String projectName = "";
			    // While the base name is empty, the empty string is validated as the name, so the
			    // name validators report the empty field rather than a derived sub-project name.
			    if(projectBaseName != null && !projectBaseName.isEmpty()){
			    	projectName = pc.getProjectName();
			    }
			    
			    // validate project name
				status = validateProjectName(projectName);
				if( !status.isOK() ) return status;
				
				// validate root path
				status = validateProjectPath(path);
				if( !status.isOK() ) return status;
				
				// validate subproject path
				status = validateProjectPath( path + File.separator + projectName);				
				if( !status.isOK() ) return status;
			}
		}
		else{
			// validate project name
			status = validateProjectName(projectBaseName);
			if( !status.isOK() ) return status;
			
			// validate project path
			status = validateProjectPath(path);
			if( !status.isOK() ) return status;
		}
		
		// validate processor configuration
		status = checkProcessorConfiguration();
		return status;
	}

	/**
	 * The current processor configuration must have at least one core nature configuration, a
	 * processor must be selected through setSelectedProcessor, and the context must hold at least
	 * one selected toolchain.
	 */
	private IStatus checkProcessorConfiguration() {
		ProcessorConfiguration pConfiguration = getWizard().getContext().getCurrentProcessorConfiguration();
		if (pConfiguration == null){
			return new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.wizard", Messages.S32DSMultiPageOne_data_not_init);//$NON-NLS-1$
		}
		else if (pConfiguration.getCoreNatureConfigurations().isEmpty()){
			return new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.wizard", Messages.S32DSMultiPageOne_no_templates);//$NON-NLS-1$
		}
		else if (selectedProcessor == null){
			return new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.wizard", Messages.S32DSMultiPageOne_processor_not_selected);//$NON-NLS-1$
		}
		else if (getContext().getSelectedToolChains().isEmpty()){
			return new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.wizard", Messages.S32DSMultiPageOne_no_toolchains); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}
	
	private IStatus validateProjectName(String name) {
		return compositeNameValidator.validate(name);
	}
	
	/**
	 * A default location is checked with the "project.path.validators" group, and a user-chosen
	 * location with the non-default group.
	 */
	private IStatus validateProjectPath(String path) {
		
		if ( locationArea.isDefault() ) {
			return compositePathValidator.validate(path);
		}
		else {
			return compositeNonDefaultPathValidator.validate(path);
		}
	}
	
	public static void showError(String header, String message) {
		showMessage(header, message, MessageDialog.ERROR, false);
	}
	
	public static void showMessage(String header, String message) {
		showMessage(header, message, MessageDialog.INFORMATION, false);
	}
	
	/**
	 * syncExec runs the dialog on the UI thread and blocks the caller until it closes, so this can
	 * be called from a background thread; isSheet selects SWT.SHEET styling.
	 */
	public static void showMessage(String header, String message, int sev, boolean isSheet) {
		PlatformUI.getWorkbench().getDisplay().syncExec(	
				()-> {
					Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					MessageDialog.open(sev, shell, header, message, isSheet ? SWT.SHEET : SWT.NONE);
				}
		);
	}

	protected GeneralContext getContext() {
		return getWizard().getContext();
	}

	public ModelRegistry getRegistry() {
		return getContext().getRegistry();
	}
	
	protected HWModel getModel() {
		return getWizard().getModel();
	}

	/**
	 * Only drops the cache references; the next getNextPage creates new second pages from the
	 * current contexts.
	 */
	public void resetPages() {
		exepages.clear();  
		libpages.clear();  
	}

	/**
	 * Package-private setter; checkProcessorConfiguration reports an error while this is null.
	 */
	void setSelectedProcessor(ProcessorData processorData) {
        selectedProcessor = processorData;
	}

	/**
	 * The error message comes from the first failing check, and the completion flag set here is
	 * what canFlipToNextPage reads.
	 */
	public void updateState(){
        IStatus status = validatePage();
        if( !status.isOK() ) {
            setErrorMessage(status.getMessage());
        } else {
            setErrorMessage(null);
        }
        setPageComplete(status.isOK());
	}
}
