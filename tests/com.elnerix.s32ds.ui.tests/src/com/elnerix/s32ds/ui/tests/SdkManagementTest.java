package com.elnerix.s32ds.ui.tests;

import static com.elnerix.s32ds.tests.SdkImportTest.folder;
import static com.elnerix.s32ds.tests.SdkImportTest.headers;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jgit.api.Git;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.cross.core.ProjectContextSettings;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.AbstractSDK;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;
import com.elnerix.s32ds.cross.sdk.ui.SDKPropertyPage;
import com.elnerix.s32ds.tests.SdkTest;
import com.elnerix.s32ds.tests.TestProjects;
import com.elnerix.s32ds.ui.dndexplorer.ADnDExplorer;
import com.ralvelor.s32ds.cle.ide.sdk.core.ContributedSdkHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.InternalSdkHandler;

/**
 * The SDK Management preference page (add, edit, show attached, info, remove, clone from Git), the
 * project's SDK property page (attach and detach per configuration), import from an archive and
 * from a folder, export to an archive, the import of an MCAL configuration, each driven through
 * its registered page and its dialogs, and the SDK Explorer view with its drag into a C editor.
 */
public class SdkManagementTest {
	static final String PAGE = "com.elnerix.s32ds.cross.sdk.ui.SDKPreferencePage";
	static final String EXPLORER = "com.elnerix.s32ds.cross.sdk.ui.sdkexplorer.SDKExplorer";

	/** The SDKs that an earlier run in the same workspace left registered. */
	@BeforeAll
	static void noSdksOfEarlierRuns() {
		List<String> names = List.of("AddSDK", "PageSDK", "ExpSDK", "ZipSDK", "DirSDK", "McalSDK", "MyMcal", "ExplSDK", "GitSDK");
		for (ISDK sdk : SDKUtils.filter(sdk -> names.contains(sdk.getName().split("_")[0]))) {
			SDKUtils.remove(sdk);
		}
	}

	/** Registers an SDK of the workspace at the folder, with a header folder inc. */
	static ISDK sdk(String name, Path dir, String attributes) {
		AbstractSDK.parseSDKsString("<sdks><sdk name=\"" + name + "\" version=\"1.0\" basePath=\"" + dir + "\" "
				+ attributes + "><headerFolder path=\"inc\" copy=\"false\"/></sdk></sdks>", null, ISDK.ORIGIN_EXT);
		return SDKUtils.getSDKbyID(name + "_1.0_PATH");
	}

	/** The text fields that take input, in the order of the dialog. */
	static List<Text> fields(Composite parent) {
		return UiTestUtil.all(parent, Text.class).stream().filter(t -> (t.getStyle() & SWT.READ_ONLY) == 0).collect(Collectors.toList());
	}

