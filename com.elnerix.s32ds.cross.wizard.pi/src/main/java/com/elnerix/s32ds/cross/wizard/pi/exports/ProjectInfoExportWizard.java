/*
 * Eclipse export wizard that writes a ProjectInfo.xml for one selected project. init accepts the
 * selection only if it is an accessible managed C project without C++ nature; otherwise it records
 * errorText. addPages adds the settings page only when a project was accepted, and getStartingPage
 * shows errorText in a dialog when none was. performFinish runs ProjectInfoExporter with the
 * page's settings and, on success, schedules a UI job that opens the written file in an editor.
 */
package com.elnerix.s32ds.cross.wizard.pi.exports;

import com.elnerix.s32ds.cross.wizard.pi.Messages;
import com.elnerix.s32ds.cross.wizard.pi.S32DSWizardPiPlugin;

import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.UIJob;

/**
 * This is the ProjectInfo export wizard
 *
 */

public class ProjectInfoExportWizard extends Wizard implements IExportWizard {
	/**
	 * Workspace root location
	 */
	protected static final String WORKSPACE = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
	private static final String TITLELONG = Messages.ProjectInfoExportWizard_export_from;
	private static final String EXPT = Messages.ProjectInfoExportWizard_export_error;
	private static final String ERRM = Messages.ProjectInfoExportWizard_no_projects;
	private ExportInfoPage mainPage;
	/**
	 * Project for export
	 */
	private IProject project;
	/**
	 * Error text to show if no exportable project was selected
	 */
	private String errorText;

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
	 * org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Only the first selected element is used, if it is an IProject. When project stays null,
		// errorText records why.
		Object first = selection.getFirstElement();
		IProject result = first instanceof IProject ? (IProject) first : null;
		setWindowTitle(EXPT);

		if (result == null) {
			errorText = Messages.ProjectInfoExportWizard_no_project;
		} else {
			if (!result.isAccessible() || !canExportProject(result)) {
				errorText = ERRM + ' ' + Messages.ProjectInfoExportWizard_select_project;
			} else {
				project = result;
				// The title pattern takes the project name as its single argument.
				setWindowTitle(String.format(TITLELONG, project.getName()));
			}
		}
	}

	@Override
	public boolean performFinish() {
		// A false result keeps the wizard open; the exporter has already shown its own error
		// dialog.
		ProjectInfoExporter piw = new ProjectInfoExporter(mainPage.getSettings());
		if (piw.writeProjectInfo()) {
			final IFile piFile = mainPage.getSettings().getOutputIFile();

			// Opening the editor is deferred to a UIJob that runs in the UI thread after the
			// wizard finishes; a PartInitException is logged and ends the job with a cancel
			// status.
			UIJob openeditor = new UIJob("Open ProjectInfo.xml") {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					try {
						IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), piFile);
						return Status.OK_STATUS;
					} catch (PartInitException e) {
						S32DSWizardPiPlugin.log(e);
						return Status.CANCEL_STATUS;
					}
				}
			};
			openeditor.schedule();

			return true;
		}
		return false;
	}

	@Override
	public void addPages() {
		super.addPages();

		if (project != null) {
			// mainPage is created only for an accepted project, so it stays null when init
			// rejected the selection.
			addPage(mainPage = new ExportInfoPage(project));
		}
	}

	@Override
	public boolean canFinish() {
		// Checking project first keeps mainPage from being dereferenced when it was never created.
		if (project != null && mainPage.isPageComplete()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Simple export check
	 * @param project it is
	 * @return exportable or not
	 */
	private static boolean canExportProject(IProject project) {
		// Requires both the managed-build nature and the C nature and rejects the C++ nature. Each
		// refusal logs a warning, and any exception counts as not exportable.
		try {
			if (!project.hasNature(ManagedCProjectNature.MNG_NATURE_ID)) {
				S32DSWizardPiPlugin.logWarning(String.format("Try to export project %s without MANAGED nature!", project));
				return false;
			}

			if (!project.hasNature("org.eclipse.cdt.core.cnature")) {
				S32DSWizardPiPlugin.logWarning(String.format("Try to export project %s without C nature!", project));
				return false;
			}

			if (project.hasNature("org.eclipse.cdt.core.ccnature")) {
				S32DSWizardPiPlugin.logWarning(String.format("Try to export project %s with C++ nature!", project));
				return false;
			}
		} catch (Exception e) {
			S32DSWizardPiPlugin.log(e);
			return false;
		}
		return true;
	}

	@Override
	public IWizardPage getStartingPage() {
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		if (project == null) {
			// With no exportable project, the recorded reason is shown in a blocking error dialog
			// before the starting page is returned.
			shell.getDisplay().syncExec(() -> MessageDialog.open(MessageDialog.ERROR, shell, EXPT, errorText, SWT.NONE));
		}
		return super.getStartingPage();
	}

}
