package com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * GCC specific implementation for Floating Point Checker
 */
class GCCToolChainFPChecker extends AToolChainFPChecker {

    // GCC floating point ABI option ID
    private static final String GCC_FLOAT_ABI_OPTION_ID =
            "com.elnerix.s32ds.cross.gnu.arm.cortexm.option.target.fpu.abi"; //$NON-NLS-1$ 

    // GCC floating point ABI hard value ID
    private static final String GCC_FLOAT_ABI_VALUE_HARD_ID =
            GCC_FLOAT_ABI_OPTION_ID + ".hard"; //$NON-NLS-1$

    // GCC Floating point processor unit value ID
    private static final String GCC_FPU_TYPE_VALUE_FPV4SPD16_ID =
            "com.elnerix.s32ds.cross.gnu.arm.cortexm.option.target.fpu.unit.fpv4spd16"; //$NON-NLS-1$

    // GCC Floating point processor unit option ID
    private static final String GCC_FPU_TYPE_OPTION_ID =
            "com.elnerix.s32ds.cross.gnu.arm.cortexm.option.target.fpu.unit"; //$NON-NLS-1$

    /*
     * (non-Javadoc)
     * @see com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker.IToolChainFPChecker#checkToolChainFPOptionsSet(org.eclipse.cdt.managedbuilder.core.IToolChain)
     */
    public boolean checkToolChainFPOptionsSet(IToolChain tc) {

        // Overwritten by the ABI check below; the starting value is never returned.
        boolean isCheckPassed = true;

        // check the float ABI option
        IOption fpuABIOpt =
                tc.getOptionBySuperClassId(GCC_FLOAT_ABI_OPTION_ID);
        // The float ABI is checked first, and the FPU type only when the ABI is hard. This way the
        // result names only the first option that fails.
        isCheckPassed =
                checkOptionValue(fpuABIOpt, GCC_FLOAT_ABI_VALUE_HARD_ID);

        if (isCheckPassed) {
            // check the FPU type option value;
            IOption fpuTypeOpt =
                    tc.getOptionBySuperClassId(GCC_FPU_TYPE_OPTION_ID);
            // A tool chain that defines neither option passes, because checkOptionValue accepts a
            // missing option.
            isCheckPassed =
                    checkOptionValue(fpuTypeOpt, GCC_FPU_TYPE_VALUE_FPV4SPD16_ID);
        }

        return isCheckPassed;
    }

}
