/*
 * Shows one FreeRTOS view per debugged process inside a stack layout, bringing the right view to
 * the top when the selected thread or stack frame changes. createControls builds a bordered
 * composite around the stack panel, and it must run before setSectionInput or refresh, which both
 * use m_stackPanel and m_stackLayout. The subclass factory createFreeRTOSView creates each view on
 * first use, and the view is cached per process in m_procToView. A later selection in the same
 * process refreshes the cached view instead. The section listens for debug context changes from
 * construction until dispose, and it drops views of terminated processes on each change.
 */
package com.elnerix.s32ds.debug.ka.freertos.sections;

import com.elnerix.s32ds.debug.ka.freertos.view.AbstractFreeRTOSView;
import com.elnerix.system.browser.model.OSAwarenessData;
import com.elnerix.system.browser.ui.AbstractSection;
import com.elnerix.system.browser.ui.TabbedWidgetFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.Page;

public abstract class AbstractFreeRTOSSection extends AbstractSection implements IDebugContextListener {

	protected StackLayout m_stackLayout;
	/**
	 * Parent of every cached view; the stack layout shows just one of them at a time.
	 */
	protected Composite m_stackPanel;
	/**
	 * Last accepted thread or stack frame, compared by identity, so selecting the same object
	 * again does nothing, not even a refresh.
	 */
	protected Object m_input;
	/**
	 * Keyed by process, so all threads and frames of one process share one view; the section owns
	 * and disposes these views.
	 */
	protected Map<IProcess, AbstractFreeRTOSView> m_procToView = new HashMap<IProcess, AbstractFreeRTOSView>();

	public AbstractFreeRTOSSection() {
		DebugUITools.getDebugContextManager().addDebugContextListener(this);
	}

	@Override
	public void createControls(Composite parent, Page page) {
		super.createControls(parent, page);

		TabbedWidgetFactory widgetFactory = getWidgetFactory();

		Composite composite = widgetFactory.createFlatFormComposite(parent);
		final Color fborderColor = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		composite.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				int borderWidth = 1;
				Composite composite = (Composite) e.widget;
				Rectangle b = composite.getClientArea();
				GC gc = e.gc;
				gc.setForeground(fborderColor);
				// With a client area at 0,0 of 200x100 this draws x=4, y=4, width 191, height 92,
				// leaving a 4 to 5 pixel margin inside each edge.
				gc.drawRectangle(b.x + 5 - borderWidth, b.y + 4, b.width - 10 + borderWidth, b.height - 8);
			}
		});
		
		m_stackPanel = new Composite(composite, SWT.NULL);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 2); //Move right edge out, so that it overlaps with the right-hand panel's left side, so there is only one line.
		fd.top = new FormAttachment(0, 1);
		fd.bottom = new FormAttachment(100, 0);
		m_stackPanel.setLayoutData(fd);

		m_stackLayout = new StackLayout();
		// Nothing is shown until the first thread or stack frame arrives.
		m_stackLayout.topControl = null;
		m_stackPanel.setLayout(m_stackLayout);
	}

	public void setSectionInput(OSAwarenessData input) {
		// we act only on thread and stack frame.
		if(input instanceof IThread || (Object) input instanceof IStackFrame) {
			if(input != m_input) {
				boolean isStackFrame = (Object) input instanceof IStackFrame;
				// A stack frame stands for its thread.
				IThread newInput = isStackFrame ? ((IStackFrame) (Object) input).getThread() : (IThread) input;
	
				// A stack frame with no thread is ignored, and m_input keeps its old value.
				if(newInput != null) {
					m_input = input;
	
					IDebugTarget dbgTgt = newInput.getDebugTarget();
					if (dbgTgt != null) {
						IProcess process = dbgTgt.getProcess();
						if (process != null) {
							AbstractFreeRTOSView view = m_procToView.get(process);
							if (view == null) {
								view = createFreeRTOSView(m_stackPanel, SWT.NULL);
								m_procToView.put(process, view);
								
							} else {
								view.updateView();
							}
							// Hiding the old top control and calling layout is what makes the
							// stack layout show the new one; a disposed control is skipped because
							// SWT throws on calls to disposed widgets.
							if (m_stackLayout.topControl != view) {
								if (m_stackLayout.topControl != null && !m_stackLayout.topControl.isDisposed()) {
									m_stackLayout.topControl.setVisible(false);
								}
								m_stackLayout.topControl = view;
								view.setVisible(true);
								m_stackPanel.layout(false);
							}
						}
					}
				}
			}
		}
	}

	public Object getSectionInput() {
		return m_input;
	}

	public void dispose() {
		DebugUITools.getDebugContextManager().removeDebugContextListener(this);
		for (AbstractFreeRTOSView view : m_procToView.values()) {
			view.dispose();
		}
		m_procToView.clear();
	}

	public void setActionBarsForTab(IActionBars actionBars) {
	}

	public boolean shouldUseExtraSpace() {
		return true;
	}

	@Override
	public void refresh() {
		super.refresh();
		// The cast holds because only setSectionInput sets topControl, always to a cached view.
		if(m_stackLayout.topControl != null && !m_stackLayout.topControl.isDisposed()) {
			((AbstractFreeRTOSView) m_stackLayout.topControl).updateView();
		}
	}

	public void debugContextChanged(DebugContextEvent event) {
		// Every process in the map is checked, so views of all terminated processes are removed.
		Iterator<Map.Entry<IProcess, AbstractFreeRTOSView>> it = m_procToView.entrySet().iterator();
		while (it.hasNext()) { //To prevent memory leak!
			Map.Entry<IProcess, AbstractFreeRTOSView> entry = it.next();
			if (entry.getKey().isTerminated()) {
				// Removing through the iterator avoids a ConcurrentModificationException; a
				// disposed view left as topControl is then skipped by the isDisposed checks.
				it.remove();
				entry.getValue().dispose();
			}
		}
	}
	
	/**
	 * Called once per process, the first time one of its threads or frames is selected.
	 */
	protected abstract AbstractFreeRTOSView createFreeRTOSView(Composite parent, int style);
}
