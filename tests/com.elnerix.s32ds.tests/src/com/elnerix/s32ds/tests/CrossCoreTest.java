/*
 * Checks the wizard model that com.elnerix.s32ds.cross.core builds from the extension registry,
 * using the e200 model with the MPC5748G and its cores Z4_0, Z4_1 and Z2. processorContext stands
 * for the wizard's first steps and is where most context tests start: it picks the first processor
 * and its default core configurations, then runs initData before handing the context back. Further
 * tests cover dynamic templates read from the S32DS/template folder beside the install, which a
 * test writes and deletes again; project context settings stored in a project's .settings folder;
 * managed-build contributions; name mapping; and debugger support found through ExtensionUtils.
 */
package com.elnerix.s32ds.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.LanguageManager;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.cross.core.ApplicabilityCalculator;
import com.elnerix.s32ds.cross.core.DebuggerSupport;
import com.elnerix.s32ds.cross.core.ExtAssemblyLanguage;
import com.elnerix.s32ds.cross.core.LaunchSetup;
import com.elnerix.s32ds.cross.core.ProjectContextSaver;
import com.elnerix.s32ds.cross.core.ProjectContextSettings;
import com.elnerix.s32ds.cross.core.ProjectSettings;
import com.elnerix.s32ds.cross.core.lingvo.Lingvo;
import com.elnerix.s32ds.cross.core.model.HWModel;
import com.elnerix.s32ds.cross.core.model.Hardware;
import com.elnerix.s32ds.cross.core.model.MemoryUtil;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.ContextChange;
import com.elnerix.s32ds.cross.core.model.context.CoreNatureConfiguration;
import com.elnerix.s32ds.cross.core.model.context.GeneralContext;
import com.elnerix.s32ds.cross.core.model.context.ProcessorConfiguration;
import com.elnerix.s32ds.cross.core.model.context.ProcessorContext;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.CoreData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;
import com.elnerix.s32ds.cross.core.utils.ExtensionUtils;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.DeviceDescriptors;

/**
 * The wizard model of com.elnerix.s32ds.cross.core, built from the contributed e200
 * data, its contexts, dynamic templates, project context settings, managed-build contributions,
 * name mapping and debugger support.
 */
public class CrossCoreTest {
	/**
	 * The id of the e200 tool-chain, then the ids of the three cores in the order the model lists
	 * them.
	 */
	static final String E200_TOOLCHAIN = "com.elnerix.s32ds.cross.gnu.e200.toolchain";
	static final String Z4_0 = "MPC5748G_Z4_0";
	static final String Z4_1 = "MPC5748G_Z4_1";
	static final String Z2 = "MPC5748G_Z2";

	/** Writes what it is given into the launch configuration, as a debugger plug-in contributes it. */
	public static class RecordingSupport implements DebuggerSupport {
		@Override
		public boolean isSupported(String path, LaunchSetup setup) {
			// Only the test's launch type is supported, whatever the setup holds.
			return path.equals(LAUNCH_TYPE);
		}

		@Override
		public void setup(ILaunchConfigurationWorkingCopy configuration, LaunchSetup setup) {
			// Copies the setup's device and program into the configuration, where the last test
			// reads them back.
			configuration.setAttribute("device", setup.getDeviceId());
			configuration.setAttribute("program", setup.getProgramName());
		}
	}

	/**
	 * The last test asks the launch manager for a configuration type with this id and creates a
	 * configuration of it.
	 */
	static final String LAUNCH_TYPE = "com.elnerix.s32ds.tests.launchType";

	static HWModel model() {
		return Hardware.instance().getModel("e200");
	}

	/**
	 * Keeps list order, so comparing the result with List.of also checks the order.
	 */
	static List<String> ids(List<? extends ConfigurationData> datas) {
		return datas.stream().map(ConfigurationData::getId).collect(Collectors.toList());
	}

