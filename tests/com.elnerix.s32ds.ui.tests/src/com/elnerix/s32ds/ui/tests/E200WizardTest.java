/*
 * Drives the e200 new-project wizard and the PSPT disassemble command through their command ids,
 * answering dialogs from a handler that runs when a shell opens. UiTestUtil.whenShellOpens
 * registers the handler before the command runs, so the handler is ready when the dialog appears.
 * Failures thrown inside the handler are collected in the returned array and rethrown after the
 * command. newProject is shared by the PSPT tests. Those tests then check the opened listing, the
 * build folder, and the problem markers on the project.
 */
package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.cdt.core.model.ICModelMarker;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.FilteredTree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.tests.TestProjects;

/**
 * The e200 project wizard from its commands, and the PSPT disassemble command on a selected file (its
 * errors become problem markers).
 */
public class E200WizardTest {
	/**
	 * Ends in a dot, unlike the E200 constant of E200OptionsTest, so command and class names
	 * append directly.
	 */
	static final String E200 = "com.elnerix.s32ds.cross.gnu.e200.";
	/**
	 * Title of the wizard shell that whenShellOpens waits for.
	 */
	static final String TITLE = "New S32DS Project";

	@AfterEach
	void closeEditors() {
		// Closing without saving means the next test's openedText waits for its own editor and
		// can't match one left open from an earlier test.
		FileToolsTest.page().closeAllEditors(false);
	}

	/** Makes the projects of the first processor through the e200 wizard's menu command; returns the Z2 one. */
	static IProject newProject(String name) throws Throwable {
		// The handler types the name, selects the first child of the first item in the processor
		// tree, and then presses Next and Finish.
		Throwable[] failure = UiTestUtil.whenShellOpens(TITLE, shell -> {
			UiTestUtil.find(shell, Text.class, null).setText(name);
			FilteredTree tree = UiTestUtil.find(shell, FilteredTree.class, null);
			// The viewer is given the item's data, not the TreeItem, and reveal is set so the
			// selection is shown.
			tree.getViewer().setSelection(new StructuredSelection(tree.getViewer().getTree().getItem(0).getItem(0).getData()), true);
			UiTestUtil.press(shell, IDialogConstants.NEXT_LABEL);
			UiTestUtil.press(shell, IDialogConstants.FINISH_LABEL);
		});
		UiTestUtil.execute(E200 + "newProject", StructuredSelection.EMPTY);
		UiTestUtil.rethrow(failure);
		// The wizard names each project after the typed name plus a core suffix; the Z2 one is
		// returned, e.g. "e2" gives e2_Z2.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name + "_Z2");
	}

	@Test
	void menuCommandCreatesAnE200ProjectWithTheValuesOfItsModel() throws Throwable {
		IProject z2 = newProject("e2");
		// The generated linker file is expected to carry the memory regions and a heading naming
		// the project and its device.
		String memory = LinkerCheckerTest.content(z2.getFile("Project_Settings/Linker_Files/MPC5748G_flash.ld"));
		assertTrue(memory.contains("flash : ORIGIN = 0x1400000, LENGTH = 2048K"), memory);
		assertTrue(memory.contains("ram   : ORIGIN = 0x40080000, LENGTH = 256K"), memory);
		assertTrue(memory.contains("Memory of e2_Z2 on the core of MPC5748G (gcc)"), memory);
	}

	@Test
	void commanderCommandOpensTheRegisteredE200Wizard() throws Throwable {
		Throwable[] failure = UiTestUtil.whenShellOpens(TITLE, shell -> {
			// The shell's data is the WizardDialog; its current page leads back to the wizard
			// whose class name is checked.
			WizardDialog dialog = (WizardDialog) shell.getData();
			assertEquals(E200 + "wizard.E200Wizard", dialog.getCurrentPage().getWizard().getClass().getName());
			// Closing the dialog ends the command without creating a project.
			dialog.close();
		});
		UiTestUtil.execute(E200 + "newApplicationProject", StructuredSelection.EMPTY);
		UiTestUtil.rethrow(failure);
	}

	@Test
	void psptCommandDisassemblesASelectedFile() throws Throwable {
		// a project of the wizard, whose linker options name its linker script
		IProject project = newProject("pspt");
		// The selection holds the IFile of the wizard's main.c; the command builds and links it
		// and opens a .txt listing.
		UiTestUtil.execute(E200 + "disassemblePSPT", new StructuredSelection(project.getFile("src/main.c")));
		String text = FileToolsTest.openedText(".txt");
		assertTrue(text.contains("<main>:"), text);
		// the object of the build folder is linked beside it
		assertTrue(project.getFile("Debug/src/main.elf").exists());
		assertFalse(project.getFolder("Debug/Debug").exists());
	}

	@Test
	void psptCommandMarksAFailedLinkOnTheProjectUntilItLinks() throws Throwable {
		IProject project = newProject("nomain");
		// main.c is overwritten with a source that defines no main, so the link reports an
		// undefined reference.
		IFile file = TestProjects.file(project, "src/main.c", "int f(void) { return 0; }\n");
		UiTestUtil.execute(E200 + "disassemblePSPT", new StructuredSelection(file));
		assertFailedLinkMarked(project);
		// with a file that links, whose later stages do not take the marker away
		IFile linking = TestProjects.file(project, "src/linking.c", "int main(void) { return 0; }\n");
		UiTestUtil.execute(E200 + "disassemblePSPT", new StructuredSelection(new Object[] { file, linking }));
		// Waiting for the listing ensures the command's later stages have run before the markers
		// are checked again.
		FileToolsTest.openedText(".txt");
		assertFailedLinkMarked(project);
		// mended, it links, and the marker of the failed link goes
		FileToolsTest.page().closeAllEditors(false);
		// Only the content changes; the earlier IFile handle still names this file and is selected
		// again.
		TestProjects.file(project, "src/main.c", "int main(void) { return 0; }\n");
		UiTestUtil.execute(E200 + "disassemblePSPT", new StructuredSelection(file));
		FileToolsTest.openedText(".txt");
		// With includeSubtypes false and DEPTH_ZERO, only C model problem markers on the project
		// itself count, not markers on its files.
		IMarker[] markers = project.findMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, false, IResource.DEPTH_ZERO);
		assertEquals(0, markers.length, Arrays.toString(markers));
	}

	private static void assertFailedLinkMarked(IProject project) throws Exception {
		IMarker[] markers = project.findMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, false, IResource.DEPTH_ZERO);
		// Matches on the message text, so markers with other wording don't count; the marker list
		// is printed if the check fails.
		assertTrue(Arrays.stream(markers).anyMatch(m -> m.getAttribute(IMarker.MESSAGE, "").contains("undefined reference")),
				Arrays.toString(markers));
	}
}
