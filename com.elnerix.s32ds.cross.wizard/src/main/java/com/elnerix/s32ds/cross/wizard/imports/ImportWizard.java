/*
 * Imports an existing CDT project folder into the workspace as an S32DS project, using a converter
 * picked from the extension registry. init gathers the converter holders that pass convertorFits
 * and gives them to the single ImportPage. On finish, the first converter whose fits returns null
 * is chosen. createProject then rewrites the .cproject through convert (on a copy when the page
 * asks for copying), creates and opens the project in a WorkspaceModifyOperation, imports the
 * remaining files when copying, and stores the device and core ids. convert sets the proc and core
 * fields that createProject later stores, so convert must run before the settings are written.
 */
package com.elnerix.s32ds.cross.wizard.imports;

import com.elnerix.s32ds.cdt.core.EclipseUtils;
import com.elnerix.s32ds.cross.core.ProjectContextSettings;
import com.elnerix.s32ds.cross.wizard.Messages;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.templateengine.CreateProjectProgressMonitor;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.wizards.datatransfer.ExternalProjectImportWizard;
import org.eclipse.ui.wizards.datatransfer.FileSystemStructureProvider;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;

/**
 * create S32DS imported project from different sources.
 *
 */
@SuppressWarnings("restriction")
public class ImportWizard extends ExternalProjectImportWizard {

  private static final String CREATION_PROBLEM = Messages.ImportWizard_CreateProblem;
  private static final String QUOTE = "\"";
  /**
   * Prefix of the artifact name attribute, which convert rewrites from the source folder name to
   * the target folder name.
   */
  private static final String ART = "artifactName=\"";
  private static final FileSystemStructureProvider FSS_PROV = FileSystemStructureProvider.INSTANCE;
  private static final String CPROJECT = ".cproject"; //$NON-NLS-1$
  private static final String PROJECT = ".project"; //$NON-NLS-1$
  private static final String CONFIG = "<configuration"; //$NON-NLS-1$
  private static final String NAME = "name=\""; //$NON-NLS-1$
  private static final String QUESTION = "?"; //$NON-NLS-1$
  private static final String GREATER = ">"; //$NON-NLS-1$
  /**
   * Marker that obtainCore looks for; the text after it, up to the next quote, is taken as the
   * core.
   */
  private static final String MCPU = ".mcpu."; //$NON-NLS-1$
  private static final char SL = '/';
  private static final char BSL = '\\';
  private static final char QT = '"';
  private static final int CHR_QUOTE = 34;
  private static final int CHR_AMP = 38;

  protected ImportPage page;
  /**
   * Device id that convert finds and createProject stores; it keeps its earlier value, null at
   * first, when no .cproject is converted.
   */
  private String proc = null;
  private String core = null;
  /**
   * Converters accepted in init, tried by performFinish in this order.
   */
  protected List<ImportConvertorHolder> convs = new ArrayList<>();

  @Override
  public void init(final IWorkbench workbench, final IStructuredSelection selection) {
    final IExtensionRegistry reg = Platform.getExtensionRegistry();
    final IExtensionPoint ep = reg.getExtensionPoint("com.elnerix.s32ds.cross.wizard.ImportToS32DSConvertor"); //$NON-NLS-1$
    // Without the extension point the list is left as it was, which is empty on a first init.
    if (ep != null) {
      convs.clear();
      for (final IExtension ext : ep.getExtensions()) {
        for (final IConfigurationElement ce : ext.getConfigurationElements()) {
          final ImportConvertorHolder c = new ImportConvertorHolder(ce);
          // Holders that did not become ready are dropped, as are any that a subclass rejects
          // through convertorFits.
          if (c.isReady && convertorFits(c)) {
            convs.add(c);
          }
        }
      }
    }
    setNeedsProgressMonitor(true);
    setWindowTitle(Messages.ImportWizard_ImportToS32DS);
    page = new ImportPage(convs);
    setDefaultPageImageDescriptor(page.IMG);
  }

  @Override
  public void addPages() {
    addPage(page);
  }

  @Override
  public boolean performCancel() {
    return true;
  }

