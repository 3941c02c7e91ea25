/*
 * Adds MPC5744P settings to a managed-build project and trims its linker and startup folders.
 * adjustOptions calls the inherited adjustment and then walks every tool of every configuration.
 * Tools found in the inherited assembler, C and linker tables get, respectively, core-indexed
 * defines, the CPU define, and a quoted linker script path. cleanupFolders runs the inherited
 * cleanup first, then this class's folder-to-file-name map. Constructor-filled maps are static and
 * shared, and each construction rewrites the same entries.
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

class PExConfig5744pAdjuster extends PExConfigAdjuster {

	private static final String CPU_NAME = "MPC5744P";
	private static final String CPU_DEFINE = "CPU_" + CPU_NAME;
	
	PExConfig5744pAdjuster(IProject project) {
		super(project);
		// Core index to assembler defines; the key adjustOptions passes comes from getCoreIdx, so
		// "0" pairs with CPU_MPC5744P and TURN_ON_CPU0.
		AsmDefines.put("0", Arrays.asList(CPU_DEFINE, "TURN_ON_CPU0"));
		AsmDefines.put("1", Arrays.asList(CPU_DEFINE, "TURN_ON_CPU1"));
		AsmDefines.put("2", Arrays.asList(CPU_DEFINE, "TURN_ON_CPU2"));
		// Pairs each project-relative folder with the file names passed to cleanupFolders(Map).
		cleanup.put(linkerFilesPath, excludedLinkerFiles);
		cleanup.put(startupFilesPath, excludedStartupFiles);
	}
	
	// Project name fragment -> core index
	private final static Map<String, String> corePostfix = new HashMap<String, String>();
	static {
		corePostfix.put("","0");
	}
	
	protected final static Map<String, List<String>> AsmDefines = new HashMap<String, List<String>>();
	protected final static List<String> CDefines = Arrays.asList(CPU_DEFINE);
	private final static String linkerFilesPath = "Project_Settings/Linker_Files";
	private final static List<String> excludedLinkerFiles = Arrays.asList(CPU_NAME+"_flash.ld",CPU_NAME+"_ram.ld",CPU_NAME+"_flash.dld",CPU_NAME+"_ram.dld","default.ld");
	protected final static List<String> LinkerFlags = Arrays.asList("$(ProjDirPath)/Project_Settings/Linker_Files/"+CPU_DEFINE);
	private final static String startupFilesPath = "Project_Settings/Startup_Code";
	private final static List<String> excludedStartupFiles = Arrays.asList("startup_"+CPU_NAME + ".s", "startup_"+CPU_NAME + ".S", "interrupt_vectors.S",	"core0_intc_sw_handlers.S", "core1_intc_sw_handlers.S", "core2_intc_sw_handlers.S");
	private final static Map<String,List<String>> cleanup = new HashMap<String,List<String>>();
	
	/**
	 * Scans the fragments in HashMap order and returns the index of the first one found in the
	 * project name, or an empty string if none matches.
	 */
	protected String getCoreIdx() {
		for (String key: corePostfix.keySet()) {
			if (project.getName().indexOf(key) != -1) {
				return corePostfix.get(key);
			}
		}
		return "";
	}

	@Override
	protected void adjustOptions() throws BuildException {
		super.adjustOptions();
		
		IConfiguration[] configurations = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();
		
		// Configurations come from the project's managed build info, and each one's tools are
		// edited separately.
		for (IConfiguration config: configurations) {
			for (ITool tool: config.getTools()) {
				String toolBaseId = tool.getBaseId(); 
				String coreIdx = getCoreIdx();
								
				// Each lookup maps a tool base id to an option superclass id. A null result means
				// this tool has no such option and the step is skipped.
				String optionSuperClassId = toolchainsAsmOptions.get(toolBaseId);
				if (optionSuperClassId != null) {
					IOption option = tool.getOptionToSet(tool.getOptionBySuperClassId(optionSuperClassId), false);
					insertOptions(option, coreIdx, null, AsmDefines, 0);
				}
				
				optionSuperClassId = toolchainsCOptions.get(toolBaseId);
				if (optionSuperClassId != null) {
					IOption option = tool.getOptionToSet(tool.getOptionBySuperClassId(optionSuperClassId), false);
				    insertOptions(option, null, CDefines, null, 0);
				}
							
				optionSuperClassId = toolchainsLinkerOptions.get(toolBaseId);
				if (optionSuperClassId != null) {
					IOption option = tool.getOptionToSet(tool.getOptionBySuperClassId(optionSuperClassId), false);
					// For example, "Debug_RAM" with the Diab linker id gives
					// "${ProjDirPath}/Project_Settings/Linker_Files/MPC5744P_ram.dld" in quotes.
					// Any other configuration name gives _flash, and any other linker gives .ld.
					String ld_file ="\"${ProjDirPath}/Project_Settings/Linker_Files/"+ CPU_NAME;
					if ( config.getName().equals("Debug_RAM") ) ld_file  += "_ram";
					else ld_file  += "_flash";
					if (toolBaseId.equals("com.windriver.cdt.diab.tool.linker.c")) ld_file += ".dld\"";
					else ld_file += ".ld\"";
					List<String> list_file = Arrays.asList(ld_file);
					insertOptions(option, null, list_file, null, -1);
				}
			}
		}
		
	}
	
	@Override
	protected void cleanupFolders() throws CoreException {
		// The inherited cleanup runs before this class's linker and startup file lists are
		// applied.
		super.cleanupFolders();
		cleanupFolders(cleanup);
	}	

}
