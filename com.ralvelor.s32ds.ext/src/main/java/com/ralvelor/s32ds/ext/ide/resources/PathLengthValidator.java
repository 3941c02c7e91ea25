package com.ralvelor.s32ds.ext.ide.resources;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Checks that a file system path is not longer than the operating system takes: 259 characters on Windows
 * (MAX_PATH), 4095 elsewhere (PATH_MAX).
 */
public final class PathLengthValidator {
	private static final PathLengthValidator INSTANCE = new PathLengthValidator();

	private PathLengthValidator() {
	}

	public static PathLengthValidator getInstance() {
		return INSTANCE;
	}

	public IStatus validate(String path) {
		int max = Platform.OS_WIN32.equals(Platform.getOS()) ? 259 : 4095;
		return path.length() <= max ? Status.OK_STATUS
				: Status.error("The path is longer than " + max + " characters: " + path); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
