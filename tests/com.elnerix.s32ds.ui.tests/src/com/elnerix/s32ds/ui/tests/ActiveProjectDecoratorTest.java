package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.tests.TestProjects;

/**
 * C3: the project of the active editor is shown in bold.
 */
public class ActiveProjectDecoratorTest {

	static class Decoration implements IDecoration {
		Font font;

		@Override
		public void addPrefix(String prefix) {
		}

		@Override
		public void addSuffix(String suffix) {
		}

		@Override
		public void addOverlay(ImageDescriptor overlay) {
		}

		@Override
		public void addOverlay(ImageDescriptor overlay, int quadrant) {
		}

		@Override
		public void setForegroundColor(Color color) {
		}

		@Override
		public void setBackgroundColor(Color color) {
		}

		@Override
		public void setFont(Font font) {
			this.font = font;
		}

		@Override
		public IDecorationContext getDecorationContext() {
			return null;
		}
	}

	private static Font decorate(ILightweightLabelDecorator decorator, IProject project) {
		Decoration decoration = new Decoration();
		decorator.decorate(project, decoration);
		return decoration.font;
	}

	@Test
	void activeEditorsProjectIsBold() throws Exception {
		IProject a = TestProjects.cProject("activeA", "Debug");
		IProject b = TestProjects.cProject("activeB", "Debug");
		IFile fileA = TestProjects.file(a, "a.c", "int a;\n");
		IFile fileB = TestProjects.file(b, "b.c", "int b;\n");
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// the workbench makes the decorator when a view first decorates a project
		window.getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer");
		IDecoratorManager decorators = PlatformUI.getWorkbench().getDecoratorManager();
		String id = "com.elnerix.s32ds.cdt.core.ActiveProjectDecorator";
		assertTrue(UiTestUtil.waitFor(() -> decorators.getLightweightLabelDecorator(id) != null, 10000));
		ILightweightLabelDecorator decorator = decorators.getLightweightLabelDecorator(id);
		// the decorator follows the parts of a window from its next activation
		Shell other = new Shell(window.getShell().getDisplay());
		other.open();
		other.forceActive();
		UiTestUtil.waitFor(() -> false, 300);
		other.close();
		window.getShell().forceActive();
		UiTestUtil.waitFor(() -> false, 300);

		IWorkbenchPage page = window.getActivePage();
		IDE.openEditor(page, fileA);
		Font bold = decorate(decorator, a);
		assertTrue((bold.getFontData()[0].getStyle() & SWT.BOLD) != 0);
		assertNull(decorate(decorator, b));

		IDE.openEditor(page, fileB);
		assertEquals(bold, decorate(decorator, b));
		assertNull(decorate(decorator, a));
		page.closeAllEditors(false);
	}
}
