/*
 * Runs the Preprocess, Disassemble and Rename commands of the cross tools on a managed e200
 * project created before each test. It checks what they produce: an opened editor, console text,
 * problem markers, or a project renamed on disk. Commands are fired through UiTestUtil.execute
 * with a structured selection. Their output appears asynchronously, so openedText and the console
 * check poll with waitFor for up to 60 seconds. Editors are closed after each test so a later
 * openedText can't match a stale one. window, page, openedText and markers are static so the other
 * UI tests reuse them.
 */
package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICModelMarker;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.tests.TestProjects;

/**
 * The Preprocess, Disassemble and Rename Project Set commands on the files and projects of an e200
 * project, with the stand-in of the e200 cross tools on the PATH; the errors of the tools on the build console and
 * as problem markers.
 */
public class FileToolsTest {
	/**
	 * Ends in a dot so the command name appends directly, e.g. TOOLS + "preprocess".
	 */
	static final String TOOLS = "com.elnerix.s32ds.cross.core.tools.";
	static final String E200_EXE = "com.elnerix.s32ds.cross.gnu.e200.exe";

	private IProject project;

	@BeforeEach
	void project() throws Exception {
		// Each test starts from a new project named tools, into which it writes its own sources.
		project = TestProjects.managedProject("tools", E200_EXE);
	}

	@AfterEach
	void closeEditors() {
		page().closeAllEditors(false);
	}

	static IWorkbenchWindow window() {
		// getActiveWorkbenchWindow returns null when no workbench window is active, and page()
		// would then throw.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	static IWorkbenchPage page() {
		return window().getActivePage();
	}

	/** The text of the editor that opens on a file with the extension. */
	static String openedText(String extension) {
		// Waits up to 60 seconds for an active editor whose input name ends with the extension,
		// e.g. ".i" after Preprocess or ".txt" after Disassemble; if none opens in time, the
		// assertion fails.
		assertTrue(UiTestUtil.waitFor(() -> page().getActiveEditor() != null
				&& page().getActiveEditor().getEditorInput().getName().endsWith(extension), 60000));
		// The cast assumes the matched editor is a text editor; the whole current document text is
		// returned.
		ITextEditor editor = (ITextEditor) page().getActiveEditor();
		return editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
	}

	@Test
	void preprocessOpensThePreprocessedSource() throws Exception {
		// Preprocess is expected to expand the macro, so the opened .i text holds return 42.
		UiTestUtil.execute(TOOLS + "preprocess", new StructuredSelection(TestProjects.file(project, "main.c",
				"#define ANSWER 42\nint main(void) { return ANSWER; }\n")));
		String text = openedText(".i");
		assertTrue(text.contains("int main(void) { return 42; }"), text);
	}

	@Test
	void preprocessWritesTheCommandAndTheErrorsOfTheToolOnTheBuildConsole() throws Exception {
		UiTestUtil.execute(TOOLS + "preprocess",
				new StructuredSelection(TestProjects.file(project, "main.c", "#include \"missing.h\"\n")));
		// A one-element array lets the polling lambda pass its last read back out for the failure
		// message.
		String[] text = { "" };
		assertTrue(UiTestUtil.waitFor(() -> {
			// Takes the first console whose name ends with [tools], the project's name, and reads
			// all its text. With no such console the text is empty and the wait goes on.
			text[0] = Arrays.stream(ConsolePlugin.getDefault().getConsoleManager().getConsoles())
					.filter(c -> c.getName().endsWith("[tools]")).map(c -> ((TextConsole) c).getDocument().get())
					.findFirst().orElse("");
			return text[0].contains("missing.h: No such file or directory");
		}, 60000), text[0]);
		// The console is also expected to show the preprocessor command line, not only the tool's
		// errors.
		assertTrue(text[0].contains("powerpc-eabivle-gcc -E"), text[0]);
	}

