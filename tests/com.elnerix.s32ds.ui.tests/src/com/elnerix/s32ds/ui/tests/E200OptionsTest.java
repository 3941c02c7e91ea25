/*
 * Tests that setting an e200 tool-chain option through ManagedBuildManager.setOption on the root
 * folder info carries the value into the matching options of the tools. Each test first creates a
 * managed project and stores its default configuration in cfg. The helpers apply, value and
 * toolChainValue all read cfg, so it must be set before any of them runs. apply builds the
 * tool-chain option id from the E200 prefix. value finds a tool by its superclass id and reads
 * that tool's option under the tool's base id. Expected enumerated values are the tool's own
 * prefix followed by the same option suffix.
 */
package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.tests.TestProjects;

/**
 * Applying an option of the e200 tool-chain, as its property page applies it, runs the option's value handler,
 * which sets the options of the tools.
 */
public class E200OptionsTest {
	/**
	 * Prefix of every id built here; it has no trailing dot, so the helpers add ".option." or
	 * ".tool." themselves.
	 */
	static final String E200 = "com.elnerix.s32ds.cross.gnu.e200";

	/**
	 * Each test assigns this before calling the helpers; the save-and-reload test assigns it again
	 * after reopening the project.
	 */
	private IConfiguration cfg;

	/**
	 * Reads the configuration fresh from the build info, so after a project reopens it returns the
	 * reloaded configuration rather than the old object.
	 */
	private IConfiguration configuration(IProject project) {
		return ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
	}

	/**
	 * The option is looked up by superclass id, e.g. "target.family" becomes E200 +
	 * ".option.target.family". A Boolean goes to the boolean overload of setOption; any other
	 * value is cast to String, so enumerated values are passed as their full enum ids.
	 */
	private void apply(String option, Object value) {
		IToolChain toolChain = cfg.getToolChain();
		IOption o = toolChain.getOptionBySuperClassId(E200 + ".option." + option);
		if (value instanceof Boolean) {
			ManagedBuildManager.setOption(cfg.getRootFolderInfo(), toolChain, o, (Boolean) value);
		} else {
			ManagedBuildManager.setOption(cfg.getRootFolderInfo(), toolChain, o, (String) value);
		}
	}

	private Object value(String tool, String option) {
		// Takes the first tool whose superclass is the named e200 tool, e.g. "c.compiler" gives
		// E200 + ".tool.c.compiler"; the option id is then built from that tool's base id. The [0]
		// throws if the configuration has no such tool.
		ITool t = cfg.getToolsBySuperClassId(E200 + ".tool." + tool)[0];
		return t.getOptionBySuperClassId(t.getBaseId() + ".option." + option).getValue();
	}

	private Object toolChainValue(String option) {
		return cfg.getToolChain().getOptionBySuperClassId(E200 + ".option." + option).getValue();
	}