	/** The wizard's steps: the processor picked on page one with its default configurations, then page two. */
	static ProcessorContext processorContext(boolean executable) {
		GeneralContext context = new GeneralContext(model());
		// With base name blinky, core contexts are expected to be named blinky_ plus the core
		// suffix, as in blinky_Z4_0.
		context.setProjectBaseName("blinky");
		context.setExecutable(executable);
		ProcessorData processor = model().getProcessors().get(0);
		// The executable flag goes both to the default core configurations and to the processor
		// configuration; false gives the library case, whose contexts are keyed by core type.
		context.setCurrentProcessorConfiguration(new ProcessorConfiguration(processor,
				CoreNatureConfiguration.getDefaults(processor, executable), executable));
		ProcessorContext processorContext = context.getCurrentContext();
		// Runs before the context is returned, so every test reads initialized values.
		processorContext.initData();
		return processorContext;
	}

	// ----- the model from the extension registry

	@Test
	void modelLoadsFromTheExtensionRegistry() {
		HWModel model = model();
		// The e200 model is expected to have the single family MPC574xG, whose first processor is
		// the MPC5748G.
		assertEquals(List.of("MPC574xG"), ids(model.getFamilies()));
		ProcessorData processor = model.getProcessors("MPC574xG").get(0);
		assertEquals("MPC5748G", processor.getDevice());
		List<CoreData> cores = processor.getCores();
		assertEquals(List.of(Z4_0, Z4_1, Z2), ids(cores));
		assertEquals("Z4_1", cores.get(1).getSuffix());
		assertEquals("e200z2", cores.get(2).getCoreKindId());
		assertTrue(cores.get(0).isAutoStart());
		assertFalse(cores.get(2).isAutoStart());
		// Two core types, one per core kind, so both z4 cores share MPC5748G_e200z4.
		assertEquals(List.of("MPC5748G_e200z4", "MPC5748G_e200z2"), ids(processor.getCoreTypes()));
		// the memory initialyzer places each core after the ones before it
		assertEquals(0x01200000L, cores.get(1).getLongValue("flashStart"));
		assertEquals(0x40080000L, cores.get(2).getLongValue("ramStart"));
		// the templates bind each core to the contributed e200 tool-chain
		assertEquals("e200.gcc", cores.get(2).getDefaultTemplate().getId());
		String toolChainId = cores.get(0).getDefaultTemplate().getExecutableInfo().getToolChainId();
		// The tool-chain id of Z4_0's executable template resolves through the registry to
		// E200_TOOLCHAIN.
		assertEquals(E200_TOOLCHAIN, model.getRegistry().getToolChain(toolChainId).getId());
		assertEquals("c_cpp", model.getRegistry().getDataSet("languageSet", "c_cpp").getId());
	}

	@Test
	void hardwareDataReachesOnlyItsWizardAndCommonDataReachesAll() {
		// The test model gets no hardware data, so it has no processors, yet it still sees the
		// common language data.
		ModelRegistry test = Hardware.instance().getModel("test").getRegistry();
		assertTrue(test.getDatas("processor").isEmpty());
		assertNotNull(test.getData("language", "c"));
		assertTrue(test.containsTag("language"));
		// containsTag checks kinds of data, such as language, not ids such as c.
		assertFalse(test.containsTag("c"));
	}

	// ----- the wizard contexts