	static Shell openProperties(IProject project) {
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(null, project, SDKPropertyPage.ID, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog.getShell();
	}

	static List<String> rows(Table table) {
		return Arrays.stream(table.getItems()).map(item -> item.getText(0)).collect(Collectors.toList());
	}

	/** Selects the row of the SDK in the page's table, as a click does. */
	static Table select(Shell page, String name) {
		Table table = UiTestUtil.all(page, Table.class).get(0);
		table.setSelection(rows(table).indexOf(name));
		table.notifyListeners(SWT.Selection, new Event());
		return table;
	}

	@Test
	void preferencePageAddsEditsShowsAttachedShowsInfoAndRemoves() throws Throwable {
		Path dir = folder("inc/add.h");
		Shell page = UiTestUtil.openPreferences(PAGE);
		// Add: name, version and the location in a new variable
		Throwable[][] location = new Throwable[1][];
		Throwable[] add = UiTestUtil.whenShellOpens("New SDK", dialog -> {
			fields(dialog).get(0).setText("AddSDK");
			fields(dialog).get(1).setText("1.0");
			location[0] = UiTestUtil.whenShellOpens("SDK Location", loc -> {
				fields(loc).get(0).setText("ADDSDK_PATH");
				fields(loc).get(1).setText(dir.toString());
				UiTestUtil.press(loc, "OK");
			});
			UiTestUtil.press(dialog, "Change...");
			UiTestUtil.press(dialog, "OK");
		});
		UiTestUtil.press(page, "Add...");
		UiTestUtil.rethrow(add);
		UiTestUtil.rethrow(location[0]);
		ISDK sdk = SDKUtils.getSDKbyID("AddSDK_1.0_PATH");
		assertNotNull(sdk);
		assertEquals(dir.toString(), sdk.getEnv().getValue());
		assertTrue(rows(UiTestUtil.all(page, Table.class).get(0)).contains("AddSDK"));

		// Edit
		select(page, "AddSDK");
		Throwable[] edit = UiTestUtil.whenShellOpens("Edit SDK", dialog -> {
			fields(dialog).get(3).setText("edited");
			UiTestUtil.press(dialog, "OK");
		});
		UiTestUtil.press(page, "Edit...");
		UiTestUtil.rethrow(edit);
		assertEquals("edited", SDKUtils.getSDKbyID("AddSDK_1.0_PATH").getDescription());

		// Show Attached: the project and configuration it is attached to
		IProject project = TestProjects.managedProject("shown", CoreViewsTest.E200 + ".exe");
		assertTrue(SDKAttach.attachToProjectConfigurations(sdk,
				List.of(ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration()), 0));
		List<String> attached = new ArrayList<>();
		Throwable[] show = UiTestUtil.whenShellOpens("Attached SDK", dialog -> {
			for (TableItem item : UiTestUtil.all(dialog, Table.class).get(0).getItems()) {
				attached.add(item.getText(0) + ":" + item.getText(1));
			}
			dialog.close();
		});
		select(page, "AddSDK");
		UiTestUtil.press(page, "Show Attached...");
		UiTestUtil.rethrow(show);
		assertEquals(List.of("shown:Debug"), attached);

		// Ctrl+I: the SDK's information
		List<String> info = new ArrayList<>();
		Throwable[] infoShown = UiTestUtil.whenShellOpens("SDK Info", dialog -> {
			UiTestUtil.all(dialog, Label.class).forEach(label -> info.add(label.getText()));
			UiTestUtil.all(dialog, Text.class).forEach(text -> info.add(text.getText()));
			dialog.close();
		});
		Event ctrlI = new Event();
		ctrlI.keyCode = 'i';
		ctrlI.stateMask = SWT.CTRL;
		select(page, "AddSDK").notifyListeners(SWT.KeyDown, ctrlI);
		UiTestUtil.rethrow(infoShown);
		assertTrue(info.stream().anyMatch(text -> text.contains("AddSDK")), info.toString());
		assertTrue(info.stream().anyMatch(text -> text.contains("edited")), info.toString());

		// Remove, once confirmed
		select(page, "AddSDK");
		Throwable[] remove = UiTestUtil.whenShellOpens("Remove SDK", dialog -> UiTestUtil.press(dialog, "OK"));
		UiTestUtil.press(page, "Remove");
		UiTestUtil.rethrow(remove);
		assertFalse(SDKUtils.exists("AddSDK", "1.0"));
		assertFalse(rows(UiTestUtil.all(page, Table.class).get(0)).contains("AddSDK"));
		UiTestUtil.press(page, "Apply and Close");
	}

	/** Ticks the cell of the SDK's first configuration in the attach dialog, as a click does. */
	static void toggleFirstConfiguration(Shell dialog) {
		Table table = UiTestUtil.all(dialog, Table.class).get(0);
		// the columns get their widths when the dialog is laid out; a click before that finds no cell
		assertTrue(UiTestUtil.waitFor(() -> table.getItem(0).getBounds(1).width > 0, 5000));
		Rectangle cell = table.getItem(0).getBounds(1);
		// a click selects its row first, and the cell editor opens only on a single selection
		table.setSelection(0);
		Event click = new Event();
		click.button = 1;
		click.x = cell.x + cell.width / 2;
		click.y = cell.y + cell.height / 2;
		table.notifyListeners(SWT.MouseDown, click);
		table.notifyListeners(SWT.MouseUp, click);
	}

	/** Opens the project's SDK page, attaches or detaches the SDK in Debug and presses Apply and Close. */
	static void toggleDebug(IProject project, String name) throws Throwable {
		Shell properties = openProperties(project);
		select(properties, name);
		Throwable[] attach = UiTestUtil.whenShellOpens("Attach/Detach SDKs", dialog -> {
			toggleFirstConfiguration(dialog);
			UiTestUtil.press(dialog, "OK");
		});
		UiTestUtil.press(properties, "Attach/Detach...");
		UiTestUtil.rethrow(attach);
		UiTestUtil.press(properties, "Apply and Close");
	}

	@Test
	void propertyPageAttachesAndDetachesPerConfiguration() throws Throwable {
		ISDK sdk = sdk("PageSDK", folder("inc/page.h"), "");
		IProject project = SdkTest.managedProject("sdkpage");
		// a project of this IDE, which the page is shown for: its project context stored as the wizard and the imports do
		new ProjectContextSettings(project).setAttribute("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id", "MPC5748G").store();

		toggleDebug(project, "PageSDK");
		assertTrue(SDKAttach.isAttached(project.getName(), "Debug", sdk.getId()));
		assertFalse(SDKAttach.isAttached(project.getName(), "Release", sdk.getId()));

		toggleDebug(project, "PageSDK");
		assertFalse(SDKAttach.isAttached(project.getName(), "Debug", sdk.getId()));
	}

	/** Imports the SDKs of the folder's sources.xml through the page's Import... dialog, where they lie. */
	static void importFolder(Shell page, Path dir) throws Throwable {
		Throwable[][] where = new Throwable[1][];
		Throwable[] fromDir = UiTestUtil.whenShellOpens("Import SDK", dialog -> {
			List<Button> radios = UiTestUtil.all(dialog, Button.class).stream().filter(b -> (b.getStyle() & SWT.RADIO) != 0)
					.collect(Collectors.toList());
			radios.get(0).setSelection(false);
			radios.get(1).setSelection(true);
			radios.get(1).notifyListeners(SWT.Selection, new Event());
			fields(dialog).get(2).setText(dir.toString());
			where[0] = UiTestUtil.whenShellOpens("Select the SDK folder", folder -> UiTestUtil.press(folder, "OK"));
			UiTestUtil.press(dialog, "OK");
		});
		UiTestUtil.press(page, "Import...");
		UiTestUtil.rethrow(fromDir);
		UiTestUtil.rethrow(where[0]);
	}

	@Test
	void sdkIsExportedToAnArchiveAndImportedFromAnArchiveAndFromAFolder() throws Throwable {
		sdk("ExpSDK", folder("inc/exp.h", "inc/drv/exp_drv.h"), "");
		Path zip = Files.createTempDirectory("zip").resolve("ExpSDK_1.0.zip");
		Shell page = UiTestUtil.openPreferences(PAGE);
		select(page, "ExpSDK");
		Throwable[] export = UiTestUtil.whenShellOpens("Export SDK", dialog -> {
			UiTestUtil.all(dialog, Text.class).stream().filter(t -> (t.getStyle() & SWT.SINGLE) != 0).findFirst().get()
					.setText(zip.toString());
			UiTestUtil.press(dialog, "OK");
		});
		UiTestUtil.press(page, "Export...");
		UiTestUtil.rethrow(export);
		try (ZipFile archive = new ZipFile(zip.toFile())) {
			assertNotNull(archive.getEntry("sources.xml"));
			assertNotNull(archive.getEntry("inc/drv/exp_drv.h"));
		}

		// from the archive, into a folder, under a new name since ExpSDK 1.0 exists
		Path into = Files.createTempDirectory("into");
		Throwable[][] nested = new Throwable[2][];
		Throwable[] fromZip = UiTestUtil.whenShellOpens("Import SDK", dialog -> {
			fields(dialog).get(0).setText(zip.toString());
			fields(dialog).get(1).setText(into.toString());
			nested[0] = UiTestUtil.whenShellOpens("Rename SDK", rename -> {
				fields(rename).get(0).setText("ZipSDK");
				UiTestUtil.press(rename, "OK");
			});
			nested[1] = UiTestUtil.whenShellOpens("Select the SDK folder", where -> UiTestUtil.press(where, "OK"));
			UiTestUtil.press(dialog, "OK");
		});
		UiTestUtil.press(page, "Import...");
		UiTestUtil.rethrow(fromZip);
		UiTestUtil.rethrow(nested[0]);
		UiTestUtil.rethrow(nested[1]);
		ISDK zipSdk = SDKUtils.getSDKbyID("ZipSDK_1.0_PATH");
		assertEquals(ISDK.TYPE.IMPORTED, zipSdk.getType());
		// the header folder, written as a folder, gives its headers again
		assertTrue(Arrays.stream(zipSdk.getHeaders(null)).anyMatch(h -> h.toOSString().equals(into.resolve("inc/drv/exp_drv.h").toString())),
				Arrays.toString(zipSdk.getHeaders(null)));

		// from a folder holding sources.xml
		Path dir = folder("inc/dir.h");
		Files.writeString(dir.resolve("sources.xml"), "<sdks><sdk name=\"DirSDK\" version=\"1.0\" basePath=\"" + dir
				+ "\"><headerFolder path=\"inc\" copy=\"false\"/></sdk></sdks>");
		importFolder(page, dir);
		ISDK dirSdk = SDKUtils.getSDKbyID("DirSDK_1.0_PATH");
		assertEquals(dir.toString(), dirSdk.getEnv().getValue());
		assertTrue(rows(UiTestUtil.all(page, Table.class).get(0)).containsAll(List.of("ZipSDK", "DirSDK")));
		UiTestUtil.press(page, "Apply and Close");
	}

	/**
	 * Presses Open (Alt+O) in the native folder dialog that the caller opens next, once a second
	 * until the dialog took it; the dialog starts on the folder the page remembers.
	 */
	static void openFolderDialog(BooleanSupplier taken) {
		Display display = Display.getCurrent();
		int[] tries = { 20 };
		Runnable[] press = new Runnable[1];
		press[0] = () -> {
			if (!taken.getAsBoolean() && tries[0]-- > 0) {
				for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
					Event alt = new Event();
					alt.type = type;
					alt.keyCode = SWT.ALT;
					Event o = new Event();
					o.type = type;
					o.character = 'o';
					for (Event key : type == SWT.KeyDown ? new Event[] { alt, o } : new Event[] { o, alt }) {
						display.post(key);
					}
				}
				display.timerExec(1000, press[0]);
			}
		};
		display.timerExec(1000, press[0]);
	}

