/*
 * Drives the licence UI and service inside the running workbench and checks what each one reports.
 * The window test selects Help > Licenses... and walks nested dialogs: each dialog's handler is
 * registered through onShell before the press that opens it, and the returned check runs after
 * that press returns. Values read inside handlers come back through one-element arrays, because
 * lambdas can only capture effectively final locals. The service test calls the first feature
 * directly and compares refusal messages. The two preference tests share the plugin's preference
 * store, so each one sets or resets the keys it reads before opening the page.
 */
package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.elnerix.license.cll.LicenseException;
import com.elnerix.s32ds.license.IFSLicenseService;
import com.elnerix.s32ds.license.LicenseActivator;
import com.elnerix.s32ds.license.LicenseFeature;
import com.elnerix.s32ds.license.LicenseStatus;
import com.elnerix.s32ds.license.preferences.PreferenceConstants;

/**
 * The licence window from the Help menu, listing the contributed feature that the
 * licence-server stand-in refuses, and the licence preference page.
 */
public class LicenseTest {
	/**
	 * Every refusal message ends with this suffix, after the name of the refused operation; for
	 * example, a refused activation reads "activateLicense" + REFUSED.
	 */
	private static final String REFUSED = " refused: no licence server is available";

	/** Runs the action on the shell with the given title, which the caller's next step opens. */
	private static Runnable onShell(String title, Consumer<Shell> action) {
		// The handler records its failure in this array, so reading it is only meaningful once the
		// step that opens the shell has returned; that is why the check is handed back as a
		// Runnable instead of being run here.
		Throwable[] failure = UiTestUtil.whenShellOpens(title, action);
		return () -> {
			if (failure[0] != null) {
				// The title becomes the message, so a failure names the dialog whose handler
				// threw.
				throw new AssertionError(title, failure[0]);
			}
		};
	}

