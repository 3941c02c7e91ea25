/*
 * Runs a full offline activation round trip for one activation ID, as the debug command
 * "testOffline". execute lists the features, returns the ID online if it is already active, writes
 * an offline activation request, then blocks until activation.xml appears in the working
 * directory. It then copies that file to a timestamped response file, processes it and lists
 * features again. Each step prints its progress, and the first failing step ends with exit 1.
 */
package com.elnerix.license.cli.cmd;

import com.elnerix.license.cli.ISettings;
import com.elnerix.license.cll.CLLActivationType;
import com.elnerix.license.cll.CLLFeatureDetail;
import com.elnerix.license.cll.CLLReason;
import com.elnerix.license.cll.ICLL;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TestOffline extends AbstractCommand {
    private static final String ACTIVATION_XML = "activation.xml";
    public static final String PARAM_ACT_ID = "actid";

    public TestOffline(ISettings settings, ICLL cll) {
        super(cll, settings);
        getParams().put(PARAM_ACT_ID, "Activation key for product");
    }

    public String getName() {
        return "testOffline";
    }

    public String getOneLineDesc() {
        return "Test offline activation [debug].";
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
            CLLFeatureDetail list;
            CLLReason result = new CLLReason();
            System.out.print("List features: ");
            // The list is printed before the error check, so a failed listing shows as "null"
            // followed by the reason.
            list = getCll().listFeatures(null, null, null, result);
            System.out.print(list);
            if (result.isError()) {
                System.err.println(result);
                return 1;
            }
            // An ID already in the list is returned online first; otherwise this step is skipped
            // and activation starts directly.
            if (isContain(list, actID)) {
                System.out.print(new StringBuilder("Return ").append(actID).append(": ").toString());
                result = getCll().returnLicense(actID, false, "");
                if (result == null || !result.isError()) {
                    System.out.println("Done");
                } else {
                    System.err.println(result);
                    return 1;
                }
            }
            // One timestamp names both files, so request-<stamp>.xml pairs with
            // response-<stamp>.xml; at one-second resolution, two runs in the same second reuse
            // the same names.
            String transactionId = new SimpleDateFormat("yyyy.MM.dd_HH-mm-ss").format(new Date());
            String saveFileName = new StringBuilder("request-").append(transactionId).append(".xml").toString();
            System.out.print(new StringBuilder("Generate Offline request: ").append(actID).append(": ").toString());
            result = getCll().activateLicense(actID, CLLActivationType.CLL_ACTIVATION_TYPE_OFFLINE_FNO, saveFileName, 0L, 0L);
            if (result == null || !result.isError()) {
                System.out.println(new StringBuilder("Done (").append(saveFileName).append(")").toString());
                System.out.println(new StringBuilder("Wait for activation.xml in ").append(Paths.get("", new String[0]).toAbsolutePath().toString()).toString());
                // Block until the response file is dropped into the working directory
                while (!new File(ACTIVATION_XML).exists()) {
                    // Polls twice a second with no time limit; an interruption lands in the catch
                    // and gives exit 1.
                    Thread.sleep(500);
                }
                String responseFileName = new StringBuilder("response-").append(transactionId).append(".xml").toString();
                // activation.xml is copied, not moved, so it stays in the working directory and a
                // later run's wait ends at once; REPLACE_EXISTING lets the copy overwrite a
                // same-named response file.
                Files.copy(Paths.get(ACTIVATION_XML, new String[0]), Paths.get(responseFileName, new String[0]), StandardCopyOption.REPLACE_EXISTING);
                System.out.print(new StringBuilder("Process response from ").append(responseFileName).append(": ").toString());
                result = getCll().processOfflineResponse(responseFileName);
                if (result == null || !result.isError()) {
                    System.out.println("Done");
                } else {
                    System.err.println(result);
                    return 1;
                }
                // The current result is reused as the reason for the final listing; it may be null
                // after a successful processing step, which is why the check below tests for null
                // first.
                System.out.println(getCll().listFeatures(null, null, null, result));
                if (result != null && result.isError()) {
                    System.err.println(result);
                    return 1;
                }
                return 0;
            }
            System.err.println(result);
            return 1;
        } catch (Exception e) {
            System.err.println(e.getMessage());
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Walks the linked list from the head through getNext; actID must be non-null, which
     * getProblemDescription ensures, and a null list gives false.
     */
    private static boolean isContain(CLLFeatureDetail list, String actID) {
        while (list != null) {
            if (actID.equals(list.getActivationID())) {
                return true;
            }
            list = list.getNext();
        }
        return false;
    }
}
