/*
 * Drives the import wizards, looked up in the workbench's import wizard registry, on projects and
 * executables written to temporary folders. otherProject writes a CDT managed-build project of the
 * generic cross GCC tool-chain. It contains a .cproject with two configurations made by
 * configuration, plus a source, a header, a linker script and a build output. The tests import it,
 * either found by search or typed in, and check the converted e200 configurations, tool flags,
 * device settings and Preprocess output. Another test checks that a failure is reported when
 * .project is missing. elf writes an executable header for the executable import wizard, which is
 * expected to make a project linking the file and a launch configuration for the chosen core.
 */
package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.cross.core.ProjectContextSettings;
import com.elnerix.s32ds.cross.sdk.internal.S32DSTester;

/**
 * The import wizards as File > Import lists them.
 */
public class ImportWizardsTest {
	/**
	 * Prefix of the hardware keys that are read back from the project's context settings.
	 */
	static final String HARDWARE = "com.ralvelor.s32ds.cle.runtime.hardware.registry.";
	/**
	 * Ends in a dot; option and tool names append directly.
	 */
	static final String E200 = "com.elnerix.s32ds.cross.gnu.e200.";

	static WizardDialog open(String id) throws Exception {
		// Looks the wizard up by id in the import registry; findWizard returns null for an unknown
		// id.
		return UiTestUtil.openWizard(PlatformUI.getWorkbench().getImportWizardRegistry().findWizard(id), StructuredSelection.EMPTY);
	}

