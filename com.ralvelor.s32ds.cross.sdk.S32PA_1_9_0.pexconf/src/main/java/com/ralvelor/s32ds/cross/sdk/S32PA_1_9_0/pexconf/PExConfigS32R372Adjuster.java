package com.ralvelor.s32ds.cross.sdk.S32PA_1_9_0.pexconf;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * This class wraps PEx configuration project, and fixes options of the tools.
 * <p>
 * In particular, S32R372 requires preprocessor definitions to be added
 * to options listed in the corresponding arrays (<i>CDefines</i>,
 * <i>AsmDefines</i>).
 * <p>
 * Cleanup operation to remove unused startup/linkerfiles is also performed by
 * the class.
 */
class PExConfigS32R372Adjuster extends PExConfigAdjuster {
	private static final String CPU_NAME = "S32R372";
	private static final String CPU_DEFINE = "CPU_" + CPU_NAME;

	PExConfigS32R372Adjuster(IProject project) {
		super(project);
		// AsmDefines and cleanup are static, so every instance re-puts the same keys; the values
		// are constant, so repeated construction leaves the maps unchanged. Only core "0" also
		// gets TURN_ON_CPU1.
		AsmDefines.put("0", Arrays.asList(CPU_DEFINE, "TURN_ON_CPU1"));
		AsmDefines.put("1", Arrays.asList(CPU_DEFINE));

		// The static path and list fields are initialized before any constructor runs, so these
		// keys and values are never null here.
		cleanup.put(linkerFilesPath, excludedLinkerFiles);
		cleanup.put(startupFilesPath, excludedStartupFiles);
	}

	private static final Map<String, String> corePostfix = new HashMap<String, String>();

	static {
		corePostfix.put("_Z7_0", "0");
		corePostfix.put("_Z7_1", "1");
	}

	/**
	 * Returns id (0, 1) of a project to be processed, derived from a substring
	 * of the project name. Returns an empty string if no known postfix matches.
	 */
	protected String getCoreIdx() {
		// HashMap order is unspecified, so a name containing both postfixes may map to either
		// core.
		for (String key : corePostfix.keySet()) {
			if (project.getName().indexOf(key) != -1) {
				return corePostfix.get(key);
			}
		}
		return "";
	}

	protected static final Map<String, List<String>> AsmDefines = new HashMap<String, List<String>>();
	protected static final List<String> CDefines = Arrays.asList(CPU_DEFINE);

	/**
	 * Lists of files to be removed from the linker and startup folders.
	 */
	private static final String linkerFilesPath = "Project_Settings/Linker_Files";
	private static final List<String> excludedLinkerFiles = Arrays.asList("S32R372_flash.ld", "S32R372_ram.ld",
			"S32R372_flash.dld", "S32R372_ram.dld", "default.ld");

	protected static final List<String> LinkerFlags = Arrays.asList("$(ProjDirPath)/Project_Settings/Linker_Files/" + CPU_NAME);

	private static final String startupFilesPath = "Project_Settings/Startup_Code";
	private static final List<String> excludedStartupFiles = Arrays.asList("startup_S32R372.s",
			"startup_S32R372.S", "interrupt_vectors.S", "core0_intc_sw_handlers.S", "core1_intc_sw_handlers.S",
			"core2_intc_sw_handlers.S");

	private static final Map<String, List<String>> cleanup = new HashMap<String, List<String>>();

	/**
	 * Retrieve the configuration object, iterate over all configurations and
	 * underlying tools, and append the required options. The latter are fetched from
	 * the pre-defined maps. The linker script option depends on the build type,
	 * i.e. whether RAM or FLASH build is made, and on the linker tool.
	 */
	@Override
	protected void adjustOptions() throws BuildException {
		// The base class adjusts options first; the S32R372 defines and linker script are added
		// afterwards.
		super.adjustOptions();

		IConfiguration[] configs = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();
		for (IConfiguration config : configs) {
			ITool[] tools = config.getTools();
			for (ITool t : tools) {
				String baseId = t.getBaseId();
				String QMacroName = getCoreIdx();

				String s;
				IOption oa, oc, ol;

				s = toolchainsAsmOptions.get(baseId);
				if (s != null) {
					oa = t.getOptionToSet(t.getOptionBySuperClassId(s), false);
					insertOptions(oa, QMacroName, null, AsmDefines, 0);
				}
				s = toolchainsCOptions.get(baseId);
				if (s != null) {
					oc = t.getOptionToSet(t.getOptionBySuperClassId(s), false);
					insertOptions(oc, null, CDefines, null, 0);
				}
				s = toolchainsLinkerOptions.get(baseId);
				if (s != null) {
					ol = t.getOptionToSet(t.getOptionBySuperClassId(s), false);

					// The linker script is chosen per configuration and linker. For example,
					// "Debug_RAM" with the Diab linker gives
					// "${ProjDirPath}/Project_Settings/Linker_Files/S32R372_ram.dld" in quotes.
					// Any other configuration name selects the _flash script.
					s = "\"${ProjDirPath}/Project_Settings/Linker_Files/S32R372";
					if (config.getName().equals("Debug_RAM")) {
						s += "_ram";
					} else {
						s += "_flash";
					}

					// Only the Diab linker takes .dld scripts; every other linker gets .ld.
					if (baseId.equals("com.windriver.cdt.diab.tool.linker.c")) {
						s += ".dld\"";
					} else {
						s += ".ld\"";
					}

					List<String> linkerscript = Arrays.asList(s);
					insertOptions(ol, null, linkerscript, null, -1);
				}
			}
		}
	}

	@Override
	protected void cleanupFolders() throws CoreException {
		// Base cleanup runs first, then the S32R372 linker and startup files are excluded.
		super.cleanupFolders();
		cleanupFolders(cleanup);
	}
}
