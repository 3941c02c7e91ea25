package com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * IAR specific implementation for Floating Point Checker
 */
class IARToolChainFPChecker extends AToolChainFPChecker {

    // IAR floating point processor unit option ID
    private static final String IAR_FPU_OPTION_ID =
            "iar.arm.toolchain.option.fpu.v5.4.0"; //$NON-NLS-1$

    // IAR floating point processor unit value ID
    private static final String IAR_FPU_VALUE_VFP_V_4_ID =
            "iar.arm.toolchain.common.option.fpu.VFPv4.v5.5.0"; //$NON-NLS-1$

    /*
     * (non-Javadoc)
     * @see com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker.IToolChainFPChecker#checkToolChainFPOptionsSet(org.eclipse.cdt.managedbuilder.core.IToolChain)
     */
    public boolean checkToolChainFPOptionsSet(IToolChain tc) {


        // Looked up on the tool chain itself rather than on each tool. A tool chain without this
        // option passes.
        IOption fpuABIOpt =
                tc.getOptionBySuperClassId(IAR_FPU_OPTION_ID);

        // The whole value id string must equal the stored value, version suffix included.
        return checkOptionValue(fpuABIOpt, IAR_FPU_VALUE_VFP_V_4_ID);
    }
}
