/*
 * Drives the converter contributed to the import extension point, the executable file validator
 * and the launch defaults helper with small hand-made inputs. The converter test writes a
 * .cproject and marker files into a temporary folder, checks what fits reports as each piece is
 * added, and then converts a project with two configurations. The launch test checks the
 * validator's messages, the core index arithmetic and the attributes set on a new launch
 * configuration for a Power and an ARM processor.
 */
package com.elnerix.s32ds.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.cross.core.LaunchSetup;
import com.elnerix.s32ds.cross.wizard.Messages;
import com.elnerix.s32ds.cross.wizard.imports.ElfImporterValidator;
import com.elnerix.s32ds.cross.wizard.imports.IImportConverter;
import com.elnerix.s32ds.cross.wizard.imports.LaunchConfigUtil;

/**
 * The rules under the import wizards: what the contributed converter takes and how it
 * maps configurations, which files the executable import takes, and the launch set-up of each
 * processor architecture.
 */
public class ImportsTest {
	/**
	 * Id prefix with its trailing dot, so the ids below append to it without one.
	 */
	static final String E200 = "com.elnerix.s32ds.cross.gnu.e200.";

	static IImportConverter converter() throws Exception {
		// Only the first contribution to the extension point is created, from its class attribute.
		IConfigurationElement element = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.elnerix.s32ds.cross.wizard.ImportToS32DSConvertor")[0];
		return (IImportConverter) element.createExecutableExtension("class");
	}

	static String cproject(String configurations) {
		// Wraps the configurations in the settings module of one cconfiguration, plus a
		// refreshScope module that conversion must leave untouched.
		return "<cproject><storageModule moduleId=\"org.eclipse.cdt.core.settings\"><cconfiguration id=\"c\">"
				+ "<storageModule moduleId=\"cdtBuildSystem\">" + configurations + "</storageModule></cconfiguration></storageModule>"
				+ "<storageModule moduleId=\"refreshScope\"><configuration configurationName=\"Debug\"/></storageModule></cproject>";
	}

	static String configuration(String name, String core) {
		// A configuration whose tool-chain's mcpu option value ends in the core name; ids under
		// the "o" prefix belong to the tool-chain being converted from.
		return "<configuration id=\"o." + name + "\" name=\"" + name + "\" parent=\"o\"><toolChain id=\"o.tc.1\" superClass=\"o.tc\">"
				+ "<option id=\"o.mcpu.1\" superClass=\"o.mcpu\" value=\"o.option.mcpu." + core + "\"/></toolChain></configuration>";
	}

	@Test
	void converterTakesManagedProjectsOfKnownCores() throws Exception {
		IImportConverter converter = converter();
		Path folder = Files.createTempDirectory("convert");
		// An empty folder: fits reports that there is no extra data.
		assertEquals(Messages.AbstractPIConverter_NoExtraData, converter.fits(folder.toString(), true, true));
		Files.writeString(folder.resolve(".cproject"), cproject(configuration("Debug", "e200z4")));
		// With a .cproject naming a known core, the folder fits when the third argument is false.
		assertNull(converter.fits(folder.toString(), true, false));
		Files.writeString(folder.resolve("ProcessorExpert.pe"), "");
		// A .pe marker file makes that same call fail with its own message, while the call with
		// true as third argument still fits.
		assertEquals(Messages.AbstractPIConverter_ProcessorExpert, converter.fits(folder.toString(), true, false));
		assertNull(converter.fits(folder.toString(), true, true));
		Files.writeString(folder.resolve(".cproject"), cproject(configuration("Debug", "e999")));
		// An unknown core fails with the no-option message when the second argument is true, and
		// fits when it is false.
		assertEquals(Messages.AbstractPIConverter_NoOption, converter.fits(folder.toString(), true, true));
		assertNull(converter.fits(folder.toString(), false, true));

		assertTrue(converter.supportsToolChain(E200 + "toolchain"));
		assertFalse(converter.supportsToolChain("no.such.toolchain"));
		// A known processor name maps to itself; an unknown processor or core gives null.
		assertEquals("MPC5748G", converter.toS32DSproc("MPC5748G"));
		assertNull(converter.toS32DSproc("MPC9999"));
		assertNull(converter.toS32DScore("e999"));

		// a configuration name the tool-chain lacks takes its first configuration; other modules keep theirs
		String source = cproject(configuration("Release", "e200z4") + configuration("Flash", "e200z4"));
		// The fragment ends in the debug tool-chain id of the target.
		String converted = converter.convert(source, " superClass=\"" + E200 + "toolchain.debug\">", false, folder.toString());
		// Release finds a release configuration of the target; Flash has no match and takes debug,
		// the first configuration.
		assertTrue(converted.contains("name=\"Release\" parent=\"" + E200 + "exe.release\""), converted);
		assertTrue(converted.contains("superClass=\"" + E200 + "exe.release.toolchain\""), converted);
		assertTrue(converted.contains("name=\"Flash\" parent=\"" + E200 + "exe.debug\""), converted);
		// The refreshScope module still names Debug.
		assertTrue(converted.contains("<configuration configurationName=\"Debug\"/>"), converted);
		// With a null fragment, the source comes back unchanged.
		assertEquals(source, converter.convert(source, null, false, folder.toString()));
	}

