/*
 * Returns a license found by product, feature name and version rather than by activation ID, as
 * the "freturn" command. execute gets the activation ID from a filtered feature listing, then
 * either writes an offline return request to the req file or returns the license online. When the
 * online return fails, Swing dialogs offer offline deactivation, unless uiOnError is exactly
 * "false", in which case the error is just printed. Every path ends in exit code 0 or 1.
 */
package com.elnerix.license.cli.cmd;

import com.elnerix.license.cli.ISettings;
import com.elnerix.license.cll.CLLActivationType;
import com.elnerix.license.cll.CLLFeatureDetail;
import com.elnerix.license.cll.CLLReason;
import com.elnerix.license.cll.ICLL;

import java.io.File;

import javax.swing.JOptionPane;

public class ReturnFeature extends AbstractCommand {
    private static final String PARAM_FEATURE_NAME = "feature";
    private static final String PARAM_FEATURE_VERSION = "version";
    private static final String PARAM_PROD = "prod";
    private static final String PARAM_REQ = "req";
    /**
     * Only the exact string "false" turns the dialogs off; an absent or any other value keeps them
     * on.
     */
    public static final String PARAM_UI = "uiOnError";

    public ReturnFeature(ISettings settings, ICLL cll) {
        super(cll, settings);
        getParams().put(PARAM_PROD, "Product name");
        getParams().put(PARAM_FEATURE_NAME, "Feature name");
        getParams().put(PARAM_FEATURE_VERSION, "Feature version");
        getParams().put(PARAM_REQ, "Specify output xml file name for offline strategy");
        getParams().put(PARAM_UI, "Use graphic UI if error on online strategy (set to \"false\" to disable)");
    }

    public String getName() {
        return "freturn";
    }

    public String getOneLineDesc() {
        return "Return license. If req is set, use offline strategy.";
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
        // The order sets the message: with all three missing, the report is "-feature is not set",
        // because feature is checked before version and prod. req is optional here.
        for (String key : new String[]{PARAM_FEATURE_NAME, PARAM_FEATURE_VERSION, PARAM_PROD}) {
            if (getSettings().getParam(key) == null) {
                return String.format("-%s is not set", new Object[]{key});
            }
        }
        return null;
    }

    public int execute() {
        try {
            initLicenseLocation();
            setupProxy();
            if (isTestFNO()) {
                if (getSettings().isDebugModeOn()) {
                    System.out.println("use test FNO");
                }
                getCll().setFNOUrlForTesting(true);
            }
            String requestXml = getSettings().getParam(PARAM_REQ);
            String actID = findActId();
            // A null ID covers both a missing feature and a failed lookup, since findActId never
            // reads the lookup's reason.
            if (actID == null) {
                System.err.println(String.format("Feature %s %s in product %s is missing.", new Object[]{getSettings().getParam(PARAM_FEATURE_NAME), getSettings().getParam(PARAM_FEATURE_VERSION), getSettings().getParam(PARAM_PROD)}));
                return 1;
            } else if (getActivationType() == CLLActivationType.CLL_ACTIVATION_TYPE_OFFLINE_FNO) {
                return generateXmlRequest(requestXml, actID);
            } else {
                CLLReason result = getCll().returnLicense(actID, false, null);
                if (result == null) {
                    return 0;
                }
                // Past this check the dialogs need a display; in a headless environment they throw
                // HeadlessException, which the outer catch turns into exit 1.
                if ("false".equals(getSettings().getParam(PARAM_UI))) {
                    System.err.println(result);
                    return 1;
                }
                return runOfflineUIScenario(result.getErrorString(), actID);
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
            return 1;
        }
    }

    /**
     * Shows the online error in an OK/Cancel dialog; OK goes on to offline deactivation, while
     * Cancel or closing the dialog ends with exit 1.
     */
    private int runOfflineUIScenario(String error, String actId) {
        if (UIUtils.showConfirmDialog("Deactivation error", new StringBuilder("Online license deactivation failed:\n").append(error).append("\n\nDo you want to run offline deactivation?").toString())) {
            return deactivateOffline(actId);
        }
        System.out.println("Exit by user request (refuse to deactivate in offline mode)");
        return 1;
    }

    private int deactivateOffline(String actID) {
        File request = null;
        // Repeats the chooser until the user picks a file that does not exist yet or agrees to
        // overwrite an existing one; cancelling the chooser exits with 1.
        do {
            request = UIUtils.chooseFile("Dectivation request", "Save", new File("deactivate.xml"));
            if (request == null) {
                System.out.println("Exit by user request (no file selected)");
                return 1;
            }
        } while (request.exists() && JOptionPane.showConfirmDialog(null, "File already exists, are you sure you want to overwrite it?", "Warning", 0) != 0);
        String reqFileName = request.getAbsolutePath();
        // With the offline flag set, returnLicense writes the request to this absolute path, which
        // is then shown in a dialog and on stdout.
        CLLReason requestResult = getCll().returnLicense(actID, true, reqFileName);
        if (requestResult == null) {
            String msg = new StringBuilder("Request file saved to:\n").append(reqFileName).toString();
            UIUtils.showMessageDialog("Offline request generated", msg);
            System.out.println(msg);
            return 0;
        }
        UIUtils.showMessageDialog("Error", requestResult.getErrorString());
        System.err.println(requestResult);
        return 1;
    }

    private String findActId() {
        // Takes the activation ID of the first detail returned for the product, feature and
        // version; the fresh reason passed in is discarded.
        CLLFeatureDetail feature = getCll().listFeatures(getSettings().getParam(PARAM_PROD), getSettings().getParam(PARAM_FEATURE_NAME), getSettings().getParam(PARAM_FEATURE_VERSION), new CLLReason());
        if (feature != null) {
            return feature.getActivationID();
        }
        return null;
    }

    private int generateXmlRequest(String requestXml, String actID) {
        // A relative req such as "out.xml" is resolved against the working directory before it
        // goes to returnLicense.
        String reqFileName = new File(requestXml).getAbsolutePath();
        CLLReason result = getCll().returnLicense(actID, true, reqFileName);
        if (result == null) {
            return 0;
        }
        System.err.println(result);
        return 1;
    }

    private CLLActivationType getActivationType() {
        // Any non-null req value selects the offline strategy.
        if (getSettings().getParam(PARAM_REQ) != null) {
            return CLLActivationType.CLL_ACTIVATION_TYPE_OFFLINE_FNO;
        }
        return CLLActivationType.CLL_ACTIVATION_TYPE_FNO;
    }
}
