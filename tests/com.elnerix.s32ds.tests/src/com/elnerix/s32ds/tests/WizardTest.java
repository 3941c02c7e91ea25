/*
 * Runs the e200 project templates through the wizard's template processing and checks the file and
 * tool-chain option they leave in each project. It then drives the flash and RAM size parameters
 * of the e200 processor model and checks how one core's size moves the other cores' start
 * addresses. runTemplate builds the managed project for a core before processing its template, so
 * the checks read configurations the template has changed.
 */
package com.elnerix.s32ds.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigExtensionReference;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.ui.wizards.CfgHolder;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.ProcessorContext;
import com.elnerix.s32ds.cross.wizard.backend.WizardBackend;
import com.elnerix.s32ds.cross.wizard.template.TemplateUtils;

/**
 * The template processes of the wizard's e200 templates, and the parameter handlers of
 * the e200 model.
 */
public class WizardTest {
	static final String FAMILY = "com.elnerix.s32ds.cross.gnu.e200.option.target.family";

	/**
	 * Looks the configuration up by name in the managed project; get throws when no configuration
	 * has that name.
	 */
	static Object family(IProject project, String cfg) {
		IConfiguration configuration = Arrays.stream(ManagedBuildManager.getBuildInfo(project).getManagedProject()
				.getConfigurations()).filter(c -> c.getName().equals(cfg)).findFirst().get();
		return configuration.getToolChain().getOptionBySuperClassId(FAMILY).getValue();
	}

	/** The core's template run on its new project, as the wizard's handler runs it after making the configurations. */
	static IProject runTemplate(ProcessorContext processor, String core) throws Exception {
		CProjectContext context = processor.getProjectContext(core);
		IProject project = TestProjects.managedProject(context.getProjectName(), "com.elnerix.s32ds.cross.gnu.e200.exe");
		context.setProject(project);
		WizardBackend backend = new WizardBackend();
		backend.setCurrentContext(processor.getParent());
		// The template processing takes its configurations as CfgHolder items made from the
		// managed project's configurations, so the project must be built before this line.
		CfgHolder[] cfgs = CfgHolder.cfgs2items(ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations());
		TemplateUtils.processTemplate(cfgs, null, context, project, backend);
		return project;
	}

	@Test
	void templateProcessesSetUpTheProject() throws Exception {
		ProcessorContext processor = CrossCoreTest.processorContext(true);
		IProject z2 = runTemplate(processor, CrossCoreTest.Z2);
		IProject z40 = runTemplate(processor, CrossCoreTest.Z4_0);

		assertTrue(z2.getFile("src/main.c").exists());
		// the condition on the core holds for Z2 alone
		assertEquals(FAMILY + ".e200z2", family(z2, "Debug"));
		assertEquals(FAMILY + ".e200z2", family(z2, "Release"));
		assertEquals(FAMILY + ".e200z4", family(z40, "Debug"));
		ICConfigExtensionReference[] parsers = CoreModel.getDefault().getProjectDescription(z2)
				.getConfigurationByName("Debug").get("org.eclipse.cdt.core.BinaryParser");
		// The ELF parser is expected as the last of the Debug configuration's binary parser
		// references.
		assertEquals("org.eclipse.cdt.core.ELF", parsers[parsers.length - 1].getID());
	}

	@Test
	void memorySizeHandlerMovesTheLaterCores() {
		ProcessorContext processor = CrossCoreTest.processorContext(true);
		CProjectContext z40 = processor.getProjectContext(CrossCoreTest.Z4_0);
		CProjectContext z41 = processor.getProjectContext(CrossCoreTest.Z4_1);
		CProjectContext z2 = processor.getProjectContext(CrossCoreTest.Z2);
		// Before any change, z4_1's flash starts at 0x01200000.
		assertEquals(0x01200000L, z41.getLongValue("flashStart"));

		assertTrue(z40.setValue("flashSize", 0x100000L).isApproved());
		// Setting z4_0's flash size to 0x100000 brings z4_1's start down by 0x100000, from
		// 0x01200000 to 0x01100000, and z2's start is then expected at 0x01300000.
		assertEquals(0x01100000L, z41.getLongValue("flashStart"));
		assertEquals(0x01300000L, z2.getLongValue("flashStart"));

		// more than the processor holds is cut to what the other cores leave
		assertTrue(z2.setValue("flashSize", 0x500000L).isApproved());
		assertEquals(0x300000L, z2.getLongValue("flashSize"));
		// a size with a fraction is scaled by its suffix before it is rounded
		assertTrue(z2.setValue("flashSize", "2.5M").isApproved());
		// 2.5M is 2.5 × 0x100000 = 0x280000, so the fraction survives the suffix scaling and is
		// not rounded away first.
		assertEquals(0x280000L, z2.getLongValue("flashSize"));
		// Passes when the handler rejects the RAM size, or when the size it keeps is no more than
		// 0xC0000.
		assertFalse(z2.setValue("ramSize", 0x500000L).isApproved() && z2.getLongValue("ramSize") > 0xC0000L);
	}
}
