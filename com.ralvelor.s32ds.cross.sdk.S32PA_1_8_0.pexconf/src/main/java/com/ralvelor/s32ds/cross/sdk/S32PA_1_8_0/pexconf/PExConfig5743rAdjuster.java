/*
 * Adapts a project's CDT build settings and generated folders to the MPC5743R. The constructor
 * fills static tables keyed by core index and folder. The adjustOptions override first runs the
 * base version, then walks every configuration and tool. It adds the assembler and C defines for
 * the core index that getCoreIdx reads from the project name, and appends a linker script path
 * chosen by configuration name and linker. The cleanupFolders override runs the base cleanup, then
 * passes this chip's linker and startup file lists to the inherited map-based cleanup.
 */
package com.ralvelor.s32ds.cross.sdk.S32PA_1_8_0.pexconf;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

class PExConfig5743rAdjuster extends PExConfigAdjuster {
    private static final String CPU_NAME="MPC5743R";
    private static final String CPU_DEFINE="CPU_"+CPU_NAME;
    /**
     * Fills the shared static tables. The keys are fixed, so constructing another adjuster
     * overwrites each entry with an equal list. Static fields are all initialized at class load,
     * before any constructor runs, so the lists declared further down are already set here.
     */
    PExConfig5743rAdjuster(IProject project) {
        super(project);
        // Only core "0" exists for this chip. Its assembler sources get the CPU symbol plus
        // TURN_ON_CPU0, and its C sources get only the CPU symbol.
        AsmDefines.put("0",Arrays.asList(new String[]{CPU_DEFINE, "TURN_ON_CPU0"}));
        CDefines.put("0",Arrays.asList(new String[]{CPU_DEFINE}));
        cleanup.put("Project_Settings/Linker_Files",excludedLinkerFiles);
        cleanup.put("Project_Settings/Startup_Code",excludedStartupFiles);
    }
    /**
     * Maps a fragment of the project name to the core index that keys AsmDefines and CDefines.
     */
    private static final Map<String,String> corePostfix= new HashMap<String,String>();
    static {
        corePostfix.put("_Z4_0","0");
    }
    /**
     * Returns the index of the first postfix found anywhere in the project name. For example,
     * "Blinky_Z4_0" gives "0". A name without "_Z4_0" gives "", and the define maps have no ""
     * key.
     */
    protected String getCoreIdx() {
        for (Iterator iterator = corePostfix.keySet().iterator(); iterator.hasNext();) {
            String postfix = (String) iterator.next();
            if (project.getName().indexOf(postfix)!=-1) {
                return corePostfix.get(postfix);
            }
        }
        return "";
    }
    protected static final Map<String,List<String>> AsmDefines = new HashMap<String,List<String>>();
    protected static final Map<String,List<String>> CDefines = new HashMap<String,List<String>>();

    private static final String linkerFilesPath="Project_Settings/Linker_Files";
    /**
     * Names relative to Project_Settings/Linker_Files: RAM and flash scripts in both .ld and .dld
     * form, plus default.ld. They reach cleanup through the cleanup map.
     */
    private static final List<String> excludedLinkerFiles= Arrays.asList(new String[]{
            CPU_NAME+"_flash.ld",
            CPU_NAME+"_ram.ld",
            CPU_NAME+"_flash.dld",
            CPU_NAME+"_ram.dld",
            "default.ld"
    });
    /**
     * Evaluates to "$(ProjDirPath)/Project_Settings/Linker_Files/CPU_MPC5743R".
     */
    protected static final List<String> LinkerFlags = Arrays.asList(new String[]{
            "$(ProjDirPath)/"+linkerFilesPath+"/"+CPU_DEFINE
    });

    private static final String startupFilesPath="Project_Settings/Startup_Code";
    /**
     * Names relative to Project_Settings/Startup_Code, handed to cleanup through the cleanup map.
     */
    private static final List<String> excludedStartupFiles= Arrays.asList(new String[]{
            "startup_"+CPU_NAME+".s",
            "interrupt_vectors.S",
            "core0_intc_sw_handlers.S"
    });
    /**
     * Project-relative folder mapped to the file names for that folder. The constructor fills it,
     * and cleanupFolders passes it on.
     */
    private static final Map<String,List<String>> cleanup = new HashMap<String,List<String>>();

    @Override
    protected void adjustOptions() throws BuildException {
        super.adjustOptions();
        IManagedBuildInfo buildInf = ManagedBuildManager.getBuildInfo(project);
        IConfiguration[] cfs = buildInf.getManagedProject().getConfigurations();
        for (IConfiguration cf : cfs) {
            ITool[] tools = cf.getTools();
            for (ITool tool : tools) {
                String basId = tool.getBaseId();
                String idx = getCoreIdx();
                // The tool's base id is looked up in each inherited toolchain table in turn. A
                // table without that id skips its step, so a tool may receive assembler, C and
                // linker edits, or none.
                String superClassId = toolchainsAsmOptions.get(basId);
                if ( superClassId != null ) {
                    // Gets the option instance to modify on this tool, then inserts the defines
                    // listed for the current core index.
                    IOption option = tool.getOptionToSet(tool.getOptionBySuperClassId(superClassId),false);
                    insertOptions(option, idx, null, AsmDefines, 0);
                }
                superClassId = toolchainsCOptions.get(basId);
                if ( superClassId != null ) {
                    IOption option = tool.getOptionToSet(tool.getOptionBySuperClassId(superClassId),false);
                    insertOptions(option, idx,null, CDefines, 0);
                }
                superClassId = toolchainsLinkerOptions.get(basId);
                if ( superClassId != null ) {
                    IOption option = tool.getOptionToSet(tool.getOptionBySuperClassId(superClassId),false);
                    // For example, configuration "Debug_RAM" with a non-Diab linker yields the
                    // quoted path "${ProjDirPath}/Project_Settings/Linker_Files/MPC5743R_ram.ld".
                    // The name comparison is exact, so every other configuration name selects
                    // _flash.
                    String ldf = "\"${ProjDirPath}/Project_Settings/Linker_Files/"+CPU_NAME;
                    if ( cf.getName().equals("Debug_RAM") ) {
                        ldf+="_ram";
                    } else {
                        ldf+="_flash";
                    }
                    // Only the linker with exactly this base id gets .dld; every other linker tool
                    // gets .ld.
                    if (basId.equals("com.windriver.cdt.diab.tool.linker.c")) {
                        ldf+=".dld\"";
                    } else {
                        ldf+=".ld\"";
                    }
                    List<String> l = Arrays.asList(new String[]{ldf});
                    // The script path goes in as a literal list, with no core index or define map.
                    insertOptions(option, null, l,null,-1);
                }
            }
        }
    }
    @Override
    protected void cleanupFolders() throws CoreException {
        // Base folder cleanup runs before this chip's file lists are applied.
        super.cleanupFolders();
        cleanupFolders(cleanup);
    }
}
