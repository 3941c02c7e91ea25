/*
 * Builds one group of tabs per kernel contributed to the extension point, then mirrors the Debug
 * view's selection into them. createPartControl makes the tab folder first, because addKernel
 * places every tab on it, then registers each kernel, and only then listens to the debug context
 * and shows the current one. On each activation, show refills every kernel's task table from its
 * provider and, for a thread or stack frame, hands each section a proxy of that element and
 * refreshes it; dispose detaches the listener and disposes every section.
 */
package com.elnerix.system.browser.ui;

import com.elnerix.system.browser.model.OSAwarenessData;
import com.elnerix.system.browser.model.ThreadSequenceHolder;
import com.elnerix.system.browser2.IActionProvider2;
import com.elnerix.system.browser2.ISimpleTableDataProvider2;
import com.elnerix.system.browser2.ThreadInfo2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.ViewPart;

/**
 * The system browser view: for the thread selected in the Debug view, each kernel contributed to
 * the extension point com.elnerix.system.browser.kernels shows its task table and its sections, each
 * in a tab.
 */
public class SystemBrowserView extends ViewPart implements IDebugContextListener {
	public static final String ID = "com.elnerix.system.browser.view"; //$NON-NLS-1$
	public static final String EXTENSION_POINT = "com.elnerix.system.browser.kernels"; //$NON-NLS-1$

	/**
	 * keys[i] is the extended-info key shown in table column i; sections keep their contribution
	 * order.
	 */
	private record Kernel(ISimpleTableDataProvider2 provider, String[] keys, Table table, List<AbstractSection> sections) {
	}

	/** The page that holds the tabs; the sections are created on it. */
	private static class TabsPage extends Page {
		/**
		 * Null until createControl runs, so getControl and setFocus depend on createPartControl
		 * having run.
		 */
		private TabFolder folder;

		@Override
		public void createControl(Composite parent) {
			folder = new TabFolder(parent, SWT.TOP);
		}

		@Override
		public Control getControl() {
			return folder;
		}

		@Override
		public void setFocus() {
			folder.setFocus();
		}
	}

	private final TabsPage page = new TabsPage();
	private final List<Kernel> kernels = new ArrayList<>();
	private IDebugContextService contextService;

	@Override
	public void createPartControl(Composite parent) {
		page.createControl(parent);
		for (IConfigurationElement kernel : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			// A kernel whose extension cannot be created is logged and skipped, so the others
			// still appear.
			try {
				addKernel(kernel);
			} catch (CoreException e) {
				Platform.getLog(getClass()).log(e.getStatus());
			}
		}
		contextService = DebugUITools.getDebugContextManager().getContextService(getSite().getWorkbenchWindow());
		contextService.addDebugContextListener(this);
		// Shows the context already active when the view opens, since the listener only reports
		// later changes.
		show(contextService.getActiveContext());
	}

	private void addKernel(IConfigurationElement kernel) throws CoreException {
		ISimpleTableDataProvider2 provider = (ISimpleTableDataProvider2) kernel.createExecutableExtension("taskProvider"); //$NON-NLS-1$
		// The action provider is optional; it is only given the view's action bars and is not
		// kept.
		if (kernel.getAttribute("actionProvider") != null) { //$NON-NLS-1$
			((IActionProvider2) kernel.createExecutableExtension("actionProvider")).setActionBars(getViewSite().getActionBars()); //$NON-NLS-1$
		}
		TabItem tasks = new TabItem(page.folder, SWT.NONE);
		tasks.setText(kernel.getAttribute("name")); //$NON-NLS-1$
		Table table = new Table(page.folder, SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		IConfigurationElement[] columns = kernel.getChildren("column"); //$NON-NLS-1$
		String[] keys = new String[columns.length];
		// Each column child gives a key and a header label at the same index, so keys and table
		// columns stay aligned; every column starts 120 pixels wide.
		for (int i = 0; i < columns.length; i++) {
			keys[i] = columns[i].getAttribute("key"); //$NON-NLS-1$
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(columns[i].getAttribute("label")); //$NON-NLS-1$
			column.setWidth(120);
		}
		tasks.setControl(table);
		List<AbstractSection> sections = new ArrayList<>();
		for (IConfigurationElement element : kernel.getChildren("section")) { //$NON-NLS-1$
			// Each section gets its own tab and a fill-layout composite, and creates its controls
			// there with the page.
			AbstractSection section = (AbstractSection) element.createExecutableExtension("class"); //$NON-NLS-1$
			TabItem tab = new TabItem(page.folder, SWT.NONE);
			tab.setText(element.getAttribute("label")); //$NON-NLS-1$
			Composite composite = new Composite(page.folder, SWT.NONE);
			composite.setLayout(new FillLayout());
			section.createControls(composite, page);
			tab.setControl(composite);
			sections.add(section);
		}
		kernels.add(new Kernel(provider, keys, table, sections));
	}

	@Override
	public void debugContextChanged(DebugContextEvent event) {
		// Only activation events change the view; other debug context events are ignored.
		if ((event.getFlags() & DebugContextEvent.ACTIVATED) != 0) {
			show(event.getContext());
		}
	}

	/** Fills the task tables and the sections for the selected debug element. */
	private void show(ISelection selection) {
		Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
		// The context is null for a non-structured or empty selection or an element that does not
		// adapt; providers are still asked and may return no holder, which leaves the table empty.
		IExecutionDMContext context = element == null ? null : Adapters.adapt(element, IExecutionDMContext.class);
		for (Kernel kernel : kernels) {
			// Rows are cleared on every change, so a table never keeps another context's tasks.
			kernel.table().removeAll();
			ThreadSequenceHolder holder = kernel.provider().getThreadSequenceHolder(context);
			if (holder != null) {
				for (ThreadInfo2 thread : holder.getThreads()) {
					TableItem item = new TableItem(kernel.table(), SWT.NONE);
					for (int i = 0; i < kernel.keys().length; i++) {
						// A key missing from a thread's extended info shows as an empty cell: with
						// keys name and prio and info {name=IDLE}, the row reads IDLE and a blank.
						item.setText(i, Objects.toString(thread.getExtendedInfo().get(kernel.keys()[i]), "")); //$NON-NLS-1$
					}
				}
			}
			// Any other element leaves the sections with their previous input.
			if (element instanceof IThread || element instanceof IStackFrame) {
				OSAwarenessData input = awarenessData(element);
				for (AbstractSection section : kernel.sections()) {
					// Input is set before refresh, as refresh shows the current state of the
					// input.
					section.setSectionInput(input);
					section.refresh();
				}
			}
		}
	}

	/** The element as a section's input: an OSAwarenessData that is the thread or stack frame itself. */
	private static OSAwarenessData awarenessData(Object element) {
		// An element that is both a thread and a stack frame is exposed as a thread.
		Class<?> type = element instanceof IThread ? IThread.class : IStackFrame.class;
		return (OSAwarenessData) Proxy.newProxyInstance(OSAwarenessData.class.getClassLoader(),
				new Class<?>[] { OSAwarenessData.class, type }, (proxy, method, args) -> {
					// Every call, including equals, hashCode and toString, is forwarded to the
					// element by reflection; the target's own exception is rethrown unwrapped, so
					// callers see it as if they had called the element.
					try {
						return method.invoke(element, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	@Override
	public void setFocus() {
		page.setFocus();
	}

	@Override
	public void dispose() {
		// Null when createPartControl never ran.
		if (contextService != null) {
			contextService.removeDebugContextListener(this);
		}
		for (Kernel kernel : kernels) {
			kernel.sections().forEach(AbstractSection::dispose);
		}
		super.dispose();
	}
}
