/*
 * Lists every feature the CLL layer reports, with no filters, as the "list" command. It takes no
 * parameters, so its description map stays empty and the settings argument is not kept; execute
 * turns the listing outcome into an exit code.
 */
package com.elnerix.license.cli.cmd;

import com.elnerix.license.cli.ISettings;
import com.elnerix.license.cll.CLLFeatureDetail;
import com.elnerix.license.cll.CLLReason;
import com.elnerix.license.cll.ICLL;

import java.util.HashMap;
import java.util.Map;

public class List implements ICommand {
    private final ICLL cll;
    private final Map<String, String> paramsDesc = new HashMap();

    public List(ISettings settings, ICLL cll) {
        this.cll = cll;
    }

    public String getOneLineDesc() {
        return "List all features in TS";
    }

    public boolean canExecute() {
        if (getProblemDescription() == null) {
            return true;
        }
        return false;
    }

    public String getProblemDescription() {
        return null;
    }

    public int execute() {
        CLLReason reason = new CLLReason();
        // Null product, feature and version ask for every feature; when nothing comes back, the
        // reason passed in decides between an error (exit 1) and an empty result, which still
        // exits 0.
        CLLFeatureDetail result = this.cll.listFeatures(null, null, null, reason);
        if (result != null) {
            System.out.println(result);
        } else if (reason.isError()) {
            System.err.print(reason);
            return 1;
        }
        return 0;
    }

    public String getName() {
        return "list";
    }

    public Map<String, String> getParamsDesc() {
        return this.paramsDesc;
    }

    public Map<String, String> getOneLineParamsDesc() {
        return this.paramsDesc;
    }
}
