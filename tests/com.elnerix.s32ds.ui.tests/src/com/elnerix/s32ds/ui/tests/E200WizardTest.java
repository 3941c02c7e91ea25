package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IProject;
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
 * E3 and E4: the e200 project wizard from its commands, and the PSPT disassemble command on a selected file.
 */
public class E200WizardTest {
	static final String E200 = "com.elnerix.s32ds.cross.gnu.e200.";
	static final String TITLE = "New S32DS Project";

	@AfterEach
	void closeEditors() {
		FileToolsTest.page().closeAllEditors(false);
	}

	@Test
	void menuCommandCreatesAnE200ProjectWithTheValuesOfItsModel() throws Throwable {
		Throwable[] failure = UiTestUtil.whenShellOpens(TITLE, shell -> {
			UiTestUtil.find(shell, Text.class, null).setText("e2");
			FilteredTree tree = UiTestUtil.find(shell, FilteredTree.class, null);
			tree.getViewer().setSelection(new StructuredSelection(tree.getViewer().getTree().getItem(0).getItem(0).getData()), true);
			UiTestUtil.press(shell, IDialogConstants.NEXT_LABEL);
			UiTestUtil.press(shell, IDialogConstants.FINISH_LABEL);
		});
		UiTestUtil.execute(E200 + "newProject", StructuredSelection.EMPTY);
		UiTestUtil.rethrow(failure);

		IProject z2 = ResourcesPlugin.getWorkspace().getRoot().getProject("e2_Z2");
		String memory = LinkerCheckerTest.content(z2.getFile("Project_Settings/Linker_Files/MPC5748G_flash.ld"));
		assertTrue(memory.contains("flash : ORIGIN = 0x1400000, LENGTH = 2048K"), memory);
		assertTrue(memory.contains("ram   : ORIGIN = 0x40080000, LENGTH = 256K"), memory);
		assertTrue(memory.contains("Memory of e2_Z2 on the core of MPC5748G (gcc)"), memory);
	}

	@Test
	void commanderCommandOpensTheRegisteredE200Wizard() throws Throwable {
		Throwable[] failure = UiTestUtil.whenShellOpens(TITLE, shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			assertEquals(E200 + "wizard.E200Wizard", dialog.getCurrentPage().getWizard().getClass().getName());
			dialog.close();
		});
		UiTestUtil.execute(E200 + "newApplicationProject", StructuredSelection.EMPTY);
		UiTestUtil.rethrow(failure);
	}

	@Test
	void psptCommandDisassemblesASelectedFile() throws Exception {
		IProject project = TestProjects.managedProject("pspt", E200 + "exe");
		UiTestUtil.execute(E200 + "disassemblePSPT",
				new StructuredSelection(TestProjects.file(project, "main.c", "int main(void) { return 0; }\n")));
		String text = FileToolsTest.openedText(".txt");
		assertTrue(text.contains("<main>:"), text);
		// the object of the build folder is linked beside it
		assertTrue(project.getFile("Debug/main.elf").exists());
		assertFalse(project.getFolder("Debug/Debug").exists());
	}
}
