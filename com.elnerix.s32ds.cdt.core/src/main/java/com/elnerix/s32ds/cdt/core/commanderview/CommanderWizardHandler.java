/*
 * Opens a new-object wizard from a command. The category and wizard ids given to the constructor
 * are looked up in the workbench's new-wizard registry each time the command runs. The wizard is
 * initialised with the current selection and shown in a modal dialog on the event's shell.
 */
package com.elnerix.s32ds.cdt.core.commanderview;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.wizards.IWizardCategory;
import org.eclipse.ui.wizards.IWizardDescriptor;

/**
 * Command handler that opens a new wizard, found by its id in its category of the new wizards, on the current
 * selection.
 */
public class CommanderWizardHandler extends AbstractHandler {

	/**
	 * The ids are fixed per handler instance, so one instance serves one wizard.
	 */
	private final String wizardCategoryId;
	private final String wizardId;

	public CommanderWizardHandler(String wizardCategoryId, String wizardId) {
		this.wizardCategoryId = wizardCategoryId;
		this.wizardId = wizardId;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// An unknown category and an unknown wizard both end in the same ExecutionException, and
		// no dialog is opened.
		IWizardCategory category = PlatformUI.getWorkbench().getNewWizardRegistry().findCategory(wizardCategoryId);
		IWizardDescriptor descriptor = category == null ? null : category.findWizard(wizardId);
		if (descriptor == null) {
			throw new ExecutionException("No wizard " + wizardId + " in category " + wizardCategoryId); //$NON-NLS-1$ //$NON-NLS-2$
		}
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		try {
			IWorkbenchWizard wizard = descriptor.createWizard();
			// A selection that is not structured, or is absent, is passed as the empty selection,
			// because init accepts only structured ones.
			wizard.init(PlatformUI.getWorkbench(), selection instanceof IStructuredSelection
					? (IStructuredSelection) selection : StructuredSelection.EMPTY);
			// getActiveShellChecked throws ExecutionException when the event has no active shell.
			new WizardDialog(HandlerUtil.getActiveShellChecked(event), wizard).open();
		} catch (CoreException e) {
			// A CoreException from creating the wizard is rethrown as ExecutionException, the only
			// checked exception execute may throw.
			throw new ExecutionException(e.getMessage(), e);
		}
		return null;
	}
}
