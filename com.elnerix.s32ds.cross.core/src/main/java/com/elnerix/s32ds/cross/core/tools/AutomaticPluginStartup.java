package com.elnerix.s32ds.cross.core.tools;

import org.eclipse.ui.IStartup;

/**
 * This class is instantiated at startup.
 */
public class AutomaticPluginStartup implements IStartup {

	/**
	 * Nothing to do at startup.
	 */
	@Override
	public void earlyStartup() {
	}
}