  @Override
  public boolean performFinish() {
    final String locationStr = page.getLocation();
    final String fn = locationStr + File.separator + CPROJECT;
    final File proj = new File(fn);
    String err = null;
    ImportConvertorHolder imp = null;
    if (proj.exists()) {
        // Each rejection overwrites err, so if every converter rejects the folder, the message
        // shown is the last one's.
        for (final ImportConvertorHolder c : convs) {
          err = ((IImportConverter) c.clazz).fits(locationStr, page.isStrict(), page.isPE());
          if (err == null) {
            imp = c;
            break;
          }
        }
    } else {
      err = Messages.ImportWizard_NoProjectDetected + fn;
    }
    if (err != null) {
      final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
      final String s = err;
      // The dialog runs on the UI thread through syncExec, and the wizard stays open because false
      // is returned.
      shell.getDisplay().syncExec(() -> MessageDialog.openError(shell, // 
          Messages.ImportWizard_ProjectImportFailure, // 
          s + Messages.ImportWizard_ChooseAnother));// 
      return false;
    }
    // Reached when a .cproject exists but no converter is registered: err stays null, yet nothing
    // was chosen.
    if (imp == null) {
      return false;
    }

    // The .project path is passed so that a non-default location can load its existing
    // description.
    return createProject(new File(locationStr + File.separator + PROJECT), (IImportConverter) imp.clazz);
  }

  private boolean createProject(File file, IImportConverter clazz) {
    try {
      IPath path = new Path(file.getPath());
      final String projectName = page.getProjectName();
      final IWorkspace wsp = ResourcesPlugin.getWorkspace();
      final IProject prj = wsp.getRoot().getProject(projectName);
      // A default location gets a fresh description. Otherwise the .project at path is loaded. In
      // both cases the name is then overridden by the page's name.
      IProjectDescription description = page.isDefaultLocation(path) ?
              wsp.newProjectDescription(projectName) : wsp.loadProjectDescription(path);
      description.setName( projectName );
    
      File importSource = null;
      URI uri = description.getLocationURI();
      // When copying, the source location is validated and kept as importSource, and the
      // description is rebuilt without a location so the new project does not point at the source
      // folder.
      if (page.needCopy()) {
        if (uri != null) {
          final IStatus result = ResourcesPlugin.getWorkspace().validateProjectLocationURI(prj, uri);
          if (!result.isOK()) {
            throw new CoreException(result);
          }
          importSource = new File(uri);
          description = createProjectDescription(projectName, wsp, description);
        } else {
          // Without a location URI there is nothing to copy from: importSource stays null and no
          // files are imported later.
          S32DSWizardPlugin.logWarning(Messages.ImportWizard_ProjectExists + description);
        }
      }
      // Example: source C:\src\demo with name demo2 gives ein "C:\src\demo" and aus as WORKSPACE +
      // "/demo2". ein falls back to aus when the description has no location.
      final String aus = ImportPage.WORKSPACE + SL + page.getProjectName();
      final String ein = uri == null ? aus : new File(uri).getPath();
      // The .cproject is rewritten on disk before the project is created in the workspace; a
      // failed conversion ends the wizard with false.
      if (!convert(ein, aus, clazz, page.needCopy())) {
        return false;
      }
      IProjectDescription finalDesc = description;
      final WorkspaceModifyOperation op = createWorkspaceModifyOperation(prj, finalDesc);
      try {
        // The operation runs forked and can be cancelled; cancellation surfaces as
        // InterruptedException.
        getContainer().run(true, true, op);
      } catch (final InterruptedException e) {
        S32DSWizardPlugin.log(e);
        return false;
      } catch (final InvocationTargetException e) {
        processError(projectName, e);
        return false;
      }
      // Files are imported only after the project exists, since ImportOperation writes into the
      // project's full path.
      if (page.needCopy() && null != importSource) {
        importOperationToImportProjectFiles(clazz, prj, importSource);
      }
      // proc and core come from the last successful convert.
      final ProjectContextSettings settings = new ProjectContextSettings(prj);
      settings.setAttribute("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id", getProc()); //$NON-NLS-1$
      settings.setAttribute("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id", getCore()); //$NON-NLS-1$
      settings.store();
      // A refresh makes the workspace see files written directly on disk by convert and the
      // import.
      prj.refreshLocal(IResource.DEPTH_INFINITE, SubMonitor.convert(new CreateProjectProgressMonitor()));
      return true;
    } catch (final Exception e) {
      S32DSWizardPlugin.log(e);
      ErrorDialog.openError(getShell(), CREATION_PROBLEM, null, Status.error(e.getMessage(), e));
    }

    return false;
  }