	@Test
	void wizardContextsFollowTheModel() {
		ProcessorContext processor = processorContext(true);
		// The context keys follow the model's core order.
		assertEquals(List.of(Z4_0, Z4_1, Z2), List.copyOf(processor.getProjectContextMap().keySet()));
		CProjectContext z40 = processor.getProjectContext(Z4_0);
		CProjectContext z2 = processor.getProjectContext(Z2);
		// Z4_0's context is the auto-start one; the model marks its core as auto-start.
		assertSame(z40, processor.getAutoStartProjectContext());
		assertEquals("blinky_Z4_0", z40.getProjectName());
		// Z2 is active even though it does not auto-start.
		assertTrue(z2.isActive());
		assertEquals("c", z40.getStringValue("language"));
		assertEquals(List.of("c", "c++"), z40.getDataSet("language").getValues());
		assertEquals("newlib_nano", z2.getStringValue("library"));
		// Z2's flash starts at 0x01400000, which is 0x200000 above Z4_1's start of 0x01200000, and
		// it has a size of 0x200000.
		assertEquals(0x01400000L, z2.getLongValue("flashStart"));
		assertEquals(0x200000L, z2.getLongValue("flashSize"));
		// The three cores yield a single selected tool-chain, E200_TOOLCHAIN.
		assertEquals(E200_TOOLCHAIN, z40.getToolChainId());
		assertEquals(List.of(E200_TOOLCHAIN),
				processor.getSelectedToolChains().stream().map(IToolChain::getId).collect(Collectors.toList()));
		assertEquals("org.eclipse.cdt.build.core.buildArtefactType.exe", z40.getTargetProjectTypeId());
		// Expected to be true for this processor with three executable cores.
		assertTrue(processor.getParent().isArggregateFolderNeed());

		// Values taken from z40 through E200Test's helper. The hosted flag follows io, as the
		// later change on Z2 shows.
		Map<String, String> values = E200Test.values(z40);
		assertEquals("c", values.get("language"));
		assertEquals("false", values.get("hosted"));
		assertEquals("Linux", values.get("CURRENT_OS"));

		// a name is stored as the id it names; a single parameter of the boot core reaches every core
		assertTrue(z40.setValue("language", "C++").isApproved());
		assertEquals("c++", z2.getValue("language"));
		// Choosing Debugger Console for io on Z2 is expected to turn hosted to true.
		assertTrue(z2.setValue("io", "Debugger Console").isApproved());
		assertEquals("true", E200Test.values(z2).get("hosted"));
		// Reset brings io back to its default, noio.
		z2.reset();
		assertEquals("noio", z2.getValue("io"));
	}

	@Test
	void libraryContextsTakeTheCoreTypes() {
		ProcessorContext processor = processorContext(false);
		// Without executables, the contexts are keyed by the two core types instead of the three
		// cores.
		assertEquals(List.of("MPC5748G_e200z4", "MPC5748G_e200z2"), List.copyOf(processor.getProjectContextMap().keySet()));
		CProjectContext z4 = processor.getProjectContext("MPC5748G_e200z4");
		// Only the z4 type is active and there is no auto-start context. The template is the e200
		// library template, whose parameters do not include io.
		assertTrue(z4.isActive());
		assertFalse(processor.getProjectContext("MPC5748G_e200z2").isActive());
		assertNull(processor.getAutoStartProjectContext());
		assertEquals("com.elnerix.s32ds.cross.gnu.e200.lib.template", z4.getTargetTemplateId());
		assertFalse(z4.containsParameter("io"));
	}

	@Test
	void declinedValuesKeepTheCurrentOne() {
		CProjectContext z41 = processorContext(true).getProjectContext(Z4_1);
		// An unknown tag and a null value are both declined, and language keeps its value c.
		assertFalse(z41.setValue("noSuchTag", "x").isApproved());
		assertFalse(z41.setValue("language", null).isApproved());
		assertEquals("c", z41.getValue("language"));
	}

	@Test
	void changeWithANarrowerSetKeepsTheValueOutsideIt() {
		CProjectContext z41 = processorContext(true).getProjectContext(Z4_1);
		// A change from source sdks that sets language to c++ and narrows the language set to the
		// one holding only c.
		ContextChange change = new ContextChange(z41, "sdks");
		change.addValue("language", "c++");
		change.addDataSet(z41.getRegistry().getDataSet("languageSet", "c"));
		change.applyChanges();
		// After applyChanges the set is narrowed, yet c++, which lies outside it, is kept, and
		// languageSet reads c++ as well.
		assertEquals(List.of("c"), z41.getDataSet("language").getValues());
		assertEquals("c++", z41.getValue("language"));
		assertEquals("c++", z41.getValue("languageSet"));
	}