	/** The problem markers of the file, as "line severity: message". */
	static List<String> markers(IFile file) throws Exception {
		// Collects markers of the C model problem type and its subtypes on the file alone. A
		// missing line or severity reads as 0, which is not SEVERITY_ERROR, so such a marker
		// appears as "0 warning: ...". Everything from "expected" onward is cut from the message,
		// so any "expected ..." message reads as "expected". The strings are sorted so they can be
		// compared with a fixed list.
		return Arrays.stream(file.findMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_ZERO))
				.map(m -> m.getAttribute(IMarker.LINE_NUMBER, 0)
						+ (m.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR ? " error: " : " warning: ")
						+ m.getAttribute(IMarker.MESSAGE, "").replaceAll("expected .*", "expected"))
				.sorted().collect(Collectors.toList());
	}

	@Test
	void errorsAndWarningsOfTheCompilerBecomeProblemMarkersOnTheirLines() throws Exception {
		IFile file = TestProjects.file(project, "main.c", "#warning unfinished\nint main(void) { return 0 }\n");
		UiTestUtil.execute(TOOLS + "disassemble", new StructuredSelection(file));
		assertEquals(List.of("1 warning: #warning unfinished [-Wcpp]", "2 error: expected"), markers(file));
		// mended, the file's markers go with the next run
		TestProjects.file(project, "main.c", "int main(void) { return 0; }\n");
		UiTestUtil.execute(TOOLS + "disassemble", new StructuredSelection(file));
		// Waiting for the listing means the second run has finished before the markers are read.
		openedText(".txt");
		assertEquals(List.of(), markers(file));
	}

	@Test
	void disassembleBuildsTheSourceAndOpensTheListingOfObjectsOfTheBuildFolder() throws Exception {
		UiTestUtil.execute(TOOLS + "disassemble",
				new StructuredSelection(TestProjects.file(project, "main.c", "int main(void) { return 0; }\n")));
		String text = openedText(".txt");
		assertTrue(text.contains("<main>:"), text);

		// Disassemble is expected to have built the object into the Debug folder.
		IFile object = project.getFile("Debug/main.o");
		// A copy of the object outside the build folder. The command is expected to be disabled
		// for that copy, so execute throws NotEnabledException, while the original in Debug is
		// accepted.
		object.copy(project.getFile("main.o").getFullPath(), true, null);
		assertThrows(NotEnabledException.class, () -> UiTestUtil.execute(TOOLS + "disassemble", new StructuredSelection(project.getFile("main.o"))));
		// Closes the first listing so openedText below waits for the new one.
		page().closeAllEditors(false);
		UiTestUtil.execute(TOOLS + "disassemble", new StructuredSelection(object));
		text = openedText(".txt");
		assertTrue(text.contains("<main>:"), text);
	}

	@Test
	void renameMakesTheProjectUnderTheNewName() throws Throwable {
		TestProjects.file(project, "main.c", "int main(void) { return 0; }\n");
		// Captured before the rename so the old folder can be checked on disk afterwards.
		File oldFolder = project.getLocation().toFile();
		// The dialog's first Text receives the new name before OK is pressed.
		Throwable[] failure = UiTestUtil.whenShellOpens("Rename Project", shell -> {
			UiTestUtil.find(shell, Text.class, null).setText("renamed");
			UiTestUtil.press(shell, "OK");
		});
		UiTestUtil.execute(TOOLS + "rename", new StructuredSelection(project));
		UiTestUtil.rethrow(failure);
		IProject renamed = ResourcesPlugin.getWorkspace().getRoot().getProject("renamed");
		// The rename completes asynchronously, so the test waits until the new project exists and
		// the old handle no longer does.
		assertTrue(UiTestUtil.waitFor(() -> renamed.exists() && !project.exists(), 60000));
		assertTrue(renamed.getFile("main.c").exists());
		// The renamed project must still have managed build info, not just the moved files.
		assertTrue(ManagedBuildManager.manages(renamed));
		assertFalse(oldFolder.exists());
	}

	@Test
	void renameOfAProjectOfASetFolderRenamesTheSetAndItsProjects() throws Throwable {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		List<IProject> set = new ArrayList<>();
		// Both projects are moved under one set folder in the workspace location, e.g.
		// <workspace>/set/set_a, and their names share the set name as prefix.
		for (String name : new String[] { "set_a", "set_b" }) {
			IProject member = TestProjects.cProject(name, "Debug");
			IProjectDescription description = member.getDescription();
			description.setLocation(root.getLocation().append("set").append(name));
			member.move(description, true, null);
			set.add(member);
		}
		// the first project references the other's configuration, as the wizard makes the boot core's project
		ICProjectDescription boot = CoreModel.getDefault().getProjectDescription(set.get(0), true);
		// Maps the referenced project name to its configuration id. After the rename the key is
		// expected to follow the new project name while the id stays set_b.Debug.
		boot.getConfigurations()[0].setReferenceInfo(Map.of("set_b", "set_b.Debug"));
		CoreModel.getDefault().setProjectDescription(set.get(0), boot);
		// Renaming set to group is expected to rename both projects to group_a and group_b and
		// move them under <workspace>/group.
		renameSet(set.get(0), "set", "group");
		// Waits on set_b, the project the command was not run on.
		assertTrue(UiTestUtil.waitFor(() -> root.getProject("group_b").exists() && !set.get(1).exists(), 60000));
		assertEquals(Map.of("group_b", "set_b.Debug"), CoreModel.getDefault()
				.getProjectDescription(root.getProject("group_a"), false).getConfigurations()[0].getReferenceInfo());
		assertEquals(root.getLocation().append("group/group_a"), root.getProject("group_a").getLocation());
		// The old set folder must no longer exist on disk.
		assertFalse(root.getLocation().append("set").toFile().exists());
		// the renamed set is found again by its folders, and renamed again
		renameSet(root.getProject("group_b"), "group", "team");
		assertTrue(UiTestUtil.waitFor(() -> root.getProject("team_a").exists() && !root.getProject("group_a").exists(), 60000));
		assertEquals(root.getLocation().append("team/team_b"), root.getProject("team_b").getLocation());
		// The name stored in the .project file on disk must match too, not only the workspace
		// handle.
		assertEquals("team_b", root.getWorkspace().loadProjectDescription(root.getLocation().append("team/team_b/.project")).getName());
	}

	/** Rename Project Set on the project, where the dialog proposes the old name. */
	private static void renameSet(IProject project, String oldName, String newName) throws Throwable {
		Throwable[] failure = UiTestUtil.whenShellOpens("Rename Project", shell -> {
			// The first Text of the dialog is expected to hold the current set name before it is
			// replaced.
			assertEquals(oldName, UiTestUtil.find(shell, Text.class, null).getText());
			UiTestUtil.find(shell, Text.class, null).setText(newName);
			UiTestUtil.press(shell, "OK");
		});
		UiTestUtil.execute(TOOLS + "rename", new StructuredSelection(project));
		UiTestUtil.rethrow(failure);
	}
}