	/**
	 * A configuration of a cross GCC project as CDT's own managed build writes it: the tool-chain in the root's folder
	 * info, the linker script in the linker flags.
	 */
	static String configuration(String name, String suffix) {
		// The suffix picks the parent configuration, e.g. "debug" gives
		// cdt.managedbuild.config.gnu.cross.exe.debug, and its own id adds ".1".
		String id = "cdt.managedbuild.config.gnu.cross.exe." + suffix + ".1";
		// The tool-chain carries a prefix option and an option of an unrelated tool-chain,
		// other.option.target.mcpu set to e200z2. The import is expected to drop that option but
		// take e200z2 as the core. The compiler gets an include path, a BOARD=1 symbol and a misc
		// flag. The linker gets ldflags naming the linker script, a library and a library path.
		return "<cconfiguration id=\"" + id + "\">"
				+ "<storageModule buildSystemId=\"org.eclipse.cdt.managedbuilder.core.configurationDataProvider\" id=\"" + id
				+ "\" moduleId=\"org.eclipse.cdt.core.settings\" name=\"" + name + "\"><externalSettings/><extensions>"
				+ "<extension id=\"org.eclipse.cdt.core.ELF\" point=\"org.eclipse.cdt.core.BinaryParser\"/>"
				+ "<extension id=\"org.eclipse.cdt.core.GCCErrorParser\" point=\"org.eclipse.cdt.core.ErrorParser\"/></extensions></storageModule>"
				+ "<storageModule moduleId=\"cdtBuildSystem\" version=\"4.0.0\"><configuration artifactName=\"${ProjName}\" buildArtefactType="
				+ "\"org.eclipse.cdt.build.core.buildArtefactType.exe\" cleanCommand=\"rm -rf\" description=\"\" id=\"" + id + "\" name=\"" + name
				+ "\" parent=\"cdt.managedbuild.config.gnu.cross.exe." + suffix + "\"><folderInfo id=\"" + id + ".\" name=\"/\" resourcePath=\"\">"
				+ "<toolChain id=\"cdt.managedbuild.toolchain.gnu.cross.exe." + suffix + ".2\" name=\"Cross GCC\" superClass=\"cdt.managedbuild.toolchain.gnu.cross.exe." + suffix + "\">"
				+ "<option id=\"cdt.managedbuild.option.gnu.cross.prefix.3\" name=\"Prefix\" superClass=\"cdt.managedbuild.option.gnu.cross.prefix\" value=\"powerpc-eabivle-\" valueType=\"string\"/>"
				+ "<option id=\"other.option.target.mcpu.4\" superClass=\"other.option.target.mcpu\" value=\"other.option.target.mcpu.e200z2\" valueType=\"enumerated\"/>"
				+ "<targetPlatform archList=\"all\" binaryParser=\"org.eclipse.cdt.core.ELF\" id=\"cdt.managedbuild.targetPlatform.gnu.cross.5\" isAbstract=\"false\" osList=\"all\" superClass=\"cdt.managedbuild.targetPlatform.gnu.cross\"/>"
				+ "<builder buildPath=\"${workspace_loc:/blinky}/" + name + "\" id=\"cdt.managedbuild.builder.gnu.cross.6\" managedBuildOn=\"true\" superClass=\"cdt.managedbuild.builder.gnu.cross\"/>"
				+ "<tool id=\"cdt.managedbuild.tool.gnu.cross.c.compiler.7\" name=\"Cross GCC Compiler\" superClass=\"cdt.managedbuild.tool.gnu.cross.c.compiler\">"
				+ "<option defaultValue=\"gnu.c.optimization.level.none\" id=\"gnu.c.compiler.option.optimization.level.8\" superClass=\"gnu.c.compiler.option.optimization.level\" valueType=\"enumerated\"/>"
				+ "<option id=\"gnu.c.compiler.option.include.paths.9\" superClass=\"gnu.c.compiler.option.include.paths\" valueType=\"includePath\">"
				+ "<listOptionValue builtIn=\"false\" value=\"&quot;${workspace_loc:/${ProjName}/include}&quot;\"/></option>"
				+ "<option id=\"gnu.c.compiler.option.preprocessor.def.symbols.10\" superClass=\"gnu.c.compiler.option.preprocessor.def.symbols\" valueType=\"definedSymbols\">"
				+ "<listOptionValue builtIn=\"false\" value=\"BOARD=1\"/></option>"
				+ "<option id=\"gnu.c.compiler.option.misc.other.11\" superClass=\"gnu.c.compiler.option.misc.other\" value=\"-fmessage-length=0\" valueType=\"string\"/>"
				+ "<inputType id=\"cdt.managedbuild.tool.gnu.c.compiler.input.12\" superClass=\"cdt.managedbuild.tool.gnu.c.compiler.input\"/></tool>"
				+ "<tool id=\"cdt.managedbuild.tool.gnu.cross.c.linker.13\" name=\"Cross GCC Linker\" superClass=\"cdt.managedbuild.tool.gnu.cross.c.linker\">"
				+ "<option id=\"gnu.c.link.option.ldflags.14\" superClass=\"gnu.c.link.option.ldflags\" value=\"-T ../MPC5748G_flash.ld\" valueType=\"string\"/>"
				+ "<option id=\"gnu.c.link.option.libs.15\" superClass=\"gnu.c.link.option.libs\" valueType=\"libs\"><listOptionValue builtIn=\"false\" value=\"m\"/></option>"
				+ "<option id=\"gnu.c.link.option.paths.16\" superClass=\"gnu.c.link.option.paths\" valueType=\"libPaths\"><listOptionValue builtIn=\"false\" value=\"&quot;${workspace_loc:/${ProjName}/lib}&quot;\"/></option>"
				+ "<inputType id=\"cdt.managedbuild.tool.gnu.c.linker.input.17\" superClass=\"cdt.managedbuild.tool.gnu.c.linker.input\"/></tool>"
				+ "<tool id=\"cdt.managedbuild.tool.gnu.cross.assembler.18\" name=\"Cross GCC Assembler\" superClass=\"cdt.managedbuild.tool.gnu.cross.assembler\"/>"
				+ "</toolChain></folderInfo><sourceEntries><entry flags=\"VALUE_WORKSPACE_PATH|RESOLVED\" kind=\"sourcePath\" name=\"\"/>"
				+ "</sourceEntries></configuration></storageModule><storageModule moduleId=\"org.eclipse.cdt.core.externalSettings\"/></cconfiguration>";
	}