	/**
	 * Depth-first, pre-order search that returns the first control of the type whose text contains
	 * the given text, or null when there is none. Any match that is not a Label is cast to Button,
	 * so callers must pass Label or Button as the type.
	 */
	private static Control control(Composite parent, Class<? extends Control> type, String text) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (child instanceof Label ? ((Label) child).getText()
					: ((Button) child).getText()).contains(text)) {
				return child;
			}
			// Descends into a composite only after the composite itself has failed to match, which
			// keeps the result the first match in pre-order.
			Control found = child instanceof Composite ? control((Composite) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * In SWT, setSelection sends no Selection event, so the listeners are notified by hand and the
	 * page reacts as it would to a user's click.
	 */
	private static void click(Button button, boolean selection) {
		button.setSelection(selection);
		button.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void helpMenuOpensTheWindowThatShowsTheRefusalAndTheDetails() throws Throwable {
		Shell workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		String[] details = new String[1];
		String[] error = new String[1];
		String[] statusAfter = new String[1];
		// The handler is registered here because the menu selection further down is what opens
		// this window.
		Throwable[] failure = UiTestUtil.whenShellOpens("Product Licenses", shell -> {
			Table table = UiTestUtil.find(shell, Table.class, null);
			// Exactly one row is listed, the single contributed feature, and it starts not
			// activated.
			assertEquals(1, table.getItemCount());
			TableItem row = table.getItem(0);
			assertEquals("Elnerix IDE", row.getText(0));
			assertEquals("1.0", row.getText(1));
			assertEquals("Not activated", row.getText(2));

			Runnable detailsWindow = onShell("License Details", d -> {
				details[0] = UiTestUtil.find(d, StyledText.class, null).getText();
				UiTestUtil.press(d, IDialogConstants.OK_LABEL);
			});
			UiTestUtil.press(shell, "Details...");
			detailsWindow.run();

			Runnable activateWindow = onShell("Activate Elnerix IDE 1.0", a -> {
				UiTestUtil.find(a, Text.class, null).setText("A-1");
				// The error dialog opens from inside the activate window, so its handler is
				// registered within the activate handler, before the Activate press.
				Runnable errorDialog = onShell("ActivationID error", e -> {
					error[0] = ((Label) control(e, Label.class, REFUSED)).getText();
					UiTestUtil.press(e, IDialogConstants.OK_LABEL);
				});
				UiTestUtil.press(a, "Activate");
				errorDialog.run();
				// Cancel closes the activate window after the refusal, so the status read next
				// shows that the failed activation left the row unchanged.
				UiTestUtil.press(a, IDialogConstants.CANCEL_LABEL);
			});
			UiTestUtil.press(shell, "Activate");
			activateWindow.run();
			statusAfter[0] = table.getItem(0).getText(2);
			UiTestUtil.press(shell, IDialogConstants.CLOSE_LABEL);
		});
		// Fires Selection on the Help > Licenses... menu item directly, which opens the window
		// whose handler was registered above.
		UiTestUtil.item(UiTestUtil.item(workbench.getMenuBar(), "Help").getMenu(), "Licenses...").notifyListeners(SWT.Selection, new Event());
		// Waits up to 30000 ms until the handler has recorded the final status or a handler has
		// failed; rethrow then reports any failure before the values are compared.
		assertTrue(UiTestUtil.waitFor(() -> statusAfter[0] != null || failure[0] != null, 30000));
		UiTestUtil.rethrow(failure);
		assertEquals("Elnerix IDE\n\nPress Activate and enter the activation ID that came with the product.", details[0]);
		assertEquals("activateLicense" + REFUSED, error[0]);
		assertEquals("Not activated", statusAfter[0]);
	}

	@Test
	void offlineRequestsResponsesAndReturnsAreRefused() {
		IFSLicenseService service = PlatformUI.getWorkbench().getService(IFSLicenseService.class);
		// The first feature is the same one the window lists; before any activation it is MISSED,
		// disabled and has an empty activation ID.
		LicenseFeature feature = service.getFeatures()[0];
		assertEquals(LicenseStatus.MISSED, feature.getStatus());
		assertFalse(feature.isEnabled());
		assertEquals("", feature.getActivationId());
		// The properties decide which operation is reported: with an "offlineResponse" entry,
		// activate fails as processOfflineResponse even with an empty ID, while with
		// "offlineRequest" it fails as activateLicense.
		assertEquals("processOfflineResponse" + REFUSED, assertThrows(LicenseException.class,
				() -> feature.activate("", Map.of("offlineResponse", "response.xml"))).getMessage());
		assertEquals("activateLicense" + REFUSED, assertThrows(LicenseException.class,
				() -> feature.activate("A-1", Map.of("offlineRequest", "request.xml"))).getMessage());
		assertEquals("returnLicense" + REFUSED, assertThrows(LicenseException.class,
				() -> feature.returnLicense("A-1", Map.of())).getMessage());
	}

	private static PreferenceDialog openPage() {
		// Opens the preferences on the licence page by its id; the dialog is taken from the data
		// of the returned widget.
		return (PreferenceDialog) UiTestUtil.openPreferences("com.elnerix.s32ds.license.preferences.LicensePreferencePage").getData();
	}

	private static Text days(PreferenceDialog dialog) {
		// The day count is the first Text in the selected page's control, and it is looked up
		// again on each call instead of being kept.
		return UiTestUtil.find((Composite) ((IDialogPage) dialog.getSelectedPage()).getControl(), Text.class, null);
	}

	@Test
	void preferencePageKeepsItsValues() {
		IPreferenceStore store = LicenseActivator.getDefault().getPreferenceStore();
		// Resets the three keys so the page opens at its defaults whatever earlier tests stored.
		store.setToDefault(PreferenceConstants.P_DISPLAY_WARNING_WINDOW);
		store.setToDefault(PreferenceConstants.P_DELAY_TYPE);
		store.setToDefault(PreferenceConstants.P_NUMBER_OF_DAYS);
		PreferenceDialog dialog = openPage();
		Shell shell = dialog.getShell();
		Button warn = (Button) control(shell, Button.class, "Show a warning");
		Button custom = (Button) control(shell, Button.class, "Custom:");
		Button licence = (Button) control(shell, Button.class, "Default of the license");
		// Defaults: the warning is on, the licence's own delay is chosen, and the count reads 30
		// in a disabled field.
		assertTrue(warn.getSelection());
		assertTrue(licence.getSelection());
		assertEquals("30", days(dialog).getText());
		assertFalse(days(dialog).isEnabled());
		// Choosing Custom deselects the licence's delay and enables the day field.
		click(custom, true);
		assertFalse(licence.getSelection());
		assertTrue(days(dialog).isEnabled());
		days(dialog).setText("12");
		// The OK label is read from JFace's resources so the press matches the button's actual
		// text.
		UiTestUtil.press(shell, JFaceResources.getString("PreferencesDialog.okButtonLabel"));
		assertEquals(PreferenceConstants.P_DELAY_TYPE_CUSTOM, store.getString(PreferenceConstants.P_DELAY_TYPE));
		assertEquals(12, store.getInt(PreferenceConstants.P_NUMBER_OF_DAYS));

		dialog = openPage();
		shell = dialog.getShell();
		assertTrue(((Button) control(shell, Button.class, "Custom:")).getSelection());
		assertEquals("12", days(dialog).getText());
		// Unchecking the warning disables the delay choices, including Custom.
		click((Button) control(shell, Button.class, "Show a warning"), false);
		assertFalse(((Button) control(shell, Button.class, "Custom:")).isEnabled());
		// Restore Defaults changes only the page; after Cancel, the store still holds 12.
		UiTestUtil.press(shell, JFaceResources.getString("defaults"));
		assertEquals("30", days(dialog).getText());
		assertTrue(((Button) control(shell, Button.class, "Show a warning")).getSelection());
		UiTestUtil.press(shell, IDialogConstants.CANCEL_LABEL);
		assertEquals(12, store.getInt(PreferenceConstants.P_NUMBER_OF_DAYS));
	}

	@Test
	void dayCountTakesDigitsOnlyAndAnEmptyOneKeepsTheStoredCount() {
		IPreferenceStore store = LicenseActivator.getDefault().getPreferenceStore();
		// Stores 20 first, so both the rejected typing and the empty field can be checked against
		// a known count.
		store.setValue(PreferenceConstants.P_NUMBER_OF_DAYS, 20);
		PreferenceDialog dialog = openPage();
		Text days = days(dialog);
		// Text that contains a non-digit is refused as a whole, so "7d" leaves "20" in the field.
		days.setText("7d");
		assertEquals("20", days.getText());
		// An emptied field is not stored on OK, and the stored count stays 20.
		days.setText("");
		UiTestUtil.press(dialog.getShell(), JFaceResources.getString("PreferencesDialog.okButtonLabel"));
		assertEquals(20, store.getInt(PreferenceConstants.P_NUMBER_OF_DAYS));
	}
}
