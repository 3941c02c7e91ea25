/*
 * Checks the e200 side of the project wizard model and of the ProjectInfo import, reusing the
 * fixtures of CrossCoreTest and ProjectInfoTest. It covers the value map a project context
 * produces, how an SDK choice narrows the language choices, which debuggers are offered, and how
 * the import's option processor copies the target family from assembler options into the
 * tool-chain and tool options. Each test builds its own processor context or imported project, so
 * no state passes between tests.
 */
package com.elnerix.s32ds.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.ProcessorContext;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.internal.ExternalSDK;
import com.ralvelor.s32ds.cle.cdt.wizard.core.WizardProjectContextUtil;

/**
 * The value provider and parameter handlers that the e200 model names; the option processor that the
 * ProjectInfo.xml import finds for the e200 tool-chain.
 */
public class E200Test {
	/**
	 * Id prefix of the tool-chain; the project type, the option processor and the option ids
	 * append to it.
	 */
	static final String E200 = "com.elnerix.s32ds.cross.gnu.e200";

	static Map<String, String> values(CProjectContext context) {
		// The registry's value provider builds the map from the context, using the context's
		// project name.
		return context.getRegistry().getValueProvider().createValueMap(context, context.getProjectName());
	}

	@Test
	void valueProviderGivesTheMemoryOfApplicationsAndTheCoreKindOfLibraries() {
		// With true, the project contexts give value maps with memory ranges; with false, below,
		// the map carries a core kind instead.
		ProcessorContext processor = CrossCoreTest.processorContext(true);
		Map<String, String> z2 = values(processor.getProjectContext(CrossCoreTest.Z2));
		// Unsuffixed keys such as FLASH_START sit in the same map as suffixed ones such as
		// FLASH_START_2 and PROJECT_NAME_1.
		assertEquals("0x1400000", z2.get("FLASH_START"));
		assertEquals("2048", z2.get("FLASH_LENGTH"));
		assertEquals("0x40080000", z2.get("RAM_START"));
		assertEquals("0x1200000", z2.get("FLASH_START_2"));
		assertEquals("blinky_Z4_1", z2.get("PROJECT_NAME_1"));
		assertEquals("MPC5748G", z2.get("DEVICE_NAME"));
		assertEquals("gcc", z2.get("toolchain"));
		assertEquals("ld", z2.get("LinkerExt"));
		assertEquals("false", z2.get("pex"));

		Map<String, String> library = values(CrossCoreTest.processorContext(false).getProjectContexts().get(0));
		assertEquals("e200z4", library.get("CORE_KIND_ID"));
		// A library gets neither an unsuffixed nor a suffixed flash start.
		assertFalse(library.containsKey("FLASH_START") || library.containsKey("FLASH_START_1"));
	}

	@Test
	void processorExpertSdkLeavesOnlyCAndWarnsOfCpp() {
		CProjectContext z40 = CrossCoreTest.processorContext(true).getProjectContext(CrossCoreTest.Z4_0);
		// Choosing C++ while no SDK is set gives no warning.
		assertTrue(z40.setValue("language", "c++").getWarningMessage().isEmpty());
		// Setting a list that holds this SDK warns about C++, narrows the language data set to C
		// alone and turns the pex value to true.
		assertEquals("C++ Project is not compatible with PEx SDK",
				z40.setSdkList(List.of(new ExternalSDK(new SDKHeader("PExSDK", "1.0", "", "sdk", "c", "", true, false, null), null, null))).getWarningMessage());
		assertEquals(List.of("c"), z40.getDataSet("language").getValues());
		assertEquals("true", values(z40).get("pex"));
		// An empty SDK list brings C++ back among the choices.
		z40.setSdkList(List.of());
		assertEquals(List.of("c", "c++"), z40.getDataSet("language").getValues());
	}

	@Test
	void debuggersOfPlugInsNotInstalledAreNotOffered() {
		CProjectContext z40 = CrossCoreTest.processorContext(true).getProjectContext(CrossCoreTest.Z4_0);
		// the test plug-in registers the debugger t32 for the device; its plug-in is not installed
		assertEquals(List.of("t32"), CrossCoreTest.ids(WizardProjectContextUtil.getDebuggerConfigurationData("MPC5748G",
				"debugger", z40.getRegistry())));
		// The registered debugger is filtered out of the data set, so nothing is offered.
		assertEquals(List.of(), z40.getDataSet("debugger").getValues());
	}

	/** The configuration of a new e200 project after the import's option processor took the assembler options. */
	static IConfiguration imported(String name, String asm) throws Exception {
		// The reader gets the assembler options as its first value and empty strings for the other
		// two.
		return ProjectInfoTest.imported(name, E200 + ".exe", E200 + ".pi.E200OptionProcessor", ProjectInfoTest.reader(asm, "", ""));
	}

	static Object family(IConfiguration cfg, String tool) {
		// Takes the first tool of the given kind; the argument is the part of the id after
		// ".tool.".
		ITool compiler = cfg.getToolsBySuperClassId(E200 + ".tool." + tool)[0];
		// The option's value is an enumerated option id ending in the family name.
		return compiler.getOptionBySuperClassId(E200 + ".tool." + tool + ".option.target.family").getValue();
	}

	@Test
	void importSetsTheTargetFamilyOfTheAssemblerOptions() throws Exception {
		// Both -mcpu and -Wa,-me200z2 name the z2 family.
		IConfiguration cfg = imported("pie200", "-mcpu=e200z2 -Wa,-me200z2");
		// The tool-chain option and the compiler's own option both take z2.
		assertEquals(E200 + ".option.target.family.e200z2", cfg.getToolChain().getOptionBySuperClassId(E200 + ".option.target.family").getValue());
		assertEquals(E200 + ".tool.c.compiler.option.target.family.e200z2", family(cfg, "c.compiler"));
		// without a family in the assembler options the tools keep theirs
		assertEquals(E200 + ".tool.c.linker.option.target.family.e200z4", family(imported("pinone", "-g"), "c.linker"));
	}
}