	@Test
	void applyingEachOptionSetsTheTools() throws Exception {
		IProject project = TestProjects.managedProject("e200options", E200 + ".exe");
		cfg = configuration(project);

		// Enumerated values are given as tool-chain enum ids; each tool is expected to hold the
		// same choice under its own prefix, e.g. option.target.family.e200z7 becomes
		// tool.c.compiler.option.target.family.e200z7.
		apply("target.family", E200 + ".option.target.family.e200z7");
		apply("target.sp", E200 + ".option.target.sp.spe");
		apply("target.mvle", false);
		apply("target.endianness", E200 + ".option.target.endianness.little");
		apply("target.mregnames", true);
		apply("target.fp.hard", true);
		apply("spt.path", "/opt/spt");
		apply("target.libraries", E200 + ".option.target.libraries.ewl_c_noio");
		apply("target.sysroot", "--sysroot=/opt/ewl");

		// Prefix of the C compiler's enum ids; only the values read from c.compiler are built from
		// it.
		String c = E200 + ".tool.c.compiler.option.target.";
		assertEquals(c + "family.e200z7", value("c.compiler", "target.family"));
		assertEquals(c + "sp.spe", value("c.compiler", "target.sp"));
		assertEquals(false, value("assembler", "target.mvle"));
		assertEquals(c + "endianness.little", value("c.compiler", "target.endianness"));
		assertEquals(true, value("cpp.compiler", "target.mregnames"));
		assertEquals(true, value("c.linker", "target.fp.hard"));
		// The tool-chain's spt.path is expected to land in the tool.path option of the
		// spt.assembler tool.
		assertEquals("/opt/spt", value("spt.assembler", "tool.path"));
		assertEquals(E200 + ".tool.c.linker.option.target.libraries.ewl_c_noio", value("c.linker", "target.libraries"));
		assertEquals("--sysroot=/opt/ewl", value("assembler", "target.sysroot"));
		// Choosing the ewl_c_noio libraries is also expected to fill the compiler's include paths
		// with the project's include folder and two folders of the library.
		ITool compiler = cfg.getToolsBySuperClassId(E200 + ".tool.c.compiler")[0];
		assertArrayEquals(new String[] { "\"${ProjDirPath}/include\"", "\"${VLE_EWL_DIR}/EWL_C/include\"",
				"\"${VLE_EWL_DIR}/EWL_C/include/pa\"" },
				compiler.getOptionBySuperClassId("gnu.c.compiler.option.include.paths").getBasicStringListValue());

		// the applied values are kept in the project across a save and a reload
		ManagedBuildManager.saveBuildInfo(project, true);
		// Closing and reopening makes the build info load from the saved files, so the reads below
		// check what was stored rather than the in-memory model.
		project.close(null);
		project.open(null);
		// cfg still holds the configuration from before the close and has to be read again.
		cfg = configuration(project);
		assertEquals(c + "family.e200z7", value("c.compiler", "target.family"));
		assertEquals("--sysroot=/opt/ewl", value("assembler", "target.sysroot"));
	}

	@Test
	void librariesSetTheSysrootOfTheTools() throws Exception {
		cfg = configuration(TestProjects.managedProject("e200ewl", E200 + ".exe"));

		// Only the libraries option is set; the sysroot is expected to follow from it, on both the
		// tool-chain and the C compiler.
		apply("target.libraries", E200 + ".option.target.libraries.ewl_c");

		assertEquals("--sysroot=\"${VLE_EWL_DIR}\"", toolChainValue("target.sysroot"));
		assertEquals("--sysroot=\"${VLE_EWL_DIR}\"", value("c.compiler", "target.sysroot"));
	}

	@Test
	void smallCoresHaveNoSignalProcessing() throws Exception {
		cfg = configuration(TestProjects.managedProject("e200z2", E200 + ".exe"));

		// The lsp choice is made before the family, so choosing e200z2 afterwards is expected to
		// reset it to none, on both the tool-chain and the linker.
		apply("target.sp", E200 + ".option.target.sp.lsp");
		apply("target.family", E200 + ".option.target.family.e200z2");

		assertEquals(E200 + ".option.target.sp.none", toolChainValue("target.sp"));
		assertEquals(E200 + ".tool.c.linker.option.target.sp.none", value("c.linker", "target.sp"));
		assertEquals(E200 + ".tool.c.compiler.option.target.family.e200z2", value("c.compiler", "target.family"));
	}

	@Test
	void noLibraryFitsCppProjects() throws Exception {
		IProject project = TestProjects.managedProject("e200cpp", E200 + ".exe");
		// The C++ nature is added before the configuration is read, and the C++ linker is then the
		// tool expected to take the libraries value.
		CCProjectNature.addCCNature(project, null);
		cfg = configuration(project);

		apply("target.libraries", E200 + ".option.target.libraries.none");

		assertEquals(E200 + ".option.target.libraries.none", toolChainValue("target.libraries"));
		assertEquals(E200 + ".tool.cpp.linker.option.target.libraries.none", value("cpp.linker", "target.libraries"));
	}
}