	@Test
	void gitSdkOfAnImportedDescriptorIsClonedIntoTheFolderPickedAndAttached() throws Throwable {
		// a local repository holding the SDK, and a descriptor that names it
		Path repo = folder("inc/git.h", "src/git.c");
		Files.writeString(repo.resolve("sources.xml"), "<sdks><sdk name=\"GitSDK\" version=\"1.0\" basePath=\".\">"
				+ "<headerFolder path=\"inc\" copy=\"false\"/><sourceFolder path=\"src\" copy=\"true\"/></sdk></sdks>");
		try (Git git = Git.init().setInitialBranch("master").setDirectory(repo.toFile()).call()) {
			git.add().addFilepattern(".").call();
			git.commit().setMessage("SDK").setAuthor("SDK", "sdk@example.org").setCommitter("SDK", "sdk@example.org").call();
		}
		Path dir = folder();
		Files.writeString(dir.resolve("sources.xml"),
				"<sdks><sdk name=\"GitSDK\" version=\"1.0\" basePath=\"" + dir + "\" gitPath=\"" + repo + "\"/></sdks>");
		Shell page = UiTestUtil.openPreferences(PAGE);
		importFolder(page, dir);
		assertEquals(ISDK.TYPE.GIT, SDKUtils.getSDKbyID("GitSDK_1.0_PATH").getType());

		Path into = Files.createTempDirectory("clone");
		InstanceScope.INSTANCE.getNode("com.elnerix.s32ds.cross.sdk.support").put("GIT_LOAD_KEY", into.toString());
		select(page, "GitSDK");
		openFolderDialog(() -> Files.exists(into.resolve(".git")));
		UiTestUtil.press(page, "Clone from Git...");
		ISDK sdk = SDKUtils.getSDKbyID("GitSDK_1.0_PATH");
		assertEquals(into.resolve("inc").toString(), sdk.getHeaders(null)[0].toOSString());

		IProject project = SdkTest.managedProject("gitsdk");
		assertTrue(SDKAttach.attachToProjectConfigurations(sdk,
				List.of(ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration()), 0));
		assertTrue(SDKAttach.isAttached(project.getName(), "Debug", sdk.getId()));
		// its sources are found in the clone, as an imported SDK's in its folder
		assertTrue(project.getFile("GitSDK/src/git.c").exists());
		UiTestUtil.press(page, "Apply and Close");
	}

