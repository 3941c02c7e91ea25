/*
 * Adapts a new MPC5746G project's managed build settings. It adds CPU defines to the assembler and
 * C compiler define options, and picks the assembler define set by matching a suffix in the
 * project name. It also sets a linker script path for each configuration and linker. The
 * constructor fills the static tables that adjustOptions and cleanupFolders read, so an instance
 * must exist before either runs, and both run the parent's version first.
 */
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

class PExConfig5746gAdjuster extends PExConfigAdjuster {

	private static final String CPU_NAME = "MPC5746G";
	private static final String CPU_DEFINE = "CPU_" + CPU_NAME;

	PExConfig5746gAdjuster(IProject project) {
		super(project);
		// Each construction writes the same three core keys and, below, the same two folder keys,
		// so these shared static maps keep a fixed size however many adjusters are created.
		AsmDefines.put("0", Arrays.asList("CPU_MPC5746G", "TURN_ON_CPU0"));
		AsmDefines.put("1", Arrays.asList("CPU_MPC5746G", "TURN_ON_CPU1"));
		AsmDefines.put("2", Arrays.asList("CPU_MPC5746G", "TURN_ON_CPU2"));

		cleanup.put(linkerFilesPath, excludedLinkerFiles);
		cleanup.put(startupFilesPath, excludedStartupFiles);
	}

	/**
	 * Maps a substring of the project name to a core index. All three AsmDefines keys can be
	 * reached here.
	 */
	private final static Map<String, String> corePostfix = new HashMap<String, String>();
	static {
		corePostfix.put("_Z4_0", "0");
		corePostfix.put("_Z4_1", "1");
		corePostfix.put("_Z2", "2");
	}

	/**
	 * Returns the index of the first suffix found anywhere in the project name, or an empty string
	 * if none is found. For example, a project named Demo_Z4_1 gives "1". HashMap iteration order
	 * is unspecified, so a name containing several suffixes may yield any of their indexes.
	 */
	protected String getCoreIdx() {
		for (String c : corePostfix.keySet())
			if (project.getName().indexOf(c) != -1)
				return corePostfix.get(c);

		return "";
	}

	// ------------------------------ Assembler ------------------------------

	protected final static Map<String, List<String>> AsmDefines = new HashMap<>();

	// ------------------------------ Compiler ------------------------------

	protected static final List<String> CDefines = Arrays.asList("CPU_MPC5746G");

	// ------------------------------ Linker ------------------------------

	private static final String linkerFilesPath = "Project_Settings/Linker_Files";
	private static final List<String> excludedLinkerFiles = Arrays.asList("MPC5746G_flash.ld", "MPC5746G_ram.ld",
			"MPC5746G_flash.dld", "MPC5746G_ram.dld", "default.ld");
	protected static final List<String> LinkerFlags = Arrays.asList("$(ProjDirPath)/Project_Settings/Linker_Files/CPU_MPC5746G");

	private static final String startupFilesPath = "Project_Settings/Startup_Code";
	private static final List<String> excludedStartupFiles = Arrays.asList("startup_MPC5746G.s", "startup_MPC5746G.S",
			"interrupt_vectors.S", "core0_intc_sw_handlers.S", "core1_intc_sw_handlers.S", "core2_intc_sw_handlers.S");

	private final static Map<String, List<String>> cleanup = new HashMap<>();

	@Override
	protected void adjustOptions() throws BuildException {
		super.adjustOptions();

		// Visits every tool of every build configuration. A tool may match more than one of the
		// three lookups below, and each match is handled on its own.
		IConfiguration[] configs = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();
		for (IConfiguration config : configs) {
			ITool[] tools = config.getTools();

			for (ITool tool : tools) {

				// ----------------- Assembler ----------------
				String toolBaseId = tool.getBaseId();
				// The result depends only on the project name, so every tool in every
				// configuration gets the same core index.
				String coreId = getCoreIdx();
				// ----------------- ASM Define ----------------
				String superClassToFind = toolchainsAsmOptions.get(toolBaseId); // find suitable super class Id

				// The parent's table maps a tool's base id to the superclass id of the option to
				// edit. Tools with no entry skip this step.
				if (superClassToFind != null) {
					IOption option = tool.getOptionBySuperClassId(superClassToFind);
					// Gets the option instance this tool can hold its own value in, rather than
					// the inherited one found above.
					IOption opt2 = tool.getOptionToSet(option, false);
					// The core index picks the define list from AsmDefines; for example, "2"
					// selects CPU_MPC5746G and TURN_ON_CPU2.
					insertOptions(opt2, coreId, null, AsmDefines, 0);
				}

				// ----------------- Compiler ----------------

				// ----------------- Common Define ----------------
				superClassToFind = toolchainsCOptions.get(toolBaseId); // find suitable super class Id

				if (superClassToFind != null) {
					IOption option = tool.getOptionBySuperClassId(superClassToFind); // find suitable option
					IOption opt2 = tool.getOptionToSet(option, false);
					// The C compiler gets the same CPU define for every core, so a fixed list is
					// passed instead of a keyed table.
					insertOptions(opt2, null, CDefines, null, 0);
				}

				// ----------------- Linker Defines ----------------
				superClassToFind = toolchainsLinkerOptions.get(toolBaseId);

				if (superClassToFind != null) {
					IOption option = tool.getOptionBySuperClassId(superClassToFind);
					IOption opt2 = tool.getOptionToSet(option, false);

					// Builds a quoted script path. Only the exactly named Debug_RAM configuration
					// gets _ram and all others get _flash; the Diab C linker gets .dld and any
					// other linker gets .ld. For example, a Debug configuration with the Diab
					// linker gives the quoted
					// ${ProjDirPath}/Project_Settings/Linker_Files/MPC5746G_flash.dld.
					String ld_file = "\"${ProjDirPath}/Project_Settings/Linker_Files/MPC5746G";
					if (config.getName().equals("Debug_RAM"))
						ld_file += "_ram";
					else
						ld_file += "_flash";

					if (toolBaseId.equals("com.windriver.cdt.diab.tool.linker.c"))
						ld_file += ".dld\"";
					else
						ld_file += ".ld\"";

					List<String> l = Arrays.asList(ld_file);

					insertOptions(opt2, null, l, null, -1);
				}
			}
		}
	}

	@Override
	protected void cleanupFolders() throws CoreException {
		super.cleanupFolders();
		// Runs the parent's cleanup first, then passes the linker and startup folders with the
		// file names the constructor listed for them.
		cleanupFolders(cleanup);
	}
}
