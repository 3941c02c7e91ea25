package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

import com.elnerix.s32ds.cdt.ui.buildconfig.BuildPathUtils;
import com.elnerix.s32ds.tests.TestProjects;

/**
 * The build configuration dialog, the source path menus and the decorator on a C project
 * with two configurations.
 */
public class BuildConfigTest {
	private IProject project;
	private IFile main;

	@BeforeEach
	void project(TestInfo test) throws Exception {
		project = TestProjects.cProject(test.getTestMethod().get().getName(), "Debug", "Release");
		main = TestProjects.file(project, "main.c", "int main(void) { return 0; }\n");
		// CDT finishes setting a new project up in jobs of its own
		UiTestUtil.waitFor(() -> Job.getJobManager().isIdle(), 10000);
	}

	private ICConfigurationDescription config(String name, boolean writable) {
		return CoreModel.getDefault().getProjectDescription(project, writable).getConfigurationByName(name);
	}

	private boolean onPath(String configuration, IResource resource) {
		return BuildPathUtils.isOnSourcePath(resource, config(configuration, false).getSourceEntries());
	}

	@Test
	void dialogWritesTheToggledSourcePathOnOk() throws Throwable {
		Throwable[] failure = UiTestUtil.whenShellOpens("Build configurations", shell -> {
			Tree tree = UiTestUtil.find(shell, Tree.class, null);
			assertEquals(3, tree.getColumnCount());
			TreeItem item = tree.getItem(0);
			assertEquals("main.c", item.getText());
			int column = Arrays.asList(tree.getColumns()).indexOf(Arrays.stream(tree.getColumns())
					.filter(c -> c.getText().equals("Debug")).findFirst().get());
			// the cell must be laid out, with its column's width, before a click can find it
			assertTrue(UiTestUtil.waitFor(() -> item.getBounds(column).width > 0
					&& tree.getItem(new Point(item.getBounds(column).x + 1, item.getBounds(column).y + 1)) == item, 5000));
			Rectangle debug = item.getBounds(column);
			// a click selects its row first, and the cell editor opens only on a single selection
			tree.setSelection(item);
			Event click = new Event();
			click.button = 1;
			click.x = debug.x + debug.width / 2;
			click.y = debug.y + debug.height / 2;
			tree.notifyListeners(SWT.MouseDown, click);
			UiTestUtil.press(shell, "OK");
		});
		UiTestUtil.execute("com.elnerix.s32ds.cdt.ui.buildconfig.command.dialog", new TreeSelection(new TreePath(new Object[] { main })));
		UiTestUtil.rethrow(failure);
		assertFalse(onPath("Debug", main));
		assertTrue(onPath("Release", main));
	}

	@Test
	void removeMenuTakesTheFileOffTheChosenConfiguration() throws Exception {
		// a file in a folder, as the wizard's src/main.c: the explorer relabels the top of a project when its
		// .cproject changes
		project.getFolder("src").create(true, true, null);
		main = TestProjects.file(project, "src/main.c", "int main(void) { return 0; }\n");
		CommonNavigator explorer = (CommonNavigator) FileToolsTest.page().showView("org.eclipse.ui.navigator.ProjectExplorer");
		// the explorer shows a new project a little later: select once it does
		assertTrue(UiTestUtil.waitFor(() -> {
			explorer.selectReveal(new TreeSelection(new TreePath(new Object[] { project, main.getParent(), main })));
			return !explorer.getCommonViewer().getSelection().isEmpty();
		}, 10000));

		// the labels are decorated in jobs: the change must find them done
		TreeItem label = explorer.getCommonViewer().getTree().getSelection()[0];
		assertTrue(UiTestUtil.waitFor(() -> Job.getJobManager().isIdle() && label.getText().equals("main.c Debug, Release"),
				10000), label.getText());
		Menu popup = explorer.getCommonViewer().getTree().getMenu();
		Menu configurations = UiTestUtil.item(popup, "Build Configurations").getMenu();
		Menu remove = UiTestUtil.item(configurations, "Remove from Source Path").getMenu();
		MenuItem release = UiTestUtil.item(remove, "Release");
		assertEquals(2, remove.getItemCount());
		release.notifyListeners(SWT.Selection, new Event());
		popup.notifyListeners(SWT.Hide, new Event());

		assertTrue(onPath("Debug", main));
		assertFalse(onPath("Release", main));
		// the explorer's label shows the new state at once
		assertTrue(UiTestUtil.waitFor(() -> label.getText().equals("main.c Debug"), 5000), label.getText());
	}

	@Test
	void decoratorNamesTheConfigurationsThatBuildTheResource() throws Exception {
		ILabelDecorator decorator = (ILabelDecorator) PlatformUI.getWorkbench().getDecoratorManager()
				.getBaseLabelProvider("com.elnerix.s32ds.cdt.ui.buildconfig.ResourceDecorator");
		assertEquals("main.c Debug, Release", decorator.decorateText("main.c", main));
		BuildPathUtils.setExcluded(List.of(main), config("Release", true), true);
		assertEquals("main.c Debug", decorator.decorateText("main.c", main));
		BuildPathUtils.setExcluded(List.of(main), config("Debug", true), true);
		assertNull(decorator.decorateText("main.c", main));
	}
}
