/*
 * Rewrites a project's managed build settings for the MPC5742P part. The constructor fills shared
 * static tables: assembler defines keyed by core index, and folder-to-file lists used by cleanup.
 * adjustOptions runs after the base class pass. For every configuration and tool, it maps the
 * tool's base id through the inherited assembler, C and linker option tables, then inserts core
 * defines, the CPU define, or a linker script path. cleanupFolders performs the base cleanup first
 * and then the per-folder cleanup over this class's map.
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

class PExConfig5742pAdjuster extends PExConfigAdjuster {
	private static final String CPU_NAME = "MPC5742P";
	private static final String CPU_DEFINE = "CPU_" + CPU_NAME;

	PExConfig5742pAdjuster(IProject project) {
		super(project);

		// The maps are static and shared by all instances, so repeated construction only replaces
		// the same keys with equal lists.
		AsmDefines.put("0", Arrays.asList(CPU_DEFINE, "TURN_ON_CPU0"));
		AsmDefines.put("1", Arrays.asList(CPU_DEFINE, "TURN_ON_CPU1"));
		AsmDefines.put("2", Arrays.asList(CPU_DEFINE, "TURN_ON_CPU2"));

		cleanup.put(linkerFilesPath, excludedLinkerFiles);
		cleanup.put(startupFilesPath, excludedStartupFiles);
	}

	// maps a project name postfix to the index of the target core
	private static final Map<String, String> corePostfix = new HashMap<>();
	static {
		// This is the only entry, and the empty string is found in any project name, so getCoreIdx
		// yields "0" and the asm option gets the core-0 list.
		corePostfix.put("", "0");
	}
	
	protected static final Map<String, List<String>> AsmDefines = new HashMap<String, List<String>>();
	
	protected static final List<String> CDefines = Arrays.asList(
			CPU_DEFINE
			);

	private static final String linkerFilesPath = "Project_Settings/Linker_Files";
	private static final List<String> excludedLinkerFiles = Arrays.asList(
			CPU_NAME + "_flash.ld", 
			CPU_NAME + "_ram.ld", 
			CPU_NAME + "_flash.dld", 
			CPU_NAME + "_ram.dld", 
			"default.ld");
	
	protected static final List<String> LinkerFlags = Arrays.asList(
			"$(ProjDirPath)/Project_Settings/Linker_Files/" + CPU_DEFINE
	);

	private static final String startupFilesPath = "Project_Settings/Startup_Code";
	private static final List<String> excludedStartupFiles = Arrays.asList(
			"startup_" + CPU_NAME + ".s",
			"startup_" + CPU_NAME + ".S",
			"interrupt_vectors.S", 
			"core0_intc_sw_handlers.S", 
			"core1_intc_sw_handlers.S", 
			"core2_intc_sw_handlers.S");

	private static final Map<String, List<String>> cleanup = new HashMap<String, List<String>>();

	protected String getCoreIdx(){
		// The first key contained in the name wins, in HashMap iteration order; an empty string
		// comes back only if no key matches.
		for (String s : corePostfix.keySet()){
			if(project.getName().indexOf(s) != -1){
				return corePostfix.get(s);
			}
		}
		return "";
	}
	
	@Override
	protected void adjustOptions() throws BuildException {
		super.adjustOptions();

		for (IConfiguration config : ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations()) {
			for (ITool tool : config.getTools()) {
				String toolBaseId = tool.getBaseId();
				
				// This is computed per tool, yet it depends only on the project name, so every
				// tool in every configuration sees the same index.
				String coreIdx = getCoreIdx();

				String optionSuperClassId;

				optionSuperClassId = toolchainsAsmOptions.get(toolBaseId);
				if (optionSuperClassId != null) {
					IOption option = tool.getOptionBySuperClassId(optionSuperClassId);
					option = tool.getOptionToSet(option, false);

					insertOptions(option, coreIdx, null, AsmDefines, 0);
				}

				optionSuperClassId = toolchainsCOptions.get(toolBaseId);
				if (optionSuperClassId != null) {
					IOption option = tool.getOptionBySuperClassId(optionSuperClassId);
					option = tool.getOptionToSet(option, false);

					insertOptions(option, null,  CDefines, null, 0);
				}

				optionSuperClassId = toolchainsLinkerOptions.get(toolBaseId);
				if (optionSuperClassId != null) {
					IOption option = tool.getOptionBySuperClassId(optionSuperClassId);
					// Taking the tool-owned option ensures that inserting values edits this tool's
					// settings rather than the option it inherits from.
					option = tool.getOptionToSet(option, false);
					
					// Example: in a configuration named "Release", a tool other than the dld
					// linker gets
					// "${ProjDirPath}/Project_Settings/Linker_Files/MPC5742P_flash.ld", with the
					// surrounding quotes kept in the value.
					String ld_file = "\"${ProjDirPath}/Project_Settings/Linker_Files/" + CPU_NAME;
					
					if(config.getName().equals("Debug_RAM")){
						ld_file += "_ram";
					}else{
						ld_file += "_flash";
					}
					
					// Only this base id switches to the .dld script; all other linker tools in the
					// table use .ld.
					if(toolBaseId.equals("com.windriver.cdt.diab.tool.linker.c")){
						ld_file += ".dld\"";
					}else{
						ld_file += ".ld\"";
					}
					
					List<String> ldFiles = Arrays.asList(ld_file);
					insertOptions(option, null,  ldFiles, null, -1);
				}
			}
		}
	}

	@Override
	protected void cleanupFolders() throws CoreException {
		super.cleanupFolders();

		// Runs after the base cleanup, over the linker and startup folders registered in the
		// constructor.
		cleanupFolders(cleanup);
	}
}
