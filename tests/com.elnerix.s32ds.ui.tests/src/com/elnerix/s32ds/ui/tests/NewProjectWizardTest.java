/*
 * Drives the new-project wizards as the workbench's new-wizard registry lists them, then checks
 * what Finish created. openOnPageOne opens a wizard, types the base name and selects the first
 * processor of the first family; openOnPageTwo adds the Next press and checks page two's type.
 * choose then sets page two's combos. After Finish, the tests read the workspace, the managed
 * build info and the CDT project descriptions: one project per checked core, named base_core, with
 * its configurations, tool-chain options, providers, SDK attachments, working set and open editor.
 * Two tests check that a name the page refuses keeps the wizard on page one. Each test uses its
 * own base name, since they all share one workspace.
 */
package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvidersKeeper;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.wizards.IWizardCategory;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.cross.core.ProjectContextSettings;
import com.elnerix.s32ds.cross.core.ProjectSettings;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.internal.S32DSTester;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;
import com.elnerix.s32ds.cross.wizard.page2.S32DSMultiPageTwo;
import com.elnerix.s32ds.tests.CrossCoreTest;

/**
 * The new application and library project wizards as File > New lists them, through
 * their two pages to Finish.
 */
public class NewProjectWizardTest {
	static final String APPLICATION = "com.ralvelor.s32ds.cle.cdt.internal.ui.wizards.ApplicationProjectWizard";

	static final String LIBRARY = "com.ralvelor.s32ds.cle.cdt.internal.ui.wizards.LibraryProjectWizard";
	/**
	 * Prefix of the tool-chain option ids; option and value ids are built from it, such as E200 +
	 * "libraries".
	 */
	static final String E200 = "com.elnerix.s32ds.cross.gnu.e200.option.target.";

	static WizardDialog openOnPageOne(String name) throws Exception {
		return openOnPageOne(APPLICATION, name);
	}

	/** Opens the registered wizard, names the projects and picks the processor. */
	static WizardDialog openOnPageOne(String wizardId, String name) throws Exception {
		// Asserting the category checks that the wizard is listed under the cross wizard category,
		// as File > New shows it.
		IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(wizardId);
		IWizardCategory category = descriptor.getCategory();
		assertEquals("com.elnerix.s32ds.cross.wizard.category", category.getId());
		WizardDialog dialog = UiTestUtil.openWizard(descriptor, StructuredSelection.EMPTY);
		Composite shell = dialog.getShell();
		// The first Text on page one is the base name; a base name of "wiz" leads to projects such
		// as wiz_Z4_0.
		UiTestUtil.find(shell, Text.class, null).setText(name);
		FilteredTree tree = UiTestUtil.find(shell, FilteredTree.class, null);
		TreeItem family = tree.getViewer().getTree().getItem(0);
		assertEquals("Family MPC574xG", family.getText());
		assertTrue(family.getItem(0).getText().contains("MPC5748G"));
		// The selection goes through the viewer, with reveal set to true, so that the page reacts
		// to the chosen processor.
		tree.getViewer().setSelection(new StructuredSelection(family.getItem(0).getData()), true);
		return dialog;
	}

	static WizardDialog openOnPageTwo(String name) throws Exception {
		return openOnPageTwo(APPLICATION, name);
	}

	/** The wizard on page two. */
	static WizardDialog openOnPageTwo(String wizardId, String name) throws Exception {
		WizardDialog dialog = openOnPageOne(wizardId, name);
		UiTestUtil.press(dialog.getShell(), IDialogConstants.NEXT_LABEL);
		assertTrue(dialog.getCurrentPage() instanceof S32DSMultiPageTwo);
		return dialog;
	}