	/** A project folder of another GCC tool-chain, with its own header and a build output folder, under a new folder. */
	static Path otherProject(String name) throws Exception {
		// A new temporary root for each call, so a search from it finds only this project.
		Path root = Files.createTempDirectory("imports");
		Path folder = Files.createDirectories(root.resolve(name));
		// A C project with the managed build nature, so the wizard treats the folder as a managed
		// build project.
		Files.writeString(folder.resolve(".project"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><projectDescription><name>" + name + "</name>"
				+ "<natures><nature>org.eclipse.cdt.core.cnature</nature><nature>org.eclipse.cdt.managedbuilder.core.managedBuildNature</nature>"
				+ "</natures></projectDescription>");
		// The Debug and Release configurations, under the project type of a generic cross
		// executable.
		Files.writeString(folder.resolve(".cproject"), "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><?fileVersion 4.0.0?>"
				+ "<cproject storage_type_id=\"org.eclipse.cdt.core.XmlProjectDescriptionStorage\"><storageModule moduleId=\"org.eclipse.cdt.core.settings\">"
				+ configuration("Debug", "debug") + configuration("Release", "release") + "</storageModule>"
				+ "<storageModule moduleId=\"cdtBuildSystem\" version=\"4.0.0\"><project id=\"" + name + ".cdt.managedbuild.target.gnu.cross.exe.19\" "
				+ "name=\"Executable\" projectType=\"cdt.managedbuild.target.gnu.cross.exe\"/></storageModule></cproject>");
		// main.c returns LED + BOARD, which preprocesses to 7 + 1 only if the include path and the
		// BOARD=1 symbol survive the import.
		Files.writeString(Files.createDirectories(folder.resolve("src")).resolve("main.c"), "#include \"board.h\"\nint main(void) { return LED + BOARD; }\n");
		Files.writeString(Files.createDirectories(folder.resolve("include")).resolve("board.h"), "#define LED 7\n");
		// The linker script that the ldflags option names; the device is expected to be taken from
		// this file name.
		Files.writeString(folder.resolve("MPC5748G_flash.ld"), "SECTIONS { }\n");
		// An empty build output under Debug; the import is expected to leave the Debug folder out.
		Files.writeString(Files.createDirectories(folder.resolve("Debug")).resolve(name + ".elf"), "");
		// Returns the temporary root, not the project folder; callers resolve the name to reach
		// the project.
		return root;
	}

	@Test
	void existingProjectFoundConvertedAndImported() throws Throwable {
		Path root = otherProject("blinky");
		WizardDialog dialog = open("com.elnerix.s32ds.cross.wizard.imports.ImportWizard");
		Composite shell = dialog.getShell();
		// search from the new folder rather than the user's home
		Button search = UiTestUtil.find(shell, Button.class, "Search");
		// The first child of the Search button's parent is given the temporary root as its data
		// before Search is pressed.
		search.getParent().getChildren()[0].setData(root.toString());
		// The handler waits up to 10 seconds for the help label to report a finished search,
		// expects exactly one project, and confirms with OK.
		Throwable[] failure = UiTestUtil.whenShellOpens("Search for projects", found -> {
			Table table = UiTestUtil.find(found, Table.class, null);
			// The help label is the second child of the table's parent.
			Label help = (Label) table.getParent().getChildren()[1];
			assertTrue(UiTestUtil.waitFor(() -> help.getText().startsWith("Search finished"), 10000));
			assertEquals(1, table.getItemCount());
			UiTestUtil.press(found, IDialogConstants.OK_LABEL);
		});
		// A Selection event presses Search, as a click would.
		search.notifyListeners(SWT.Selection, new Event());
		UiTestUtil.rethrow(failure);
		List<Text> texts = UiTestUtil.all(shell, Text.class);
		// The first Text is expected to take the found project's folder, and the second its name,
		// after which Finish becomes enabled.
		assertEquals(root.resolve("blinky").toString(), texts.get(0).getText());
		assertTrue(UiTestUtil.waitFor(() -> "blinky".equals(texts.get(1).getText())
				&& UiTestUtil.find(shell, Button.class, IDialogConstants.FINISH_LABEL).isEnabled(), 10000));
		// UiTestUtil.finish completes the wizard, so the project is checked in the workspace
		// afterwards.
		UiTestUtil.finish(dialog);

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("blinky");
		assertTrue(project.getFile("src/main.c").exists());
		// The copied output folder stays out of the imported project.
		assertFalse(project.getFolder("Debug").exists());
		// the configurations are those of the e200 tool-chain, and the source folder keeps its own
		IConfiguration[] configurations = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();
		assertEquals(List.of("Debug", "Release"), Arrays.stream(configurations).map(IConfiguration::getName).collect(Collectors.toList()));
		// The configurations keep their names and order; Release is expected to have the e200
		// release configuration as parent.
		assertEquals("com.elnerix.s32ds.cross.gnu.e200.exe.release", configurations[1].getParent().getId());
		assertEquals("com.elnerix.s32ds.cross.gnu.e200.toolchain",
				ManagedBuildManager.getRealToolChain(configurations[0].getToolChain()).getId());
		// The source .cproject on disk still names the cross GCC configuration, while the imported
		// .cproject holds no option of the other tool-chain.
		assertTrue(Files.readString(root.resolve("blinky/.cproject")).contains("cdt.managedbuild.config.gnu.cross.exe.debug\""));
		assertFalse(Files.readString(project.getFile(".cproject").getLocation().toFile().toPath()).contains("other.option"));
		ProjectContextSettings settings = new ProjectContextSettings(project);
		// the device of the linker script that the linker flags name
		assertEquals("MPC5748G", settings.getAttributeByKey(HARDWARE + "device.id"));
		// The core comes from the other tool-chain's mcpu value, e200z2.
		assertEquals("e200z2", settings.getAttributeByKey(HARDWARE + "core.id"));
		// so the SDK Management property page is shown for it
		assertTrue(S32DSTester.checkProjectType(project));
	}

	@Test
	void convertedProjectKeepsItsBuildSettings() throws Exception {
		// The project folder itself, typed in as a path rather than found by search.
		Path folder = otherProject("board").resolve("board");
		WizardDialog dialog = open("com.elnerix.s32ds.cross.wizard.imports.ImportWizard");
		Composite shell = dialog.getShell();
		List<Text> texts = UiTestUtil.all(shell, Text.class);
		// With the path and name typed, Finish is expected to be enabled at once, without a wait.
		texts.get(0).setText(folder.toString());
		texts.get(1).setText("board");
		assertTrue(UiTestUtil.find(shell, Button.class, IDialogConstants.FINISH_LABEL).isEnabled());
		UiTestUtil.finish(dialog);

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("board");
		for (IConfiguration cfg : ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations()) {
			// the e200 target processor of the core, and the tools of the same kind with the values of their options
			assertTrue(cfg.getToolChain().getOptionBySuperClassId(E200 + "option.target.family").getStringValue().endsWith("e200z2"));
			ITool tool = cfg.getToolsBySuperClassId(E200 + "tool.c.compiler")[0];
			// with an id of the e200 tool, by which the ProjectInfo.xml export finds it
			assertTrue(tool.getId().startsWith(E200 + "tool.c.compiler."), tool.getId());
			// The flags the compiler would get, with no input or output file given. They must
			// include the include path, the symbol, the misc flag, and -mcpu=e200z2 derived from
			// the family.
			List<String> compiler = List.of(tool.getToolCommandFlags(null, null));
			assertTrue(compiler.containsAll(List.of("-I\"${workspace_loc:/${ProjName}/include}\"", "-DBOARD=1", "-fmessage-length=0", "-mcpu=e200z2")), compiler.toString());
			// The linker must keep -lm, the library path and the script flag, and must gain the
			// same -mcpu.
			List<String> linker = List.of(cfg.getToolsBySuperClassId(E200 + "tool.c.linker")[0].getToolCommandFlags(null, null));
			assertTrue(linker.containsAll(List.of("-lm", "-L\"${workspace_loc:/${ProjName}/lib}\"", "-T ../MPC5748G_flash.ld", "-mcpu=e200z2")), linker.toString());
		}
		// Preprocess finds the project's own header and symbol
		UiTestUtil.execute("com.elnerix.s32ds.cross.core.tools.preprocess", new StructuredSelection(project.getFile("src/main.c")));
		// 7 + 1 shows that both the header's LED and the BOARD=1 symbol took effect.
		assertTrue(FileToolsTest.openedText(".i").contains("return 7 + 1;"));
		// This class has no AfterEach, so the editor opened by Preprocess is closed here.
		FileToolsTest.page().closeAllEditors(false);
	}

	@Test
	void projectThatCannotBeCreatedIsReported() throws Throwable {
		Path folder = otherProject("lamp").resolve("lamp");
		// Without .project, creating the project is expected to fail.
		Files.delete(folder.resolve(".project"));
		WizardDialog dialog = open("com.elnerix.s32ds.cross.wizard.imports.ImportWizard");
		Composite shell = dialog.getShell();
		List<Text> texts = UiTestUtil.all(shell, Text.class);
		texts.get(0).setText(folder.toString());
		texts.get(1).setText("lamp");
		// A one-element array, so the handler lambda can record that the error dialog appeared.
		boolean[] shown = new boolean[1];
		Throwable[] failure = UiTestUtil.whenShellOpens("The project could not be created", found -> {
			shown[0] = true;
			found.close();
		});
		// the test harness's automated mode would only log an error dialog
		boolean automated = ErrorDialog.AUTOMATED_MODE;
		// Cleared only for the Finish press and restored in finally, so later tests keep the
		// harness's setting even if the press throws.
		ErrorDialog.AUTOMATED_MODE = false;
		try {
			UiTestUtil.press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		} finally {
			ErrorDialog.AUTOMATED_MODE = automated;
		}
		// Waits up to 10 seconds for the error dialog's handler to have run.
		assertTrue(UiTestUtil.waitFor(() -> shown[0], 10000));
		UiTestUtil.rethrow(failure);
		// The failed import must leave no project named lamp.
		assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("lamp").exists());
		// Closes the wizard dialog that remains after the failed Finish.
		dialog.close();
	}

