/*
 * Exercises the licence command-line tool in two ways. cli starts it as a separate java process in
 * a temporary working folder and returns its exit code and both output streams, so the tests can
 * check the usage text, the argument errors and the refusal each library call reports. The Swing
 * commands run instead on a pool thread begun by start, while the test thread finds each of their
 * modal dialogs by title, fills or presses their components on the event thread, and at last waits
 * on the command's future for its exit code. The shared running future lets dialog stop waiting
 * once the command has ended.
 */
package com.elnerix.s32ds.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.elnerix.license.cli.Settings;
import com.elnerix.license.cli.cmd.ActivateUI;
import com.elnerix.license.cli.cmd.ICommand;
import com.elnerix.license.cli.cmd.InstallActivation;
import com.elnerix.license.cll.CLL;

/**
 * The licence command-line tool run as `java -jar cll.jar`, and its Swing commands driven
 * in this JVM, each against the licence-server stand-in, which refuses.
 */
public class LicenseCliTest {
	/**
	 * The licence bundle's file: a jar when packaged, a folder otherwise; cli picks -jar or -cp by
	 * which one it is.
	 */
	static File jar;
	/**
	 * Shared by every run and by the file chooser test; the out and err files in it are
	 * overwritten on each run.
	 */
	static Path workDir;

	/**
	 * Exit code and the full text one run wrote to standard output and standard error.
	 */
	record Run(int exit, String out, String err) {
	}

	@BeforeAll
	static void locate() throws IOException {
		jar = FileLocator.getBundleFile(Platform.getBundle("com.elnerix.s32ds.license"));
		workDir = Files.createTempDirectory("cli");
	}

	static Run cli(String... args) throws Exception {
		// Uses the java of the running JVM, so the child runs on the same Java version.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
		command.addAll(jar.isFile() ? List.of("-jar", jar.getPath())
				: List.of("-cp", jar.getPath(), "com.elnerix.license.cli.CLI"));
		command.addAll(List.of(args));
		File out = workDir.resolve("out").toFile();
		File err = workDir.resolve("err").toFile();
		// Output goes to files rather than pipes, so the child cannot block on a full pipe while
		// the test waits.
		Process process = new ProcessBuilder(command).directory(workDir.toFile()).redirectOutput(out).redirectError(err).start();
		// Fails the test if the process has not ended within a minute.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		return new Run(process.exitValue(), Files.readString(out.toPath()), Files.readString(err.toPath()));
	}

	static void assertRefused(String call, Run run) {
		// A refused call exits with 1; stderr is shown as the message when it does not.
		assertEquals(1, run.exit(), run.err());
		// The refusal is printed as a reason with error number 1 that names the library call, such
		// as activateLicense.
		assertTrue(run.err().contains("CLLReason [errorNo=1, errorString=" + call + " refused"), run.err());
	}

	@Test
	void helpOnMissingUnknownOrMalformedCommand() throws Exception {
		// No arguments: exit 1, a short error on stderr and the full usage on stdout.
		Run none = cli();
		assertEquals(1, none.exit());
		assertEquals("Illegal Argument", none.err().trim());
		assertTrue(none.out().startsWith("CLI format:\njava -jar cll.jar <cmd> <params>\n"), none.out());
		for (String name : List.of("install", "uninstall", "activate", "activateUI", "run", "verify", "list", "refresh",
				"return", "freturn", "testOffline")) {
			assertTrue(none.out().contains("'" + name + "': "), name);
		}
		// Each parameter line of the usage starts with a tab and has a tab after the name.
		assertTrue(none.out().contains("\t-actid\t Activation key for product\n"), none.out());

		Run unknown = cli("deactivate");
		assertEquals("Illegal Argument: missing command: deactivate", unknown.err().trim());
		assertTrue(unknown.out().startsWith("CLI format:"));

		// A value with no parameter name before it, and a name where a value is due, are each
		// rejected.
		assertEquals("Illegal Argument: A1 is unexpected", cli("activate", "A1").err().trim());
		assertEquals("Illegal Argument: -x is not argument name", cli("activate", "-actid", "-x").err().trim());
	}

	@Test
	void eachCommandChecksItsOwnParameters() throws Exception {
		// Without parameters, install prints the count error followed by its own description.
		assertEquals("Wrong argument count\nInstall CLL service (Windows only)\n", cli("install").err());
		// Only the first stderr line is compared here; the refresh case below shows that the
		// command's description follows it.
		assertEquals("actid is not set", cli("activate", "-req", "r.xml").err().lines().findFirst().get());
		assertEquals("File 'none.xml' missing", cli("activate", "-res", "none.xml").err().lines().findFirst().get());
		assertEquals("Feature name missing", cli("verify", "-prod", "P").err().lines().findFirst().get());
		assertEquals("Feature version missing", cli("run", "-prod", "P", "-feature", "F").err().lines().findFirst().get());
		assertEquals("-version is not set", cli("freturn", "-feature", "F").err().lines().findFirst().get());
		Run refresh = cli("refresh");
		assertEquals(1, refresh.exit());
		assertEquals("actid is not set\nRefresh license feature information.\n", refresh.err());
	}