	/** Chooses the item in every combo of page two that offers it, as a user does core by core. */
	static void choose(WizardDialog dialog, String item) {
		// Only combos that offer the item are changed; select plus a Selection event makes the
		// page react as it would to the user.
		for (Combo combo : UiTestUtil.all(dialog.getShell(), Combo.class)) {
			if (combo.indexOf(item) >= 0) {
				combo.select(combo.indexOf(item));
				combo.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	static IToolChain debugToolChain(IProject project) {
		// Takes the first configuration of the managed project, which the tests use as Debug.
		return ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations()[0].getToolChain();
	}

	static List<String> names(IProject project) {
		// Names come in the order of the CDT description, which the tests compare against Debug,
		// then Release.
		return Arrays.stream(CoreModel.getDefault().getProjectDescription(project).getConfigurations())
				.map(ICConfigurationDescription::getName).collect(Collectors.toList());
	}

	@Test
	void finishCreatesTheProjectsOfTheCores() throws Exception {
		WizardDialog dialog = openOnPageTwo("wiz");
		// On page two, all three cores start checked.
		for (String core : new String[] { "Z4_0", "Z4_1", "Z2" }) {
			Button check = UiTestUtil.find(dialog.getShell(), Button.class, core);
			assertNotNull(check, core);
			assertTrue(check.getSelection(), core);
		}
		UiTestUtil.finish(dialog);

		// Each project is named base + "_" + core, so "wiz" and Z2 give wiz_Z2.
		IProject z2 = ResourcesPlugin.getWorkspace().getRoot().getProject("wiz_Z2");
		for (String name : new String[] { "wiz_Z4_0", "wiz_Z4_1", "wiz_Z2" }) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			assertTrue(project.isOpen(), name);
			assertEquals(Arrays.asList("Debug", "Release"), names(project));
			assertTrue(project.getFile("src/main.c").exists(), name);
		}
		// the template sets the target processor of the e200z2 core
		IConfiguration debug = ManagedBuildManager.getBuildInfo(z2).getManagedProject().getConfigurations()[0];
		assertEquals("com.elnerix.s32ds.cross.gnu.e200.option.target.family.e200z2", debug.getToolChain()
				.getOptionBySuperClassId("com.elnerix.s32ds.cross.gnu.e200.option.target.family").getValue());
		// the tool-chain's providers: the settings of the managed build, and the built-in specs detector that
		// discovers the compiler's settings
		ICConfigurationDescription cfg = CoreModel.getDefault().getProjectDescription(z2).getConfigurations()[0];
		assertEquals(List.of("org.eclipse.cdt.managedbuilder.core.MBSLanguageSettingsProvider",
				"com.elnerix.s32ds.cross.gnu.S32DSBuiltinSpecsDetector"), ((ILanguageSettingsProvidersKeeper) cfg)
				.getLanguageSettingProviders().stream().map(ILanguageSettingsProvider::getId).collect(Collectors.toList()));
		// the linker script that the template writes is the linker's script file
		assertEquals(List.of("\"${ProjDirPath}/Project_Settings/Linker_Files/MPC5748G_flash.ld\""), Arrays.asList(debug.getToolChain()
				.getToolsBySuperClassId("com.elnerix.s32ds.cross.gnu.tool.c.linker")[0]
				.getOptionBySuperClassId("com.elnerix.s32ds.cross.gnu.tool.c.linker.option.scriptfile").getBasicStringListValue()));
		// the project context that the wizard stores makes it a project of the SDK Management property page
		assertTrue(S32DSTester.checkProjectType(z2));
		// The working set is named after the base name and holds the created projects, Z2 among
		// them.
		IWorkingSet set = PlatformUI.getWorkbench().getWorkingSetManager().getWorkingSet("wiz");
		assertTrue(Arrays.asList(set.getElements()).contains(z2));
		// After Finish, the active editor shows src/main.c of the first core's project.
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		assertEquals("/wiz_Z4_0/src/main.c", ResourceUtil.getFile(editor.getEditorInput()).getFullPath().toString());
	}

	@Test
	void libraryWizardMakesALibraryOfTheCheckedCoreType() throws Exception {
		WizardDialog dialog = openOnPageTwo(LIBRARY, "lib");
		// The library wizard offers core types rather than cores: e200z4 is checked and e200z2 is
		// not, and the project is named base_type.
		assertTrue(UiTestUtil.find(dialog.getShell(), Button.class, "e200z4").getSelection());
		assertFalse(UiTestUtil.find(dialog.getShell(), Button.class, "e200z2").getSelection());
		UiTestUtil.finish(dialog);

		IProject lib = ResourcesPlugin.getWorkspace().getRoot().getProject("lib_e200z4");
		assertTrue(lib.getFile("src/library.c").exists());
		assertEquals("com.elnerix.s32ds.cross.gnu.e200.lib", ManagedBuildManager.getBuildInfo(lib).getManagedProject().getProjectType().getId());
		assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("lib_e200z2").exists());
		// the hardware core of its core type, in its project context
		assertEquals("e200z4", new ProjectContextSettings(lib).getCore2Context());
	}

	@Test
	void uncheckedCoreStaysUncheckedAfterAChangeAndMakesNoProject() throws Exception {
		WizardDialog dialog = openOnPageTwo("unchk");
		Button z41 = UiTestUtil.find(dialog.getShell(), Button.class, "Z4_1");
		// Unchecks the core with a hand-sent event; the later change to another choice must not
		// check it again.
		z41.setSelection(false);
		z41.notifyListeners(SWT.Selection, new Event());
		choose(dialog, "Hardware");
		assertFalse(z41.getSelection());
		assertTrue(UiTestUtil.find(dialog.getShell(), Button.class, "Z2").getSelection());
		UiTestUtil.finish(dialog);

		// Only checked cores get projects.
		assertTrue(ResourcesPlugin.getWorkspace().getRoot().getProject("unchk_Z2").exists());
		assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("unchk_Z4_1").exists());
	}

