/*
 * Checks whether a feature of a given product and version is available, as the "verify" command.
 * Validation requires prod, feature and version; execute sets up the proxy and queries a filtered
 * feature listing, without the initLicenseLocation call or the test FNO switch that the other
 * commands use. Exceptions are not caught here.
 */
package com.elnerix.license.cli.cmd;

import com.elnerix.license.cli.ISettings;
import com.elnerix.license.cll.CLLReason;
import com.elnerix.license.cll.ICLL;

public class Verify extends AbstractCommand {
    public static final String PARAM_PROD = "prod";
    public static final String PARAM_FEATURE_NAME = "feature";
    public static final String PARAM_FEATURE_VERSION = "version";
    /**
     * Exit code for an available feature; execute returns the literal 42, not this constant, so
     * both must change together.
     */
    public static final int EXIT_MAGIC = 42;

    public Verify(ISettings settings, ICLL cll) {
        super(cll, settings);
        getParams().put(PARAM_PROD, "Product name");
        getParams().put(PARAM_FEATURE_NAME, "Feature name");
        getParams().put(PARAM_FEATURE_VERSION, "Feature version");
    }

    public String getName() {
        return "verify";
    }

    public String getOneLineDesc() {
        return "Check if feature available in product";
    }

    public boolean canExecute() {
        if (getProblemDescription() == null) {
            return true;
        }
        return false;
    }

    public String getProblemDescription() {
        String rootProblems = super.getProblemDescription();
        if (rootProblems != null) {
            return rootProblems;
        }
        if (getSettings().getParam(PARAM_PROD) == null) {
            return "Product name missing";
        }
        if (getSettings().getParam(PARAM_FEATURE_NAME) == null) {
            return "Feature name missing";
        }
        if (getSettings().getParam(PARAM_FEATURE_VERSION) == null) {
            return "Feature version missing";
        }
        return null;
    }

    public int execute() {
        setupProxy();
        String prod = getSettings().getParam(PARAM_PROD);
        String feature = getSettings().getParam(PARAM_FEATURE_NAME);
        String version = getSettings().getParam(PARAM_FEATURE_VERSION);
        CLLReason reason = new CLLReason();
        // A null result means the feature was not found or the lookup failed; the reason goes to
        // stderr with exit code 1.
        if (getCll().listFeatures(prod, feature, version, reason) == null) {
            System.err.println(reason);
            return 1;
        }
        // Feature available: signal success with the magic exit code
        return 42;
    }
}
