package com.ralvelor.s32ds.cle.ide.core.listener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;

/**
 * Hands component changes to the contributed listeners, created on the first change. A failing
 * listener is logged and the others still run.
 */
public class ComponentListenerManager {

	public static final ComponentListenerManager INSTANCE = new ComponentListenerManager();

	private static final String EXTENSION_POINT_ID = "com.ralvelor.s32ds.cle.componentListeners"; //$NON-NLS-1$

	private List<ComponentChangeListener> listeners;

	private synchronized List<ComponentChangeListener> getListeners() {
		if (listeners == null) {
			listeners = new ArrayList<>();
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
				SafeRunner.run(() -> listeners.add((ComponentChangeListener) element.createExecutableExtension("class"))); //$NON-NLS-1$
			}
		}
		return listeners;
	}

	public void notifyComponentChange(ComponentChangeEvent event) {
		for (ComponentChangeListener listener : getListeners()) {
			SafeRunner.run(() -> listener.onComponentChange(event));
		}
	}
}
