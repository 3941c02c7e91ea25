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
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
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
 * W4 and W5: the import wizards as File > Import lists them.
 */
public class ImportWizardsTest {
	static final String HARDWARE = "com.ralvelor.s32ds.cle.runtime.hardware.registry.";

	static WizardDialog open(String id) throws Exception {
		return UiTestUtil.openWizard(PlatformUI.getWorkbench().getImportWizardRegistry().findWizard(id), StructuredSelection.EMPTY);
	}

	/** A configuration as CDT's own managed build writes it: the tool-chain in the root's folder info. */
	static String configuration(String name, String suffix) {
		String id = "other.exe." + suffix + ".1";
		return "<cconfiguration id=\"" + id + "\">"
				+ "<storageModule buildSystemId=\"org.eclipse.cdt.managedbuilder.core.configurationDataProvider\" id=\"" + id
				+ "\" moduleId=\"org.eclipse.cdt.core.settings\" name=\"" + name + "\"><externalSettings/><extensions>"
				+ "<extension id=\"org.eclipse.cdt.core.ELF\" point=\"org.eclipse.cdt.core.BinaryParser\"/>"
				+ "<extension id=\"org.eclipse.cdt.core.GCCErrorParser\" point=\"org.eclipse.cdt.core.ErrorParser\"/></extensions></storageModule>"
				+ "<storageModule moduleId=\"cdtBuildSystem\" version=\"4.0.0\"><configuration artifactName=\"blinky\" buildArtefactType="
				+ "\"org.eclipse.cdt.build.core.buildArtefactType.exe\" cleanCommand=\"rm -rf\" description=\"\" id=\"" + id + "\" name=\"" + name
				+ "\" parent=\"other.exe." + suffix + "\"><folderInfo id=\"" + id + ".\" name=\"/\" resourcePath=\"\">"
				+ "<toolChain id=\"other.toolchain." + suffix + ".2\" name=\"Other GCC\" superClass=\"other.toolchain." + suffix + "\">"
				+ "<option id=\"other.option.target.mcpu.3\" superClass=\"other.option.target.mcpu\" value=\"other.option.target.mcpu.e200z4\" valueType=\"enumerated\"/>"
				+ "<targetPlatform id=\"other.platform.4\" superClass=\"other.platform\"/>"
				+ "<builder buildPath=\"${workspace_loc:/blinky}/" + name + "\" id=\"other.builder.5\" managedBuildOn=\"true\" superClass=\"other.builder\"/>"
				+ "<tool id=\"other.c.compiler.6\" name=\"Other GCC C Compiler\" superClass=\"other.c.compiler\">"
				+ "<option id=\"gnu.c.compiler.option.include.paths.7\" superClass=\"gnu.c.compiler.option.include.paths\" valueType=\"includePath\">"
				+ "<listOptionValue builtIn=\"false\" value=\"&quot;${ProjDirPath}/include&quot;\"/></option>"
				+ "<inputType id=\"other.c.compiler.input.8\" superClass=\"other.c.compiler.input\"/></tool>"
				+ "<tool id=\"other.c.linker.9\" name=\"Other GCC C Linker\" superClass=\"other.c.linker\">"
				+ "<option id=\"other.option.script.10\" superClass=\"other.option.script\" value=\"&quot;${ProjDirPath}/MPC5748G.ld&quot;\" valueType=\"string\"/>"
				+ "</tool></toolChain></folderInfo><sourceEntries><entry flags=\"VALUE_WORKSPACE_PATH|RESOLVED\" kind=\"sourcePath\" name=\"\"/>"
				+ "</sourceEntries></configuration></storageModule><storageModule moduleId=\"org.eclipse.cdt.core.externalSettings\"/></cconfiguration>";
	}

