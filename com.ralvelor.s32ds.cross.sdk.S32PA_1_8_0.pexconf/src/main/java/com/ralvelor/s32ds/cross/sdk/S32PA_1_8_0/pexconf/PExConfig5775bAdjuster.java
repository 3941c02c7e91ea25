package com.ralvelor.s32ds.cross.sdk.S32PA_1_8_0.pexconf;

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
 * Corresponds to CPU_MPC5775B.
 */
class PExConfig5775bAdjuster extends PExConfigAdjuster {

	// Constants/keys needed in resource relocation and editing:
	private final static String CPU_NAME = "MPC5775B";

	/**
	 * Yields "CPU_MPC5775B", the first entry of every define list below.
	 */
	private final static String CPU_DEFINE = "CPU_"+CPU_NAME;

	/**
	 * HashMap iteration order is unspecified, so a project name containing both postfixes gets
	 * whichever key is visited first.
	 */
	private final static Map<String, String> corePostfix = new HashMap<String, String>();
	static {
		// Keys: substrings of a project name in the multi Z project:
		corePostfix.put("_Z7_0", "0");
		corePostfix.put("_Z7_1", "1");
	}
	
	
	// Define packaged maps to be read from outside the package and inner class
	protected final static
	Map<String, List<String>> AsmDefines = new HashMap<String,List<String>>();
	{
		// These static maps are filled by an instance initializer, so they are empty until the
		// first adjuster is constructed. Later constructions put the same keys again.
		AsmDefines.put("0", Arrays.asList(CPU_DEFINE,"TURN_ON_CPU0"));
		AsmDefines.put("1", Arrays.asList(CPU_DEFINE,"TURN_ON_CPU1"));
	}

	protected final static
	Map<String, List<String>> CDefines = new HashMap<String,List<String>>();
	{
		CDefines.put("0", Arrays.asList(CPU_DEFINE,"START_SECONDARY_CORES"));
		CDefines.put("1", Arrays.asList(CPU_DEFINE));
	}
	
	// Linker locators:
	private final static String linkerFilesPath = "Project_Settings/Linker_Files";
	private final static List<String> excludedLinkerFiles =  Arrays.asList(
			"MPC5775B_flash.ld",
			"MPC5775B_ram.ld",
			"MPC5775B_flash.dld",
			"MPC5775B_ram.dld",
			"default.ld"
			);
	/**
	 * Example value: "$(ProjDirPath)/Project_Settings/Linker_Files/CPU_MPC5775B".
	 */
	protected final static List<String> LinkerFlags =
			Arrays.asList("$(ProjDirPath)/"+linkerFilesPath+"/"+CPU_DEFINE);

	// Startup code locators:
	private final static String startupFilesPath = "Project_Settings/Startup_Code";
	private final static List<String> excludedStartupFiles = Arrays.asList(
			"startup_MPC5775B.s",
			"startup_MPC5775B.S", 
			"interrupt_vectors.S",
			"core0_intc_sw_handlers.S",
			"core1_intc_sw_handlers.S" 
			);

	/**
	 * Keys are folder paths in the project and values are the file names listed for that folder.
	 * Like the define maps, it is filled on each construction.
	 */
	private final static Map<String, List<String>> cleanup = new HashMap<String, List<String>>();
	{
		cleanup.put(linkerFilesPath, excludedLinkerFiles);
		cleanup.put(startupFilesPath, excludedStartupFiles);
	}

	//--------------------------------------------------------------------------

	/**
	 * Constructor; passes the constructing project to the superclass.
	 * @param _project the project being configured
	 */
	PExConfig5775bAdjuster(IProject _project) {
		super(_project);
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Get the idx of the core whose name matches with the opening project.
	 * @return the core index, or an empty string if no core matches
	 */
	protected String getCoreIdx() {
		for (String key : corePostfix.keySet()) {
			// This is a substring match, so "App_Z7_1_x" gives "1". No match returns "", which has
			// no entry in AsmDefines or CDefines.
			if(project.getName().indexOf(key) != -1)
				return corePostfix.get(key);
		}
		return "";
	}

	//-------------------------------------------------------------------------
	/**
	 * Override the method from the superclass, to also refine the linker files.
	 */
	@Override
	protected void adjustOptions() throws BuildException {
		
		// Run the inherited method
		super.adjustOptions();

		/*
		 * Add Assembly and C preprocessor symbols and set the linker file.
		 */
		final IConfiguration[] configArray = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();
		
		for (IConfiguration config : configArray) {
			final ITool[] toolsArray = config.getTools();
			for (ITool tool : toolsArray) {
				final String toolBaseId = tool.getBaseId();
				String optionSuperClassId;
				IOption optionToSet;
				// Depends only on the project name, so it is the same for every tool and
				// configuration.
				String coreIdx = getCoreIdx();
				
				// ASM options
				optionSuperClassId = toolchainsAsmOptions.get(toolBaseId);
				
				if (optionSuperClassId != null) {
					// getOptionToSet gives an option this tool may change, rather than the
					// inherited definition.
					optionToSet = tool.getOptionToSet(tool.getOptionBySuperClassId(optionSuperClassId),false);
					insertOptions(optionToSet,coreIdx,null,AsmDefines,0);
				}
				// C Preprocessor options
				optionSuperClassId = toolchainsCOptions.get(toolBaseId);
				if (optionSuperClassId != null) {
					optionToSet = tool.getOptionToSet(tool.getOptionBySuperClassId(optionSuperClassId), false);
					insertOptions(optionToSet,coreIdx,null,CDefines,0);
				}
				// Linker
				optionSuperClassId = toolchainsLinkerOptions.get(toolBaseId);
				if (optionSuperClassId != null) {
					optionToSet = tool.getOptionToSet(tool.getOptionBySuperClassId(optionSuperClassId), false);
					// update linker file
					String ld_file = "\"${ProjDirPath}/"+linkerFilesPath+"/"+CPU_NAME;
					// Only the exact, case-sensitive name "Debug_RAM" selects the RAM script, and
					// every other configuration gets flash. Example: Debug_RAM with a non-Diab
					// linker gives "${ProjDirPath}/Project_Settings/Linker_Files/MPC5775B_ram.ld"
					// in double quotes.
					if (config.getName().equals("Debug_RAM"))  ld_file += "_ram";
					else                                       ld_file += "_flash";
					// The Diab linker tool takes a .dld script, and every other linker tool takes
					// .ld.
					if (toolBaseId.equals("com.windriver.cdt.diab.tool.linker.c")) ld_file += ".dld\"";
					else                               ld_file += ".ld\"";
					List<String> ldFiles = Arrays.asList(ld_file);
					// insert updated options for the linker file option
					insertOptions(optionToSet,null,ldFiles,null,-1);
				}
				
			}
		}
	}

	/**
	 * The inherited cleanup runs before the folders listed in cleanup are handled.
	 */
	@Override
	protected void cleanupFolders() throws CoreException {

		super.cleanupFolders();

		// Locate and delete unused linker files in the following folders:
		cleanupFolders(cleanup);
	}
	
}
