/*
 * Tests that ProjectInfo.xml build options become managed-build settings on import, and that a
 * project's settings are written back out on export. reader writes a minimal ProjectInfo.xml and
 * parses it. imported checks which option processor the import picks for a project type, then
 * applies that processor's deltas to a new project. values reads a list option back sorted, so
 * assertions do not depend on stored order. The export test sets the options itself and reads them
 * back through DefaultOptionProvider.
 */
package com.elnerix.s32ds.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.cross.core.lingvo.Lingvo;
import com.elnerix.s32ds.cross.wizard.pi.exports.DefaultOptionProvider;
import com.elnerix.s32ds.cross.wizard.pi.exports.ProjectInfoExportSettings;
import com.elnerix.s32ds.cross.wizard.pi.imports.IOptionProcessor;
import com.elnerix.s32ds.cross.wizard.pi.imports.OptionDelta;
import com.elnerix.s32ds.cross.wizard.pi.imports.PIReader;
import com.elnerix.s32ds.cross.wizard.pi.imports.ProjectInfoImportSettings;
import com.elnerix.s32ds.cross.wizard.pi.imports.iar.IAROptionProcessor;

/**
 * The option processors of the tool-chains, as the ProjectInfo.xml import finds them; and the tool-chain
 * exporters that the export takes the options through.
 */
public class ProjectInfoTest {
	/**
	 * Prefix for the tool-chain, tool and option ids of the e200 GNU tool-chain; the tests append
	 * suffixes such as ".exe" or ".tool.c.linker".
	 */
	static final String E200 = "com.elnerix.s32ds.cross.gnu.e200";

	/** A ProjectInfo.xml with the given assembler, compiler and linker options. */
	static PIReader reader(String asm, String cc, String linker) throws Exception {
		// Each call gets its own temporary directory, so readers from different tests never share
		// a file.
		Path file = Files.createTempDirectory("pi").resolve("ProjectInfo.xml");
		// The option strings are spliced into the XML unescaped, so they must not contain '<' or
		// '&'. Quotes are fine, because they sit in element text.
		Files.writeString(file, "<export><PROCESSOR><DeviceID>MPC5748G</DeviceID><Cores><Core><CoreSet>e200z4</CoreSet></Core></Cores>"
				+ "</PROCESSOR><PATHS/><FILES/><OPTIONS><BuildOptions><ASMoptList><Option>" + asm + "</Option></ASMoptList>"
				+ "<CCoptList><Option>" + cc + "</Option></CCoptList><LinkerOptList><Option>" + linker
				+ "</Option></LinkerOptList></BuildOptions></OPTIONS></export>");
		return new PIReader(file.toString());
	}

	/** The project's configuration with the changes of the processor that the import finds for its project type. */
	static IConfiguration imported(String name, String projectType, String processorClass, PIReader reader) throws Exception {
		// The first configuration of the first matching project type is used only to reach its
		// tool-chain, which selects the processor. The changes go to a separate project's
		// configuration.
		IConfiguration base = ProjectInfoImportSettings.getProjectType(projectType).get(0).getConfigurations()[0];
		IOptionProcessor processor = new ProjectInfoImportSettings(new Lingvo()).getSelectedToolChainOptionProcessor(base.getToolChain());
		// Fails early if the import would pick a different processor class than the test expects.
		assertEquals(processorClass, processor.getClass().getName());
		IConfiguration cfg = ManagedBuildManager.getBuildInfo(TestProjects.managedProject(name, projectType)).getDefaultConfiguration();
		// The deltas are all prepared against the configuration and the reader first, then applied
		// one by one.
		processor.prepareChanges(cfg, reader).forEach(OptionDelta::apply);
		return cfg;
	}

	/**
	 * Uses the first tool whose superclass id matches; if the configuration has no such tool, the
	 * [0] index throws.
	 */
	static List<String> values(IConfiguration cfg, String tool, String option) throws Exception {
		return Arrays.stream(cfg.getToolsBySuperClassId(tool)[0].getOptionBySuperClassId(option).getBasicStringListValue())
				.sorted().collect(Collectors.toList());
	}

	/**
	 * Relative paths are expected to be rebased on the project. For example, -I../inc turns into
	 * "${ProjDirPath}/inc", and -T x.ld and -L lib are handled the same way, with quotes added.
	 */
	@Test
	void gnuProcessorSetsTheOptionsOfTheE200ToolChain() throws Exception {
		// the e200 tool-chain's processor, a DefaultOptionProcessor that also takes the target processor from the assembler
		IConfiguration cfg = imported("pignu", E200 + ".exe", E200 + ".pi.E200OptionProcessor",
				reader("-mcpu=e200z2 -mlittle-endian", "-mcpu=e200z2 -I../inc -DA -DB=2 --sysroot=/opt/vle", "-T x.ld -L lib"));
		ITool asm = cfg.getToolsBySuperClassId(E200 + ".tool.assembler")[0];
		// -mcpu=e200z2 is given only in the assembler and compiler strings, yet it must select the
		// family enum value whose id ends in e200z2.
		assertEquals(E200 + ".tool.assembler.option.target.family.e200z2",
				asm.getOptionBySuperClassId(E200 + ".tool.assembler.option.target.family").getValue());
		assertEquals(E200 + ".tool.assembler.option.target.endianness.little",
				asm.getOptionBySuperClassId(E200 + ".tool.assembler.option.target.endianness").getValue());
		assertEquals(List.of("A", "B=2"), values(cfg, E200 + ".tool.c.compiler", "gnu.c.compiler.option.preprocessor.def.symbols"));
		assertEquals(List.of("\"${ProjDirPath}/inc\""), values(cfg, E200 + ".tool.c.compiler", "gnu.c.compiler.option.include.paths"));
		assertEquals(List.of("\"${ProjDirPath}/x.ld\""), values(cfg, E200 + ".tool.c.linker", "com.elnerix.s32ds.cross.gnu.tool.c.linker.option.scriptfile"));
		assertEquals(List.of("\"${ProjDirPath}/lib\""), values(cfg, E200 + ".tool.c.linker", "gnu.c.link.option.paths"));
		// The sysroot flag goes to a tool-chain option rather than a tool option, and it keeps a
		// trailing space.
		assertEquals("--sysroot=/opt/vle ", cfg.getToolChain().getOptionBySuperClassId(E200 + ".option.target.sysroot").getValue());
	}

