package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.SWT;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.wizards.IWizardDescriptor;

/**
 * Drives the windows, menus, commands and wizards of the running workbench from its UI thread.
 */
public final class UiTestUtil {

	private UiTestUtil() {
	}

	/** Runs the event loop until the condition holds or the time is up. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		return condition.getAsBoolean();
	}

	/**
	 * Runs the action on the first new shell with the given title once it opens, from within the
	 * modal loop that the caller starts next. A failing action closes the shell; its error is
	 * returned in the array for the caller to throw.
	 */
	public static Throwable[] whenShellOpens(String title, Consumer<Shell> action) {
		Display display = Display.getCurrent();
		Throwable[] failure = new Throwable[1];
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (title.equals(shell.getText()) && shell.isVisible()) {
					try {
						action.accept(shell);
					} catch (Throwable e) {
						failure[0] = e;
						shell.close();
					}
					return;
				}
			}
			display.timerExec(100, poll[0]);
		};
		display.timerExec(100, poll[0]);
		return failure;
	}

	public static void rethrow(Throwable[] failure) throws Throwable {
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	public static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (text == null || (child instanceof Button && text.equals(((Button) child).getText())))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The control and the controls under it of the type, in the order of the window. */
	public static <T> List<T> all(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	public static void press(Shell shell, String label) {
		Button button = find(shell, Button.class, label);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Shows the menu, as its opening does, and returns its item with the text. */
	public static MenuItem item(Menu menu, String text) {
		menu.notifyListeners(SWT.Show, new Event());
		return Arrays.stream(menu.getItems()).filter(i -> i.getText().replace("&", "").equals(text)).findFirst()
				.orElseThrow(() -> new AssertionError(text + " not in " + Arrays.toString(menu.getItems())));
	}

	/** Opens the workbench preferences on the page, without blocking, and returns their window. */
	public static Shell openPreferences(String pageId) {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, pageId, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog.getShell();
	}

	/** Opens the wizard of the registry's entry on the selection, as the registry's menu does, without blocking. */
	public static WizardDialog openWizard(IWizardDescriptor descriptor, IStructuredSelection selection) throws CoreException {
		IWorkbenchWizard wizard = descriptor.createWizard();
		wizard.init(PlatformUI.getWorkbench(), selection);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Presses Finish and waits for the wizard to close. */
	public static void finish(WizardDialog dialog) {
		press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		assertTrue(waitFor(() -> dialog.getShell() == null, 30000));
	}

	/** Runs the command as its menu does, on the selection; a property tester may start its plug-in. */
	public static void execute(String commandId, ISelection selection) throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IHandlerService handlers = window.getService(IHandlerService.class);
		IEvaluationContext context = handlers.createContextSnapshot(true);
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, selection);
		context.setAllowPluginActivation(true);
		handlers.executeCommandInContext(new ParameterizedCommand(window.getService(ICommandService.class)
				.getCommand(commandId), null), null, context);
	}
}
