package com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker;

import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Provide an interface class for getting the result of a check test upon Floating Point settings in tool chain.
 */
public class ToolChainFPCheckerResult {

    // result enum
    public enum Result {
        /**
         * Passed state, and the default for a new result.
         */
        FP_SUPPORT_SET,
        FP_SUPPORT_NOT_SET
    }

    // members
    private IOption fpOption;
    /**
     * Stays empty until a failure is recorded.
     */
    private String fpOptionValueId = ""; //$NON-NLS-1$
    /**
     * A new result counts as passed until setResult(false) is called.
     */
    private Result result = Result.FP_SUPPORT_SET;
    /**
     * Names of configurations that failed, without duplicates, in the order they were first added.
     */
    private List<String> inproperConfigs;

    /**
     * Constructor.
     */
    public ToolChainFPCheckerResult() {

        inproperConfigs = new ArrayList<String>();
    }

    /**
     * Set the floating point option which was checked.
     * 
     * @param fpOption
     */
    public void setFpOption(IOption fpOption) {

        this.fpOption = fpOption;
    }

    /**
     * Set the floating point option value id.
     * 
     * @param fpOptionValueId
     */
    public void setFpOptionValueId(String fpOptionValueId) {

        this.fpOptionValueId = fpOptionValueId;
    }

    /**
     * Get the floating point option name.
     * 
     * @return the floating point option name
     */
    public String getFpOptionName() {

        // Trims the label and drops one trailing colon, so "Float ABI:" becomes "Float ABI".
        // Returns an empty string while no option is recorded.
        return this.fpOption != null ? fpOption.getName().trim().replaceAll("[:]$", "") : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /**
     * Get the floating point option value.
     * 
     * @return the floating point option value
     */
    public String getFpOptionValue() {

        String optionValue = "";   //$NON-NLS-1$

        try {
            // Turns the expected value id into its display name through the option's own value
            // list.
            optionValue = this.fpOption != null ? fpOption.getName(fpOptionValueId) : "";  //$NON-NLS-1$
        } catch (BuildException be) {
            // A BuildException is only logged, and the empty string is returned instead.
            SDKSupportPlugin.log(new Status(
                    IStatus.ERROR,
                    "com.elnerix.s32ds.cross.sdk.support",
                    "Exception in ToolChainFPCheckerResult: " + be.getMessage()));
        }

        return optionValue;
    }

    /**
     * @param passed the result to set
     */
    public void setResult(boolean passed) {

        // Any call can reset the result to passed; the option and value id recorded earlier stay
        // as they were.
        this.result = passed ? Result.FP_SUPPORT_SET : Result.FP_SUPPORT_NOT_SET;
    }

    /**
     * Get the check test result.
     * 
     * @return true if check test passed, false otherwise
     */
    public boolean isCheckPassed() {

        if (result == Result.FP_SUPPORT_SET) {

            return true;
        }

        return false;
    }

    /**
     * Add a new configuration that does not pass the check test.
     * 
     * @param config the configuration to add.
     */
    public void addConfig(String config) {

        // The duplicate test is a linear scan. A name added twice keeps its first position.
        if (!this.inproperConfigs.contains(config)) {
            this.inproperConfigs.add(config);
        }
    }

    /**
     * Get all configurations that did not pass the check test.
     * 
     * @return the list of configurations that did not pass the check test
     */
    public List<String> getInproperConfigs() {

        // The live list is returned, so changes made by a caller change this result.
        return this.inproperConfigs;
    }
}
