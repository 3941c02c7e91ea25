/*
 * Bolds the label of the project that owns the resource open in the active editor. The constructor
 * registers for workbench window events and attaches itself as a part listener to the current
 * window. Each activated window gets the listener, and deactivated or closed windows lose it. Each
 * activated part sets the active project and fires a change event, which leads viewers to call
 * decorate, where the matching project gets the bold font.
 */
package com.elnerix.s32ds.cdt.core;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.ResourceUtil;

public class ActiveProjectDecorator implements ILightweightLabelDecorator, IWindowListener, IPartListener {
	/**
	 * SWT fonts must be created on the UI thread, so the bold copy of the system font is built
	 * inside syncExec. The AtomicReference carries the result out of the inner Runnable; dispose
	 * releases the font.
	 */
	private final Font activeFont = new AtomicReference<Font>() {
		{
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
						set(FontDescriptor.createFrom(Display.getDefault().getSystemFont()).setStyle(SWT.BOLD).createFont(Display.getDefault()));
				}
			});
		}
	}.get();
	
	private final Set<ILabelProviderListener> listeners = new HashSet<ILabelProviderListener>();
	/**
	 * Null when the active part is not an editor or its input has no resource; decorate then
	 * matches no element.
	 */
	private IProject active = null;

	public ActiveProjectDecorator() {
		PlatformUI.getWorkbench().addWindowListener(this);
		// The window already open when the decorator is made is followed at once; the workbench
		// tells its active window only on the UI thread.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (window != null) {
					windowActivated(window);
				}
			}
		});
	}

	public IProject getActive() {
		return active;
	}

	/**
	 * Fires even when the project is unchanged; an event built with no elements asks listeners to
	 * refresh every label.
	 */
	private void setActive(IProject newActive) {
		active = newActive;
		fireLabelProviderChanged(new LabelProviderChangedEvent(this));
	}

	@Override
	public void windowActivated(IWorkbenchWindow window) {
		windowOpened(window);

	}
	
	@Override
	public void windowOpened(IWorkbenchWindow window) {
		window.getPartService().addPartListener(this);
		// Picks up the part that is already active, so the project is set before any part event
		// arrives.
		partActivated(window.getPartService().getActivePart());
	}

	@Override
	public void windowDeactivated(IWorkbenchWindow window) {
		// Detaching on deactivation means only the active window's parts drive the active project;
		// the listener is reattached when the window is activated again.
		windowClosed(window);
	}

	@Override
	public void windowClosed(IWorkbenchWindow window) {
		window.getPartService().removePartListener(this);
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {

	}

	@Override
	public void partActivated(IWorkbenchPart part) {
		IResource resource = null;
		
		// A failure while reading the editor input is logged and treated as no resource, so the
		// active project clears instead of the event failing.
		try {
			if(part instanceof IEditorPart) {
				IEditorPart editor = (IEditorPart)part;
				IEditorInput editorInput = editor.getEditorInput();
				resource = ResourceUtil.getResource(editorInput);
			}
		} catch(Exception e) {
			FSLCCorePlugin.log(e);
		}
		
		// Activating a view also lands here with a null resource, which removes the bold label.
		setActive(resource != null ? resource.getProject() : null);
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
		//	will do nothing
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
		//	will do nothing
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
		//	will do nothing
	}

	private void fireLabelProviderChanged(LabelProviderChangedEvent event) {
		for(ILabelProviderListener listener : listeners) {
			listener.labelProviderChanged(event);
		}
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
		listeners.add(listener);
	}

	@Override
	public void dispose() {
        PlatformUI.getWorkbench().removeWindowListener(this);
        // The window listener is removed first, then each window's part listener is detached.
        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
            windowClosed(window);
        }
        activeFont.dispose();
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// False, so property changes never trigger decoration; labels update only through fired
		// events.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void decorate(Object element, IDecoration decoration) {
		// Only the project element itself is bolded, not the files beneath it.
		if(element.equals(active)) {
			decoration.setFont(activeFont);
		}
	}
}
