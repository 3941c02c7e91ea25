package com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker;

import org.eclipse.cdt.managedbuilder.core.IOption;

/**
 * Generic implementation for Floating Point Checker
 */
abstract class AToolChainFPChecker implements IToolChainFPChecker {

    // members
    private ToolChainFPCheckerResult checkResult = new ToolChainFPCheckerResult();

    /*
     * (non-Javadoc)
     * @see com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker.IToolChainFPChecker#getCheckResult()
     */
    public ToolChainFPCheckerResult getCheckResult() {

        // The same result object is returned on every call. Within this class it is only ever set
        // to failed, so a failure stays recorded for later checks by this instance.
        return checkResult;
    }

    /**
     * Check if the floating point option value is set.
     * 
     * @param fpOption the floating point option to check
     * @param fpExpectedValueId the expected value id for this option
     * @return true if option value is set, false otherwise
     */
    boolean checkOptionValue(IOption fpOption, String fpExpectedValueId) {

        // A null option means the tool chain does not define it, and that counts as passing. Only
        // an option that exists with a different value fails.
        if (fpOption != null) {
            if (!fpOption.getValue().equals(fpExpectedValueId)) {
                setCheckResultNotPassed(fpOption, fpExpectedValueId);
                return false;
            }
        }

        return true;
    }

    /**
     * Set result for check test
     * 
     * @param fpOption the floating point option that does not pass the check
     * @param fpExpectedValueId the expected value id for this option
     */
    private void setCheckResultNotPassed(IOption fpOption, String fpExpectedValueId) {

        // Keeps the failing option and the value id it should have had, so the result can show
        // both to the user.
        checkResult.setFpOption(fpOption);
        checkResult.setFpOptionValueId(fpExpectedValueId);
        checkResult.setResult(false);
    }


}
