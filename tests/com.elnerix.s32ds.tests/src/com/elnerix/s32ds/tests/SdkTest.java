/*
 * Integration tests of the SDK support plug-in running in the workbench. startup seeds the
 * preferences with several SDKs: an external one, an imported one, and one local to a project that
 * also claims an attachment to an unknown SDK. It then runs the plug-in's startup hooks and waits
 * until the startup has finished and the project is marked. The tests read the resulting shared
 * registry and the static app project. changeAttachments and waitForJobs copy what the property
 * page and background jobs do. Every test creates its own project name because all of them share
 * one workspace and one registry.
 */
package com.elnerix.s32ds.tests;

import static com.elnerix.s32ds.tests.ProjectInfoTest.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.ui.IStartup;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.elnerix.s32ds.cross.core.ProjectContextSettings;
import com.elnerix.s32ds.cross.sdk.IProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.SdkAttachStatusHandler;
import com.elnerix.s32ds.cross.sdk.internal.ProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;
import com.elnerix.s32ds.cross.sdk.internal.attach.ISDKAttachStatuses;
import com.elnerix.s32ds.cross.sdk.internal.attach.SDKAttachStatusesHolder;
import com.ralvelor.s32ds.cle.ide.core.listener.ComponentListenerManager;
import com.ralvelor.s32ds.cle.ide.core.listener.builder.ComponentChangeEventBuilder;
import com.ralvelor.s32ds.cle.ide.core.listener.builder.ComponentChangePayload;
import com.ralvelor.s32ds.cle.runtime.software.manager.SoftwareManagerComponent;
import com.ralvelor.s32ds.cle.runtime.software.manager.SoftwareManagerPackageDescriptor;
import com.ralvelor.s32ds.ext.ide.core.refactoring.IRenameParticipant;
import com.ralvelor.s32ds.ext.rcp.statushandlers.RcpStatusHandlers;

/**
 * The SDKs loaded by the start-up, attached to a configuration and detached
 * again as the project property page does it, the rename participant, the component change and
 * attach status handlers, the project tester and the Processor Expert hooks.
 */
public class SdkTest {
	/**
	 * Bundle id; it also serves as the preference node name and as the prefix of preference keys
	 * and marker types.
	 */
	static final String SUPPORT = "com.elnerix.s32ds.cross.sdk.support";
	static final String E200_EXE = "com.elnerix.s32ds.cross.gnu.e200.exe";
	static final String C_COMPILER = "com.elnerix.s32ds.cross.gnu.tool.c.compiler";
	static final String C_LINKER = "com.elnerix.s32ds.cross.gnu.tool.c.linker";

	/**
	 * Set once in startup and shared by all tests; every descriptor points at this folder.
	 */
	static Path sdkDir;
	static IProject app;

	/** An SDK descriptor of one SDK at the folder, with a header folder, a copied source, a library and a linked file. */
	static String descriptor(String name, Path dir) {
		// Version 1.0, so the SDK's id is name_1.0_PATH. The paths must match the files startup
		// creates, and the folder path is inserted into the attribute unescaped.
		return "<sdks><sdk name=\"" + name + "\" version=\"1.0\" basePath=\"" + dir + "\" symbols=\"SDK_DEF\">"
				+ "<headerFolder path=\"inc\" copy=\"false\"/><sourceFile path=\"src/sdk.c\" copy=\"true\"/>"
				+ "<binaryFile path=\"lib/libsdk.a\" copy=\"false\"/><resourceFile path=\"doc/readme.txt\" copy=\"false\"/>"
				+ "</sdk></sdks>";
	}

	public static IProject managedProject(String name) throws CoreException {
		IProject project = TestProjects.managedProject(name, E200_EXE);
		// Adds the managed-build nature on top of what TestProjects creates.
		ManagedCProjectNature.addManagedNature(project, null);
		return project;
	}

	/**
	 * Joins only jobs that exist at the time of the call and whose name matches exactly. A job
	 * scheduled later is not waited for, and if no job matches the method returns at once.
	 */
	static void waitForJobs(String... names) throws InterruptedException {
		List<String> waited = Arrays.asList(names);
		for (Job job : Job.getJobManager().find(null)) {
			if (waited.contains(job.getName())) {
				job.join();
			}
		}
	}