	@Test
	void pageTwoChoicesSetTheToolChainOptionsAndTheNature() throws Exception {
		WizardDialog dialog = openOnPageTwo("opts");
		for (String item : new String[] { "NewLib", "Debugger Console", "Hardware", "C++" }) {
			choose(dialog, item);
		}
		UiTestUtil.finish(dialog);

		IProject z2 = ResourcesPlugin.getWorkspace().getRoot().getProject("opts_Z2");
		IToolChain toolChain = debugToolChain(z2);
		// A tool-chain enumerated option holds the id of the chosen value: E200 + "libraries"
		// holds E200 + "libraries.newlib_hosted".
		assertEquals(E200 + "libraries.newlib_hosted", toolChain.getOptionBySuperClassId(E200 + "libraries").getValue());
		assertEquals(Boolean.TRUE, toolChain.getOptionBySuperClassId(E200 + "fp.hard").getValue());
		// the compiler's: its libraries by the value handler of the tool-chain option, its hardware floating point
		String compiler = "com.elnerix.s32ds.cross.gnu.e200.tool.c.compiler";
		ITool tool = toolChain.getToolsBySuperClassId(compiler)[0];
		// The compiler's option mirrors the tool-chain's choice under the compiler's own ids.
		assertEquals(compiler + ".option.target.libraries.newlib_hosted", tool.getOptionBySuperClassId(compiler + ".option.target.libraries").getValue());
		assertEquals(Boolean.TRUE, tool.getOptionBySuperClassId(compiler + ".option.target.fp.hard").getValue());
		// The C++ choice adds the C++ nature and stores "c++" as the project language.
		assertTrue(z2.hasNature(CCProjectNature.CC_NATURE_ID));
		// the language that the SDK checks read
		assertEquals("c++", new ProjectSettings(z2, ProjectSettings.QUALIFIER).load(ProjectSettings.LANGUAGE_KEY));
	}

