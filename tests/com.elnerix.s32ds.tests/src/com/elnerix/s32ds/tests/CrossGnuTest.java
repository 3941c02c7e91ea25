/*
 * Builds one managed project on the e200 executable type once for the class, then checks its
 * default configuration in three ways: the command lines its tools generate, the built-in include
 * path and macro the specs detector reads from a compiler, and the PATH of the build environment.
 * All tests share the static project and configuration, so an option one test sets, such as the
 * linker script or the SPT path, stays set for the tests after it. The tests that depend on the
 * SPT path set it themselves before they read anything.
 */
package com.elnerix.s32ds.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import org.eclipse.cdt.core.language.settings.providers.LanguageSettingsManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.cross.gnu.S32DSBuiltinSpecsDetector;

/**
 * The command lines, built-in compiler settings and build environment of a configuration of the
 * contributed e200 tool-chain.
 */
public class CrossGnuTest {
	/**
	 * Id prefix of the tool-chain; the project type id and the option ids are built by appending
	 * to it.
	 */
	static final String E200 = "com.elnerix.s32ds.cross.gnu.e200";
	/**
	 * The sysroot option as the command lines show it, with its variable left unexpanded.
	 */
	static final String SYSROOT = "--sysroot=\"${VLE_NEWLIB_DIR}/newlib\"";
	/**
	 * Target options that the C compiler and the specs detector put before their own flags; the
	 * linker line carries only the -mcpu part and the sysroot.
	 */
	static final String TARGET = "-mcpu=e200z4 -mvle -mbig-endian " + SYSROOT;

	static IProject project;
	static IConfiguration cfg;

	@BeforeAll
	static void project() throws Exception {
		// Created once for the whole class; the project type id is the prefix plus ".exe".
		project = TestProjects.managedProject("e200gnu", E200 + ".exe");
		// Every helper and test below reads and changes this one configuration.
		cfg = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
	}

	/** The command line of the tool, made as the build makes it. */
	static String commandLine(ITool tool, String output, String... inputs) throws BuildException {
		// No output file or input resource is passed to the flag lookup, so the flags come only
		// from option values; the generator then fills the tool's pattern with command, flags,
		// output flag, prefix, output and inputs.
		return tool.getCommandLineGenerator().generateCommandLineInfo(tool, tool.getToolCommand(),
				tool.getToolCommandFlags(null, null), tool.getOutputFlag(), tool.getOutputPrefix(), output, inputs,
				tool.getCommandLinePattern()).getCommandLine();
	}

	static ITool tool(String superClassId) {
		// Takes the first tool derived from the given super-class; an id with no tool ends in an
		// index error, not a null.
		return cfg.getToolsBySuperClassId(superClassId)[0];
	}

	/** The SPT folder of the tool-chain, with a compiler in its bin folder that prints built-in settings. */
	static Path spt() throws Exception {
		// Each call makes a fresh temporary folder, so each call yields a different path.
		Path spt = Files.createTempDirectory("spt");
		// The compiler is a shell script with the tool-chain compiler's name;
		// setPosixFilePermissions throws on a file system without POSIX permissions.
		Path gcc = Files.createDirectories(spt.resolve("bin")).resolve("powerpc-eabivle-gcc");
		// The script prints one include folder with a ".." segment inside the search list, then
		// one macro definition.
		Files.writeString(gcc, "#!/bin/sh\nprintf '#include <...> search starts here:\\n"
				+ " /opt/e200/lib/../include\\nEnd of search list.\\n#define __VLE__ 1\\n'\n");
		Files.setPosixFilePermissions(gcc, PosixFilePermissions.fromString("rwxr-xr-x"));
		// Setting the option makes the script the compiler the detector runs and puts its bin
		// folder on the PATH.
		setSptPath(spt.toString());
		return spt;
	}

	static void setSptPath(String path) {
		// The SPT path is an option of the tool-chain, so it is set on the root folder info rather
		// than on a tool.
		ManagedBuildManager.setOption(cfg.getRootFolderInfo(), cfg.getToolChain(),
				cfg.getToolChain().getOptionBySuperClassId(E200 + ".option.spt.path"), path);
	}

