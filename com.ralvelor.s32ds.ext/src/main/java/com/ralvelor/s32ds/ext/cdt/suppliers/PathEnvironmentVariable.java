package com.ralvelor.s32ds.ext.cdt.suppliers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.runtime.Platform;

/**
 * The PATH of a tool-chain's build environment: its folders come before the PATH the build already has.
 */
public class PathEnvironmentVariable implements IBuildEnvironmentVariable {
	public static final String NAME = "PATH"; //$NON-NLS-1$

	private final List<String> paths;

	protected PathEnvironmentVariable(final List<String> paths) {
		this.paths = paths;
	}

	/** True for the name of the PATH variable, in any case on Windows. */
	public static boolean isVar(final String name) {
		return Platform.OS_WIN32.equals(Platform.getOS()) ? NAME.equalsIgnoreCase(name) : NAME.equals(name);
	}

	/**
	 * The folders of the given locations, written as macros such as ${MSYS_LOC}: the bin folder of each location
	 * that resolves to a value, else the location itself. The list can be added to.
	 */
	public static List<String> getPaths(final IConfiguration configuration, final String[] locations) {
		final List<String> result = new ArrayList<>();
		for (String location : locations) {
			final String resolved = resolveMacro(location, configuration);
			if (!resolved.isEmpty()) {
				final File bin = new File(resolved, "bin"); //$NON-NLS-1$
				result.add((bin.isDirectory() ? bin : new File(resolved)).getAbsolutePath());
			}
		}
		return result;
	}

	/** The value with the build macros of the configuration resolved; undefined ones become empty. */
	public static String resolveMacro(final String value, final IConfiguration configuration) {
		try {
			return ManagedBuildManager.getBuildMacroProvider().resolveValue(value, "", File.pathSeparator, //$NON-NLS-1$
					IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration);
		} catch (CdtVariableException e) {
			Platform.getLog(PathEnvironmentVariable.class).log(e.getStatus());
			return value;
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getValue() {
		return String.join(File.pathSeparator, paths);
	}

	@Override
	public int getOperation() {
		return IEnvironmentVariable.ENVVAR_PREPEND;
	}

	@Override
	public String getDelimiter() {
		return File.pathSeparator;
	}
}
