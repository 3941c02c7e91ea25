package com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker;

import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;

import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * GHS specific implementation for Floating Point Checker
 */
class GHSToolChainFPChecker extends AToolChainFPChecker {

    // static members
    private static final String CCNATURE_ID = "org.eclipse.cdt.core.ccnature";

    // --------------------------------------------------
    // c compiler ids
    // --------------------------------------------------
    // GHS c compiler floating point coprocessor option id
    private static final String GHS_CC_COMPILER_FP_COPROCESSOR_OPTION_ID =
            "ghs.managedmake.arm.executable.toolchain.cc_compiler.target_floating_point.floating_point_coprocessor";

    // GHS c compiler floating point coprocessor hardware single + software double value id
    private static final String GHS_CC_COMPILER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID =
            GHS_CC_COMPILER_FP_COPROCESSOR_OPTION_ID + ".hardware_single_software_double";

    // --------------------------------------------------
    // C++ compiler ids
    // --------------------------------------------------
    // GHS c++ compiler floating point coprocessor option id
    private static final String GHS_CX_COMPILER_FP_COPROCESSOR_OPTION_ID =
            "ghs.managedmake.arm.executable.toolchain.cx_compiler.target_floating_point.floating_point_coprocessor";

    // GHS c++ compiler floating point coprocessor hardware single + software double value id
    private static final String GHS_CX_COMPILER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID =
            GHS_CX_COMPILER_FP_COPROCESSOR_OPTION_ID + ".hardware_single_software_double";

    // --------------------------------------------------
    // c linker ids
    // --------------------------------------------------
    // GHS c linker floating point coprocessor option id
    private static final String GHS_CC_LINKER_FP_COPROCESSOR_OPTION_ID =
            "ghs.managedmake.arm.executable.toolchain.cc_linker.target_floating_point.floating_point_coprocessor";

    // GHS c linker floating point coprocessor hardware single + software double value id
    private static final String GHS_CC_LINKER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID =
            GHS_CC_LINKER_FP_COPROCESSOR_OPTION_ID + ".hardware_single_software_double";

    // --------------------------------------------------
    // C++ linker ids
    // --------------------------------------------------
    // GHS c++ linker floating point coprocessor option id
    private static final String GHS_CX_LINKER_FP_COPROCESSOR_OPTION_ID =
            "ghs.managedmake.arm.executable.toolchain.cx_linker.target_floating_point.floating_point_coprocessor";

    // GHS c++ linker floating point coprocessor hardware single + software double value id
    private static final String GHS_CX_LINKER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID =
            GHS_CX_LINKER_FP_COPROCESSOR_OPTION_ID + ".hardware_single_software_double";

    // members
    private IGHSTargetFPCoProcessorOptionsChecker ghsTargetCFPCoProcessorOptionsChecker;
    /**
     * Both checkers are created on first use and kept for later calls on this instance.
     */
    private IGHSTargetFPCoProcessorOptionsChecker ghsTargetCppFPCoProcessorOptionsChecker;

    /*
     * (non-Javadoc)
     * @see com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker.IToolChainFPChecker#checkToolChainFPOptionsSet(org.eclipse.cdt.managedbuilder.core.IToolChain)
     */
    public boolean checkToolChainFPOptionsSet(IToolChain tc) {

        try {
            // Each tool is checked in turn, and the first failure ends the scan. An empty tool
            // list passes.
            for (ITool tool : tc.getTools()) {
                // The C compiler option is looked up in every tool, including C++ projects. A tool
                // that lacks the option passes this step.
                if (!checkOptionValue(tool.getOptionBySuperClassId(GHS_CC_COMPILER_FP_COPROCESSOR_OPTION_ID), GHS_CC_COMPILER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID)) {
                    // The C or C++ specific checks run only after this tool passes the C compiler
                    // check.
                    return false;
                }

                // check the C or C++ specific options
                if (!getGHSTargetToolChainFPChecker(tc).checkFPCoProcessorOptions(tc, tool)) {
                    return false;
                }
            }

            // Reached when every tool passed, or when there were no tools at all.
            return true;

        } catch (CoreException ce) {
            // A CoreException can only come from the project nature lookup. It is logged rather
            // than rethrown.
            SDKSupportPlugin.log(new Status(IStatus.ERROR,
                    "com.elnerix.s32ds.cross.sdk.support",
                    "GHSToolChainFPChecker exception: " + ce.getMessage()));
        }

        // Reached only after a CoreException, so a project whose nature cannot be read is reported
        // as passing.
        return true;
    }

