/*
 * Checks floating-point options on every tool of a static library toolchain and fails at the first
 * tool that does not match. For each tool the C compiler option is checked first. Then a helper
 * chosen by whether the owning project has the C++ nature checks either the C linker option or
 * both C++ compiler and linker options. The two helpers are inner classes, so they can call the
 * outer checkOptionValue. Each helper is created on first need and kept in a field for later
 * calls. A CoreException is logged, and the check then counts as passed.
 */
package com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker;

import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Checker for the GHS toolchain FP options for a static library project
 */

class GHSToolChainFPCheckerLib extends AToolChainFPChecker {

    private final static String GHS_CC_COMPILER_FP_COPROCESSOR_OPTION_ID = "ghs.managedmake.arm.static_library.toolchain.cc_compiler.target_floating_point.floating_point_mode"; //$NON-NLS-1$
    private final static String GHS_CC_COMPILER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID = "ghs.managedmake.arm.static_library.toolchain.cc_compiler.target_floating_point.floating_point_mode.hardware_single_software_double"; //$NON-NLS-1$

    private final static String GHS_CX_COMPILER_FP_COPROCESSOR_OPTION_ID = "ghs.managedmake.arm.static_library.toolchain.cx_compiler.target_floating_point.floating_point_mode"; //$NON-NLS-1$
    private final static String GHS_CX_COMPILER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID = "ghs.managedmake.arm.static_library.toolchain.cx_compiler.target_floating_point.floating_point_mode.hardware_single_software_double"; //$NON-NLS-1$

    private final static String GHS_CC_LINKER_FP_COPROCESSOR_OPTION_ID = "ghs.managedmake.arm.static_library.toolchain.cc_linker.target_floating_point.floating_point_mode"; //$NON-NLS-1$
    private final static String GHS_CC_LINKER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID = "ghs.managedmake.arm.static_library.toolchain.cc_linker.target_floating_point.floating_point_mode.hardware_single_software_double"; //$NON-NLS-1$

    private final static String GHS_CX_LINKER_FP_COPROCESSOR_OPTION_ID = "ghs.managedmake.arm.static_library.toolchain.cx_linker.target_floating_point.floating_point_mode"; //$NON-NLS-1$
    private final static String GHS_CX_LINKER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID = "ghs.managedmake.arm.static_library.toolchain.cx_linker.target_floating_point.floating_point_mode.hardware_single_software_double"; //$NON-NLS-1$

    /**
     * Lazily created helpers, one per project kind, reused across calls on the same checker
     * instance.
     */
    private IGHSTargetFPCoProcessorOptionsChecker ghsTargetCFPCoProcessorOptionsChecker;
    private IGHSTargetFPCoProcessorOptionsChecker ghsTargetCppFPCoProcessorOptionsChecker;

    @Override
    public boolean checkToolChainFPOptionsSet(IToolChain tc) {

        try {
            ITool[] tools = tc.getTools();
            int toolsCount = tools.length;

            for (int i = 0; i < toolsCount; i++) {
                ITool tool = tools[i];

                if (!checkOptionValue(tool.getOptionBySuperClassId(GHS_CC_COMPILER_FP_COPROCESSOR_OPTION_ID),
                        GHS_CC_COMPILER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID)) {
                    return false;
                }

                // The helper is resolved per tool, and the nature lookup can throw CoreException,
                // which leaves the loop early.
                IGHSTargetFPCoProcessorOptionsChecker ghsTargetFPChecker = getGHSTargetToolChainFPChecker(tc);
                if (!ghsTargetFPChecker.checkFPCoProcessorOptions(tc, tool)) {
                    return false;
                }
            }
            // Reached when no tool failed, including a toolchain with zero tools.
            return true;

        } catch (CoreException ce) {
            SDKSupportPlugin.log(ce.getStatus());
        }
        // After a logged CoreException the toolchain is treated as passing, so a lookup error
        // never reports a failed check.
        return true;
    }

    private IGHSTargetFPCoProcessorOptionsChecker getGHSTargetToolChainFPChecker(IToolChain tc) throws CoreException {
        // A non-null nature means the owning project has the C++ nature, so the C++ helper is
        // used; otherwise the C helper is used.
        if (isCppProject(tc) != null) { // cpp project
            if (ghsTargetCppFPCoProcessorOptionsChecker == null) {
                ghsTargetCppFPCoProcessorOptionsChecker = new GHSTargetCppFPCoProcessorOptionsChecker();
            }
            return ghsTargetCppFPCoProcessorOptionsChecker;
        }

        // c project
        if (ghsTargetCFPCoProcessorOptionsChecker == null) {
            ghsTargetCFPCoProcessorOptionsChecker = new GHSTargetCFPCoProcessorOptionsChecker();
        }
        return ghsTargetCFPCoProcessorOptionsChecker;
    }

    /**
     * Walks from the toolchain to its configuration, then to the managed project's owner resource
     * and its project, returning null as soon as the configuration, owner or project is null.
     * IProject.getNature throws CoreException when the project does not exist or is not open, and
     * that exception propagates to the caller.
     */
    private IProjectNature isCppProject(IToolChain tc) throws CoreException {

        IProjectNature nature = null;
        IConfiguration parent = tc.getParent();
        if (parent != null) {
            IResource owner = parent.getManagedProject().getOwner();
            if (owner != null) {
                IProject project = owner.getProject();
                if (project != null) {
                    nature = project.getNature(CCProjectNature.CC_NATURE_ID);
                }
            }
        }

        return nature;
    }

    /**
     * Checks target fp options in GHS toolchain. The options checked differ between C and C++ projects.
     */
    interface IGHSTargetFPCoProcessorOptionsChecker {
        boolean checkFPCoProcessorOptions(IToolChain tc, ITool tool);
    }

    /**
     * For C projects only the C linker option is checked, on top of the C compiler check done for
     * every tool.
     */
    class GHSTargetCFPCoProcessorOptionsChecker implements IGHSTargetFPCoProcessorOptionsChecker {
        @Override
        public boolean checkFPCoProcessorOptions(IToolChain tc, ITool tool) {
            return checkOptionValue(tool.getOptionBySuperClassId(GHS_CC_LINKER_FP_COPROCESSOR_OPTION_ID),
                    GHS_CC_LINKER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID);
        }
    }

    /**
     * For C++ projects the C++ compiler option is checked first, and the C++ linker option is
     * checked only if it passes.
     */
    class GHSTargetCppFPCoProcessorOptionsChecker implements IGHSTargetFPCoProcessorOptionsChecker {
        @Override
        public boolean checkFPCoProcessorOptions(IToolChain tc, ITool tool) {

            boolean isCheckPassed = checkOptionValue(tool.getOptionBySuperClassId(GHS_CX_COMPILER_FP_COPROCESSOR_OPTION_ID),
                    GHS_CX_COMPILER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID);

            if (isCheckPassed) {
                isCheckPassed = checkOptionValue(tool.getOptionBySuperClassId(GHS_CX_LINKER_FP_COPROCESSOR_OPTION_ID),
                        GHS_CX_LINKER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID);
            }

            return isCheckPassed;
        }
    }

}
