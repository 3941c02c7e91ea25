/*
 * CDT assembly language that behaves like the stock one but reports its own fixed language id.
 */
package com.elnerix.s32ds.cross.core;

import org.eclipse.cdt.core.model.AssemblyLanguage;

public class ExtAssemblyLanguage extends AssemblyLanguage {
	public static final String DEFUALT_ID = "com.elnerix.s32ds.cross.core.assembly"; //$NON-NLS-1$
	@Override
	public String getId() {
		return DEFUALT_ID;
	}
}