	/** The project's top-level resources and the source entries of each of its configurations. */
	static String layout(IProject project) throws CoreException {
		StringBuilder layout = new StringBuilder();
		for (IResource member : project.members()) {
			layout.append(member.getName()).append(' ');
		}
		for (ICConfigurationDescription cfg : CoreModel.getDefault().getProjectDescription(project).getConfigurations()) {
			layout.append(cfg.getName()).append(Arrays.toString(cfg.getSourceEntries()));
		}
		return layout.toString();
	}

	@Test
	void mcalConfigurationIsImportedAndItsProjectStaysAsAttachedAtTheNextStart() throws Throwable {
		Path mcal = folder("Adc/inc/Adc.h", "Can/inc/Can.h");
		Files.writeString(mcal.resolve("McalSDK_config.xml"),
				"<mcal_config>\n<config name=\"Adc_Cfg.h\"\n module=\"Adc\"/>\n<config name=\"Can_Cfg.h\" module=\"Can\"/>\n</mcal_config>\n");
		AbstractSDK.parseSDKsString("<sdks><sdk name=\"McalSDK\" version=\"1.0\" tags=\"mcal\" basePath=\"" + mcal
				+ "\"><headerFile path=\"Adc/inc/Adc.h\" copy=\"false\"/><headerFile path=\"Can/inc/Can.h\" copy=\"false\"/></sdk></sdks>",
				null, ISDK.ORIGIN_EXT);
		Path config = folder("include/Adc_Cfg.h", "src/Adc_Cfg.c");

		Shell page = UiTestUtil.openPreferences(PAGE);
		Throwable[] imported = UiTestUtil.whenShellOpens("Import MCAL SDK", dialog -> {
			Combo combo = UiTestUtil.all(dialog, Combo.class).get(0);
			combo.select(Arrays.asList(combo.getItems()).indexOf("McalSDK"));
			combo.notifyListeners(SWT.Selection, new Event());
			UiTestUtil.all(dialog, Text.class).stream().filter(t -> (t.getStyle() & SWT.SINGLE) != 0 && (t.getStyle() & SWT.READ_ONLY) != 0)
					.findFirst().get().setText(config.toString());
			fields(dialog).get(0).setText("MyMcal");
			fields(dialog).get(1).setText("2.0");
			UiTestUtil.press(dialog, "OK");
		});
		UiTestUtil.press(page, "Import MCAL SDK");
		UiTestUtil.rethrow(imported);
		UiTestUtil.press(page, "Apply and Close");

		ISDK sdk = SDKUtils.getSDKbyID("MyMcal_2.0_PATH");
		assertEquals(ISDK.TYPE.CONTRIBUTED_EXTERNAL, sdk.getType());
		assertEquals(List.of("McalSDK_GEN_0_1.0_PATH", "McalSDK_CONFIG_0_1.0_PATH"), sdk.getModules().getRefModulesSdksIds());
		// the generated SDK takes the MCAL modules the configuration's headers name
		assertEquals(List.of("Adc.h"), headers("McalSDK_GEN_0_1.0_PATH"));

		// attached to Debug, then the SDKs loaded again as at the next start
		IProject project = SdkTest.managedProject("mcalapp");
		assertTrue(SDKAttach.attachToProjectConfigurations(sdk,
				List.of(ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration()), 0));
		assertTrue(project.getFile("MyMcal/CONFIG/src/Adc_Cfg.c").exists());
		String attached = layout(project);
		for (ISDK loaded : SDKUtils.filter(s -> s.getName().startsWith("McalSDK_") || s.getName().equals("MyMcal"))) {
			SDKUtils.remove(loaded, null, false);
		}
		InternalSdkHandler.loadInternalPersistedSDKs();
		ContributedSdkHandler.loadContributedExternalSdks();
		assertEquals(attached, layout(project));
	}