  private void processError(final String projectName, final InvocationTargetException e) {
    S32DSWizardPlugin.log(e);
    final Throwable t = e.getTargetException();
    // Only a CoreException target gets a dialog, and a case-variant name clash gets its own
    // message; any other cause is only logged.
    if (t instanceof CoreException) {
      if (((CoreException) t).getStatus().getCode() == IResourceStatus.CASE_VARIANT_EXISTS) {
        MessageDialog.open(MessageDialog.ERROR, getShell(), CREATION_PROBLEM, NLS
            .bind(Messages.ImportWizard_NameConflict, projectName), SWT.SHEET);
      } else {
        ErrorDialog.openError(getShell(), CREATION_PROBLEM, null, ((CoreException) t).getStatus());
      }

    }
  }

  private WorkspaceModifyOperation createWorkspaceModifyOperation(final IProject prj,
      final IProjectDescription finalDesc) {
    final WorkspaceModifyOperation op = new WorkspaceModifyOperation() {

      @Override
      protected void execute(final IProgressMonitor monitor) throws CoreException {
        // The total work is 2000 units. Cancellation is checked between create and open, so a
        // cancel leaves the project created but not opened.
        monitor.beginTask("", 2000); //$NON-NLS-1$
        prj.create(finalDesc, SubMonitor.convert(monitor));
        if (monitor.isCanceled()) {
          throw new OperationCanceledException();
        }
        prj.open(IResource.BACKGROUND_REFRESH, SubMonitor.convert(monitor));
      }
    };
    return op;
  }

  @SuppressWarnings("unchecked")
  private void importOperationToImportProjectFiles(IImportConverter clazz, final IProject prj,
        File importSource) throws InvocationTargetException, InterruptedException {
    // Every configuration name from the source .cproject, plus .cproject and .project themselves,
    // becomes an excluded suffix for the top-level entries. For example, a configuration named
    // Debug keeps a Debug output folder from being imported.
    final List<String> configs = listConfigs(FSS_PROV.getChildren(importSource));
    configs.add(CPROJECT);
    configs.add(PROJECT);
    final List<File> listfiles = ((List<File>) FSS_PROV.getChildren(importSource)).stream()
        .filter(f -> !isEnds(configs, f.getPath())).collect(Collectors.toList());
    
    // The anonymous subclass configures and runs the import in its initializer. Overwriting is on,
    // and no container structure is created, so entries land directly in the project.
    new ImportOperation(prj.getFullPath(), importSource, FSS_PROV, page, listfiles) {
      {
        setContext(ImportWizard.this.getShell());
        setOverwriteResources(true);
        setCreateContainerStructure(false);
        this.run(new CreateProjectProgressMonitor());
      }
    };
    Thread.sleep(100);
    // postProcess gets the workspace path of the project, for example "/demo2".
    clazz.postProcess(prj.getFullPath().toString());
  }

  /**
   * Only the build spec, comment, dynamic and static references and natures are carried over. The
   * location stays unset, so the project lives in the default workspace location.
   */
  private IProjectDescription createProjectDescription(String projectName, final IWorkspace wsp,
      final IProjectDescription description) {
    IProjectDescription desc;
    desc = wsp.newProjectDescription(projectName);
    desc.setBuildSpec(description.getBuildSpec());
    desc.setComment(description.getComment());
    desc.setDynamicReferences(description.getDynamicReferences());
    desc.setNatureIds(description.getNatureIds());
    desc.setReferencedProjects(description.getReferencedProjects());
    return desc;
  }

