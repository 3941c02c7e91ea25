/*
 * Asks the CLL layer to uninstall its service for the product given as prod, as the "uninstall"
 * command. It implements ICommand directly, so validation is only an argument count, and execute
 * maps the outcome to exit code 0 or 1 without catching exceptions.
 */
package com.elnerix.license.cli.cmd;

import com.elnerix.license.cli.ISettings;
import com.elnerix.license.cll.CLLReason;
import com.elnerix.license.cll.ICLL;

import java.util.HashMap;
import java.util.Map;

public class UninstallService implements ICommand {
    private static final String PARAM_PROD = "prod";
    private final ICLL cll;
    private final ISettings settings;

    private final Map<String, String> paramsDesc = new HashMap();

    public UninstallService(ISettings settings, ICLL cll) {
        this.settings = settings;
        this.cll = cll;
        getParamsDesc().put(PARAM_PROD, "Product name");
    }

    public String getOneLineDesc() {
        return "Uninstall CLL service (Windows only)";
    }

    public boolean canExecute() {
        if (getProblemDescription() == null) {
            return true;
        }
        return false;
    }

    public String getProblemDescription() {
        // Exactly two raw arguments are required; prod itself is not checked, so it can reach
        // uninstallService as null.
        if (this.settings.getArgs().length != 2) {
            return "Wrong argument count";
        }
        return null;
    }

    public int execute() {
        CLLReason result = this.cll.uninstallService(this.settings.getParam(PARAM_PROD));
        if (result == null) {
            return 0;
        }
        System.err.print(result);
        return 1;
    }

    public String getName() {
        return "uninstall";
    }

    public Map<String, String> getParamsDesc() {
        return this.paramsDesc;
    }

    public Map<String, String> getOneLineParamsDesc() {
        return this.paramsDesc;
    }
}
