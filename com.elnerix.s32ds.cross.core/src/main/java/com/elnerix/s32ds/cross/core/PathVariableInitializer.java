/*
 * Supplies initial values for four string substitution variables and picks the Linux or Windows
 * form of each. The choice depends on whether the lower-cased os.name system property contains
 * "linux", so any other system also gets the Windows value. Variable names it does not know are
 * left without a value.
 */
package com.elnerix.s32ds.cross.core;

import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.IValueVariableInitializer;

public class PathVariableInitializer implements IValueVariableInitializer {
	public static final String S32DS_T32_WINDOWS_PATH = "C:/T32"; //$NON-NLS-1$
	public static final String S32DS_T32_LINUX_PATH = "/opt/t32"; //$NON-NLS-1$

	public static final String S32DS_T32_WINDOWS_TEMP = "C:/Windows/Temp"; //$NON-NLS-1$
	public static final String S32DS_T32_LINUX_TEMP = "/opt"; //$NON-NLS-1$

	/**
	 * The executable paths reference ${S32DS_T32_PATH} rather than a fixed root, so they follow
	 * whatever that variable holds.
	 */
	public static final String T32_WINDOWS_ARM_EXECUTABLE = "${S32DS_T32_PATH}/bin/windows64/t32marm.exe"; //$NON-NLS-1$
	public static final String T32_LINUX_ARM_EXECUTABLE = "${S32DS_T32_PATH}/bin/pc_linux64/t32marm"; //$NON-NLS-1$

	public static final String WIN_CONFIG_FILE_LOCATION = "${ProjDirPath}\\Project_Settings\\Debugger"; //$NON-NLS-1$
	public static final String LINUX_CONFIG_FILE_LOCATION = "${ProjDirPath}/Project_Settings/Debugger"; //$NON-NLS-1$
	

	@Override
	public void initialize(IValueVariable variable) {
		// Each name is tested in its own if block; the names differ, so at most one block sets a
		// value.
		String variableName = variable.getName();
		
		if(variableName.equals("S32DS_T32_PATH")){ //$NON-NLS-1$
			// os.name is lower-cased before the test, so "Linux" becomes "linux" and matches,
			// while "Windows 10" falls to the else branch.
			if (System.getProperty("os.name").toLowerCase().contains("linux"))  //$NON-NLS-1$ //$NON-NLS-2$
				 variable.setValue(S32DS_T32_LINUX_PATH);
			else variable.setValue(S32DS_T32_WINDOWS_PATH);
		}

		if(variableName.equals("S32DS_T32_TEMP")){ //$NON-NLS-1$
			if (System.getProperty("os.name").toLowerCase().contains("linux")) //$NON-NLS-1$ //$NON-NLS-2$
				 variable.setValue(S32DS_T32_LINUX_TEMP);
			else variable.setValue(S32DS_T32_WINDOWS_TEMP);
		}

		if(variableName.equals("T32_ARM_EXECUTABLE")){ //$NON-NLS-1$
			if (System.getProperty("os.name").toLowerCase().contains("linux")) //$NON-NLS-1$ //$NON-NLS-2$
				 variable.setValue(T32_LINUX_ARM_EXECUTABLE);
			else variable.setValue(T32_WINDOWS_ARM_EXECUTABLE);
		}

		if(variableName.equals("CONFIG_FILE_LOCATION")){ //$NON-NLS-1$
			if (System.getProperty("os.name").toLowerCase().contains("linux")) //$NON-NLS-1$ //$NON-NLS-2$
				 variable.setValue(LINUX_CONFIG_FILE_LOCATION);
			else variable.setValue(WIN_CONFIG_FILE_LOCATION);
		}
	}

}
