/*
 * Drives the ProjectInfo.xml export and import wizards found in the workbench's registries. The
 * export test creates a project through the new-project wizard, exports it and checks the XML it
 * writes, then gives that file back to the import wizard, which refuses it because the project
 * already exists. The import tests write a ProjectInfo.xml by hand into a temporary folder and
 * finish the import while catching the Debug Configurations dialog it opens. They then inspect the
 * new project's files, source entries, launch configuration, and compiler and linker options. The
 * last test gives a device the import cannot match and expects an error with Finish disabled.
 */
package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The ProjectInfo.xml export and import wizards as File > Export and File > Import list them.
 */
public class ProjectInfoWizardTest {

	@Test
	void exportWritesTheProjectInfoOfAWizardProject() throws Exception {
		// The wizard is finished from page two with the name piexp, and the workspace project it
		// yields is looked up below as piexp_Z4_1.
		UiTestUtil.press(NewProjectWizardTest.openOnPageTwo("piexp").getShell(), IDialogConstants.FINISH_LABEL);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("piexp_Z4_1");
		// The export waits until src/main.c exists, with 30000 as the limit given to waitFor, so
		// that it does not find a project whose files are not yet there.
		assertTrue(UiTestUtil.waitFor(() -> project.getFile("src/main.c").exists(), 30000));

		// The export wizard is looked up by id in the export registry and opened with the project
		// as its selection, which is what it exports.
		WizardDialog dialog = UiTestUtil.openWizard(PlatformUI.getWorkbench().getExportWizardRegistry()
				.findWizard("com.elnerix.s32ds.cross.wizard.pi.exports.ProjectInfoExportWizard"), new StructuredSelection(project));
		UiTestUtil.finish(dialog);

		// The export writes ProjectInfo.xml into the project's folder on disk, and the test reads
		// it there through the file system.
		String xml = Files.readString(project.getLocation().append("ProjectInfo.xml").toFile().toPath());
		String location = project.getLocation().toOSString();
		assertTrue(xml.contains("<DeviceID>MPC5748G</DeviceID>"), xml);
		// the core set of the core kind, by the name mapping; the linker script of the wizard's template
		assertTrue(xml.contains("<CoreSet>Z4_0</CoreSet>"), xml);
		// Paths are written absolute, under the project location: for example
		// <location>/Project_Settings/Linker_Files/MPC5748G_flash.ld for the linker script.
		assertTrue(xml.contains("<LinkerCommandFile>" + location + "/Project_Settings/Linker_Files/MPC5748G_flash.ld</LinkerCommandFile>"), xml);
		assertTrue(xml.contains("<Path>" + location + "</Path>"), xml);
		assertTrue(xml.contains("<PathName>" + location + "/src/main.c</PathName>"), xml);
		assertTrue(xml.contains("-mcpu=e200z4"), xml);

		// importing it back proposes the name of the project it came from, which is refused
		dialog = ImportWizardsTest.open("com.elnerix.s32ds.cross.wizard.pi.imports.ImportPIWizard");
		try {
			// The dialog's first Text takes the file path, and setting it is enough for the page
			// to report the error checked next, without pressing Next.
			UiTestUtil.find(dialog.getShell(), Text.class, null).setText(location + "/ProjectInfo.xml");
			assertEquals("A project named piexp_Z4_1 already exists.", ((WizardPage) dialog.getCurrentPage()).getErrorMessage());
			// With that error the page stays incomplete, so Finish is disabled.
			assertFalse(UiTestUtil.find(dialog.getShell(), Button.class, IDialogConstants.FINISH_LABEL).isEnabled());
		} finally {
			// The dialog is closed in finally so that a failed assertion does not leave it open
			// for the next test.
			dialog.close();
		}
	}