	@Test
	void dynamicTemplateOfTheIndexReplacesTheInstalledOne() throws Exception {
		File index = new File(CrossCoreTest.templateFolder(), "index.xml");
		// The index file is created before the wizard opens and deleted in finally, so later tests
		// see only the installed template even when this one fails.
		index.getParentFile().mkdirs();
		Files.writeString(index.toPath(), CrossCoreTest.index("com.elnerix.s32ds.cross.gnu.e200.exe.template",
				"com.elnerix.s32ds.cross.gnu.e200.lib", ""));
		try {
			UiTestUtil.finish(openOnPageTwo("dyn"));
		} finally {
			index.delete();
		}
		// the application projects come from the library template that the index names in its place,
		// with the configurations of the project type that it names
		IProject z2 = ResourcesPlugin.getWorkspace().getRoot().getProject("dyn_Z2");
		assertTrue(z2.getFile("src/library.c").exists());
		assertFalse(z2.getFile("src/main.c").exists());
		assertEquals("com.elnerix.s32ds.cross.gnu.e200.lib", ManagedBuildManager.getBuildInfo(z2).getManagedProject().getProjectType().getId());
		assertEquals(List.of("Debug", "Release"), names(z2));
	}

	@Test
	void nameTheWorkspaceRefusesKeepsPageOne() throws Exception {
		// A slash is not allowed in a workspace resource name, so this base name is refused.
		WizardDialog dialog = openOnPageOne("bad/name");
		try {
			assertFalse(UiTestUtil.find(dialog.getShell(), Button.class, IDialogConstants.NEXT_LABEL).isEnabled());
			assertNotNull(((WizardPage) dialog.getCurrentPage()).getErrorMessage());
		} finally {
			// Closing in finally keeps a refused wizard from staying open for the next test.
			dialog.close();
		}
	}

	@Test
	void nameOfAnExistingProjectOfACoreKeepsPageOne() throws Exception {
		// Creating taken_Z4_0 first makes the first core's derived name clash, and the error names
		// that project.
		ResourcesPlugin.getWorkspace().getRoot().getProject("taken_Z4_0").create(null);
		WizardDialog dialog = openOnPageOne("taken");
		try {
			assertFalse(UiTestUtil.find(dialog.getShell(), Button.class, IDialogConstants.NEXT_LABEL).isEnabled());
			assertEquals("A project named taken_Z4_0 already exists.", ((WizardPage) dialog.getCurrentPage()).getErrorMessage());
		} finally {
			dialog.close();
		}
	}

	@Test
	void sdkChosenOnPageTwoIsAttached() throws Throwable {
		WizardDialog dialog = openOnPageTwo("sdkwiz");
		// Registered before the "..." press that opens the SDK selection dialog.
		Throwable[] failure = UiTestUtil.whenShellOpens("Select SDKs", shell -> {
			Table table = UiTestUtil.find(shell, Table.class, null);
			TableItem item = Arrays.stream(table.getItems()).filter(i -> "S32PA_MPC5748G".equals(i.getText())).findFirst().get();
			item.setChecked(true);
			Event event = new Event();
			// Setting the check alone sends no event, so the click is reported as a Selection with
			// the row and detail CHECK, the way a check-style table reports a checkbox click.
			event.item = item;
			event.detail = SWT.CHECK;
			table.notifyListeners(SWT.Selection, event);
			UiTestUtil.press(shell, IDialogConstants.OK_LABEL);
		});
		UiTestUtil.press(dialog.getShell(), "...");
		// Reports a handler failure before Finish, once the press has returned.
		UiTestUtil.rethrow(failure);
		UiTestUtil.finish(dialog);

		IProject z40 = ResourcesPlugin.getWorkspace().getRoot().getProject("sdkwiz_Z4_0");
		IProject z2 = ResourcesPlugin.getWorkspace().getRoot().getProject("sdkwiz_Z2");
		// The chosen SDK is attached to the Z4_0 project only, and the Z2 project gets none.
		assertEquals(List.of("S32PA_MPC5748G"), SDKAttach.getAttached(z40).stream().map(ISDK::getName).collect(Collectors.toList()));
		assertTrue(SDKAttach.getAttached(z2).isEmpty());
	}
}