    /**
     * @param tc the tool chain to check
     * @return one of specific GHS Target Floating Point Co-Processor Options
     *         Checker instance for C, C++ TC
     * @throws CoreException
     */
    private IGHSTargetFPCoProcessorOptionsChecker getGHSTargetToolChainFPChecker(IToolChain tc) throws CoreException {

        // getNature returns null when the project lacks the nature. Any project with the C++
        // nature gets the C++ checker, even one that also has C sources, and every other project
        // gets the C checker.
        if (tc.getParent().getManagedProject().getOwner().getProject().getNature(CCNATURE_ID) != null) {
            if (ghsTargetCppFPCoProcessorOptionsChecker == null) {
                // These are non-static inner classes, so their checkOptionValue calls record into
                // this checker's own result.
                ghsTargetCppFPCoProcessorOptionsChecker = new GHSTargetCppFPCoProcessorOptionsChecker();
            }
            return ghsTargetCppFPCoProcessorOptionsChecker;
        }

        // Created once and reused, the same way as the C++ checker above.
        if (ghsTargetCFPCoProcessorOptionsChecker == null) {
            ghsTargetCFPCoProcessorOptionsChecker = new GHSTargetCFPCoProcessorOptionsChecker();
        }
        return ghsTargetCFPCoProcessorOptionsChecker;
    }

    /**
     * Helper interface class for checking the Target Floating Point
     * Co-Processor Options
     */
    interface IGHSTargetFPCoProcessorOptionsChecker {

        /**
         * Verify all the target floating point co-processor options for the tool
         * chain
         * 
         * @param tc the tool chain
         * @param tool the tool to check the options
         * @return true if all the options pass the test, otherwise false
         */
        public boolean checkFPCoProcessorOptions(IToolChain tc, ITool tool);
    }

    /**
     * Implement the Target FP Co-Processor Options Check test suite for a
     * GHS C toolchain
     */
    class GHSTargetCFPCoProcessorOptionsChecker implements IGHSTargetFPCoProcessorOptionsChecker {

        /*
         * (non-Javadoc)
         * @see com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker.GHSToolChainFPChecker.IGHSTargetFPCoProcessorOptionsChecker#checkFPCoProcessorOptions(org.eclipse.cdt.managedbuilder.core.IToolChain, org.eclipse.cdt.managedbuilder.core.ITool)
         */
        public boolean checkFPCoProcessorOptions(IToolChain tc, ITool tool) {

            // GHS C linker floating point coprocessor option
            return checkOptionValue(tool.getOptionBySuperClassId(GHS_CC_LINKER_FP_COPROCESSOR_OPTION_ID), GHS_CC_LINKER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID);
        }
    }

    /**
     * Implement the Target FP Co-Processor Options Check test suite for a
     * GHS C++ toolchain
     */
    class GHSTargetCppFPCoProcessorOptionsChecker implements IGHSTargetFPCoProcessorOptionsChecker {
        /*
         * (non-Javadoc)
         * @see com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker.GHSToolChainFPChecker.IGHSTargetFPCoProcessorOptionsChecker#checkFPCoProcessorOptions(org.eclipse.cdt.managedbuilder.core.IToolChain, org.eclipse.cdt.managedbuilder.core.ITool)
         */
        public boolean checkFPCoProcessorOptions(IToolChain tc, ITool tool) {

            // check GHS C++ compiler floating point coprocessor option
            boolean isCheckPassed = checkOptionValue(tool.getOptionBySuperClassId(GHS_CX_COMPILER_FP_COPROCESSOR_OPTION_ID), GHS_CX_COMPILER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID);
            // The linker option is checked only after the compiler option passes, so only the
            // first failing option is recorded.
            if (isCheckPassed) {
                // check GHS C++ linker floating point coprocessor option
                isCheckPassed = checkOptionValue(tool.getOptionBySuperClassId(GHS_CX_LINKER_FP_COPROCESSOR_OPTION_ID), GHS_CX_LINKER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID);
            }

            // Both options are looked up in the single tool passed in. An option that tool lacks
            // counts as passing.
            return isCheckPassed;
        }
    }
}
