/*
 * Wraps ImportPIPage in an import wizard whose finish step runs ProjectInfoImporter on the page's
 * settings inside a workspace operation. Failures become dialogs and a false return, which keeps
 * the wizard open; success returns true.
 */
package com.elnerix.s32ds.cross.wizard.pi.imports;

import com.elnerix.s32ds.cross.wizard.pi.Messages;
import com.elnerix.s32ds.cross.wizard.pi.S32DSWizardPiPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.cdt.ui.newui.CDTStatusInfo;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.wizards.datatransfer.ExternalProjectImportWizard;

/*
 * Wizard that creates a project from a ProjectInfo.xml file.
 */

public class ImportPIWizard extends ExternalProjectImportWizard 
{
	/**
	 * Computed once, when the class loads, from the workspace root's file-system location.
	 */
	protected static 	final String WORKSPACE = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
	private static final String		CREATION_PROBLEM = Messages.ImportPIWizard_creation_problems;
	private static final String		COPY_ERR = Messages.ImportPIWizard_copy_error;
	
	protected ImportPIPage page;

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) 
	{
		// Gives the wizard dialog a progress area for getContainer().run in createProject.
		setNeedsProgressMonitor(true);
		
		setWindowTitle(Messages.ImportPIWizard_win_title);
		
		// The page is created here so that addPages can add it.
		this.page = new ImportPIPage();
	}

	@Override
	public void addPages() 
	{
		addPage(page);
	}

	// we have nothing to do if canceled
	@Override
	public boolean performCancel() 
	{
		return true;
	}

	@Override
	public boolean performFinish() 
	{
		return createProject(page.getSettings());
	}

	/**
	 * Runs the importer as a forked, cancelable workspace operation. Importer CoreExceptions are
	 * logged inside execute and rethrown, and the method then returns false.
	 */
	public boolean createProject(ProjectInfoImportSettings settings) 
	{
		final String []		errors = new String[1]; 
		
		try 
		{
			// need a new runnable
			WorkspaceModifyOperation op = new WorkspaceModifyOperation() 
			{
				@Override
				protected void execute(IProgressMonitor monitor) throws CoreException
				{
					try 
					{
						ProjectInfoImporter pieImporter = new ProjectInfoImporter(settings);
						pieImporter.createProject(new NullProgressMonitor());
					} 
					catch (CoreException e) 
					{
						// log
						S32DSWizardPiPlugin.log( e);
						throw e;
					}
				}
			};
			
			try 
			{
				// Forked and cancelable, so the importer runs in a background thread and its
				// changes are applied as one workspace operation.
				getContainer().run(true, true, op);
			} 
			catch (InterruptedException e) 
			{
				// log
				S32DSWizardPiPlugin.logWarning(Messages.ImportPIWizard_interrupt);
				
				// Cancelling ends here, with false and only a warning in the log.
				return false;
			} 
			catch (InvocationTargetException e) 
			{
				Throwable t = e.getTargetException();
				if (t instanceof CoreException) 
				{
					// A project name that differs only in case from an existing one gets a
					// specific message naming the project; other core errors show their own
					// status.
					if (((CoreException) t).getStatus().getCode() == IResourceStatus.CASE_VARIANT_EXISTS) 
					{
						MessageDialog.open(MessageDialog.ERROR, getShell(), CREATION_PROBLEM, NLS.bind(Messages.ImportPIWizard_conflict, settings.getProjectName()),
								SWT.SHEET);
						
						return false;
					}
					else
					{
						ErrorDialog.openError(getShell(), CREATION_PROBLEM, null, ((CoreException) t).getStatus());
					}
				}
				
				// Failures that are not CoreExceptions reach this return without any dialog.
				return false;
			}
			
			// UI delay
			Thread.sleep(100);
		} 
		catch (Exception e1) 
		{
			// Anything else, including an interrupted sleep, is shown as an error status with code
			// 1.
			IStatus status = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.wizard.pi", 1, e1.getMessage(), e1); //$NON-NLS-1$
			ErrorDialog.openError(getShell(), Messages.ImportPIWizard_title, e1.getMessage(), status);
			
			return false;
		}
		
		// tell the user that we had an error
		if (errors[0] != null) 
		{
			ErrorDialog.openError(getShell(), 
					COPY_ERR,
					errors[0], 
					new CDTStatusInfo(IStatus.ERROR, COPY_ERR));
		}
		
		// done
		return true;	
	}
}
