/*
 * Implements the "refresh" command, which asks the CLL layer to refresh license data for the
 * activation ID given as actid. Validation adds the actid check after the base class checks;
 * execute prepares the license location and proxy, optionally switches to the test FNO URL, and
 * then maps the refresh outcome to an exit code.
 */
package com.elnerix.license.cli.cmd;

import com.elnerix.license.cli.ISettings;
import com.elnerix.license.cll.CLLReason;
import com.elnerix.license.cll.ICLL;

public class Refresh extends AbstractCommand {
    public static final String PARAM_ACT_ID = "actid";

    public Refresh(ISettings settings, ICLL cll) {
        super(cll, settings);
        getParams().put(PARAM_ACT_ID, "Activation key for product");
    }

    public String getName() {
        return "refresh";
    }

    public String getOneLineDesc() {
        return "Refresh license feature information.";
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
            String actID = getSettings().getParam(PARAM_ACT_ID);
            // A null reason means success (exit 0); any non-null reason is printed and gives exit
            // 1, and any exception is reduced to its message with exit 1.
            CLLReason result = getCll().refreshLicense(actID, false, "", 0L, 0L);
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
}