  /**
   * @param ends
   * @param text
   * @return <code>true</code> if text ends with an item of ends
   */
  private boolean isEnds(final List<String> ends, final String text) {
    // The test is a plain string suffix on the full path, so a suffix Debug also matches an entry
    // named MyDebug.
    for (final String s : ends) {
      if (text.endsWith(s)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param lst
   * @return names of the configurations found in the .cproject files of the list
   */
  private List<String> listConfigs(final List<File> lst) {
    final List<String> result = new ArrayList<>();
    if (lst == null || lst.isEmpty()) {
      return result;
    }
    for (final File f : lst) {
      if (CPROJECT.equals(f.getName())) {
        // A file that cannot be read is ignored, and it contributes no names.
        try {
          try (final FileInputStream fis = new FileInputStream(f)) {
            // available() is taken as the file size, and a single read fills the buffer.
            byte[] b = new byte[fis.available()];
            int bytes_read = fis.read(b);
            fis.close();
            String s = "";
            if (bytes_read != -1) {
              s = new String(b, StandardCharsets.UTF_8);
            }
            b = null;
            // Walks each <configuration tag and takes its name attribute. The scan stops when the
            // next name=" lies past the tag's closing >, or when none is found. Example:
            // <configuration artifactName="x" name="Debug"> yields Debug, since artifactName has a
            // capital N.
            int n = s.indexOf(CONFIG);
            while (n > 0) {
              int m = s.indexOf(NAME, n);
              if (m <= n || s.substring(n, m).contains(GREATER)) {
                break;
              }
              m += NAME.length();
              int k = s.indexOf(QT, m);
              if (k > m) {
                result.add(new String(s.substring(m, k)));
              }
              // The next tag is searched for after the current name, so each tag is read once.
              n = s.indexOf(CONFIG, m);
            }
          }
        } catch (IOException e) {
          // swallow
        }
      }
    }
    return result;
  }
  /**
   * Returns true also when no .cproject exists at ein, where proc and core are left unchanged. An
   * IOException is logged and shown, and gives false.
   */
  private boolean convert(final String ein, final String aus, IImportConverter clazz, boolean needCopy) {
    // Example: toolchain id t.gcc gives tcs ` superClass="t.gcc.debug">`; tcs stays null when the
    // page has no toolchain.
    final IToolChain tc = page.getToolchain();
    String tcs = null;
    if (tc != null) {
      tcs = new StringBuilder(" superClass=\"").append(tc.getId()).append(".debug\">").toString(); //$NON-NLS-1$
    }

    final String cpro = File.separator + CPROJECT;
    try {
      String fn = ein + cpro;
      File proj = new File(fn);
      if (proj.exists()) {
        // The Processor Expert marker file is looked for in the source folder, even when working
        // on a copy.
        boolean isPE = new File(ein + File.separator + "ProcessorExpert.pe").exists();
        // When copying, the original is copied to the target folder and every later step works on
        // that copy, leaving the source .cproject untouched.
        if (needCopy) {
          File out = new File(aus + cpro);
          copy(proj, out);
          fn = out.getPath();
          proj = out;
        }
        // An old .bak is deleted so that the rename below can succeed; a failure is only logged as
        // a warning.
        final File bak = new File(fn + ".bak"); //$NON-NLS-1$
        if (bak.exists() && !bak.delete()) {
          S32DSWizardPlugin.logWarning(// 
              NLS.bind(Messages.ImportWizard_WarningBackupFileNotDeleted, bak)); // 
        }
        FileInputStream fis = new FileInputStream(proj);
        byte[] b = new byte[fis.available()];
        int bytes_read = fis.read(b);
        fis.close();
        String s = "";
        if (bytes_read != -1) {
          s = new String(b, StandardCharsets.UTF_8);
        }
        b = null;
        // The file read above is renamed to .bak and then rewritten at the same path with the
        // converted text.
        if (!proj.renameTo(bak)) {
          S32DSWizardPlugin.logWarning(// 
              NLS.bind(Messages.ImportWizard_WarningFileNotRenamed, proj)); // 
        }
        // oldName and newName are the last path segments. Example: "C:\src\demo" and ".../demo2"
        // turn artifactName="demo" into artifactName="demo2".
        int n = ein.replace(BSL, SL).lastIndexOf(SL);
        final String oldName = n < 0 ? ein : ein.substring(n + 1);
        n = aus.replace(BSL, SL).lastIndexOf(SL);
        final String newName = n < 0 ? aus : aus.substring(n + 1);
        s = s.replace(new StringBuilder(ART).append(oldName).append(QUOTE).toString(), //
            new StringBuilder(ART).append(newName).append(QUOTE).toString());
        // The converter gets the source path with forward slashes.
        s = clazz.convert(s, tcs, isPE, ein.replace(BSL, SL));
        proj = new File((needCopy ? aus : ein) + cpro);
        FileOutputStream fos = new FileOutputStream(proj);
        byte[] bs = s.getBytes(StandardCharsets.UTF_8);
        fos.write(bs);
        fos.close();
        // The ids are read from the converted text, not from the original.
        setCoreAndProc(clazz, s);
      }
    } catch (final IOException e) {
      S32DSWizardPlugin.log(e, Arrays.toString(e.getStackTrace()));
      ErrorDialog.openError(getShell(), CREATION_PROBLEM, null, Status.error(e.getMessage(), e));
      return false;
    }
    return true;
  }

  /**
   * @param clazz
   * @param s
   */
  private void setCoreAndProc(IImportConverter clazz, final String s) {
    setProc(clazz.toS32DSproc(obtainProc(s)));
    setCore(clazz.toS32DScore(obtainCore(s)));
  }

  /**
   * @param s
   * @return com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id
   */
  private String obtainProc(final String s) {
    // The first ".ld" followed by a quote or '&' counts, so ".ldflags" is passed over. The name
    // starts after the nearest preceding quote or slash and is cut at its first '_'. Example:
    // `/S32K144_25_flash.ld"` gives "S32K144". Anything else gives "?".
    int x = s.indexOf(".ld"); //$NON-NLS-1$
    // x > 0 is required, so a match at index 0 counts as not found.
    while (x > 0 && x + 3 < s.length() && s.charAt(x + 3) != QT && s.charAt(x + 3) != '&') {
      x = s.indexOf(".ld", x + 3); //$NON-NLS-1$
    }
    if (x > 0 && x + 3 < s.length()) {
      int i = x - 1;
      // find the beginning of file name
      for (; i >= 0; i--) {
        final char c = s.charAt(i);
        if (c == QT || c == '/' || c == '\\') {
          // get the file name ( XXX.ld with path)
          String z = s.substring(i + 1, x);
          // x1 > 0 is required, so a name that starts with '_' is kept whole.
          final int x1 = z.indexOf('_');
          if (x1 > 0) {
            // return
            // com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id
            z = z.substring(0, x1);
          }
          return z;
        }
      }
    }
    return QUESTION;
  }

  /**
   * @param s
   * @return Xxx ( Core )
   */
  private String obtainCore(final String s) {
    // Example: `.mcpu.abc"` gives "abc". Without any marker, or without a closing quote, the
    // result is "?".
    int x = 0, y;
    while (x < s.length()) {
      // skip values that start with a digit, like: mcpu.e200z335
      y = s.indexOf(MCPU, x);
      if (y > -1) {
        x = y + MCPU.length();
        final char c = s.charAt(x);
        // x is already past this marker, so continue moves on to the next .mcpu. occurrence.
        if ((c >= '0') && (c <= '9')) {
          continue;
        }
        // stopping - " delimits
        y = s.indexOf(QT, x);
        if (y > -1) {
          final String core = s.substring(x, y);
          return core;
        }
      } else {
        break;
      }
    }
    return QUESTION;
  }

  /**
   * @param from
   * @param to
   */
  private static void copy(File from, File to) {
    try {
      // mkdirs also returns false when the folder already exists; then only a warning is logged
      // and the copy still goes ahead.
      if (!to.getParentFile().mkdirs()) {
        S32DSWizardPlugin.logWarning("The folder that contains the file " + to + " was not created");
      }
      // Files.copy without options throws if the target exists, and that IOException is only
      // logged.
      Files.copy(from.toPath(), to.toPath());
    } catch (final IOException e) {
      S32DSWizardPlugin.log(e);
    }
  }

  /**
   * @param h
   * @param s
   */
  public void showMsg(final String h, final String s) {
    final Shell shell = EclipseUtils.getShell();
    // syncExec shows the warning on the UI thread and blocks the caller until the dialog is
    // closed.
    shell.getDisplay().syncExec(() -> MessageDialog.openWarning(shell, h, s));
  }

  /**
   * Extension point
   *
   * @param c
   * @return whether this converter fits for this type of processor
   */
  protected boolean convertorFits(ImportConvertorHolder c) {
    // The default accepts every converter; subclasses can narrow the list gathered in init.
    return true;
  }

  /**
   * @return the processor
   */
  public String getProc() {
    return proc;
  }

  /**
   * @param proc the processor to set
   */
  public void setProc(final String proc) {
    this.proc = proc;
  }

  /**
   * @return the core
   */
  public String getCore() {
    return core;
  }

  /**
   * @param core the core to set
   */
  public void setCore(final String core) {
    this.core = core;
  }
}