	@Test
	void sdkExplorerShowsTheProjectsSdkSymbolsAndDropsACallWithItsInclude() throws Throwable {
		Path dir = folder();
		Files.createDirectories(dir.resolve("inc"));
		Files.writeString(dir.resolve("inc/expl.h"), "#define EXPL_VERSION 1\n/* Starts the driver. */\nint expl_init(int channel);\n");
		ISDK sdk = sdk("ExplSDK", dir, "");
		IProject project = SdkTest.managedProject("explored");
		assertTrue(SDKAttach.attachToProjectConfigurations(sdk,
				List.of(ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration()), 0));
		ITextEditor editor = (ITextEditor) IDE.openEditor(FileToolsTest.page(),
				TestProjects.file(project, "main.c", "#include <stdio.h>\n\nint main(void) {\n\treturn 0;\n}\n"));

		ADnDExplorer explorer = (ADnDExplorer) FileToolsTest.page().showView(EXPLORER);
		explorer.selectionChanged(null, new StructuredSelection(project));
		explorer.getTreeViewer().expandAll();
		Tree tree = explorer.getTreeViewer().getTree();
		TreeItem root = tree.getItem(0);
		assertEquals("ExplSDK v1.0", root.getText());
		TreeItem header = root.getItem(0).getItem(0);
		assertEquals("inc/expl.h", root.getItem(0).getText() + "/" + header.getText());
		assertEquals(List.of("EXPL_VERSION", "expl_init"), CoreViewsTest.texts(header.getItems()));

		// a filter command of the view hides the active macros, and shows them again
		IHandlerService handlers = FileToolsTest.window().getService(IHandlerService.class);
		handlers.executeCommand("com.elnerix.s32ds.cross.sdk.support.skipActiveMacros", null);
		explorer.getTreeViewer().expandAll();
		assertEquals(List.of("expl_init"), CoreViewsTest.texts(tree.getItem(0).getItem(0).getItem(0).getItems()));
		handlers.executeCommand("com.elnerix.s32ds.cross.sdk.support.skipActiveMacros", null);
		explorer.getTreeViewer().expandAll();

		// the drag of expl_init: the call where it is dropped, and the include of its header
		tree.setSelection(tree.getItem(0).getItem(0).getItem(0).getItem(1));
		String text = CoreViewsTest.dragInto(tree, editor, "\treturn").get();
		assertTrue(text.contains("#include \"expl.h\""), text);
		assertTrue(text.contains("int = expl_init(int);"), text);

		// a double click opens the header at the function
		tree.setSelection(tree.getItem(0).getItem(0).getItem(0).getItem(1));
		tree.notifyListeners(SWT.DefaultSelection, new Event());
		ITextEditor opened = (ITextEditor) FileToolsTest.page().getActiveEditor();
		assertEquals("expl.h", opened.getEditorInput().getName());
		assertEquals("expl_init", ((ITextSelection) opened.getSelectionProvider().getSelection()).getText());
		FileToolsTest.page().closeAllEditors(false);
	}
}