	@Test
	void importCreatesTheProjectOfAProjectInfo() throws Exception {
		// The folder is named piimport, which is the name the imported project is looked up by
		// below, since the XML itself names no project.
		Path old = Files.createTempDirectory("pi").resolve("piimport");
		Files.createDirectories(old.resolve("Sources/gen"));
		Files.createDirectories(old.resolve("include"));
		Files.writeString(old.resolve("Sources/main.c"), "int main(void) { return 0; }\n");
		Files.writeString(old.resolve("Sources/gen/gen.c"), "int gen;\n");
		Files.writeString(old.resolve("include/board.h"), "#define BOARD 1\n");
		Files.writeString(old.resolve("flash.ld"), "SECTIONS { }\n");
		Path file = old.resolve("ProjectInfo.xml");
		// The file mixes absolute paths (include, Sources, main.c) with relative ones
		// (Generated/cfg, gen.c, board.h, flash.ld, -Iinc), so both kinds are exercised. CoreSet
		// is given as e200z4, and CCoptList carries the -I and -D flags that the option checks
		// below expect.
		Files.writeString(file, "<export><PROCESSOR><DeviceID>MPC5748G</DeviceID><CoreNum>1</CoreNum>"
				+ "<Cores><Core><CoreSet>e200z4</CoreSet></Core></Cores><SRAMsize>0K</SRAMsize><FLASHsize>0K</FLASHsize></PROCESSOR>"
				+ "<PATHS><LinkerCommandFile>flash.ld</LinkerCommandFile><ProjectInfoPath>" + file + "</ProjectInfoPath>"
				+ "<IncludePaths><Path>" + old.resolve("include") + "</Path></IncludePaths>"
				+ "<SourceCodePaths><Path>" + old.resolve("Sources") + "</Path><Path>Generated/cfg</Path></SourceCodePaths></PATHS>"
				+ "<FILES><GeneratedCs><PathName>" + old.resolve("Sources/main.c") + "</PathName><PathName>Sources/gen/gen.c</PathName></GeneratedCs>"
				+ "<GeneratedHs><PathName>include/board.h</PathName></GeneratedHs></FILES>"
				+ "<OPTIONS><BuildOptions><ASMoptList><Option>-mcpu=e200z4 -mvle</Option></ASMoptList>"
				+ "<CCoptList><Option>-mcpu=e200z4 -I" + old.resolve("include") + " -I" + old.resolve("Sources") + " -Iinc -DBOARD=1 -DDEBUG</Option></CCoptList>"
				+ "<LinkerOptList><Option>-T flash.ld</Option></LinkerOptList></BuildOptions></OPTIONS></export>");

		WizardDialog dialog = ImportWizardsTest.open("com.elnerix.s32ds.cross.wizard.pi.imports.ImportPIWizard");
		UiTestUtil.find(dialog.getShell(), Text.class, null).setText(file.toString());
		// the launch configuration of the project, shown in the launch dialog
		finishShowingTheLaunch(dialog);
		ILaunchConfiguration launch = Arrays.stream(DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations())
				.filter(l -> l.getName().equals("piimport")).findFirst().get();
		// The program path joins the configuration name build, asserted below, with the project
		// name: build/piimport.elf.
		assertEquals("build/piimport.elf", launch.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""));
		assertEquals("MPC5748G", launch.getAttribute("com.pemicro.debug.gdbjtag.ppc.PE.DEVICE_NAME", ""));

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("piimport");
		// Files named by absolute and by relative paths both end up in the project at the same
		// relative paths, as does the linker script.
		for (String path : new String[] { "Sources/main.c", "Sources/gen/gen.c", "include/board.h", "flash.ld" }) {
			assertTrue(project.getFile(path).exists(), path);
		}
		// Only the first configuration is checked, and the import names it build.
		ICConfigurationDescription description = CoreModel.getDefault().getProjectDescription(project).getConfigurations()[0];
		assertEquals("build", description.getName());
		// The entries are sorted so the comparison does not depend on the order of the source
		// entries.
		List<String> sources = Arrays.stream(description.getSourceEntries()).map(e -> e.getFullPath().toString()).sorted().collect(Collectors.toList());
		assertEquals(List.of("/piimport/Generated/cfg", "/piimport/Sources"), sources);
		// a missing source folder is made with its parents
		assertTrue(project.getFolder("Generated/cfg").exists());
		IConfiguration cfg = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
		// [0] takes the first tool of the default configuration with that superclass id.
		ITool compiler = cfg.getToolsBySuperClassId("com.elnerix.s32ds.cross.gnu.e200.tool.c.compiler")[0];
		List<String> symbols = Arrays.asList(compiler.getOptionBySuperClassId("gnu.c.compiler.option.preprocessor.def.symbols")
				.getBasicStringListValue());
		// -DBOARD=1 and -DDEBUG from CCoptList become the symbols BOARD=1 and DEBUG, without the
		// -D.
		assertEquals(List.of("BOARD=1", "DEBUG"), symbols.stream().sorted().collect(Collectors.toList()));
		// the file's absolute paths are moved to the new project, its relative ones rebased on it
		assertEquals(List.of("\"${ProjDirPath}/inc\"", "\"" + project.getLocation().append("Sources") + "\"", "\"" + project.getLocation().append("include") + "\""), Arrays.stream(
				compiler.getOptionBySuperClassId("gnu.c.compiler.option.include.paths").getBasicStringListValue()).sorted().collect(Collectors.toList()));
		// The linker's -T flash.ld is relative, so the script option is rebased the same way, to
		// "${ProjDirPath}/flash.ld".
		assertArrayEquals(new String[] { "\"${ProjDirPath}/flash.ld\"" }, cfg.getToolsBySuperClassId("com.elnerix.s32ds.cross.gnu.e200.tool.c.linker")[0]
				.getOptionBySuperClassId("com.elnerix.s32ds.cross.gnu.tool.c.linker.option.scriptfile").getBasicStringListValue());
	}

	/** Finishes an import, which shows the launch dialog of the new project's launch configuration: it is closed. */
	private static void finishShowingTheLaunch(WizardDialog dialog) {
		// This is a one-element array because the lambda cannot assign a local variable. It turns
		// true once the dialog has been seen.
		boolean[] shown = new boolean[1];
		// The listener is registered before finishing, because the dialog opens as a result of
		// finishing. Closing it lets the test go on.
		UiTestUtil.whenShellOpens("Debug Configurations", shell -> {
			shown[0] = true;
			shell.close();
		});
		UiTestUtil.finish(dialog);
		// The assertion fails if the dialog has not appeared within the 30000 limit given to
		// waitFor.
		assertTrue(UiTestUtil.waitFor(() -> shown[0], 30000));
	}

	@Test
	void relativeExportOfAbsoluteIncludePathsImported() throws Exception {
		Path old = Files.createTempDirectory("pi").resolve("pirelative");
		// The include folder lies beside the project folder, not inside it, so the import has no
		// project-relative place to move its absolute path to.
		Path include = Files.createDirectories(old.resolveSibling("shared/include"));
		Files.writeString(Files.createDirectories(old.resolve("src")).resolve("main.c"), "int main(void) { return 0; }\n");
		Path file = old.resolve("ProjectInfo.xml");
		// as the export writes it with absolute paths off: no project info path, the include paths as the project has them
		Files.writeString(file, "<export><PROCESSOR><DeviceID>MPC5748G</DeviceID><CoreNum>1</CoreNum><Cores><Core><CoreSet>Z4_0</CoreSet></Core></Cores>"
				+ "<SRAMsize>0K</SRAMsize><FLASHsize>0K</FLASHsize></PROCESSOR><PATHS><IncludePaths><Path>" + include + "</Path></IncludePaths>"
				+ "<SourceCodePaths><Path>src</Path></SourceCodePaths><LibPaths/></PATHS><FILES><GeneratedCs><PathName>src/main.c</PathName></GeneratedCs>"
				+ "</FILES><OPTIONS><BuildOptions><ASMoptList><Option>-mcpu=e200z4</Option></ASMoptList><CCoptList><Option>-mcpu=e200z4 -I\"" + include
				+ "\"</Option></CCoptList><LinkerOptList><Option></Option></LinkerOptList></BuildOptions></OPTIONS></export>");

		WizardDialog dialog = ImportWizardsTest.open("com.elnerix.s32ds.cross.wizard.pi.imports.ImportPIWizard");
		UiTestUtil.find(dialog.getShell(), Text.class, null).setText(file.toString());
		// A file with no ProjectInfoPath and an empty linker option is still accepted, with no
		// error before Finish.
		assertNull(((WizardPage) dialog.getCurrentPage()).getErrorMessage());
		finishShowingTheLaunch(dialog);

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("pirelative");
		assertTrue(project.getFile("src/main.c").exists());
		ITool compiler = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration()
				.getToolsBySuperClassId("com.elnerix.s32ds.cross.gnu.e200.tool.c.compiler")[0];
		// The absolute include path outside the old folder is kept as it is, only quoted.
		assertArrayEquals(new String[] { "\"" + include + "\"" },
				compiler.getOptionBySuperClassId("gnu.c.compiler.option.include.paths").getBasicStringListValue());
	}

	@Test
	void fileOfAnUnknownDeviceFindsNoProjectType() throws Exception {
		Path file = Files.createTempDirectory("pi").resolve("ProjectInfo.xml");
		// Device XYZ1 with core m0 matches no project type, so the page must reject the file
		// before anything is created.
		Files.writeString(file, "<export><PROCESSOR><DeviceID>XYZ1</DeviceID><Cores><Core><CoreSet>m0</CoreSet></Core></Cores>"
				+ "</PROCESSOR><PATHS/><FILES/><OPTIONS/></export>");
		WizardDialog dialog = ImportWizardsTest.open("com.elnerix.s32ds.cross.wizard.pi.imports.ImportPIWizard");
		try {
			UiTestUtil.find(dialog.getShell(), Text.class, null).setText(file.toString());
			assertEquals("No project type found for the device and core of the file", ((WizardPage) dialog.getCurrentPage()).getErrorMessage());
			assertFalse(UiTestUtil.find(dialog.getShell(), Button.class, IDialogConstants.FINISH_LABEL).isEnabled());
		} finally {
			dialog.close();
		}
	}
}