	@Test
	void unusedMemoryIsWhatTheCoresLeave() {
		ProcessorContext processor = processorContext(true);
		// With all three cores active, no flash is left unused; true gives the figure in decimal,
		// false in hexadecimal.
		assertEquals("0", MemoryUtil.calculateUnused("flashSize", processor.getProcessor(), true));
		assertEquals("0x00", MemoryUtil.calculateUnused("flashSize", processor.getProcessor(), false));
		processor.getProjectContext(Z2).setActive(false);
		// Without Z2, 2048 is left: Z2's 0x200000 of flash is 2097152 bytes, which is 2048 in
		// units of 1024.
		assertEquals("2048", MemoryUtil.calculateUnused("flashSize", processor));
		CoreData z41 = processor.getProcessor().getCores().get(1);
		// 3072 is 2048 plus 1024, and 1024 is the 0x100000 passed for Z4_1 counted in units of
		// 1024.
		assertEquals("3072", MemoryUtil.calculateUnused("flashSize", processor, z41, 0x100000L));
	}

	// ----- dynamic templates

	public static File templateFolder() {
		// The S32DS/template folder one level above the install location, built from the file part
		// of the location URL.
		return new File(Platform.getInstallLocation().getURL().getFile() + "/../S32DS/template");
	}

	/** An index of dynamic templates, each naming the e200 library template that com.elnerix.s32ds.cross.core installs. */
	public static String index(String id, String projectType, String suppress) {
		// One template entry: a dynamic template id pointing at the e200 library template.xml, its
		// project type, the id it is expected to suppress, and the e200 tool-chain.
		return "<templates><template id=\"" + id + "\" location=\"templates/e200/lib/template.xml\" projectType=\"" + projectType
				+ "\" suppress=\"" + suppress + "\"><toolChain id=\"" + E200_TOOLCHAIN + "\"/></template></templates>";
	}

