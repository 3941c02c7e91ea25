/* Stand-in GDB's adapters: its debug target, thread and process adapt to their launch, as the Debug view's elements do. */
package org.eclipse.cdt.dsf.gdb.standin;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IProcess;

public class LaunchAdapterFactory implements IAdapterFactory {
	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adapterType != ILaunch.class) {
			return null;
		}
		return adapterType.cast(adaptableObject instanceof IProcess process ? process.getLaunch()
				: ((IDebugElement) adaptableObject).getLaunch());
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { ILaunch.class };
	}
}