	/** A header-only ELF file of a 32-bit big-endian PowerPC executable. */
	static Path elf() throws Exception {
		// 52 zeroed bytes, of which only the fields written below change; ByteBuffer is big-endian
		// by default, so each putShort and putInt writes the high byte first.
		ByteBuffer header = ByteBuffer.allocate(52);
		header.put(new byte[] { 0x7f, 'E', 'L', 'F', 1, 2, 1 });
		// Jumps to position 16 and later to 40, leaving the bytes in between zero.
		header.position(16);
		header.putShort((short) 2).putShort((short) 20).putInt(1);
		header.position(40);
		header.putShort((short) 52).putShort((short) 0).putShort((short) 0).putShort((short) 40);
		// A new temporary folder for each call; the file is named app.elf, which is why the
		// imported project is expected to be named app.
		return Files.write(Files.createTempDirectory("exe").resolve("app.elf"), header.array());
	}

	@Test
	void executableImportedWithALaunchConfigurationOfTheCore() throws Throwable {
		Path exe = elf();
		WizardDialog dialog = open("com.elnerix.s32ds.cross.wizard.imports.ImportExeWizard");
		Composite shell = dialog.getShell();
		List<Text> texts = UiTestUtil.all(shell, Text.class);
		// The first Text takes the executable's path; the third is the core filter.
		texts.get(0).setText(exe.toString());
		// the filter keeps the matching core under its family and processor
		texts.get(2).setText("z2");
		Tree tree = UiTestUtil.find(shell, Tree.class, null);
		// Waits until the filter leaves a single family holding one processor, which in turn holds
		// one core.
		assertTrue(UiTestUtil.waitFor(() -> tree.getItemCount() == 1 && tree.getItem(0).getItemCount() == 1
				&& tree.getItem(0).getItem(0).getItemCount() == 1, 5000));
		TreeItem z2 = tree.getItem(0).getItem(0).getItem(0);
		assertEquals("Z2", z2.getText());
		tree.setSelection(z2);
		// setSelection fires no event, so a Selection event naming the item is sent to let the
		// wizard see the choice.
		Event event = new Event();
		event.item = z2;
		tree.notifyListeners(SWT.Selection, event);
		UiTestUtil.finish(dialog);

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("app");
		// The executable is expected as a linked file in the project, not a copy.
		assertTrue(project.getFile("app.elf").isLinked());
		ILaunchConfiguration configuration = Arrays.stream(DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations())
				.filter(c -> c.getName().startsWith("app Z2")).findFirst().get();
		assertEquals("com.pemicro.debug.gdbjtag.ppc.launchConfigurationType", configuration.getType().getIdentifier());
		assertEquals("app", configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""));
		assertEquals("app.elf", configuration.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""));
		assertEquals("MPC5748G", configuration.getAttribute("com.pemicro.debug.gdbjtag.ppc.PE.DEVICE_NAME", ""));
		assertEquals(3, configuration.getAttribute("com.pemicro.debug.gdbjtag.ppc.selectedCoreNumber", 0));
	}
}
