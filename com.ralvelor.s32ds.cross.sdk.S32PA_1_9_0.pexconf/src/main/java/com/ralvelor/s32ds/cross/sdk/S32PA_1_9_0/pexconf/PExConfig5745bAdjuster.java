/*
 * Adjusts the CDT managed-build settings of a project for the MPC5745B part. The constructor fills
 * two shared static maps: assembler defines per core, and folders with the file names to clean.
 * adjustOptions visits every tool of every configuration. For each tool found in the inherited
 * option tables, it inserts the core's assembler defines, the CPU define for C, or a linker script
 * path. cleanupFolders runs the base cleanup first and then hands over this class's folder map.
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

class PExConfig5745bAdjuster extends PExConfigAdjuster
{
	private final static String CPU_NAME = "MPC5745B"; //$NON-NLS-1$
	/**
	 * Expands to "CPU_MPC5745B", which is the C define and the first assembler define for every
	 * core.
	 */
	private final static String CPU_DEFINE = "CPU_" + CPU_NAME; //$NON-NLS-1$

	PExConfig5745bAdjuster(IProject project) 
	{
		super(project);
		// Keys are core indexes as strings, in the form getCoreIdx returns them. Because the map
		// is static, each new adjuster puts the same three entries again, which replaces them
		// rather than adding duplicates.
		AsmDefines.put("0", Arrays.asList(CPU_DEFINE, "TURN_ON_CPU0")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		AsmDefines.put("1", Arrays.asList(CPU_DEFINE, "TURN_ON_CPU1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		AsmDefines.put("2", Arrays.asList(CPU_DEFINE, "TURN_ON_CPU2")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// Maps a folder path, relative to the project, to the file names listed for it; the whole
		// map is handed to the inherited cleanupFolders overload.
		cleanup.put(linkerFilesPath, excludedLinkerFiles);
		cleanup.put(startupFilesPath, excludedStartupFiles);		
	}

	// project name postfix -> core index
	private static final Map<String, String> corePostfix = new HashMap<String, String>();
	static
	{
		// The empty postfix matches every project name because indexOf("") is 0. getCoreIdx
		// therefore yields "0" for any project, and its final return of "" is not reached.
		corePostfix.put("", "0"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns the index mapped to the first postfix that occurs anywhere in the project name, not
	 * only at its end.
	 */
	protected String getCoreIdx() 
	{
		for (String postfix: corePostfix.keySet())
			if (project.getName().indexOf(postfix) != -1)
				return corePostfix.get(postfix);
		return ""; //$NON-NLS-1$
	}

	protected static final Map<String, List<String>> AsmDefines = new HashMap<String, List<String>>();

	protected static final List<String> CDefines = Arrays.asList(CPU_DEFINE);	

	private final static String linkerFilesPath = "Project_Settings/Linker_Files"; //$NON-NLS-1$
	private final static List<String> excludedLinkerFiles = 
		Arrays.asList("MPC5745B_flash.ld", "MPC5745B_ram.ld", "MPC5745B_flash.dld", "MPC5745B_ram.dld", "default.ld");               //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	protected static final List<String> LinkerFlags = Arrays.asList("$(ProjDirPath)/" + linkerFilesPath + "/" + CPU_DEFINE); //$NON-NLS-1$ //$NON-NLS-2$ 

	private final static String startupFilesPath = "Project_Settings/Startup_Code"; //$NON-NLS-1$ 
	private final static List<String> excludedStartupFiles = 
		Arrays.asList("startup_MPC5745B.s", "startup_MPC5745B.S", "interrupt_vectors.S", "core0_intc_sw_handlers.S", "core1_intc_sw_handlers.S", "core2_intc_sw_handlers.S"); 

	private static final Map<String, List<String>> cleanup = new HashMap<String, List<String>>();

	@Override
	protected void adjustOptions() throws BuildException 
	{
		super.adjustOptions();

		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		IManagedProject managedProject = buildInfo.getManagedProject();
		IConfiguration configurations[] = managedProject.getConfigurations();
		
		for (IConfiguration config: configurations)
		{
			ITool tools[] = config.getTools();
			for (ITool tool: tools)
			{
				String toolId = tool.getBaseId();
				// Depends only on the project name, so it is the same for every tool and
				// configuration.
				String postfix = getCoreIdx();

				// The inherited tables map a tool's base id to an option superclass id. A tool
				// absent from a table is left alone for that kind of option, and one tool may
				// appear in several tables.
				String superClassId = toolchainsAsmOptions.get(toolId);
				if (superClassId != null)
				{
					IOption option = tool.getOptionBySuperClassId(superClassId);
					// Resolves the option instance that can be modified on this tool, so the
					// change lands on this tool rather than on the inherited definition.
					option = tool.getOptionToSet(option, false);
					insertOptions(option, postfix, null, AsmDefines, 0); 
				}
				superClassId = toolchainsCOptions.get(toolId);
				if (superClassId != null)
				{
					IOption option = tool.getOptionBySuperClassId(superClassId);
					option = tool.getOptionToSet(option, false);
					insertOptions(option, null, CDefines, null, 0); 
				}
				superClassId = toolchainsLinkerOptions.get(toolId);
				if (superClassId != null)
				{
					IOption option = tool.getOptionBySuperClassId(superClassId);
					option = tool.getOptionToSet(option, false);
					// Example: in configuration "Debug_RAM" with a non-Diab linker, this builds
					// "\"${ProjDirPath}/Project_Settings/Linker_Files/MPC5745B_ram.ld\"". In any
					// other configuration with the Diab linker it ends in "_flash.dld\"". The name
					// match is exact and case-sensitive.
					String ld_file = "\"${ProjDirPath}/" + linkerFilesPath + "/" + CPU_NAME; //$NON-NLS-1$ //$NON-NLS-2$
					if (config.getName().equals("Debug_RAM")) //$NON-NLS-1$
						ld_file += "_ram"; //$NON-NLS-1$
					else
						ld_file += "_flash"; //$NON-NLS-1$
					if (toolId.equals("com.windriver.cdt.diab.tool.linker.c")) //$NON-NLS-1$
						ld_file += ".dld" + "\""; //$NON-NLS-1$ //$NON-NLS-2$
					else
						ld_file += ".ld" + "\""; //$NON-NLS-1$ //$NON-NLS-2$
					List<String> l = Arrays.asList(ld_file);
					insertOptions(option, null, l, null, -1); 
				}
			}
		}
	}
	
	@Override
	protected void cleanupFolders() throws CoreException 
	{
		// The base cleanup runs before the folders listed in cleanup are processed.
		super.cleanupFolders();
		cleanupFolders(cleanup);
	}

}
