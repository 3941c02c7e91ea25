package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvidersKeeper;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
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

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;
import com.elnerix.s32ds.cross.wizard.page2.S32DSMultiPageTwo;

/**
 * W1 and S7: the new application project wizard as File > New lists it, through its two pages to
 * Finish.
 */
public class NewProjectWizardTest {
	static final String APPLICATION = "com.ralvelor.s32ds.cle.cdt.internal.ui.wizards.ApplicationProjectWizard";

	/** Opens the registered wizard, names the projects and picks the processor. */
	static WizardDialog openOnPageOne(String name) throws Exception {
		IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(APPLICATION);
		IWizardCategory category = descriptor.getCategory();
		assertEquals("com.elnerix.s32ds.cross.wizard.category", category.getId());
		WizardDialog dialog = UiTestUtil.openWizard(descriptor, StructuredSelection.EMPTY);
		Composite shell = dialog.getShell();
		UiTestUtil.find(shell, Text.class, null).setText(name);
		FilteredTree tree = UiTestUtil.find(shell, FilteredTree.class, null);
		TreeItem family = tree.getViewer().getTree().getItem(0);
		assertEquals("Family MPC574xG", family.getText());
		assertTrue(family.getItem(0).getText().contains("MPC5748G"));
		tree.getViewer().setSelection(new StructuredSelection(family.getItem(0).getData()), true);
		return dialog;
	}

	/** The wizard on page two. */
	static WizardDialog openOnPageTwo(String name) throws Exception {
		WizardDialog dialog = openOnPageOne(name);
		UiTestUtil.press(dialog.getShell(), IDialogConstants.NEXT_LABEL);
		assertTrue(dialog.getCurrentPage() instanceof S32DSMultiPageTwo);
		return dialog;
	}

	static List<String> names(IProject project) {
		return Arrays.stream(CoreModel.getDefault().getProjectDescription(project).getConfigurations())
				.map(ICConfigurationDescription::getName).collect(Collectors.toList());
	}

	@Test
	void finishCreatesTheProjectsOfTheCores() throws Exception {
		WizardDialog dialog = openOnPageTwo("wiz");
		for (String core : new String[] { "Z4_0", "Z4_1", "Z2" }) {
			Button check = UiTestUtil.find(dialog.getShell(), Button.class, core);
			assertNotNull(check, core);
			assertTrue(check.getSelection(), core);
		}
		UiTestUtil.finish(dialog);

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
		IWorkingSet set = PlatformUI.getWorkbench().getWorkingSetManager().getWorkingSet("wiz");
		assertTrue(Arrays.asList(set.getElements()).contains(z2));
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		assertEquals("/wiz_Z4_0/src/main.c", ResourceUtil.getFile(editor.getEditorInput()).getFullPath().toString());
	}

	@Test
	void nameTheWorkspaceRefusesKeepsPageOne() throws Exception {
		WizardDialog dialog = openOnPageOne("bad/name");
		try {
			assertFalse(UiTestUtil.find(dialog.getShell(), Button.class, IDialogConstants.NEXT_LABEL).isEnabled());
			assertNotNull(((WizardPage) dialog.getCurrentPage()).getErrorMessage());
		} finally {
			dialog.close();
		}
	}

	@Test
	void sdkChosenOnPageTwoIsAttached() throws Throwable {
		WizardDialog dialog = openOnPageTwo("sdkwiz");
		Throwable[] failure = UiTestUtil.whenShellOpens("Select SDKs", shell -> {
			Table table = UiTestUtil.find(shell, Table.class, null);
			TableItem item = Arrays.stream(table.getItems()).filter(i -> "S32PA_MPC5748G".equals(i.getText())).findFirst().get();
			item.setChecked(true);
			Event event = new Event();
			event.item = item;
			event.detail = SWT.CHECK;
			table.notifyListeners(SWT.Selection, event);
			UiTestUtil.press(shell, IDialogConstants.OK_LABEL);
		});
		UiTestUtil.press(dialog.getShell(), "...");
		UiTestUtil.rethrow(failure);
		UiTestUtil.finish(dialog);

		IProject z40 = ResourcesPlugin.getWorkspace().getRoot().getProject("sdkwiz_Z4_0");
		IProject z2 = ResourcesPlugin.getWorkspace().getRoot().getProject("sdkwiz_Z2");
		assertEquals(List.of("S32PA_MPC5748G"), SDKAttach.getAttached(z40).stream().map(ISDK::getName).collect(Collectors.toList()));
		assertTrue(SDKAttach.getAttached(z2).isEmpty());
	}
}