	/** A project folder of another GCC tool-chain, with a build output folder, under a new folder. */
	static Path otherProject() throws Exception {
		Path root = Files.createTempDirectory("imports");
		Path folder = Files.createDirectories(root.resolve("blinky"));
		Files.writeString(folder.resolve(".project"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><projectDescription><name>blinky</name>"
				+ "<natures><nature>org.eclipse.cdt.core.cnature</nature><nature>org.eclipse.cdt.managedbuilder.core.managedBuildNature</nature>"
				+ "</natures></projectDescription>");
		Files.writeString(folder.resolve(".cproject"), "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><?fileVersion 4.0.0?>"
				+ "<cproject storage_type_id=\"org.eclipse.cdt.core.XmlProjectDescriptionStorage\"><storageModule moduleId=\"org.eclipse.cdt.core.settings\">"
				+ configuration("Debug", "debug") + configuration("Release", "release") + "</storageModule>"
				+ "<storageModule moduleId=\"cdtBuildSystem\" version=\"4.0.0\"><project id=\"blinky.other.exe.11\" name=\"Executable\" projectType=\"other.exe\"/>"
				+ "</storageModule></cproject>");
		Files.writeString(Files.createDirectories(folder.resolve("src")).resolve("main.c"), "int main(void) { return 0; }\n");
		Files.writeString(Files.createDirectories(folder.resolve("Debug")).resolve("blinky.elf"), "");
		return root;
	}

	@Test
	void existingProjectFoundConvertedAndImported() throws Throwable {
		Path root = otherProject();
		WizardDialog dialog = open("com.elnerix.s32ds.cross.wizard.imports.ImportWizard");
		Composite shell = dialog.getShell();
		// search from the new folder rather than the user's home
		Button search = UiTestUtil.find(shell, Button.class, "Search");
		search.getParent().getChildren()[0].setData(root.toString());
		Throwable[] failure = UiTestUtil.whenShellOpens("Search for projects", found -> {
			Table table = UiTestUtil.find(found, Table.class, null);
			Label help = (Label) table.getParent().getChildren()[1];
			assertTrue(UiTestUtil.waitFor(() -> help.getText().startsWith("Search finished"), 10000));
			assertEquals(1, table.getItemCount());
			UiTestUtil.press(found, IDialogConstants.OK_LABEL);
		});
		search.notifyListeners(SWT.Selection, new Event());
		UiTestUtil.rethrow(failure);
		List<Text> texts = UiTestUtil.all(shell, Text.class);
		assertEquals(root.resolve("blinky").toString(), texts.get(0).getText());
		assertTrue(UiTestUtil.waitFor(() -> "blinky".equals(texts.get(1).getText())
				&& UiTestUtil.find(shell, Button.class, IDialogConstants.FINISH_LABEL).isEnabled(), 10000));
		UiTestUtil.finish(dialog);

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("blinky");
		assertTrue(project.getFile("src/main.c").exists());
		assertFalse(project.getFolder("Debug").exists());
		// the configurations are those of the e200 tool-chain, and the source folder keeps its own
		IConfiguration[] configurations = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();
		assertEquals(List.of("Debug", "Release"), Arrays.stream(configurations).map(IConfiguration::getName).collect(Collectors.toList()));
		assertEquals("com.elnerix.s32ds.cross.gnu.e200.exe.release", configurations[1].getParent().getId());
		assertEquals("com.elnerix.s32ds.cross.gnu.e200.toolchain",
				ManagedBuildManager.getRealToolChain(configurations[0].getToolChain()).getId());
		assertTrue(Files.readString(root.resolve("blinky/.cproject")).contains("other.exe.debug\""));
		assertFalse(Files.readString(project.getFile(".cproject").getLocation().toFile().toPath()).contains("other.option"));
		ProjectContextSettings settings = new ProjectContextSettings(project);
		assertEquals("MPC5748G", settings.getAttributeByKey(HARDWARE + "device.id"));
		assertEquals("e200z4", settings.getAttributeByKey(HARDWARE + "core.id"));
		// so the SDK Management property page is shown for it
		assertTrue(S32DSTester.checkProjectType(project));
	}

	/** A header-only ELF file of a 32-bit big-endian PowerPC executable. */
	static Path elf() throws Exception {
		ByteBuffer header = ByteBuffer.allocate(52);
		header.put(new byte[] { 0x7f, 'E', 'L', 'F', 1, 2, 1 });
		header.position(16);
		header.putShort((short) 2).putShort((short) 20).putInt(1);
		header.position(40);
		header.putShort((short) 52).putShort((short) 0).putShort((short) 0).putShort((short) 40);
		return Files.write(Files.createTempDirectory("exe").resolve("app.elf"), header.array());
	}

	@Test
	void executableImportedWithALaunchConfigurationOfTheCore() throws Throwable {
		Path exe = elf();
		WizardDialog dialog = open("com.elnerix.s32ds.cross.wizard.imports.ImportExeWizard");
		Composite shell = dialog.getShell();
		List<Text> texts = UiTestUtil.all(shell, Text.class);
		texts.get(0).setText(exe.toString());
		// the filter keeps the matching core under its family and processor
		texts.get(2).setText("z2");
		Tree tree = UiTestUtil.find(shell, Tree.class, null);
		assertTrue(UiTestUtil.waitFor(() -> tree.getItemCount() == 1 && tree.getItem(0).getItemCount() == 1
				&& tree.getItem(0).getItem(0).getItemCount() == 1, 5000));
		TreeItem z2 = tree.getItem(0).getItem(0).getItem(0);
		assertEquals("Z2", z2.getText());
		tree.setSelection(z2);
		Event event = new Event();
		event.item = z2;
		tree.notifyListeners(SWT.Selection, event);
		UiTestUtil.finish(dialog);

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("app");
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
