/*
 * Adjusts the managed-build settings of an MPC5748C project on top of the shared adjuster.
 * adjustOptions runs the inherited step first. It then visits each tool of each configuration and
 * uses the base class's tool-id tables to add the CPU and per-core defines to assembler options,
 * the CPU define to C/C++ options, and a quoted linker-script path to linker options.
 * cleanupFolders runs the inherited cleanup, then passes this class's folder-to-file map to the
 * base helper.
 */
package com.ralvelor.s32ds.cross.sdk.S32PA_1_9_0.pexconf;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

class PExConfig5748cAdjuster extends PExConfigAdjuster {
	private static final String CPU_NAME = "MPC5748C";
	private static final String CPU_DEFINE = "CPU_" + CPU_NAME;
	
	/**
	 * Maps a fragment of the project name to a core index; only getCoreIdx reads it.
	 */
	private static final Map<String, String> corePostfix = new HashMap<String, String>();
	static {
		corePostfix.put("_Z4", "0");
		corePostfix.put("_Z2", "2");
	}
	
	/**
	 * Assembler defines for each core index. The map is static but is filled by the instance
	 * initializer below, so it stays empty until the first adjuster is built, and each new
	 * instance puts the same three entries again.
	 */
	protected static final Map<String, List<String>> AsmDefines = new HashMap<String, List<String>>();
	{
		AsmDefines.put("0", Arrays.asList(CPU_DEFINE, "TURN_ON_CPU0"));		
		AsmDefines.put("1", Arrays.asList(CPU_DEFINE, "TURN_ON_CPU1"));		
		AsmDefines.put("2", Arrays.asList(CPU_DEFINE, "TURN_ON_CPU2"));		
	}
	
	protected static final List<String> CDefines = Arrays.asList(CPU_DEFINE);	
	
	private static final String linkerFilesPath = "Project_Settings/Linker_Files";	
	private static final List<String> excludedLinkerFiles = Arrays.asList("MPC5748C_flash.ld", "MPC5748C_ram.ld", "MPC5748C_flash.dld",
																		  "MPC5748C_ram.dld", "default.ld");
	protected static final List<String> LinkerFlags = Arrays.asList("$(ProjDirPath)/Project_Settings/Linker_Files/" + CPU_DEFINE);
		
	private static final String startupFilesPath = "Project_Settings/Startup_Code";
	private static final List<String> excludedStartupFiles = Arrays.asList("startup_MPC5748C.s", "startup_MPC5748C.S", 
																		   "interrupt_vectors.S", 
																		   "core0_intc_sw_handlers.S", "core1_intc_sw_handlers.S", 
																		   "core2_intc_sw_handlers.S"); 
	
	/**
	 * Maps a folder path to file names for cleanupFolders. The linker list covers each script name
	 * that adjustOptions can build, such as MPC5748C_flash.dld. Like AsmDefines, it is filled per
	 * instance.
	 */
	private static final Map<String, List<String>> cleanup = new HashMap<String, List<String>>();
	{
		cleanup.put(linkerFilesPath, excludedLinkerFiles);
		cleanup.put(startupFilesPath, excludedStartupFiles);
	}
	
	PExConfig5748cAdjuster(IProject p) {
		super(p);
	}
	
	/**
	 * Returns the core index found in the project name: "0" for any name containing _Z4, such as
	 * one ending _Z4_0, or "" when no key matches. Keys are tried in HashMap order, so a name
	 * holding both keys may give either index.
	 */
	protected String getCoreIdx() {
		for (String idx : corePostfix.keySet()) {
			if (project.getName().indexOf(idx) != -1) {
				return corePostfix.get(idx);
			}
		}
		return "";
	}

	protected void adjustOptions() throws BuildException {
		super.adjustOptions();
			
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		IManagedProject managedProj = buildInfo.getManagedProject();
		IConfiguration[] configurations = managedProj.getConfigurations();
		
		for (IConfiguration config : configurations) {
			ITool[] tools = config.getTools();
			for (ITool tool : tools) {
				String toolBaseId = tool.getBaseId();
				 					
			    // asm options
				String coreIdx = getCoreIdx();
				String optSuperClassId = toolchainsAsmOptions.get(toolBaseId);
			    if (optSuperClassId != null) {
			    	IOption option = tool.getOptionToSet(tool.getOptionBySuperClassId(optSuperClassId), false);
			        insertOptions(option, coreIdx, null, AsmDefines, 0);
			    }

			    // c/c++ options
			    optSuperClassId = toolchainsCOptions.get(toolBaseId);
			    if (optSuperClassId != null) {
			    	IOption option = tool.getOptionToSet(tool.getOptionBySuperClassId(optSuperClassId), false);
			        insertOptions(option, null, CDefines, null, 0);
			    }

			    // linker options
			    optSuperClassId = toolchainsLinkerOptions.get(toolBaseId);
			    if (optSuperClassId != null) {			    	
			    	IOption option = tool.getOptionToSet(tool.getOptionBySuperClassId(optSuperClassId), false);
			    	
			    	// A configuration named Debug_RAM with any linker other than the Diab C one
			    	// yields "${ProjDirPath}/Project_Settings/Linker_Files/MPC5748C_ram.ld",
			    	// quotes included. The name match is exact, so other names select _flash.
			    	String ld_file = "\"${ProjDirPath}/Project_Settings/Linker_Files/" + CPU_NAME;
			    	if (config.getName().equals("Debug_RAM"))
			    		ld_file += "_ram";
			    	else
			    		ld_file += "_flash";
			    	if (toolBaseId.equals("com.windriver.cdt.diab.tool.linker.c"))
			    		ld_file += ".dld\"";
			    	else
			    		ld_file += ".ld\"";
			    					    	
			    	List<String> l = Arrays.asList(ld_file);
			        insertOptions(option, null, l, null, -1);
			    }
			}
		}			
	}

	protected void cleanupFolders() throws CoreException {
		super.cleanupFolders();
		cleanupFolders(cleanup);		
	}
}