	@Test
	void launchSetUpFollowsTheProcessorArchitecture() throws Exception {
		Path folder = Files.createTempDirectory("exe");
		// A missing file and a file that is not ELF get distinct messages.
		assertEquals(Messages.ElfImporterValidator_NoFile, new ElfImporterValidator().validate(folder.resolve("none.elf").toString()).getMessage());
		Files.writeString(folder.resolve("text.elf"), "not an executable");
		assertEquals(Messages.ElfImporterValidator_NotElf, new ElfImporterValidator().validate(folder.resolve("text.elf").toString()).getMessage());

		// Worked numbers: core z2 on mpc5748g gives index 3; core Z9 on MPC5748G gives 1.
		assertEquals(3, LaunchConfigUtil.calcCoreIndex("mpc5748g", "z2"));
		assertEquals(1, LaunchConfigUtil.calcCoreIndex("MPC5748G", "Z9"));

		LaunchSetup setup = new LaunchSetup();
		// The project's name, launch, is what PROJECT_ATTR must carry below.
		setup.setProject(TestProjects.cProject("launch", "Debug"));
		setup.setProgramName("app.elf");
		setup.setDeviceId("MPC5777M");
		setup.setProcessorId("MPC5777M");
		// Core 1 of this processor appears as core number 2 in the probe attribute.
		ILaunchConfigurationWorkingCopy power = launch(setup, 1);
		// the contributed debugger support of the launch type has set the launch up first
		assertEquals("MPC5777M", power.getAttribute("device", ""));
		assertEquals("launch", power.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""));
		assertEquals("app.elf", power.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""));
		assertEquals("MPC5777M", power.getAttribute("com.pemicro.debug.gdbjtag.ppc.PE.DEVICE_NAME", ""));
		// this processor counts its cores down
		assertEquals(2, power.getAttribute("com.pemicro.debug.gdbjtag.ppc.selectedCoreNumber", 0));

		// The same setup with an ARM processor id, applied to a fresh launch configuration.
		setup.setProcessorId("S32K144");
		ILaunchConfigurationWorkingCopy arm = launch(setup, 1);
		// no target name of the probe for this ARM processor: no device is named
		assertFalse(arm.hasAttribute("ilg.gnuarmeclipse.debug.gdbjtag.jlink.gdbServerDeviceName"));
		// Neither probe's device attribute is set, yet the program name still is.
		assertFalse(arm.hasAttribute("com.pemicro.debug.gdbjtag.ppc.PE.DEVICE_NAME"));
		assertEquals("app.elf", arm.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""));
	}

	static ILaunchConfigurationWorkingCopy launch(LaunchSetup setup, int core) throws Exception {
		ILaunchConfigurationWorkingCopy configuration = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(CrossCoreTest.LAUNCH_TYPE).newInstance(null, "app");
		// Fills the working copy's attributes from the setup for the given core; the caller only
		// reads them.
		LaunchConfigUtil.setConfigurationDefaults(configuration, setup, core);
		return configuration;
	}
}
