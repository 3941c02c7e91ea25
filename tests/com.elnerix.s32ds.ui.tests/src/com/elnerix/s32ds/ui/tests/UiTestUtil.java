package com.elnerix.s32ds.ui.tests;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.SWT;

/**
 * Drives modal windows from the UI thread of the running workbench.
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

	public static void press(Shell shell, String label) {
		Button button = find(shell, Button.class, label);
		button.notifyListeners(SWT.Selection, new Event());
	}
}