	@Test
	void commandLines() throws Exception {
		ITool linker = tool("com.elnerix.s32ds.cross.gnu.tool.c.linker");
		// The script path holds a space and a variable, so the assertion shows the linker quotes
		// the whole expanded path.
		ManagedBuildManager.setOption(cfg, linker,
				linker.getOptionBySuperClassId("com.elnerix.s32ds.cross.gnu.tool.c.linker.option.scriptfile"),
				new String[] { "${ProjDirPath}/link file.ld" });

		// The C tool is found by its input extension, not by its id.
		assertEquals("powerpc-eabivle-gcc " + TARGET + " -c -o main.o ../main.c",
				commandLine(cfg.getToolFromInputExtension("c"), "main.o", "../main.c"));
		assertEquals("powerpc-eabivle-gcc -mcpu=e200z4 " + SYSROOT + " -T \"" + project.getLocation()
				+ "/link file.ld\" -o app.elf main.o", commandLine(linker, "app.elf", "main.o"));
		// The output "app.a" comes out as "libapp.a" through the archiver's output prefix.
		assertEquals("powerpc-eabivle-ar -r libapp.a main.o",
				commandLine(tool("com.elnerix.s32ds.cross.gnu.archiver"), "app.a", "main.o"));
		// the preprocessor takes the target options of the compiler alone, so the sysroot is given once
		assertEquals("powerpc-eabivle-gcc -E ../main.c",
				commandLine(tool("com.elnerix.s32ds.cross.gnu.preprocessor"), null, "../main.c"));
	}

	@Test
	void builtinSettingsFromTheCompiler() throws Exception {
		// The SPT path must point at the script before the provider runs, or the entries would not
		// come from its output.
		spt();
		ICConfigurationDescription description = CoreModel.getDefault().getProjectDescription(project, false)
				.getConfigurationById(cfg.getId());

		// The workspace-wide provider runs the compiler for the C language id and parses what it
		// prints.
		List<ICLanguageSettingEntry> entries = LanguageSettingsManager
				.getWorkspaceProvider(S32DSBuiltinSpecsDetector.ID)
				.getSettingEntries(description, project, "org.eclipse.cdt.core.gcc");

		// Besides the target options, the detector adds -E -P -v -dD on a spec.c input, the gcc
		// flags that print the search list and the defined macros.
		assertEquals("powerpc-eabivle-gcc " + TARGET + " -E -P -v -dD spec.c",
				S32DSBuiltinSpecsDetector.getCommandLine(cfg, "org.eclipse.cdt.core.gcc"));
		// Two entries: the include folder, with "lib/.." resolved away, and the macro.
		assertEquals(2, entries.size());
		assertEquals(ICSettingEntry.INCLUDE_PATH, entries.get(0).getKind());
		assertEquals("/opt/e200/include", entries.get(0).getName());
		assertEquals("__VLE__", entries.get(1).getName());
		assertEquals("1", entries.get(1).getValue());
		// The macro is marked BUILTIN among its flags.
		assertTrue((entries.get(1).getFlags() & ICSettingEntry.BUILTIN) != 0);
	}

	static String path() {
		// The PATH that a build of this configuration would see.
		return ManagedBuildManager.getEnvironmentVariableProvider().getVariable("PATH", cfg, true).getValue();
	}

	@Test
	void pathOfTheBuildEnvironment() throws Exception {
		// an empty SPT path adds no folder
		setSptPath("");
		// With no folder to add, the build PATH equals the process's own PATH.
		assertEquals(System.getenv("PATH"), path());

		// spt() points the option at a new folder.
		Path spt = spt();

		// The SPT bin folder goes before the inherited PATH, joined by the platform's path
		// separator.
		assertEquals(spt.resolve("bin") + File.pathSeparator + System.getenv("PATH"), path());
	}
}