	@Test
	void dynamicTemplatesComeFromTheInstallFolder() throws Exception {
		File folder = new File(templateFolder(), "sdk");
		File other = new File(templateFolder(), "other");
		folder.mkdirs();
		other.mkdirs();
		try {
			// The sdk index adds the dyn.exe template and is expected to hide the e200 library
			// template through its suppress attribute.
			Files.writeString(new File(folder, "index.xml").toPath(), index("com.elnerix.s32ds.cross.dyn.exe",
					"com.elnerix.s32ds.cross.exe", "com.elnerix.s32ds.cross.gnu.e200.lib.template"));
			// Its project type, org.other.exe, is expected to keep other.dyn out of this model.
			Files.writeString(new File(other, "index.xml").toPath(), index("other.dyn", "org.other.exe", ""));
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(templateFolder(), "pack.zip")))) {
				// An entry naming a parent folder; the test expects no outside.txt to turn up in
				// the temp folder.
				zip.putNextEntry(new ZipEntry("../outside.txt"));
				zip.write("x".getBytes(StandardCharsets.UTF_8));
				// a file in a folder that has no entry of its own
				zip.putNextEntry(new ZipEntry("inc/board.h"));
				zip.write("x".getBytes(StandardCharsets.UTF_8));
				// The zip's own index, which is expected to add the dyn.zip template.
				zip.putNextEntry(new ZipEntry("index.xml"));
				zip.write(index("com.elnerix.s32ds.cross.dyn.zip", "com.elnerix.s32ds.cross.exe", "").getBytes(StandardCharsets.UTF_8));
			}
			// A new GeneralContext, made after all the files above are in place.
			GeneralContext context = new GeneralContext(model());
			assertNotNull(context.getCDTTemplate("com.elnerix.s32ds.cross.dyn.exe"));
			assertNotNull(context.getCDTTemplate("com.elnerix.s32ds.cross.dyn.zip"));
			assertNull(context.getCDTTemplate("other.dyn"));
			assertNull(context.getCDTTemplate("com.elnerix.s32ds.cross.gnu.e200.lib.template"));
			// The e200 executable template is not suppressed, so it stays available.
			assertNotNull(context.getCDTTemplate("com.elnerix.s32ds.cross.gnu.e200.exe.template"));
			assertFalse(new File(System.getProperty("java.io.tmpdir"), "outside.txt").exists());
		} finally {
			// Files are deleted before the folders that hold them, because File.delete leaves a
			// folder with content in place.
			for (File file : new File[] { new File(folder, "index.xml"), new File(other, "index.xml"),
					new File(templateFolder(), "pack.zip"), folder, other }) {
				file.delete();
			}
		}
	}

	// ----- project context persistence

	@Test
	void projectContextIsStoredInTheProjectAndReadBack() throws Exception {
		IProject project = TestProjects.cProject("context", "Debug");
		ProjectContextSettings settings = new ProjectContextSettings(project);
		// Records the MPC5748G's Z4_0 core of kind e200z4, the application archetype, language c
		// and the e200 tool-chain.
		settings.createContextMap("MPC574xG", "MPC5748G", "e200z4", Z4_0, "", ProjectContextSettings.ARCHETYPE_APPLICATION,
				"c", "", E200_TOOLCHAIN);
		settings.setBootableCore(true);
		// Storing writes the prefs file under .settings, named after QUALIFIER.
		settings.storeProjectContextMap();
		assertTrue(project.getFile(".settings/" + ProjectContextSettings.QUALIFIER + ".prefs").exists());

		// A new instance reads the stored values back from the project.
		ProjectContextSettings read = new ProjectContextSettings(project);
		assertEquals("MPC5748G", read.getDevice2Context());
		assertEquals(Z4_0, read.getDeviceCore2Context());
		assertEquals("e200z4", read.getCore2Context());
		assertEquals(E200_TOOLCHAIN, read.getToolChain2Context());
		assertTrue(read.isBootableCore());
		assertFalse(read.isLibrary());
		// Six attributes are expected after this round trip.
		assertEquals(6, read.getProjectContextAttributes().size());
		// ProjectContextSaver is expected to see the device under the hardware registry's device
		// id key.
		assertEquals("MPC5748G", new ProjectContextSaver(project).getProjectContext()
				.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id"));
		assertEquals("MPC5748G", DeviceDescriptors.getDeviceCoreDescriptor(read.getDeviceCore2Context()).getDeviceId());

		// Writes the wizard's hardware prefs for MPC5748G; the core type and the core are then
		// read back under ProjectSettings.QUALIFIER.
		ProjectSettings.createHWPrefs(project, "MPC5748G", null);
		ProjectSettings wizard = new ProjectSettings(project, ProjectSettings.QUALIFIER);
		assertEquals("MPC5748G_e200z4", wizard.load(ProjectSettings.CORE_TYPE_KEY));
		assertEquals("MPC5748G_e200z4_1", wizard.load(ProjectSettings.CORE_KEY));
	}

	@Test
	void settingsOfAnotherQualifierAreReadUnderIt() throws Exception {
		IProject project = TestProjects.cProject("qualified", "Debug");
		ProjectContextSettings settings = new ProjectContextSettings(project, "com.elnerix.s32ds.tests.context");
		// Setters chain. A null value is expected to read back as an empty string, and so is the
		// key when read under the default qualifier.
		settings.setAttribute("key", "value").setAttribute("missing", null).store();
		ProjectContextSettings read = new ProjectContextSettings(project, "com.elnerix.s32ds.tests.context");
		assertEquals("value", read.getAttributeByKey("key"));
		assertEquals("", read.getAttributeByKey("missing"));
		assertEquals("", new ProjectContextSettings(project).getAttributeByKey("key"));
		// an id that the hardware registry does not know is read back as it was stored
		settings.setAttribute("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id", "MPC0000").store();
		// read was made before this store, yet it is expected to return the newly stored device
		// id.
		assertEquals("MPC0000", read.getDevice2Context());
	}

	// ----- managed-build and CDT contributions

	@Test
	void contributionsJoinTheirHosts() throws Exception {
		// The assembly language is expected under its DEFUALT_ID, and the two value variables are
		// expected to hold their contributed values.
		assertInstanceOf(ExtAssemblyLanguage.class, LanguageManager.getInstance().getLanguage(ExtAssemblyLanguage.DEFUALT_ID));
		assertEquals("/opt/t32", VariablesPlugin.getDefault().getStringVariableManager().getValueVariable("S32DS_T32_PATH").getValue());
		assertEquals("${ProjDirPath}/Project_Settings/Debugger",
				VariablesPlugin.getDefault().getStringVariableManager().getValueVariable("CONFIG_FILE_LOCATION").getValue());

		IToolChain toolChain = ManagedBuildManager.getExtensionToolChain(E200_TOOLCHAIN);
		// The first tool of the tool-chain whose superclass is the e200 assembler.
		ITool assembler = toolChain.getToolsBySuperClassId("com.elnerix.s32ds.cross.gnu.e200.tool.assembler")[0];
		IOption sptPath = toolChain.getOptionBySuperClassId("com.elnerix.s32ds.cross.gnu.e200.option.spt.path");
		ApplicabilityCalculator calculator = assertInstanceOf(ApplicabilityCalculator.class, sptPath.getApplicabilityCalculator());
		// the option is left off the command line of a tool that holds it as an .invalid option
		assertFalse(calculator.isOptionUsedInCommandLine(null, assembler, sptPath));
		// Checked against the tool-chain itself, the same option is expected to be used.
		assertTrue(calculator.isOptionUsedInCommandLine(null, toolChain, sptPath));

		// the assembly sources of an e200 project are in the language that the cross assembler's input type names
		ICConfigurationDescription configuration = CoreModel.getDefault()
				.getProjectDescription(TestProjects.managedProject("asm", "com.elnerix.s32ds.cross.gnu.e200.exe"))
				.getConfigurations()[0];
		// Both the lower-case and upper-case .s are expected to map to the assembly language; the
		// file name serves as the failure message.
		for (String file : new String[] { "start.s", "start.S" }) {
			assertEquals(ExtAssemblyLanguage.DEFUALT_ID,
					configuration.getLanguageSettingForFile(new Path(file), true).getLanguageId(), file);
		}
	}

	// ----- name mapping and debugger support

	@Test
	void namesMapBothWaysAndDebuggerSupportSetsUpALaunch() throws Exception {
		Lingvo lingvo = new Lingvo();
		// the core sets are keyed by the core kind, which the ProjectInfo.xml export looks up
		assertEquals("Z2", lingvo.mapToLingvo("e200z2", "pi.CoreSet"));
		// Mapping back, the Lingvo name Z4_1 gives the core kind e200z4.
		assertEquals("e200z4", lingvo.mapToS32DS("Z4_1", "pi.CoreSet"));
		// A core id is not a device name, so it maps to nothing.
		assertNull(lingvo.mapToLingvo(Z4_1, "pi.Device"));

		// Looks up the support attribute of debugger elements under the Debugger point of
		// com.elnerix.s32ds.cross.core, typed as DebuggerSupport.
		DebuggerSupport support = ExtensionUtils.getImplementation("com.elnerix.s32ds.cross.core", "Debugger", "debugger",
				"support", DebuggerSupport.class);
		LaunchSetup setup = new LaunchSetup();
		setup.setDeviceId("MPC5748G");
		setup.setProgramName("blinky.elf");
		// A null container makes a local configuration; the working copy is never saved here.
		ILaunchConfigurationWorkingCopy configuration = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(LAUNCH_TYPE).newInstance(null, "blinky");
		assertTrue(support.isSupported(configuration.getType().getIdentifier(), setup));
		support.setup(configuration, setup);
		assertEquals("MPC5748G", configuration.getAttribute("device", ""));
		assertEquals("blinky.elf", configuration.getAttribute("program", ""));

		// An unknown extension point gives null.
		assertNull(ExtensionUtils.getImplementation("com.elnerix.s32ds.cross.core", "NoSuchPoint", "debugger", "support",
				DebuggerSupport.class));
		// Asking for Lingvo from the same elements that gave a DebuggerSupport above is expected
		// to give an empty list.
		assertTrue(ExtensionUtils.getExecutableExtensions("com.elnerix.s32ds.cross.core", "Debugger", "debugger", "support",
				Lingvo.class).isEmpty());
	}
}
