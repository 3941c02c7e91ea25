/*
 * Extends the base adjustment for S32R274 projects. After the shared option changes, it puts
 * CPU_S32R274 and a per-core define set in front of the assembler defines and CPU_S32R274 in front
 * of the C defines. It also appends a linker script path chosen by configuration name and linker
 * tool. The core comes from a suffix in the project name. Cleanup also empties the linker and
 * startup folders of every file except the listed ones.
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

class PExConfigS32R274Adjuster extends PExConfigAdjuster {
    
    private static final String CPU_NAME = "S32R274";
    private static final String CPU_DEFINE = "CPU_S32R274";

    /**
     * Maps a project-name fragment to the core index used as the AsmDefines key; a name containing
     * _Z7_0 selects "1".
     */
    private static final Map<String, String> corePostfix = new HashMap<>();
    /**
     * Maps a core index to its assembler defines; only core "0" also gets TURN_ON_CPU0. A project
     * name that matches no fragment gets no per-core defines.
     */
    protected static final Map<String, List<String>> AsmDefines = new HashMap<>();
    protected static final List<String> CDefines = Arrays.asList(CPU_DEFINE);

    private static final String linkerFilesPath = "Project_Settings/Linker_Files";
    /**
     * Files kept when the linker folder is cleaned; every other file directly inside it is
     * deleted.
     */
    private static final List<String> excludedLinkerFiles = Arrays.asList("S32R274_flash.ld","S32R274_ram.ld","S32R274_flash.dld","S32R274_ram.dld" ,"default.ld");
    protected static final List<String> LinkerFlags = Arrays.asList(new StringBuilder().append("$(ProjDirPath)/").append(linkerFilesPath).append("/CPU_").append(CPU_NAME).toString());
    private static final String startupFilesPath = "Project_Settings/Startup_Code";
    /**
     * Files kept when the startup folder is cleaned; the names are compared ignoring case.
     */
    private static final List<String> excludedStartupFiles = Arrays.asList("startup_S32R274.s","startup_S32R274.S","interrupt_vectors.S","core0_intc_sw_handlers.S","core1_intc_sw_handlers.S","core2_intc_sw_handlers.S");

    private static final Map<String,List<String>> cleanup = new HashMap<>();
    
    static
    {
        
        corePostfix.put("_Z4", "0");
        corePostfix.put("_Z7_0", "1");
        corePostfix.put("_Z7_1", "2");
       
    }
    
    /**
     * Fills the shared static maps on every construction; putting the same keys again leaves the
     * same content.
     */
    PExConfigS32R274Adjuster(IProject project) {
        super(project);
        AsmDefines.put("0", Arrays.asList(new String[] { CPU_DEFINE, "TURN_ON_CPU0" }));
        AsmDefines.put("1", Arrays.asList(new String[] { CPU_DEFINE }));
        AsmDefines.put("2", Arrays.asList(new String[] { CPU_DEFINE }));
        cleanup.put(linkerFilesPath, excludedLinkerFiles);
        cleanup.put(startupFilesPath, excludedStartupFiles);
    }

    /**
     * Returns the index for the first fragment found in the project name; if a name holds several
     * fragments, HashMap iteration order decides which one wins.
     */
    protected String getCoreIdx () {
        for (String key : corePostfix.keySet()) {
            if(project.getName().indexOf(key) != -1) {
                return corePostfix.get(key);
            }
        }
        return "";
    }
    
    /**
     * The base changes run first, so the core defines land ahead of SEMIHOSTING. For core 0 the
     * result starts CPU_S32R274, TURN_ON_CPU0, SEMIHOSTING, followed by the earlier defines.
     */
    @Override
    protected void adjustOptions() throws BuildException {
        super.adjustOptions();
        IConfiguration configs[] = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();

        for(IConfiguration config: configs) {
            ITool tools[] = config.getTools();
            for(ITool tool: tools) {
                String toolBaseId = tool.getBaseId();
                String coreIdx = getCoreIdx();
                String optionSuperClassId = toolchainsAsmOptions.get(toolBaseId);
                if( optionSuperClassId != null) {
                    IOption option = tool.getOptionToSet(tool.getOptionBySuperClassId(optionSuperClassId), false);
                    insertOptions(option, coreIdx, null, AsmDefines, 0);
                }
                
                optionSuperClassId = toolchainsCOptions.get(toolBaseId);
                if( optionSuperClassId != null) {
                    IOption option = tool.getOptionToSet(tool.getOptionBySuperClassId(optionSuperClassId), false);
                    insertOptions(option, null, CDefines, null, 0);
                }
                
                optionSuperClassId = toolchainsLinkerOptions.get(toolBaseId);
                
                if( optionSuperClassId != null) {
                    IOption option = tool.getOptionToSet(tool.getOptionBySuperClassId(optionSuperClassId), false);
                    
                    // Debug_RAM selects the _ram script and any other configuration selects
                    // _flash; the linker id checked below takes .dld. A GNU Debug configuration
                    // gets "${ProjDirPath}/Project_Settings/Linker_Files/S32R274_flash.ld".
                    String ld_file = "\"${ProjDirPath}/" + linkerFilesPath + "/" + CPU_NAME;
                    if (config.getName().equals("Debug_RAM"))
                        ld_file += "_ram";
                    else
                        ld_file += "_flash";

                    if  (toolBaseId.equals("com.windriver.cdt.diab.tool.linker.c"))
                        ld_file += ".dld\"";
                    else
                        ld_file += ".ld\"";
                    
                    List<String> l = Arrays.asList(ld_file);
                    // Any pos other than 0 appends, so the path follows whatever the base step
                    // already wrote into this option.
                    insertOptions(option, null, l, null, -1);
                }
            }
        }
    }

    /**
     * The base cleanup runs before the linker and startup folders are trimmed down to their kept
     * files.
     */
    @Override
    protected void cleanupFolders()  throws CoreException {
        super.cleanupFolders();
        cleanupFolders(cleanup);
    }
    
}