	@Test
	void installAndUninstallAreRefused() throws Exception {
		// The refusal names the library call made, which differs from the command name.
		assertRefused("installService", cli("install", "-prod", "P"));
		assertRefused("uninstallService", cli("uninstall", "-prod", "P"));
	}

	@Test
	void activationOnlineAndOfflineIsRefused() throws Exception {
		assertRefused("activateLicense", cli("activate", "-actid", "A1"));
		// With -req the refusal still comes from activateLicense.
		assertRefused("activateLicense", cli("activate", "-actid", "A1", "-req", "request.xml"));
		Files.writeString(workDir.resolve("response.xml"), "<response/>");
		// The response file must exist first, or the missing-file error is given instead of the
		// refusal.
		assertRefused("processOfflineResponse", cli("activate", "-res", "response.xml"));

		Run test = cli("testOffline", "-actid", "A1");
		// testOffline prints a null feature list on stdout while listFeatures is reported as
		// refused.
		assertEquals("List features: null", test.out());
		assertRefused("listFeatures", test);
	}

	@Test
	void verifyAndListFindNoFeature() throws Exception {
		assertRefused("listFeatures", cli("verify", "-prod", "P", "-feature", "F", "-version", "1"));
		Run list = cli("list");
		assertRefused("listFeatures", list);
		// A refused list prints nothing on stdout.
		assertEquals("", list.out());
	}

	@Test
	void refreshAndReturnAreRefused() throws Exception {
		assertRefused("refreshLicense", cli("refresh", "-actid", "A1"));
		assertRefused("returnLicense", cli("return", "-actid", "A1"));
		assertRefused("returnLicense", cli("return", "-actid", "A1", "-req", "return.xml"));
		Run freturn = cli("freturn", "-prod", "P", "-feature", "F", "-version", "1");
		assertEquals(1, freturn.exit());
		// freturn reports the feature as missing, naming feature, version and product, rather than
		// a refused call.
		assertEquals("Feature F 1 in product P is missing.\n", freturn.err());
	}

	@Test
	void licenceLocationAndProxyAreHandedToTheLibrary() throws Exception {
		// The refusal named is setLicenseLocation, not refreshLicense.
		assertRefused("setLicenseLocation", cli("refresh", "-actid", "A1", "-tspath", workDir.toString()));
		// With -debug on, the proxy in user:password@host:port form is echoed with the password
		// masked.
		Run proxy = cli("refresh", "-actid", "A1", "-proxy", "bob:pw@proxy.example.com:8080", "-debug", "on");
		assertEquals("Using proxy bob:****@proxy.example.com:8080\n", proxy.out());
		assertRefused("refreshLicense", proxy);
		// A proxy without the user part is reported as a format error and skipped.
		assertTrue(cli("refresh", "-actid", "A1", "-proxy", "proxy:8080").err().startsWith("proxy format error, skip.\n"));
	}

	/**
	 * The command started last; dialog checks it to fail at once when the command ends without
	 * showing the awaited dialog. Tests that start commands share it, so they must not run in
	 * parallel.
	 */
	static CompletableFuture<Integer> running;

	/** Runs a command in this JVM, as CLI joins it, while the test answers its dialogs. */
	static CompletableFuture<Integer> start(Supplier<ICommand> command) {
		// supplyAsync runs the command on the common pool, off both the test thread and the event
		// thread, so its modal dialogs block only that pool thread.
		return running = CompletableFuture.supplyAsync(() -> {
			ICommand cmd = command.get();
			// A failed assertion here completes the future exceptionally, and dialog then reports
			// that error.
			assertTrue(cmd.canExecute(), cmd.getProblemDescription());
			return cmd.execute();
		});
	}

	static Settings settings(String... args) {
		Settings settings = new Settings();
		// Parsed as the CLI parses its arguments, with the command name first.
		settings.parseArgs(args);
		return settings;
	}

