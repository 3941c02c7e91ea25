/*
 * Opens the build settings property page on a C project and checks its tabs. It then sets the SPT
 * path in the Tool Settings tab and checks that applying it stores the path on the SPT assembler
 * tool's option and prepends the path's bin folder to the configuration's PATH. The dialog opens
 * without blocking, so the test thread keeps driving its widgets while it is open.
 */
package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.tests.TestProjects;

/**
 * The build settings property page of a C project, a page of several tabs, whose Tool Settings tab
 * applies the options of the configuration's tool-chain and tools.
 */
public class BuildSettingsPageTest {
	static final String PAGE = "com.elnerix.s32ds.cross.core.settings.FLSPageBuildSettings";
	static final String E200 = "com.elnerix.s32ds.cross.gnu.e200";

	/**
	 * Shows only the page with id PAGE; setBlockOnOpen(false) makes open return at once instead of
	 * running the dialog's event loop.
	 */
	static PreferenceDialog open(IProject project) {
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), project, PAGE, new String[] { PAGE }, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	@Test
	void propertyPageShowsTheConfigurationsInTabs() throws Exception {
		PreferenceDialog dialog = open(TestProjects.cProject("settings", "Debug", "Release"));
		try {
			assertEquals(PAGE, dialog.getSelectedPage().getClass().getName());
			TabFolder tabs = UiTestUtil.find((Composite) dialog.getShell(), TabFolder.class, null);
			assertNotNull(tabs);
			assertEquals("Configurations", tabs.getItem(0).getText());
			assertEquals("Tool Settings", tabs.getItem(1).getText());
		} finally {
			dialog.close();
		}
	}

	@Test
	void toolSettingsTabAppliesTheSptPathThroughItsValueHandler() throws Exception {
		IProject project = TestProjects.managedProject("toolsettings", E200 + ".exe");
		// createDirectories returns the bin folder, and getParent gives the temporary spt folder,
		// which therefore holds a bin subfolder.
		Path spt = Files.createDirectories(Files.createTempDirectory("spt").resolve("bin")).getParent();
		PreferenceDialog dialog = open(project);
		// the tab shows the tool-chain's options first: the text after the SPT path label
		List<Control> controls = UiTestUtil.all(dialog.getShell(), Control.class);
		Label label = UiTestUtil.all(dialog.getShell(), Label.class).stream()
				.filter(l -> l.getText().equals("SPT path")).findFirst().get();
		((Text) controls.get(controls.indexOf(label) + 1)).setText(spt.toString());
		UiTestUtil.press(dialog.getShell(), "Apply and Close");

		IConfiguration cfg = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
		ITool sptAssembler = cfg.getToolsBySuperClassId(E200 + ".tool.spt.assembler")[0];
		assertEquals(spt.toString(),
				sptAssembler.getOptionBySuperClassId(E200 + ".tool.spt.assembler.option.tool.path").getValue());
		// With the path set, PATH is expected to resolve to spt/bin, then the platform's path
		// separator, then the process's own PATH.
		assertEquals(spt.resolve("bin") + File.pathSeparator + System.getenv("PATH"),
				ManagedBuildManager.getEnvironmentVariableProvider().getVariable("PATH", cfg, true).getValue());
	}
}