	@Test
	void iarProcessorReadsQuotedAndBareIncludePaths() throws Exception {
		// IAROptionProcessor strips the quotes from -I"/opt/iar inc" but keeps the inner space,
		// and it leaves -Iboard relative rather than rebasing it. After sorting, "/opt/iar inc"
		// comes before "board" because '/' sorts before 'b'.
		IConfiguration cfg = imported("piiar", "com.elnerix.s32ds.tests.iar.exe", IAROptionProcessor.class.getName(),
				reader("", "-I\"/opt/iar inc\" -Iboard -DA -DB=2", ""));
		assertEquals(List.of("/opt/iar inc", "board"), values(cfg, "iar.arm.toolchain.compiler.v8.0.0", "iar.arm.toolchain.compiler.option.incPaths.v8.0.0"));
		assertEquals(List.of("A", "B=2"), values(cfg, "iar.arm.toolchain.compiler.v8.0.0", "iar.arm.toolchain.compiler.option.defines.v8.0.0"));
	}

	@Test
	void exportResolvesIncludePathsAndMergesLinkerScripts() throws Exception {
		IProject project = TestProjects.managedProject("pimerge", E200 + ".exe");
		TestProjects.file(project, "a.ld", "A");
		TestProjects.file(project, "b.ld", "B");
		IConfiguration cfg = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
		ITool linker = cfg.getToolsBySuperClassId(E200 + ".tool.c.linker")[0];
		IOption scripts = linker.getOptionBySuperClassId("com.elnerix.s32ds.cross.gnu.tool.c.linker.option.scriptfile");
		// Two linker scripts, so that the export has to combine them into one.
		ManagedBuildManager.setOption(cfg, linker, scripts, new String[] { "${ProjDirPath}/a.ld", "${ProjDirPath}/b.ld" });
		ITool compiler = cfg.getToolsBySuperClassId(E200 + ".tool.c.compiler")[0];
		ManagedBuildManager.setOption(cfg, compiler, compiler.getOptionBySuperClassId("gnu.c.compiler.option.include.paths"),
				new String[] { "\"${ProjDirPath}/inc\"", "\"${ProjDirPath}/drv-Inc\"" });
		ProjectInfoExportSettings settings = new ProjectInfoExportSettings(project, new Lingvo());
		// The export settings need a configuration before a DefaultOptionProvider can read options
		// from them.
		settings.setConfiguration(CoreModel.getDefault().getProjectDescription(project).getActiveConfiguration());

		DefaultOptionProvider provider = new DefaultOptionProvider(settings);
		// ${ProjDirPath} is expected to resolve to the project's file-system location in the
		// exported -I flags, with the quotes kept.
		assertTrue(provider.getCCOpts().contains("-I\"" + project.getLocation().append("inc") + "\""), provider.getCCOpts().toString());
		assertTrue(provider.getCCOpts().contains("-I\"" + project.getLocation().append("drv-Inc") + "\""), provider.getCCOpts().toString());
		// The merged script is expected to be merged.ld in the project folder. Its lines are "A"
		// then "B", taken from a.ld and b.ld in the order the option lists them.
		String merged = project.getLocation().append("merged.ld").toOSString();
		assertEquals(merged, provider.getLinkerCommandFile());
		// one -T option for both, in one entry with the other options
		assertEquals(1, provider.getLinkerOptions().size());
		String options = provider.getLinkerOptions().get(0);
		// The merged script comes first as a single -T option, followed by the other linker flags,
		// starting with -mcpu=e200z4.
		assertTrue(options.startsWith("-T \"" + merged + "\" -mcpu=e200z4 "), options);
		// No individual .ld path and no leftover list bracket may remain in the option string.
		assertFalse(options.contains(".ld ") || options.contains("["), options);
		assertEquals(List.of("A", "B"), Files.readAllLines(Path.of(merged)));

		// With default paths on, the export keeps the ${ProjDirPath} variable unresolved.
		settings.setDefaultPaths(true);
		assertTrue(new DefaultOptionProvider(settings).getCCOpts().contains("-I\"${ProjDirPath}/inc\""));
	}
}