	@BeforeAll
	static void startup() throws Exception {
		// Creates every file the descriptor names, so each header, source, library and linked
		// resource exists.
		sdkDir = SdkImportTest.folder("inc/sdk.h", "src/sdk.c", "lib/libsdk.a", "doc/readme.txt");
		ConfigurationScope.INSTANCE.getNode(SUPPORT).put(SUPPORT + ".externalSDKs", descriptor("TestSDK", sdkDir));
		ConfigurationScope.INSTANCE.getNode(SUPPORT).put(SUPPORT + ".importedSDKs", descriptor("ImportedSDK", sdkDir));
		// Clears the stored contributed-SDK list, which installedSoftwarePackageLoadsItsSdk
		// writes, so that its SDK is not loaded again at this startup.
		ConfigurationScope.INSTANCE.getNode(SUPPORT).remove("com.ralvelor.s32ds.cle.runtime.sdk.contributed.sdks");
		app = managedProject("sdkapp");
		new ProjectScope(app).getNode(SUPPORT).put(SUPPORT + ".projectLocalSDKs", descriptor("LocalSDK", sdkDir));
		// Attachments are stored as id|configuration. No descriptor defines GoneSDK, so the
		// startup should report it as missing.
		new ProjectScope(app).getNode(SUPPORT).put(SUPPORT + ".attachedSDKs", "GoneSDK_1.0_PATH|Debug");

		// the start-up as the workbench runs it
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup")) {
			// Only the startup extensions contributed by the SDK support bundle are run, and they
			// are called directly rather than by the workbench.
			if (SUPPORT.equals(element.getContributor().getName())) {
				((IStartup) element.createExecutableExtension("class")).earlyStartup();
			}
		}
		waitForJobs("SDK Support Startup");
		// Polls up to 300 times at 100 ms, about 30 s, and stops as soon as the marker appears. A
		// timeout is silent and leaves the failure to the test's assertion.
		for (int i = 0; i < 300 && app.findMarkers(SUPPORT + ".MissedSDKMarker", false, IResource.DEPTH_ZERO).length == 0; i++) {
			Thread.sleep(100);
		}
	}

	@Test
	void startupLoadsSdksAndMarksMissing() throws Exception {
		// The type follows the preference that supplied the SDK: externalSDKs gives EXTERNAL,
		// importedSDKs gives IMPORTED, and the project's node gives a project-local SDK.
		assertEquals(ISDK.TYPE.EXTERNAL, SDKUtils.getSDKbyID("TestSDK_1.0_PATH").getType());
		assertEquals(ISDK.TYPE.IMPORTED, SDKUtils.getSDKbyID("ImportedSDK_1.0_PATH").getType());
		assertEquals(app, ((IProjectLocalSDK) SDKUtils.getSDKbyID("LocalSDK_1.0_PATH")).getProject());
		// contributed by the Processor Expert plug-ins, each with its hook
		assertEquals(ISDK.TYPE.CONTRIBUTED, SDKUtils.getSDKbyID("S32PA_MPC5746C_1.9.0_PATH").getType());
		assertEquals(ISDK.TYPE.CONTRIBUTED, SDKUtils.getSDKbyID("S32PA_MPC5743R_1.8.0_PATH").getType());
		IMarker[] missed = app.findMarkers(SUPPORT + ".MissedSDKMarker", false, IResource.DEPTH_ZERO);
		assertEquals(1, missed.length);
		// One marker, carrying the id of the missing SDK in its sdkId attribute.
		assertEquals("GoneSDK_1.0_PATH", missed[0].getAttribute("sdkId"));
	}

	static List<String> sourceEntries(IProject project, String cfg) {
		return Arrays.stream(CoreModel.getDefault().getProjectDescription(project).getConfigurationByName(cfg)
				.getSourceEntries()).map(ICSourceEntry::getName).toList();
	}

	/** Ticks the configurations of the SDK on the project property page, then presses OK. */
	static void changeAttachments(IProject project, String sdkId, IStatus... states) {
		// Loads the current states, copies them, replaces one SDK's list, collects the differences
		// and applies them. This has to happen in that order, because the collect step compares
		// the copy with the loaded states.
		SDKAttachStatusesHolder.INSTANCE.loadAvailableSDKsAttachStates(project);
		Map<String, List<IStatus>> selection = SDKAttachStatusesHolder.INSTANCE.getActualSDKsAttachStatesCopy();
		// One status per configuration, in configuration order. For example, ATTACHED followed by
		// NOT_ATTACHED attaches to Debug only, as the assertions below check.
		selection.put(sdkId, Arrays.asList(states));
		SDKAttach.collectChangedSDKsAttachStates(selection);
		SDKAttach.changeAttachments(project, null);
	}

	@Test
	void attachAndDetachThroughPropertyPage() throws Exception {
		IProject project = managedProject("sdkattach");
		ISDK sdk = SDKUtils.getSDKbyID("TestSDK_1.0_PATH");
		// An opening quote plus the SDK's variable; the assertions complete it, for example with
		// /inc" for the include path.
		String var = "\"${" + sdk.getEnv().getName() + "}";
		changeAttachments(project, sdk.getId(), ISDKAttachStatuses.OK_SDK_ATTACHED, ISDKAttachStatuses.OK_SDK_NOT_ATTACHED);

		IConfiguration debug = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations()[0];
		assertTrue(SDKAttach.isAttached(project.getName(), "Debug", sdk.getId()));
		assertFalse(SDKAttach.isAttached(project.getName(), "Release", sdk.getId()));
		// The attachment is persisted in the project preference as id|Debug.
		assertEquals(sdk.getId() + "|Debug", new ProjectScope(project).getNode(SUPPORT).get(SUPPORT + ".attachedSDKs", ""));
		// The copy="true" source is copied into a folder named after the SDK, while the
		// copy="false" resource is only linked.
		assertTrue(project.getFile("TestSDK/src/sdk.c").exists());
		assertTrue(project.getFile("TestSDK/doc/readme.txt").isLinked());
		assertTrue(values(debug, C_COMPILER, "gnu.c.compiler.option.include.paths").contains(var + "/inc\""));
		assertTrue(values(debug, C_COMPILER, "gnu.c.compiler.option.preprocessor.def.symbols").contains("SDK_DEF"));
		// The library is added by file name in the ":libsdk.a" form, and its folder is added as a
		// linker path.
		assertTrue(values(debug, C_LINKER, "gnu.c.link.option.libs").contains(":libsdk.a"));
		assertTrue(values(debug, C_LINKER, "gnu.c.link.option.paths").contains(var + "/lib\""));
		assertTrue(sourceEntries(project, "Debug").contains("/sdkattach/TestSDK"));
		assertFalse(sourceEntries(project, "Release").contains("/sdkattach/TestSDK"));

		// Setting both configurations to NOT_ATTACHED detaches the SDK from Debug.
		changeAttachments(project, sdk.getId(), ISDKAttachStatuses.OK_SDK_NOT_ATTACHED, ISDKAttachStatuses.OK_SDK_NOT_ATTACHED);

		assertFalse(SDKAttach.isAttached(project.getName(), "Debug", sdk.getId()));
		// The linked resource is removed on detach.
		assertFalse(project.getFile("TestSDK/doc/readme.txt").exists());
		assertFalse(values(debug, C_COMPILER, "gnu.c.compiler.option.include.paths").contains(var + "/inc\""));
		assertFalse(values(debug, C_COMPILER, "gnu.c.compiler.option.preprocessor.def.symbols").contains("SDK_DEF"));
		assertFalse(values(debug, C_LINKER, "gnu.c.link.option.libs").contains(":libsdk.a"));
		assertFalse(sourceEntries(project, "Debug").contains("/sdkattach/TestSDK"));
	}

	@Test
	void renameParticipantMovesProjectSdks() throws Exception {
		IProject oldProject = managedProject("renold");
		IProject newProject = managedProject("rennew");
		// Lets the reload jobs started by creating the projects finish before the preferences are
		// written.
		waitForJobs("Reload project local SDK");
		for (IProject project : new IProject[] { oldProject, newProject }) {
			new ProjectScope(project).getNode(SUPPORT).put(SUPPORT + ".projectLocalSDKs", descriptor("MovedSDK", sdkDir));
		}
		// Only the old project's SDKs are loaded, so the SDK starts out owned by renold.
		ProjectLocalSDK.loadProjectLocalPersistedSDK(oldProject);
		assertEquals(oldProject, ((IProjectLocalSDK) SDKUtils.getSDKbyID("MovedSDK_1.0_PATH")).getProject());

		// The rename is passed as the new project, the old project, and their old and new full
		// paths.
		assertTrue(IRenameParticipant.renameProject(newProject, oldProject, "/renold", "/rennew").isOK());

		assertEquals(newProject, ((IProjectLocalSDK) SDKUtils.getSDKbyID("MovedSDK_1.0_PATH")).getProject());
	}

	@Test
	void projectSdkClashingAtARenameLosesItsOptionsAndIsMarkedOnce() throws Exception {
		IProject project = managedProject("clash");
		ISDK sdk = SDKUtils.getSDKbyID("TestSDK_1.0_PATH");
		String var = "\"${" + sdk.getEnv().getName() + "}";
		changeAttachments(project, sdk.getId(), ISDKAttachStatuses.OK_SDK_ATTACHED, ISDKAttachStatuses.OK_SDK_NOT_ATTACHED);
		// A project-local SDK with the same name and version has the same id as the attached
		// external SDK, TestSDK_1.0_PATH.
		new ProjectScope(project).getNode(SUPPORT).put(SUPPORT + ".projectLocalSDKs", descriptor("TestSDK", sdkDir));
		// Writes the preference to disk so that the copied project carries it.
		new ProjectScope(project).getNode(SUPPORT).flush();

		// a rename copies the project under the new name
		project.copy(project.getFullPath().uptoSegment(0).append("clashcopy"), true, null);
		waitForJobs("Reload project local SDK");

		IProject copy = project.getWorkspace().getRoot().getProject("clashcopy");
		// and handled again, as at the next start
		SDKUtils.handleConflictedSdks();
		IConfiguration debug = ManagedBuildManager.getBuildInfo(copy).getManagedProject().getConfigurations()[0];
		assertFalse(values(debug, C_COMPILER, "gnu.c.compiler.option.include.paths").contains(var + "/inc\""));
		// and so written into the project's .cproject
		assertFalse(Files.readString(copy.getFile(".cproject").getLocation().toFile().toPath()).contains(sdk.getEnv().getName() + "}/inc"));
		// The copy gets exactly one conflict marker.
		assertEquals(1, copy.findMarkers(SUPPORT + ".SDKConflictMarker", false, IResource.DEPTH_ZERO).length);
	}

	@Test
	void installedSoftwarePackageLoadsItsSdk() throws Exception {
		Path manifest = Files.createTempFile("pkg", ".xml");
		// The same SDK as the other tests, with a hook attribute added to its sdk element.
		Files.writeString(manifest, descriptor("PkgSDK", sdkDir).replace("<sdk ",
				"<sdk hook=\"com.elnerix.s32ds.cross.sdk.internal.S32DSTester\" "));
		ComponentListenerManager.INSTANCE.notifyComponentChange(ComponentChangeEventBuilder.builder()
				.archetypeId("software_package").componentId("installer")
				.payload(new ComponentChangePayload(List.of(new SoftwareManagerPackageDescriptor(
						List.of(new SoftwareManagerComponent("sdk", manifest.toString()))))))
				.build());

		// An SDK delivered through an installed software package is CONTRIBUTED_EXTERNAL.
		assertEquals(ISDK.TYPE.CONTRIBUTED_EXTERNAL, SDKUtils.getSDKbyID("PkgSDK_1.0_PATH").getType());
		// stored with its hook, for the next start
		String stored = ConfigurationScope.INSTANCE.getNode(SUPPORT).get("com.ralvelor.s32ds.cle.runtime.sdk.contributed.sdks", "");
		// Checks each <sdk ...> start tag on its own, so that the name and the hook are matched on
		// one element whatever order the attributes come in.
		assertTrue(Pattern.compile("<sdk [^>]*>").matcher(stored).results().map(MatchResult::group)
				.anyMatch(sdk -> sdk.contains("name=\"PkgSDK\"") && sdk.contains("hook=\"com.elnerix.s32ds.cross.sdk.internal.S32DSTester\"")));
	}

	@Test
	void variablesThatReferToEachOtherAreARecursiveDeclaration() throws Exception {
		IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
		// A refers to B and B refers to A, so substitution can never finish.
		IValueVariable[] loop = { manager.newValueVariable("SDK_LOOP_A", null, false, "${SDK_LOOP_B}/a"),
				manager.newValueVariable("SDK_LOOP_B", null, false, "${SDK_LOOP_A}") };
		manager.addVariables(loop);
		try {
			// The preemptive timeout turns a substitution that never ends into a failure instead
			// of a hang; a CoreException is expected within the 10 s.
			assertTimeoutPreemptively(Duration.ofSeconds(10),
					() -> assertThrows(CoreException.class, () -> SDKSupportPlugin.substituteSystemVars("${SDK_LOOP_A}/inc")));
		} finally {
			// The variables are global, so they are removed even if the assertion fails.
			manager.removeVariables(loop);
		}
	}

	@Test
	void attachStatusHandlerPassesOtherStatuses() throws Exception {
		// An OK status sent to the SDK attach handler is expected to produce Boolean.TRUE.
		assertEquals(Boolean.TRUE, RcpStatusHandlers.handleStatus(SdkAttachStatusHandler.SDK_ATTACH_STATUS_HANDLER,
				Status.OK_STATUS, null));
	}

	@Test
	void testerFindsS32dsProjects() throws Exception {
		IProject project = TestProjects.cProject("tested", "Debug");
		// Builds a <test property="...checkS32DS"/> expression and evaluates it with the project
		// as the default variable.
		Element test = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("test");
		test.setAttribute("property", SUPPORT + ".checkS32DS");
		EvaluationContext context = new EvaluationContext(null, project);
		// A plain C project with no stored device id does not pass the test.
		assertEquals(EvaluationResult.FALSE, ExpressionConverter.getDefault().perform(test).evaluate(context));
		// the project context, as the wizard and the imports store it
		new ProjectContextSettings(project).setAttribute("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id", "MPC5748G").store();
		// Storing the device id in the project context is enough to make the same expression true.
		assertEquals(EvaluationResult.TRUE, ExpressionConverter.getDefault().perform(test).evaluate(context));
	}

	@Test
	void processorExpertSdkAdjustsProject() throws Exception {
		IProject project = managedProject("pex_Z4");
		for (String file : new String[] { "Project_Settings/Linker_Files/MPC5746C_flash.ld",
				"Project_Settings/Linker_Files/other.ld", "src/main.c", "include/main.h" }) {
			// Creates the parent folders first, because TestProjects.file is given only the file
			// path.
			mkdirs(project, file);
			TestProjects.file(project, file, "");
		}
		ISDK sdk = SDKUtils.getSDKbyID("S32PA_MPC5746C_1.9.0_PATH");
		List<IConfiguration> configs = Arrays.asList(ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations());

		// Attaches to the first configuration only; the third argument is 0.
		assertTrue(SDKAttach.attachToProjectConfigurations(sdk, configs.subList(0, 1), 0));

		// .cproject is backed up, and src is renamed to src.bak with every file inside also given
		// a .bak suffix.
		assertTrue(project.getFile(".cproject.bak").exists());
		assertTrue(project.getFile("src.bak/main.c.bak").exists());
		assertFalse(project.getFolder("src").exists());
		// include/main.h and other.ld are deleted, while the linker script named after the device
		// MPC5746C is kept.
		assertFalse(project.getFile("include/main.h").exists());
		assertFalse(project.getFile("Project_Settings/Linker_Files/other.ld").exists());
		assertTrue(project.getFile("Project_Settings/Linker_Files/MPC5746C_flash.ld").exists());
		// Every configuration gets the defines, paths, script and source entries, although only
		// the first was passed to the attach.
		for (IConfiguration cfg : configs) {
			assertTrue(values(cfg, C_COMPILER, "gnu.c.compiler.option.preprocessor.def.symbols").contains("CPU_MPC5746C"));
			assertTrue(values(cfg, C_COMPILER, "gnu.c.compiler.option.include.paths").contains("\"${ProjDirPath}/Generated_Code\""));
			assertTrue(values(cfg, "com.elnerix.s32ds.cross.gnu.tool.assembler", "com.elnerix.s32ds.cross.gnu.tool.assembler.option.defs")
					.containsAll(List.of("CPU_MPC5746C", "TURN_ON_CPU0", "SEMIHOSTING")));
			assertTrue(values(cfg, C_LINKER, "com.elnerix.s32ds.cross.gnu.tool.c.linker.option.scriptfile")
					.contains("\"${ProjDirPath}/Project_Settings/Linker_Files/MPC5746C_flash.ld\""));
			assertTrue(sourceEntries(project, cfg.getName()).containsAll(List.of("/pex_Z4/SDK", "/pex_Z4/Generated_Code", "/pex_Z4/Sources")));
		}
	}

	/**
	 * Creates each missing ancestor folder from the shallowest to the deepest, because a folder
	 * can only be created inside an existing parent. For "src/main.c" this creates src; for a file
	 * at the project root the path has zero segments and the loop does nothing.
	 */
	static void mkdirs(IProject project, String file) throws CoreException {
		IPath path = project.getFile(file).getProjectRelativePath().removeLastSegments(1);
		for (int i = 1; i <= path.segmentCount(); i++) {
			if (!project.getFolder(path.uptoSegment(i)).exists()) {
				project.getFolder(path.uptoSegment(i)).create(IResource.FORCE, true, null);
			}
		}
	}
}