	/** Waits for the next dialog with the given title and returns its option pane. */
	static <T extends Component> T dialog(String title, Class<T> content) throws Exception {
		// Polls every 50 ms for up to 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				// Only showing dialogs with exactly this title are taken, so a dialog that is
				// already closed is not found again.
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
					// A dialog is taken only once its content holds a component of the type, so
					// one still being built is tried again on the next poll.
					T found = find(((JDialog) window).getContentPane(), content, null);
					if (found != null) {
						// the pane resets its value when the dialog's shown event is dispatched:
						// answer only after that, or the answer is lost
						synchronized (window.getTreeLock()) {
						}
						// Taking the tree lock and then running an empty task on the event thread
						// lets the events already queued, the shown event among them, run first.
						SwingUtilities.invokeAndWait(() -> {
						});
						return found;
					}
				}
			}
			if (running.isDone()) {
				// handle turns the outcome into either the command's exception or its exit code,
				// for the message.
				throw new AssertionError("no dialog " + title + ", the command ended: " + running.handle((r, e) -> e != null ? e : r).get());
			}
			Thread.sleep(50);
		}
		// On timeout the message lists every window, to show what was open.
		throw new AssertionError("no dialog " + title + " in " + Arrays.toString(Window.getWindows()));
	}

	static <T extends Component> T find(Container parent, Class<T> type, String text) {
		// The text check casts to AbstractButton, so a text may be given only when the type is a
		// button class.
		if (type.isInstance(parent) && (text == null || text.equals(((AbstractButton) parent).getText()))) {
			return type.cast(parent);
		}
		for (Component child : parent.getComponents()) {
			// Depth-first: the first match in component order wins.
			T found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void press(Container pane, String button) throws Exception {
		// The button is matched by its exact text, such as OK or Cancel, and clicked on the event
		// thread.
		SwingUtilities.invokeAndWait(() -> find(pane, AbstractButton.class, button).doClick());
	}

	static void enterId(String id) throws Exception {
		// The first dialog asks for the activation ID in a text field.
		JOptionPane input = dialog(ActivateUI.TITLE, JOptionPane.class);
		assertEquals("Activation ID", input.getMessage());
		// Only the first text field in the pane is filled.
		SwingUtilities.invokeAndWait(() -> find(input, JTextField.class, null).setText(id));
		press(input, "OK");
	}

	static void chooseType(String type) throws Exception {
		JOptionPane choice = dialog(ActivateUI.TITLE, JOptionPane.class);
		assertEquals("Choose activation type", choice.getMessage());
		// The type is the text of the option button to press.
		press(choice, type);
	}

	static void acknowledgeRefusal(String call) throws Exception {
		JOptionPane message = dialog(ActivateUI.TITLE, JOptionPane.class);
		// The refusal dialog quotes the library call and the reason it was refused.
		assertTrue(message.getMessage().toString().contains(call + " refused: no licence server is available"),
				message.getMessage().toString());
		press(message, "OK");
	}

	@Test
	void activateUIShowsTheRefusalOnlineAndOffline() throws Exception {
		CLL cll = new CLL();
		// The ID is entered with spaces around it and still ends in the same refusal.
		CompletableFuture<Integer> online = start(() -> new ActivateUI(settings("activateUI"), cll));
		enterId(" A-1 ");
		chooseType("Online");
		acknowledgeRefusal("activateLicense");
		// After the refusal is acknowledged, the command ends with the error exit code.
		assertEquals(ICommand.EXIT_ERROR, online.get(20, TimeUnit.SECONDS));

		// The same CLL instance serves both runs.
		CompletableFuture<Integer> offline = start(() -> new ActivateUI(settings("activateUI"), cll));
		enterId("A-1");
		chooseType("Offline");
		// Offline opens a file chooser titled for the request, with request.xml proposed.
		JFileChooser chooser = dialog("Activation request", JFileChooser.class);
		assertEquals("request.xml", chooser.getSelectedFile().getName());
		SwingUtilities.invokeAndWait(() -> {
			// Selecting and approving on the event thread closes the chooser with this file.
			chooser.setSelectedFile(workDir.resolve("request-ui.xml").toFile());
			chooser.approveSelection();
		});
		acknowledgeRefusal("activateLicense");
		assertEquals(ICommand.EXIT_ERROR, offline.get(20, TimeUnit.SECONDS));
	}

	@Test
	void runAsksAgainAfterARefusalUntilCancelled() throws Exception {
		// run, given a product, feature and version, goes through the same ID and type dialogs as
		// activateUI.
		CompletableFuture<Integer> run = start(
				() -> new InstallActivation(new CLL(), settings("run", "-prod", "P", "-feature", "F", "-version", "1")));
		enterId("A-1");
		chooseType("Online");
		acknowledgeRefusal("activateLicense");
		// After the refusal the ID dialog comes back with the last ID preselected.
		JOptionPane again = dialog(ActivateUI.TITLE, JOptionPane.class);
		assertEquals("A-1", again.getInitialSelectionValue());
		// Cancel ends the asking, and the command exits with the error code.
		press(again, "Cancel");
		assertEquals(ICommand.EXIT_ERROR, run.get(20, TimeUnit.SECONDS));
	}
}
