/*
 * Decides whether a toolchain's floating-point options are set as expected by looking up two
 * toolchain options by superclass id and passing each, with its expected value id, to the
 * inherited checkOptionValue. The second option is looked up only when the first passes, so the
 * result is true only when both checks pass.
 */
package com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker;

import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * Checker for the GCC 6.3 toolchain FP options
 *
 */
class GCC_6_3_ToolChainFPChecker extends AToolChainFPChecker {

    private final static String GCC_6_3_FLOAT_ABI_OPTION_ID = "com.ralvelor.s32ds.cle.arm.mbs.arm32.bare.option.target.fpu.abi"; //$NON-NLS-1$
    private final static String GCC_6_3_FLOAT_ABI_VALUE_HARD_ID = "com.ralvelor.s32ds.cle.arm.mbs.arm32.bare.option.target.fpu.abi.hard"; //$NON-NLS-1$

    private final static String GCC_6_3_FPU_TYPE_VALUE_FPV4SPD16_ID = "com.ralvelor.s32ds.cle.arm.mbs.arm32.bare.option.target.fpu.unit.fpv4spd16"; //$NON-NLS-1$
    private final static String GCC_6_3_FPU_TYPE_OPTION_ID = "com.ralvelor.s32ds.cle.arm.mbs.arm32.bare.option.target.fpu.unit"; //$NON-NLS-1$

    @Override
    public boolean checkToolChainFPOptionsSet(IToolChain tc) {

        boolean isCheckPassed = checkOptionValue(tc.getOptionBySuperClassId(GCC_6_3_FLOAT_ABI_OPTION_ID),
                GCC_6_3_FLOAT_ABI_VALUE_HARD_ID);

        // If the first check fails, the second option is never looked up and false is returned.
        if (isCheckPassed) {
            isCheckPassed = checkOptionValue(tc.getOptionBySuperClassId(GCC_6_3_FPU_TYPE_OPTION_ID),
                    GCC_6_3_FPU_TYPE_VALUE_FPV4SPD16_ID);
        }

        return isCheckPassed;
    }

}
