/*
 * Returns a license for an activation ID passed directly as actid, as the "return" command. When
 * req is given, execute writes an offline return request to that file instead of returning online.
 * Unlike freturn there is no lookup by feature and no dialog fallback: every failure is printed to
 * stderr and gives exit 1.
 */
package com.elnerix.license.cli.cmd;

import com.elnerix.license.cli.ISettings;
import com.elnerix.license.cll.CLLActivationType;
import com.elnerix.license.cll.CLLReason;
import com.elnerix.license.cll.ICLL;

import java.io.File;

public class ReturnLicense extends AbstractCommand {
    public static final String PARAM_ACT_ID = "actid";
    public static final String PARAM_REQ = "req";

    public ReturnLicense(ISettings settings, ICLL cll) {
        super(cll, settings);
        getParams().put(PARAM_ACT_ID, "Activation key for product");
        getParams().put(PARAM_REQ, "Specify output xml file name for offline strategy");
    }

    public String getName() {
        return "return";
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
        if (getSettings().getParam(PARAM_ACT_ID) == null) {
            return "actid is not set";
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
            String actID = getSettings().getParam(PARAM_ACT_ID);
            // execute does not re-check actid, so canExecute must pass first; the mode depends
            // only on whether req is present.
            if (getActivationType() == CLLActivationType.CLL_ACTIVATION_TYPE_OFFLINE_FNO) {
                return generateXmlRequest(requestXml, actID);
            }
            // Null means success; any reason object, even one whose isError is false, counts as
            // failure here.
            CLLReason result = getCll().returnLicense(actID, false, null);
            if (result == null) {
                return 0;
            }
            System.err.println(result);
            return 1;
        } catch (Exception e) {
            System.err.println(e.getMessage());
            return 1;
        }
    }

    private int generateXmlRequest(String requestXml, String actID) {
        // A relative req such as "return.xml" is resolved against the working directory, and the
        // offline flag makes returnLicense write the request there.
        String reqFileName = new File(requestXml).getAbsolutePath();
        CLLReason result = getCll().returnLicense(actID, true, reqFileName);
        if (result == null) {
            return 0;
        }
        System.err.println(result);
        return 1;
    }

    private CLLActivationType getActivationType() {
        if (getSettings().getParam(PARAM_REQ) != null) {
            return CLLActivationType.CLL_ACTIVATION_TYPE_OFFLINE_FNO;
        }
        return CLLActivationType.CLL_ACTIVATION_TYPE_FNO;
    }
}
