/*
 * Drives the creation of one or more CDT projects from a wizard's GeneralContext and its result
 * project contexts. create first checks that no target location already holds a project. doCreate
 * then builds each workspace project (createProjects → createProject → createIProject, then
 * saveProjectPrefs and the S32DSWizardHandler), runs the applicable wizard and project
 * participants on it, and puts every project into a working set. It then writes cross-project
 * reference info and a PATH entry into each description inside one workspace operation, and
 * finally attaches SDKs. The generatedProjects and createdProjects lists are the state these steps
 * share, and clearProject walks generatedProjects to delete what was built when a step throws.
 * currentContext must be set through create, createTempProject or setCurrentContext before any
 * method that reads it.
 */
package com.elnerix.s32ds.cross.wizard.backend;

import com.elnerix.s32ds.cross.core.model.IModelSDK;
import com.elnerix.s32ds.cross.core.ProjectContextSettings;
import com.elnerix.s32ds.cross.core.ProjectSettings;
import com.elnerix.s32ds.cross.core.model.DefaultWizardValueProvider;
import com.elnerix.s32ds.cross.core.model.IWizardValueProvider;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.CProjectMasterContext;
import com.elnerix.s32ds.cross.core.model.context.ExecutableContext;
import com.elnerix.s32ds.cross.core.model.context.GeneralContext;
import com.elnerix.s32ds.cross.core.model.context.ProjectContext;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.core.model.data.FamilyData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.gnu.S32DSBuiltinSpecsDetector;
import com.elnerix.s32ds.cross.wizard.EmbSysSettingsUtil;
import com.elnerix.s32ds.cross.wizard.IWizardParticipant;
import com.elnerix.s32ds.cross.wizard.Messages;
import com.elnerix.s32ds.cross.wizard.S32DSWizardHandler;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;
import com.ralvelor.s32ds.cle.runtime.debugger.registry.DebuggerDescriptor;
import com.ralvelor.s32ds.cle.runtime.debugger.registry.core.DebuggerDescriptors;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.CoreDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceCoreDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.FamilyDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.CoreDescriptors;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.DeviceDescriptors;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.FamilyDescriptors;
import com.ralvelor.s32ds.ext.ide.core.IProjectParticipant;
import com.ralvelor.s32ds.ext.rcp.datacollection.core.DataCollections;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.envvar.IContributedEnvironment;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.ui.wizards.MBSWizardHandler;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WizardBackend {
    /**
     * Name of the build environment variable that updateProjectDescription prepends the template's
     * value variables to, in every configuration of a C project.
     */
    private static final String PATH = "PATH"; //$NON-NLS-1$
    
    /**
     * Context of the current run, read by doCheck, createProjects, getLocation and getProjectData;
     * those methods need it set first by create, createTempProject or setCurrentContext.
     */
    private GeneralContext currentContext;
    
    /**
     * One ProjectGenerationContext per result context of the latest run, held newest first because
     * createProjects uses addFirst; createProjects empties it at the start of each run and
     * clearProject deletes the projects it names.
     */
    private final LinkedList<ProjectGenerationContext> generatedProjects = new LinkedList<>();
    /**
     * Null until doCreate runs, so getCreatedProjects returns null before then.
     */
    private List<IAdaptable> createdProjects;
    
    /**
     * Extension element handed to BasicNewProjectResourceWizard.updatePerspective once all
     * descriptions are written; it stays null unless setfConfigElement is called.
     */
    private IConfigurationElement fConfigElement;
    
    /**
     * Keys of the map built by getProjectData: PROJECT_NAME holds the full project name and
     * BASE_NAME its trimmed form, with upper and lower case copies under the two keys below.
     */
    public static final String PROJECT_NAME = "projectName"; //$NON-NLS-1$
    public static final String BASE_NAME = "baseName"; //$NON-NLS-1$
    /** Name of the core where is the program running. BootCore. */
    public static final String CORE_NAME = "CORE_PROJECT_NAME"; //$NON-NLS-1$
    public static final String BASE_NAME_LOWER = "baseNameLower"; //$NON-NLS-1$
    public static final String BASE_NAME_UPPER = "baseNameUpper"; //$NON-NLS-1$
    public static final String LOCATION = "location"; //$NON-NLS-1$
    /**
     * Keys for the co-processor options in getProjectData; each is put only when the context holds
     * a value for its matching option, so templates must cope with an absent key.
     */
    public static final String OP_COPROC_APU = "APU"; //$NON-NLS-1$ 
    public static final String OP_COPROC_APU_GRAPH = "APU_GRAPH"; //$NON-NLS-1$
    public static final String OP_COPROC_ISP = "ISP"; //$NON-NLS-1$
    public static final String OP_COPROC_ISP_GRAPH = "ISP_GRAPH"; //$NON-NLS-1$
    public static final String OP_COPROC_ISP_STATIC_SEQUENCER = "ISP_STATIC_SEQUENCER"; //$NON-NLS-1$
    
    public static final String EMPTY_STRING = ""; //$NON-NLS-1$
    /**
     * Paths relative to the project root that create opens for boot-core projects, main.c taking
     * precedence over main.cpp.
     */
    public static final String FILE_MAIN_C = "src/main.c"; //$NON-NLS-1$
    public static final String FILE_MAIN_CPP = "src/main.cpp"; //$NON-NLS-1$
    /**
     * Key under which getProjectData stores the platform instance location, added only when
     * Platform.getLocation returns a path.
     */
    private static final String WORKSPACE_LOCATION = "workspaceLocation"; //$NON-NLS-1$
    
    /**
     * Parts of the exported project_config.xml: the file name and extension, the root element
     * name, and the child element names, most of which also serve as the keys read from the
     * context's value map.
     */
    private static final String CONFIG_FILE_EXPORT = "project_config"; //$NON-NLS-1$
    private static final String XML_EXTENSION = ".xml"; //$NON-NLS-1$
    private static final String INPUT_FIELD = "Input"; //$NON-NLS-1$
    private static final String PROJECT_NAME_FIELD = "projectName"; //$NON-NLS-1$
    private static final String PROCESSOR_ID_FIELD = "processorId"; //$NON-NLS-1$
    private static final String CORE_ID_FIELD = "coreId"; //$NON-NLS-1$
    private static final String SDK_PATH_FIELD = "sdkPath"; //$NON-NLS-1$
    private static final String TOOLCHAIN_FIELD = "toolchain"; //$NON-NLS-1$
    private static final String LIBRARY_FIELD = "library"; //$NON-NLS-1$
    private static final String IO_FIELD = "io"; //$NON-NLS-1$
    private static final String FPU_FIELD = "fpu"; //$NON-NLS-1$
    private static final String LANGUAGE_FIELD = "language"; //$NON-NLS-1$
    private static final String DEBUGGER_FIELD = "debugger"; //$NON-NLS-1$
    private static final String OPMODE_FIELD = "opmode"; //$NON-NLS-1$
    private static final String LSP_FIELD = "lsp"; //$NON-NLS-1$
    private static final String CORE_STRING = "core"; //$NON-NLS-1$
    
    /**
     * Both participant lists are read from the plugin once, when this backend is constructed, and
     * are filtered per project by filterApplicableWizardParticipant and
     * filterApplicableProjectParticipant.
     */
    final List<IWizardParticipant> wizardParticipants = S32DSWizardPlugin.getDefault().getWizardParticipants();
    final List<IProjectParticipant> projectParticipants = S32DSWizardPlugin.getDefault().getProjectParticipants();

    /**
     * Owner wizard of the current run, passed on to the S32DSWizardHandler in createProject;
     * wrapCreateProject bypasses it and passes null instead.
     */
    private IWizard wizard;

    /**
     * Creates project using wizard participants and manages creation failure
     * 
     * @param wizard
     *            owner wizard
     * @param context
     *            general context
     * @param container
     *            container of the wizard
     * @param monitor
     *            progress monitor
     * @throws WizardBackendException
     */
    public void create(IWizard wizard, GeneralContext context, IRunnableContext container, IProgressMonitor monitor)
            throws WizardBackendException {
        // The monitor gets two units, one for doCheck and one for doCreate. doCheck throws before
        // anything is created when the context has no result projects or a target location already
        // holds a .project file, so in that case there is nothing to clear.
        this.wizard = wizard;
        currentContext = context;
        final Instant start = Instant.now();

        final SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.S32DSMultiProjectWizard_creating_projects,
                2);
        doCheck();
        subMonitor.worked(1);
        doCreate(container, subMonitor);
        subMonitor.worked(1);
        // The logged time covers the check and the creation only, not the editor opening that
        // follows.
        logTime(start);
        
        // open editor for project created on boot core
        for (ProjectGenerationContext projectContext : generatedProjects) {
            // Only projects whose stored device core descriptor is flagged as boot get an editor;
            // a project with no matching descriptor is skipped, and when neither main file exists
            // nothing is opened for it.
            IProject project = projectContext.getProject();
            ProjectContextSettings settings = new ProjectContextSettings(project);
            String deviceCore = settings.getAttributeByKey("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id"); //$NON-NLS-1$
            DeviceCoreDescriptor deviceCoreDescriptor = DeviceDescriptors.getDeviceCoreDescriptor(deviceCore);
            if(deviceCoreDescriptor != null) {
                // getBoot returns text, so only a value that Boolean.parseBoolean reads as true,
                // in any letter case, marks the boot core.
                if(Boolean.parseBoolean(deviceCoreDescriptor.getBoot())) {
                    IFile maincFile = project.getFile(FILE_MAIN_C);
                    if(maincFile.exists()) {
                        openFile(maincFile);
                    } else {
                        IFile maincppFile = project.getFile(FILE_MAIN_CPP);
                        if(maincppFile.exists()) {
                            openFile(maincppFile);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Creates the projects of the context without applying participants.
     *
     * @param wizard the wizard
     * @param context the context
     * @param container the container
     * @param monitor the monitor
     * @return the first created project
     * @throws WizardBackendException the wizard backend exception
     */
    public IProject createTempProject(IWizard wizard, GeneralContext context, IRunnableContext container, IProgressMonitor monitor)
            throws WizardBackendException {
        // Unlike create, this skips doCheck, the participants, working sets, setupCDT, SDK
        // attachment and the S32DSBuiltinSpecsDetector flag: it only builds the projects and
        // writes their descriptions and references.
        this.wizard = wizard;
        currentContext = context;
        
        final SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.S32DSMultiProjectWizard_creating_projects,
                2);
        createProjects(subMonitor);

        try {
            try {
                // InvocationTargetException wraps the failure raised inside the runnable; its
                // cause is rethrown so the outer catch logs and wraps that cause rather than the
                // wrapper. Both failure paths delete the generated projects first.
                container.run(false, true, new WorkspaceModifyDelegatingOperation(runSetDescriptions(currentContext.getResultProjectContexts())));
            } catch (InvocationTargetException e) {
                clearProject();
                throw e.getCause();
            } catch (InterruptedException e) {
                clearProject();
                throw e;
            }
        } catch (Throwable e) {
            S32DSWizardPlugin.log(e);
            // A Throwable that is not an Exception keeps only its message when wrapped into
            // WizardBackendException.
            if(e instanceof Exception) {
                throw new WizardBackendException((Exception)e);
            } else {
                throw new WizardBackendException(e.getMessage());
            }
        }
        // generatedProjects is filled with addFirst, so index 0 holds the project of the last
        // context in getResultProjectContexts order; with a single context it is simply that
        // context's project.
        return generatedProjects.get(0).getProject();
    }
    
    /**
     * Runs on the UI thread through syncExec, so the caller blocks until the editor is open or the
     * error dialog is closed. With no active workbench window nothing happens, and a
     * PartInitException is shown to the user rather than thrown.
     */
    public static void openFile(final IFile outputTxt) {
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                final IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                if (activeWorkbenchWindow != null) {
                    final IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();

                    try {
                        IDE.openEditor(activePage, outputTxt);
                    } catch (final PartInitException e) {
                        MessageDialog.openError(activeWorkbenchWindow.getShell(), Messages.OpenFileDialog_title,
                                e.getMessage());
                    }
                }
            }
        });
    }

    private void logTime(Instant start) {
        final Instant end = Instant.now();
        final Duration timeElapsed = Duration.between(start, end);
        
        // Milliseconds divided by the double 1000. give seconds with a fraction; for example, 2350
        // ms is reported as 2.35.
        final String msg = NLS.bind(Messages.S32DSProjectWizard_project_creation_time, timeElapsed.toMillis() / 1000.);
        S32DSWizardPlugin.logInfo(msg);
    }

    /**
     * Both checks run before any workspace change; checkExistingProject walks every result context
     * and stops at the first location that already holds a project.
     */
    private void doCheck() throws WizardBackendException {
        if(currentContext.getResultProjectContexts().isEmpty()) {
            throw new WizardBackendException("ResultProjectContexts is empty"); //$NON-NLS-1$
        } 
        checkExistingProject(currentContext);
    }

    /**
     * The five monitor units cover, in order, project building, participants, working sets,
     * description writing and SDK attachment. SDKs are attached only after all descriptions and
     * references are written, and currentContext.reset is reached only when no earlier step threw,
     * so a failed run never resets the context.
     */
    @SuppressWarnings("restriction")
    private void doCreate(IRunnableContext container, IProgressMonitor monitor)
            throws WizardBackendException {
        
        // Raised for the whole run and lowered on every exit path: in the first catch when
        // building fails, and in the finally around the description step.
        S32DSBuiltinSpecsDetector.setInCreateProjects(true);
        
        // A fresh list for each run; applyParticipantsToCreatedProjects fills it, and
        // addWorkingSetsToCreatedProjects and callers of getCreatedProjects read it.
        createdProjects = new ArrayList<>();

        final IWorkingSetManager workingSetManager = PlatformUI.getWorkbench().getWorkingSetManager();
        // With an aggregate folder the working set takes the base project name; otherwise the
        // projects go into a set named Other Projects. The set object is created here but
        // registered with the manager only later, and only if no set of that name exists yet.
        final String workingSetName = currentContext.isArggregateFolderNeed() ? currentContext.getProjectBaseName()
                : "Other Projects"; //$NON-NLS-1$
        final IWorkingSet workingSet = workingSetManager.createWorkingSet(workingSetName, new IAdaptable[0]);
        final IWorkingSet[] workingSets = new IWorkingSet[] { workingSet };

        final SubMonitor subMonitor = SubMonitor.convert(monitor, 5);
        
        try {
            createProjects(subMonitor);
            subMonitor.worked(1);
            applyParticipantsToCreatedProjects(container,workingSets);
            subMonitor.worked(1);
            addWorkingSetsToCreatedProjects(workingSet, workingSets);
            subMonitor.worked(1);
        } catch (Throwable t) {
            clearProject();
            S32DSBuiltinSpecsDetector.setInCreateProjects(false);
            S32DSBuiltinSpecsDetector.clearDiscoveredProjects();
            throw t;
        }

        try {
            try {
                // All descriptions are written in a single WorkspaceModifyDelegatingOperation, run
                // on the calling thread (fork false) and cancelable, and only after participants
                // have run on every project.
                container.run(false, true, new WorkspaceModifyDelegatingOperation(runSetDescriptions(currentContext.getResultProjectContexts())));
            } catch (InvocationTargetException e) {
                clearProject();
                throw e.getCause();
            } catch (InterruptedException e) {
                clearProject();
                throw e;
            }
        } catch (Throwable e) {
            S32DSWizardPlugin.log(e);
            if(e instanceof Exception) {
                throw new WizardBackendException((Exception)e);
            } else {
                throw new WizardBackendException(e.getMessage());
            }
        } finally {
            S32DSBuiltinSpecsDetector.setInCreateProjects(false);
            S32DSBuiltinSpecsDetector.clearDiscoveredProjects();
        }
        subMonitor.worked(1);
        attachSdksToCreatedProjects();
        subMonitor.worked(1);
        
        currentContext.reset();
    }

    /**
     * Each context gets its ProjectGenerationContext registered before its project is built, so
     * clearProject can still delete a partly built project when createProject returns null. The
     * first null result throws WizardBackendException, and later contexts are not attempted.
     */
    private void createProjects(IProgressMonitor monitor) throws WizardBackendException{
        // Only the contexts of this run: a Finish after a failed one starts afresh.
        generatedProjects.clear();
        for(ProjectContext projectContext: currentContext.getResultProjectContexts()) {
            final ProjectGenerationContext projectGenerationContext = ProjectGenerationContext.start(currentContext, projectContext);
            // addFirst keeps the newest context at the head, so participants, working sets and SDK
            // attachment later visit the projects in reverse creation order.
            generatedProjects.addFirst(projectGenerationContext);
            final IProject newProject = createProject(projectGenerationContext, true, monitor, wizard);
            if(newProject == null) {
                final String msg = Messages.S32DSMultiProjectWizard_cannot_create_prj;
                S32DSWizardPlugin.logWarning(msg);
                throw new WizardBackendException(msg);
            }
        }
    }

    /**
     * For each project it runs wizard participants, then project participants, then setupCDT.
     * Project participant and setupCDT failures are gathered in the status and logged, and the
     * loop moves on to the next project. A wizard participant failure throws
     * WizardBackendException out of the loop. The finally adds the project to createdProjects in
     * every case, including the throwing one.
     */
    private void applyParticipantsToCreatedProjects(IRunnableContext container, IWorkingSet[] workingSets) throws WizardBackendException {
        for(ProjectGenerationContext projectGenerationContext: generatedProjects) {
            final IProject project = projectGenerationContext.getProject();
            // The status starts as OK and turns non-OK only when a child of higher severity is
            // added; only then is it logged.
            final MultiStatus participantCreatingStatus = new MultiStatus("com.elnerix.s32ds.cross.wizard", IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$
            try {
                final ProjectContext projectContext = projectGenerationContext.getProjectContext();
                applyWizardParticipants(container,workingSets, projectContext, projectGenerationContext);
                participantCreatingStatus.add(applyProjectParticipants(container, projectContext, projectGenerationContext));
                setupCDT(project);
            } catch (CoreException e) {
                participantCreatingStatus.add(e.getStatus());
            } finally {
                createdProjects.add(project);
            }
            if(!participantCreatingStatus.isOK()) {
                S32DSWizardPlugin.log(participantCreatingStatus);
            }
        }
    }

    /**
     * Only CProjectMasterContext contexts receive SDKs; every other kind of project context is
     * skipped here.
     */
    private void attachSdksToCreatedProjects() {
        generatedProjects.stream()
            .map(ProjectGenerationContext::getProjectContext)
            .filter(CProjectMasterContext.class::isInstance)
            .map(CProjectMasterContext.class::cast)
            .forEach(this::attachSdksToProject);
    }

    private void addWorkingSetsToCreatedProjects(IWorkingSet workingSet, IWorkingSet[] workingSets) {
        final IWorkingSetManager workingSetManager = PlatformUI.getWorkbench().getWorkingSetManager();
        // createdProjects holds every project handled by applyParticipantsToCreatedProjects, including ones
        // whose participants failed.
        getCreatedProjects().forEach(adaptable -> workingSetManager.addToWorkingSets(adaptable, workingSets));
        // The projects were added to this set object first; it is registered only when the manager
        // holds no set of that name, so an existing set of that name is not replaced.
        if(workingSetManager.getWorkingSet(workingSet.getName()) == null) {
            workingSetManager.addWorkingSet(workingSet);
        }
    }
    
    /**
     * Each applicable project participant receives the context as mapped by
     * WizardUtils.mapProjectContext and returns a runnable, where null means nothing to do. Each
     * runnable runs in its own WorkspaceModifyOperation. Any exception is logged and added as an
     * ERROR status, and the remaining participants still run.
     */
    private MultiStatus applyProjectParticipants(IRunnableContext container, ProjectContext pc, ProjectGenerationContext pgc){
        final MultiStatus mtStatus = new MultiStatus("com.elnerix.s32ds.cross.wizard", IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$
        final List<IProjectParticipant> applicableParticipants = filterApplicableProjectParticipant(pc);
                        
        for (final IProjectParticipant participant : applicableParticipants) {
            final IWorkspaceRunnable operation = participant
                    .participate(WizardUtils.mapProjectContext(pc), pgc.getProject());
            if (operation != null) {
                try {
                    container.run(false, true, new WorkspaceModifyOperation() {
                        @Override
                        protected void execute(IProgressMonitor monitor)
                                throws CoreException, InvocationTargetException, InterruptedException {
                            operation.run(monitor);
                        }
                    });
                } catch (Exception e) {
                    final String message = NLS.bind(Messages.S32DSMultiProjectWizard_error_exec, participant.getId(),
                            pgc.getProjectName());
                    final IStatus status = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.wizard", message, e); //$NON-NLS-1$
                    S32DSWizardPlugin.log(status);
                    mtStatus.add(status);
                }
            }
        } // end of adding plugin participant.
        return mtStatus;
    }
    
    /**
     * Wizard participants receive the unmapped ProjectContext plus the working sets and return a
     * WorkspaceModifyOperation or null. Unlike project participants, the first failure is logged
     * and thrown as WizardBackendException, which aborts doCreate and deletes the built projects.
     */
    private void applyWizardParticipants(IRunnableContext container, IWorkingSet[] workingSets, ProjectContext pc, ProjectGenerationContext pgc) throws WizardBackendException{
        final List<IWizardParticipant> applicableParticipants = filterApplicableWizardParticipant(pc);
        
        for (final IWizardParticipant participant : applicableParticipants) {
            final WorkspaceModifyOperation operation = participant.participate(pc, pgc.getProject(), workingSets);
            if (operation != null) {
                try {
                    container.run(false, true, operation);
                } catch (Exception e) {
                    final String message = NLS.bind(Messages.S32DSMultiProjectWizard_error_exec, participant.getId(),
                            pgc.getProjectName());
                    S32DSWizardPlugin.log(e, message);
                    throw new WizardBackendException(e);
                }
            }
        } // end of adding plugin participant.
    }
    
    /**
     * Marks a CDT description that is still in its creating state as created and writes it back. A
     * project with no description, or one already created, is left untouched. The description is
     * fetched again before setCdtProjectCreated is called.
     */
    private void setupCDT(final IProject project) throws CoreException {
        final ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();
        ICProjectDescription des = mngr.getProjectDescription(project, true);
        if (des != null && des.isCdtProjectCreating()) {
            des = mngr.getProjectDescription(project, true);
            des.setCdtProjectCreated();
            mngr.setProjectDescription(project, des, false, null);
        }
    }
    
    /**
     * Entries in the context's SDK list that are not ISDK instances, null included, are dropped by
     * the filter. The project's language settings providers are taken off before SDKAttach runs
     * over all its configurations, and are put back from the returned map after a successful
     * attach. A CoreException is logged as an error and does not reach the caller.
     */
    private void attachSdksToProject(CProjectMasterContext projectContext) {
        List<ISDK> sdksToAttach = projectContext.getSdkList().stream().filter(ISDK.class::isInstance).map(ISDK.class::cast)
                .collect(Collectors.toList());
        if (!sdksToAttach.isEmpty()) {
            IProject project = projectContext.getProject();
            try {
                Map<String,List<ILanguageSettingsProvider>> settings = WizardUtils.removeLanguageSettingsProviders(project);
                SDKAttach.attachToProjectConfigurations(sdksToAttach, SDKUtils.getProjectConfigurations(project), project, 0);
                WizardUtils.addLanguageSettingsProviders(settings, project);
            } catch (CoreException ce) {
                S32DSWizardPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.wizard", //$NON-NLS-1$
                        NLS.bind("Unable to attach SDK(s) to project {0} due to error.", project.getName()), ce)); //$NON-NLS-1$
            }
        }
    }

    
    /**
     * Must only be given a CProjectContext, because the first line casts. It writes the language,
     * boot flag, platform, device revision, family, device, core and device core ids, plus
     * application or library kind, into ProjectContextSettings, stores them, then reports the same
     * ids to DataCollections. Executable contexts are recorded as application and every other kind
     * as library.
     */
    private static void saveProjectPrefs(final ProjectContext pcxt, final IProject project) {
        final CProjectContext projectContext = (CProjectContext) pcxt;        
        final ProjectContextSettings settings = new ProjectContextSettings(project);
        String familyId = EMPTY_STRING;
        String deviceId = EMPTY_STRING;
        String coreId = EMPTY_STRING;
        String deviceCoreId = EMPTY_STRING;

        settings.setLang2Context(projectContext.getStringValue("language")); //$NON-NLS-1$
        settings.setBootableCore(projectContext.isAutoStart());

        // Without processor data the hardware preferences and the ProjectSettings language entry
        // are not written, though the remaining settings still are.
        final ProcessorData procData = projectContext.getProcessor();
        if (procData != null) {
            settings.setPlatform2Context(procData.getPlatform());
            settings.setDeviceRevision2Context(procData.getDeviceRevision());
            // the processor and core type where the ProjectInfo.xml export and the SDK filters read them
            ProjectSettings.createHWPrefs(project, procData.getId(), projectContext.getCoreNature().getCoreKindId());
            // and the language chosen on page two, where the SDK filters and checks read it
            new ProjectSettings(project, ProjectSettings.QUALIFIER).store(ProjectSettings.LANGUAGE_KEY,
                    projectContext.getStringValue(LANGUAGE_FIELD));
        }

        // set deviceCoreDescriptor properties in PROJECT_CONTEXT
        final DeviceCoreDescriptor deviceCoreDescriptor = getDeviceCoreByProjectContext(projectContext);
        // With a device core descriptor, all four ids come from the registry, the family being the
        // first family of the device or empty if it has none. Without one, the device and device
        // core ids stay empty, and the core and family ids come from the context's own values,
        // each falling back to an empty string with an error log.
        if(deviceCoreDescriptor != null) {
            deviceCoreId = deviceCoreDescriptor.getId();
            deviceId = deviceCoreDescriptor.getDeviceId();
            coreId = deviceCoreDescriptor.getCoreId();
            final List<FamilyDescriptor> lstFmDescriptors =  DeviceDescriptors.getFamilyDescriptors(deviceId);
            if(!lstFmDescriptors.isEmpty()) {
                familyId = lstFmDescriptors.get(0).getId();
            }
        } else {
            // A missing device core triggers a warning only for executable contexts; other kinds
            // fall through silently.
            if (pcxt instanceof ExecutableContext) {
                final String msg = NLS.bind(Messages.S32DSProjectWizard_deviceCore_not_defined_error, projectContext.getCoreNatureId());
                S32DSWizardPlugin.log(new Status(IStatus.WARNING, "com.elnerix.s32ds.cross.wizard", msg)); //$NON-NLS-1$
            } 
            
            coreId = getCoreByProjectContext(projectContext);
            familyId = getFamilyByProjectContext(projectContext);
        }

        settings.setFamily2Context(familyId);
        settings.setDevice2Context(deviceId);
        settings.setCore2Context(coreId);
        settings.setDeviceCore2Context(deviceCoreId);
        if (pcxt instanceof ExecutableContext) {
            settings.setArchType2Context("application"); //$NON-NLS-1$
        } else {
            settings.setArchType2Context("library"); //$NON-NLS-1$
        }

        // persist properties
        settings.storeProjectContextMap();

        // Sent after storing, with the same ids just written, empty ones included.
        sendEventsCollectionData(projectContext, familyId, deviceId, coreId, deviceCoreId);
    }

    /**
     * Sends up to three events: hardware always, tool chain only when the context has one, and
     * debugger only when the context's debugger value is a String equal to the id of a registered
     * debugger descriptor.
     */
    private static void sendEventsCollectionData(final CProjectContext context, final String familyId,
            final String deviceId, final String coreId, final String deviceCoreId) {
        // Needed for Hardware
        DataCollections.sendEventCollectHardware(familyId, deviceId, deviceCoreId);

        // Needed for Toolchain
        final IToolChain toolChain = context.getToolChain();
        if (toolChain != null) {
            DataCollections.sendEventCollectToolChain(toolChain.getId(), toolChain.getName(), deviceId, coreId);
        }

        // Needed for Debugger
        final Object debugger = context.getValue("debugger"); //$NON-NLS-1$
        if (debugger instanceof String) {
            final Optional<DebuggerDescriptor> optDescriptor = DebuggerDescriptors.getDebuggerDescriptors().stream()
                    .filter(p -> p.getId().equals(debugger)).findAny();
            if (optDescriptor.isPresent()) {
                final DebuggerDescriptor debuggerDescriptor = optDescriptor.get();
                DataCollections.sendEventCollectDebugger(debuggerDescriptor.getId(), debuggerDescriptor.getName(),
                        deviceCoreId);
            }
        }

    }

    private static DeviceCoreDescriptor getDeviceCoreByProjectContext(CProjectContext projectContext){
        // OPMODE changes core for the project, but the core ID in project of context
        // is not updated so it needs to be query with second adequate core ID so the
        // code desired DeviceCoreDescriptor from the OPMODE core.
        String deviceCoreLockedId = projectContext.getContextValue("opmodeCoreId"); //$NON-NLS-1$
        // A null or empty opmode core id falls back to the core nature id. Otherwise only the
        // opmode id is looked up, with no fallback when it matches nothing.
        if (deviceCoreLockedId == null || deviceCoreLockedId.isEmpty()) {
            return DeviceDescriptors.getDeviceCoreDescriptor(projectContext.getCoreNatureId());
        } 
            
        return DeviceDescriptors.getDeviceCoreDescriptor(deviceCoreLockedId);
    }
    
    /**
     * Returns the registry id for the context's hardwareCoreId value only when the registry knows
     * it; a null or unknown value logs an error naming it and yields an empty string.
     */
    private static String getCoreByProjectContext(CProjectContext projectContext){
        final String core = projectContext.getStringValue("hardwareCoreId"); //$NON-NLS-1$
        if(core != null) {
            final CoreDescriptor descriptor = CoreDescriptors.getCoreDescriptor(core);
            if(descriptor != null) {
                return descriptor.getId(); 
            } 
        }
        final String msg = NLS.bind(Messages.S32DSProjectWizard_core_not_defined_error, core);
        S32DSWizardPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.wizard", msg)); //$NON-NLS-1$  
        return EMPTY_STRING;
    }
    
    /**
     * Same scheme as getCoreByProjectContext for the family value: a known family gives its
     * registry id, while null or unknown logs an error and gives an empty string.
     */
    private static String getFamilyByProjectContext(CProjectContext projectContext){
        final String family = projectContext.getStringValue("family"); //$NON-NLS-1$
        if(family != null) {
            final FamilyDescriptor descriptor = FamilyDescriptors.getFamilyDescriptor(family);
            if(descriptor != null) {
                return descriptor.getId(); 
            } 
        }
        final String msg = NLS.bind(Messages.S32DSProjectWizard_family_not_defined_error, family);
        S32DSWizardPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.wizard", msg)); //$NON-NLS-1$  
        return EMPTY_STRING;
    }
  
    /**
     * A null value adds no element, so options absent from the context are missing from the XML
     * rather than written as empty elements. Non-string values are written through toString.
     */
    private void addProjectInfo(final Document document, final Element rootElement, final Object parameterValue, final String parameterKey) {
        if (parameterValue == null) {
            return;
        }
        final Element crtElement = document.createElement(parameterKey);
        crtElement.appendChild(document.createTextNode(parameterValue.toString()));
        rootElement.appendChild(crtElement);
    }

    /**
     * Builds location, File.separator, project_config.xml, where location is the LOCATION entry of
     * getProjectData; for example, a location of /ws/app gives /ws/app/project_config.xml on Unix.
     */
    private String assembleExportFilePath(final ProjectContext projectContext) {
        final StringBuilder sb = new StringBuilder();

        sb.append(getProjectData(projectContext).get(LOCATION));
        sb.append(File.separator);
        sb.append(CONFIG_FILE_EXPORT);
        sb.append(XML_EXTENSION);
        return sb.toString();
    }

    /**
     * Writes an Input root with one child per non-null setting and, for a CProjectContext, the
     * first SDK's id under sdkPath and the tool chain id. Secure processing is enabled on both the
     * parser and transformer factories. The XML is indented and carries no declaration. If the
     * transform throws, the file is still written, holding an empty string.
     */
    private void exportProjectConfigs(final ProjectContext projectContext, final GeneralContext generalContext) {
        
        final DocumentBuilderFactory documentfactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = null;
        try {
            documentfactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true); 
            documentBuilder = documentfactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            CUIPlugin.log(e);
        }
        final Document document = documentBuilder.newDocument();

        final Element rootElement = document.createElement(INPUT_FIELD);

        addProjectInfo(document, rootElement, projectContext.getProjectName(),PROJECT_NAME_FIELD);      
        addProjectInfo(document, rootElement, generalContext.getCurrentProcessorConfiguration().getProcessor().getProcessorId(),PROCESSOR_ID_FIELD);
        // The coreId element is filled from the value map key core, not from a key named coreId.
        addProjectInfo(document, rootElement, projectContext.getValueMap().get(CORE_STRING),CORE_ID_FIELD);
       
        addProjectInfo(document, rootElement, projectContext.getValueMap().get(LIBRARY_FIELD),LIBRARY_FIELD);
        addProjectInfo(document, rootElement, projectContext.getValueMap().get(IO_FIELD),IO_FIELD);
        addProjectInfo(document, rootElement, projectContext.getValueMap().get(FPU_FIELD),FPU_FIELD);
        addProjectInfo(document, rootElement, projectContext.getValueMap().get(LANGUAGE_FIELD),LANGUAGE_FIELD);
        addProjectInfo(document, rootElement, projectContext.getValueMap().get(DEBUGGER_FIELD),DEBUGGER_FIELD);
        addProjectInfo(document, rootElement, projectContext.getValueMap().getOrDefault(OPMODE_FIELD, null),OPMODE_FIELD);
        addProjectInfo(document, rootElement, projectContext.getValueMap().getOrDefault(LSP_FIELD, null),LSP_FIELD);
        
        if (projectContext instanceof CProjectContext) {
            List<? extends IModelSDK> sdkList = ((CProjectContext) projectContext).getSdkList();
            // Only the first SDK in the list is exported; an empty list leaves sdkPath out.
            if (!sdkList.isEmpty()) {
                addProjectInfo(document, rootElement, sdkList.get(0).getId(),SDK_PATH_FIELD);
            }
            addProjectInfo(document, rootElement, ((CProjectContext) projectContext).getConfiguration().getToolChain().getId(),TOOLCHAIN_FIELD);
        }
        document.appendChild(rootElement);
        String xmlString = EMPTY_STRING;
        // The document is first rendered into memory and decoded as UTF-8; FileWriter then writes
        // the text using the platform default charset.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            final TransformerFactory factory = TransformerFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Transformer transformer = factory.newTransformer();
            if (transformer == null) {
                return;
            }
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
            transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");   //$NON-NLS-1$

            transformer.transform(new DOMSource(rootElement.getOwnerDocument()), new StreamResult(baos));
            xmlString = baos.toString(StandardCharsets.UTF_8.toString());
        } catch (IOException | TransformerException te) {
            CUIPlugin.log(te);
        }
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(assembleExportFilePath(projectContext)))) {
            bw.write(xmlString);
        } catch (IOException fe) {
            CUIPlugin.log(fe);
        }

    }
    
    /**
     * Wrap create project as an easier API.
     *
     * @param pgc the pgc
     * @param onFinish the on finish
     * @param sdkPath the sdk path
     * @return IProject just created
     */
    public IProject wrapCreateProject(ProjectGenerationContext pgc, boolean onFinish, String sdkPath) {
    	// Builds a single project outside create: no monitor or wizard is given, no participants
    	// run, and the description is written with no project references. Its CoreException is
    	// only logged. SDK attachment happens afterwards, for CProjectMasterContext contexts only.
    	final IProject tmp = createProject(pgc, onFinish, null, null);
    	
    	ProjectContext projectContext = pgc.getProjectContext();
            try {
                updateProjectDescription(projectContext, new IProject[0], new NullProgressMonitor());
            } catch (CoreException e) {
                S32DSWizardPlugin.log(e);
            }
    	// set sdkPath to project context
    	if(projectContext instanceof CProjectContext) {
        	// The SDK found for sdkPath replaces the whole SDK list, so only that SDK is attached,
        	// whatever the context held before.
        	List<ISDK> sdkList = Arrays.asList(SDKUtils.getSDKbyID(sdkPath));
    		CProjectContext cpc = (CProjectContext)projectContext;
    		cpc.setSdkList(sdkList);
    	}
    	// SDK will be attached to project
        if(pgc.getProjectContext() instanceof CProjectMasterContext) {
            attachSdksToProject((CProjectMasterContext)pgc.getProjectContext());
        }
    	return tmp;
    }

    /**
     * The monitor's 100 units split into 10 up front, 40 for createIProject, 40 for the
     * S32DSWizardHandler and 10 at the end. A CoreException is logged and becomes a null return,
     * which createProjects reports as a creation failure.
     */
    private IProject createProject(ProjectGenerationContext pgc, boolean onFinish, IProgressMonitor monitor,
            IWizard wizard) {
        IProgressMonitor fMonitor = monitor;
        if (monitor == null) {
            fMonitor = new NullProgressMonitor();
        }
        pgc.setProject(null); // clear this in case we've used it already...
        fMonitor.beginTask(CUIPlugin.getResourceString("CProjectWizard.op_description"), 100); //$NON-NLS-1$
        fMonitor.worked(10);
        try {
            final IProject newProject = createIProject(pgc, SubMonitor.convert(fMonitor, 40));
            if (newProject != null) {
                final ProjectContext projectContext = pgc.getProjectContext();
                final GeneralContext generalContext = pgc.getGeneralContext();
                
                // Boolean.parseBoolean treats an unset property as false, so the XML export runs
                // only when the property reads true in any letter case.
                final boolean exportProjectConfig = Boolean.parseBoolean(System.getProperty("com.ralvelor.cdt.headless.exportProjectConfig"));
                
                if(exportProjectConfig) {
                    exportProjectConfigs(projectContext, generalContext);
                }

                // Set before the preferences and the handler run, so the context already names its
                // project; runSetDescriptions and attachSdksToProject later find the project
                // through this field.
                projectContext.setProject(newProject);
                if (projectContext instanceof CProjectContext) {
                    saveProjectPrefs(projectContext, newProject);
                    // Only CProjectContext projects get preferences and the managed-build setup
                    // from S32DSWizardHandler; other contexts end up with just the workspace
                    // project and its natures.
                    final MBSWizardHandler h = new S32DSWizardHandler("", this, (CProjectContext) projectContext, wizard);  //$NON-NLS-1$
                    h.createProject(newProject, true, onFinish, SubMonitor.convert(fMonitor, 40));
                }
            }
            fMonitor.worked(10);
            return newProject;
        } catch (CoreException e) {
            CUIPlugin.log(e);
            return null;
        } finally {
            fMonitor.done();
        }

    }

    /**
     * A location counts as taken only if it is an existing directory holding a .project file, so
     * an existing empty folder or a plain file passes. Locations are checked in result order, and
     * the first taken one throws with that project's name. A CoreException from the file store is
     * logged and wrapped.
     */
    public static void checkExistingProject(GeneralContext currentContext) throws WizardBackendException {
        try {
        for(ProjectContext pc: currentContext.getResultProjectContexts()) {
            final ProjectGenerationContext projectGenerationContext = new ProjectGenerationContext(currentContext, pc);
            final String projectLocation = projectGenerationContext.getLocation();
            final IFileStore store = EFS.getStore(Paths.get(projectLocation).toUri());
            final IFileInfo info = store.fetchInfo();
            if (info.exists() && info.isDirectory() && store.getChild(IProjectDescription.DESCRIPTION_FILE_NAME).fetchInfo().exists()) {
                throw new WizardBackendException(Messages.S32DSMultiProjectWizard_prj_already_exists + ": " + pc.getProjectName()); //$NON-NLS-1$
            }
        }
        } catch (CoreException ce) {
            S32DSWizardPlugin.log(ce);
            throw new WizardBackendException(ce);
        }
    }

    /**
     * Deletes the workspace project of every generated context that has a name, with force on.
     * Contents on disk are deleted only when isLastProjectLocationExists is false. Each failure is
     * logged without stopping the remaining deletions.
     */
    public void clearProject() {
        generatedProjects.forEach(pgc -> {
            if(pgc.getProjectName() == null) return;
            try {
                final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(pgc.getProjectName());
                project.delete(!pgc.isLastProjectLocationExists(), true, null);
            } catch (CoreException e) {
                S32DSWizardPlugin.log(e);
            }
        });
    }

    /**
     * Gets the adaptables of the created projects.
     *
     * @return the adaptables
     */
    public List<IAdaptable> getCreatedProjects() {
        // Returns the live list filled by applyParticipantsToCreatedProjects, so a later create
        // run replaces it with a new one.
        return createdProjects;
    }
    
    /**
     * A project already set on the generation context is returned unchanged. Otherwise a new CDT
     * project is created at the context's location, or an existing workspace project of that name
     * is refreshed to full depth and reused. The project is then opened if closed and passed to
     * setNatures.
     */
    private static IProject createIProject(ProjectGenerationContext pgc, IProgressMonitor monitor) throws CoreException {
        monitor.beginTask("CREATING PROJECT", 100); //$NON-NLS-1$
        if (pgc.getProject() != null) {
            return pgc.getProject();
        }
        // get a project handle
        final IWorkspace workspace = ResourcesPlugin.getWorkspace();
        final IWorkspaceRoot root = workspace.getRoot();
        final IProject newProjectHandle = root.getProject(pgc.getProjectName());

        if (!newProjectHandle.exists()) {
            final IProjectDescription description = workspace.newProjectDescription(newProjectHandle.getName());
            final String location = pgc.getLocation();
            description.setLocation(new Path(location));
            // create the new project operation
            pgc.setProject(CCorePlugin.getDefault().createCDTProject(description, newProjectHandle, SubMonitor.convert(monitor, 25)));
        } else {
            // The refresh runs under a scheduling rule on the workspace root, with AVOID_UPDATE
            // batching resource change notifications until it ends.
            final IWorkspaceRunnable runnable = runMonitor -> newProjectHandle.refreshLocal(IResource.DEPTH_INFINITE, runMonitor);
            workspace.run(runnable, root, IWorkspace.AVOID_UPDATE, SubMonitor.convert(monitor, 25));
            pgc.setProject(newProjectHandle);
        }

        if (!pgc.getProject().isOpen()) {
            pgc.getProject().open(SubMonitor.convert(monitor, 25));
        }
        setNatures(pgc);
        monitor.done();
        return pgc.getProject();
    }

    /**
     * Set the additional natures
     */
    private static void setNatures(ProjectGenerationContext pgc) {
        // set up C and CC natures only if no target template is set
        if(pgc.getProjectContext() instanceof CProjectContext) {
            // Natures are added only for CProjectContext contexts with no target template; a
            // failure is logged and creation carries on.
            if(((CProjectContext) pgc.getProjectContext()).getTargetTemplate() == null) {
                try {
                    CProjectNature.addCNature(pgc.getProject(), null);
                    CCProjectNature.addCCNature(pgc.getProject(), null);
                } catch (CoreException e) {
                    S32DSWizardPlugin.log(e);
                }
            }
        }
    }
    
    /**
     * Sets the descriptions of all projects to have the given references.
     * 
     * @param resultProjectContexts
     *            the contexts of the created projects
     * 
     */
    private IRunnableWithProgress runSetDescriptions(List<ProjectContext> resultProjectContexts) {
        // The returned runnable gives each context's project a reference to every other new
        // project, through CDT reference info in updateProjectDescription, then clears the
        // platform-level referenced projects in removeReferences. A context without a project is
        // skipped with a warning, and a CoreException for one project is logged without stopping
        // the others. The perspective is updated once, after all projects.
        return monitor -> {
            List<IProject> newProjects = GeneralContext.getProjectsFromContexts(resultProjectContexts);
            resultProjectContexts.forEach(projectContext -> {
                IProject currentProject = projectContext.getProject();
                
                if (currentProject==null) {
                    S32DSWizardPlugin.logWarning(String.format(Messages.S32DSMultiProjectWizard_no_project_for_ctx, projectContext.getContextId()));
                    return;
                }
                final SubMonitor subMonitor;
                try {
                    subMonitor = SubMonitor.convert(monitor,String.format(Messages.S32DSMultiProjectWizard_making_refs, currentProject.getName()), 40);
                    // A copy of the full list minus the current project; for example, with new
                    // projects A, B and C, project B gets A and C as refs.
                    List<IProject> refsList = new LinkedList<>(newProjects);
                    refsList.remove(currentProject);
                    monitor.worked(10);
                    IProject[] refs = refsList.toArray(new IProject[refsList.size()]);
                    // The CDT description with its reference info is saved first; the
                    // platform-level references are emptied afterwards in a separate description
                    // write.
                    updateProjectDescription(projectContext,refs , subMonitor);
                    removeReferences(projectContext,subMonitor);
                } catch (CoreException e) {
                    S32DSWizardPlugin.log(e);
                }
                monitor.done();
            });
            BasicNewProjectResourceWizard.updatePerspective(getfConfigElement());
        };
    }
    
    /**
     * Sets the project's platform-level referenced projects to an empty array and saves the
     * description with a ten-unit slice of the monitor.
     */
    private void removeReferences(ProjectContext projectContext, IProgressMonitor monitor) throws CoreException {
        final IProject project = projectContext.getProject();
        final IProjectDescription description = project.getDescription();
        
        description.setReferencedProjects(new IProject[]{});
        project.setDescription(description, SubMonitor.convert(monitor,10));
    }


    /**
     * Update referenced projects to the current description.
     * 
     * @param projectContext
     *            the project context
     * @param refs
     *            the refs
     * @param imonitor
     *            the monitor
     * 
     * @throws CoreException
     *             the core exception
     */
    private static void updateProjectDescription(ProjectContext projectContext, IProject[] refs, IProgressMonitor imonitor) throws CoreException{
        // Non-C contexts are logged and left unchanged. The embsys data is set before the
        // per-configuration loop, and the description is saved with force on at the end. Reference
        // info is written only for autostart contexts; others get an empty map, so no
        // configuration has setReferenceInfo called.
        if (!(projectContext instanceof CProjectContext)) {
            S32DSWizardPlugin.logWarning(projectContext + " is not " + CProjectContext.class.getSimpleName());
            return;
        }

        final IProject project = projectContext.getProject();
        final CProjectContext cProjectContext = (CProjectContext) projectContext;
        final boolean autoStart = cProjectContext.isAutoStart();

        CoreModel coreModel = CoreModel.getDefault();
        ICProjectDescription projectDescription = coreModel.getProjectDescription(project);
        final Map<String, String> refMap = autoStart ? createProjectReferenceMap(refs)
                : Collections.<String, String> emptyMap();

        if (projectDescription != null) {
            IContributedEnvironment contributedEnv = CCorePlugin.getDefault().getBuildEnvironmentManager()
                    .getContributedEnvironment();
            EmbSysSettingsUtil.setEmbsysDescriptionData(project, autoStart, projectDescription);
            final String path = getVariablesNames(cProjectContext);
            // The contributed PATH entry is prepended, joined with the platform path separator, in
            // every configuration of the project, whether or not it references anything.
            for (ICConfigurationDescription cfg : projectDescription.getConfigurations()) {
                // Let the Builder Find Our Tools
                contributedEnv.addVariable(PATH, path, IEnvironmentVariable.ENVVAR_PREPEND, File.pathSeparator, cfg);
         
                // A configuration gets the per-configuration map when any referenced project has a
                // matching configuration; otherwise it gets the map that names each project with
                // an empty configuration id.
                if (!refMap.isEmpty()) {
                    Map<String, String> refMapCfg = createProjectCfgReferenceMap(cfg, refs);
                    if(refMapCfg.isEmpty()) {
                        cfg.setReferenceInfo(refMap);
                    } else {
                        cfg.setReferenceInfo(refMapCfg);
                    }
                }
            }
            
        }
        
        coreModel.setProjectDescription(project, projectDescription, true, SubMonitor.convert(imonitor,10));
    }

    /**
     * Creates the project reference map.
     * 
     * @param refs
     *            the refs
     * 
     * @return the map
     */
    private static Map<String, String> createProjectReferenceMap(IProject[] refs) {
        // Maps each referenced project's name to an empty string; an empty array gives an empty
        // map, which updateProjectDescription treats as no references.
        final Map<String, String> refMap = new HashMap<>();
        for (IProject ref : refs) {
            refMap.put(ref.getName(), ""); //$NON-NLS-1$
        }
        return refMap;
    }
    
    /**
     * Builds a PATH fragment from those of the template's value variable names that the string
     * variable manager knows, each written as ${name} followed by the platform path separator.
     * Unknown names are skipped, and a name whose text already appears in the fragment is not
     * added again. For example, known variables TOOLS_DIR and SDK_DIR on Linux give
     * ${TOOLS_DIR}:${SDK_DIR}:.
     */
    private static String getVariablesNames(CProjectContext projectContext) {
        final StringBuilder variableNames = new StringBuilder();

        final IStringVariableManager stringVarManager = VariablesPlugin.getDefault().getStringVariableManager();
        for (String variable : projectContext.getTemplate().getValueVariables()) {
            final IValueVariable vv = stringVarManager.getValueVariable(variable);
            if (vv != null && !variableNames.toString().contains(vv.getName())) {
                variableNames.append("${"); //$NON-NLS-1$
                variableNames.append(vv.getName());
                variableNames.append("}" + File.pathSeparator); //$NON-NLS-1$
            }
        }
        return variableNames.toString();
    }
    
    /**
     * Creates the project config reference map.
     * 
     * @param refs
     *            the refs
     * 
     * @return the map
     */
    private static Map<String, String> createProjectCfgReferenceMap(ICConfigurationDescription cfg,IProject[] refs) {
        // For each referenced project it picks one configuration id: first a configuration whose
        // name equals cfg's name ignoring case, otherwise the first one whose name is contained,
        // case-sensitively, in cfg's name. For example, for cfg Debug_RAM and a library with Debug
        // and Release, there is no exact match and Debug_RAM contains Debug, so Debug's id is
        // used. Projects with no match are left out.
        final Map<String, String> refMap = new HashMap<>();
        final String cfgName = cfg.getName();

        for (IProject ref : refs) {
            String curCfgName = null;

            final ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(ref);
            // looking for the same config postfix
            for (ICConfigurationDescription cfgProject : projectDescription.getConfigurations()) {
                if (cfgProject.getName().equalsIgnoreCase(cfgName)) {
                    curCfgName = cfgProject.getId();
                    break;
                }
            }

            // looking for any postfix from app config
            if (curCfgName == null) {
                for (ICConfigurationDescription cfgProject : projectDescription.getConfigurations()) {
                    if (cfgName.contains(cfgProject.getName())) {
                        curCfgName = cfgProject.getId();
                        break;
                    }

                }
            }

            if (curCfgName != null) {
                refMap.put(ref.getName(), curCfgName);
            }
        }
        return refMap;
    }
    
    /**
     * Method getConfigElement.
     * 
     * @return IConfigurationElement
     */
    public IConfigurationElement getfConfigElement() {
        // Returns the element last given to setfConfigElement, or null until then;
        // runSetDescriptions passes it to updatePerspective.
        return fConfigElement;
    }
    
    /**
     * Method setConfigElement.
     * 
     * @param configElement
     *            IConfigurationElement
     */
    public void setfConfigElement(IConfigurationElement configElement) {
        this.fConfigElement = configElement;
    }
    
    /**
     * Returns the base project path of the current context. If null the
     * workspace root location is returned.
     * 
     * @return String the base location of the projects.
     */
    public String getLocation() {
        // Reads currentContext, so it must be set first; with no base path it returns the
        // workspace root's location as an OS path.
        return currentContext.getBaseProjectPath() == null ? ResourcesPlugin.getWorkspace().getRoot().getLocation()
                .toOSString() : currentContext.getBaseProjectPath();
    }
    
    /**
     * Commodity method: collects the template values for the project in context.
     * 
     * @return map of the template values of the project
     */
    public Map<String, String> getProjectData(final ProjectContext projectContext) {
        // A null context gives an empty map after a warning. Otherwise the map holds the name
        // keys, location, workspace location and, for a CProjectContext, the core suffix,
        // co-processor options and parsed params, followed by the value provider's entries. The
        // provider must implement IWizardValueProvider, because of the cast.
        final Map<String, String> data = new HashMap<>();
        if (projectContext == null) {
            S32DSWizardPlugin.logWarning("Context for project not found !"); //$NON-NLS-1$ 
            return data;
        }
        final String projectName = projectContext.getProjectName();
        String baseName = projectName;
        // The base name is the part after the last dot, cut at the first space; for example,
        // demo.Blinky Copy becomes Blinky Copy and then Blinky, a name without dots or spaces is
        // kept whole, and a name ending in a dot gives an empty base name.
        int dot = baseName.lastIndexOf('.');
        if (dot != -1) {
            baseName = baseName.substring(dot + 1);
        }
        dot = baseName.indexOf(' ');
        if (dot != -1) {
            baseName = baseName.substring(0, dot);
        }
        data.put(PROJECT_NAME, projectName);
        data.put(BASE_NAME, baseName);
        data.put(BASE_NAME_UPPER, baseName.toUpperCase());
        data.put(BASE_NAME_LOWER, baseName.toLowerCase());
        // The same location is passed to the value provider below and read back by
        // assembleExportFilePath through the LOCATION key.
        final String location = ProjectGenerationContext.getLocation(currentContext, projectContext);
        data.put(LOCATION, location);
        IPath locationPath = Platform.getLocation();
        if (locationPath != null) {
            data.put(WORKSPACE_LOCATION, locationPath.toOSString());
        }
        if (projectContext instanceof CProjectContext) {
            CoreNatureData coreNature = ((CProjectContext) projectContext).getCoreNature();
            data.put(CORE_NAME, coreNature.getSuffix());

            ProcessorData processor = ((CProjectContext) projectContext).getProcessor();
            FamilyData family = ((CProjectContext) projectContext).getFamily();

            putNotNull(OP_COPROC_APU,
                    projectContext.getStringValue("apuCoProcessorEnable"), data); //$NON-NLS-1$
            putNotNull(OP_COPROC_APU_GRAPH,
                    projectContext.getStringValue("apuCoProcessorGraphEnable"), data); //$NON-NLS-1$
            putNotNull(OP_COPROC_ISP,
                    projectContext.getStringValue("ispCoProcessorEnable"), data); //$NON-NLS-1$
            // ISP_GRAPH is not set if the core project context
            // does not have the property 'ISP_GRAPH'
            putNotNull(OP_COPROC_ISP_GRAPH,
                    projectContext.getStringValue("ispCoProcessorGraphEnable"), data); //$NON-NLS-1$
            // ISP_STATIC_SEQUENCER is not set if the core project context
            // does not have the property 'ISP_STATIC_SEQUENCER'
            putNotNull(OP_COPROC_ISP_STATIC_SEQUENCER, 
                    projectContext.getStringValue("ispCoProcessorStaticSequencerEnable"), data); //$NON-NLS-1$
            // On a key clash the later put wins: family params are overridden by processor params,
            // those by core nature params, and the value provider's map below overrides every
            // entry put so far.
            parseParams(family.getStringValue("params"), data); //$NON-NLS-1$
            parseParams(processor.getStringValue("params"), data); //$NON-NLS-1$
            parseParams(coreNature.getStringValue("params"), data); //$NON-NLS-1$
        }

        // Add values from the wizard to the value map of the project.
        Object valueProvider = projectContext.getRegistry().getValueProvider();

        // A registry without its own value provider falls back to DefaultWizardValueProvider.
        if (valueProvider == null) {
            valueProvider = new DefaultWizardValueProvider();
        }
        data.putAll(((IWizardValueProvider) valueProvider).createValueMap(projectContext, location));
        return data;
    }
    
    /**
     * Returns the value previously stored under the key, or null, and the callers here ignore it.
     * A null value leaves the map unchanged rather than storing null.
     */
    private static String putNotNull(final String key, final String value, final Map<String, String> data) {
        if (value != null) {
            return data.put(key, value);
        }
        return null;
    }
    
    /**
     * Parses comma-separated key=value pairs, trimming keys and values: " a=1, b = 2 " puts a→1
     * and b→2. An entry that does not split into exactly two parts on '=', such as x, a= or a=b=c,
     * is logged and skipped. Blank entries from doubled commas are skipped silently, and a null
     * string does nothing.
     */
    private static void parseParams(final String parms, Map<String, String> res) {
        if (parms == null) {
            return;
        }
        String[] ss = parms.split(","); //$NON-NLS-1$
        for (String s : ss) {
            String[] ps = s.split("="); //$NON-NLS-1$
            if (ps.length == 2) {
                String key = ps[0].trim();
                res.put(key, ps[1].trim());
            } else if (s.trim().length() > 0) {
                S32DSWizardPlugin.logWarning("Bad extra parameter: <" + s + "> in " + parms); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
    
    /**
     * Keeps the plugin's order; each project participant judges applicability on a freshly mapped
     * copy of the context from WizardUtils.mapProjectContext.
     */
    private List<IProjectParticipant> filterApplicableProjectParticipant(ProjectContext pc) {
        final List<IProjectParticipant> applicableParticipants = new ArrayList<>();
        for (IProjectParticipant participant : projectParticipants) {
            boolean applicable = participant.isApplicable(WizardUtils.mapProjectContext(pc));
            if (applicable)
                applicableParticipants.add(participant);
        }
        return applicableParticipants;
    }
  
    /**
     * Keeps the plugin's order; each wizard participant judges applicability on the unmapped
     * ProjectContext.
     */
    private List<IWizardParticipant> filterApplicableWizardParticipant(ProjectContext pc) {
        final List<IWizardParticipant> applicableParticipants = new ArrayList<>();
        for (IWizardParticipant participant : wizardParticipants) {
            boolean applicable = participant.isApplicable(pc);
            if (applicable)
                applicableParticipants.add(participant);
        }
        return applicableParticipants;
    }

    /**
     * Lets a caller set the context without a create run, for example before calling getLocation
     * or getProjectData.
     */
    public void setCurrentContext(GeneralContext currentContext) {
        this.currentContext = currentContext;
    }
    
}
