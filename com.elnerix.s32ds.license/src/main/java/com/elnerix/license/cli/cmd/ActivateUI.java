/*
 * Command activateUI: asks for an activation ID in a dialog, applies the license location, proxy
 * and test-FNO setting, then lets the user pick online or offline activation. Its static helpers
 * (the online flow, the offline flow and the trimmed input dialog) are reused by
 * InstallActivation. Errors are shown in message dialogs and also printed to stderr. Each path
 * returns EXIT_OK or EXIT_ERROR.
 */
package com.elnerix.license.cli.cmd;

import com.elnerix.license.cli.Settings;
import com.elnerix.license.cll.CLLActivationType;
import com.elnerix.license.cll.CLLReason;
import com.elnerix.license.cll.ICLL;

import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ActivateUI extends AbstractCommand {
    public static final String TITLE = "S32DS Activation";

    public ActivateUI(Settings settings, ICLL cll) {
        super(cll, settings);
    }

    @Override
    public String getName() {
        return "activateUI";
    }

    @Override
    public String getOneLineDesc() {
        return "Shows activation UI";
    }

    @Override
    public boolean canExecute() {
        return true;
    }

    /**
     * Overriding the base skips its -proxy parsing, so setupProxy in execute configures a proxy
     * only if a host was set some other way.
     */
    @Override
    public String getProblemDescription() {
        return null;
    }

    @Override
    public int execute() {
        // The ID is asked before the license location is set, so cancelling skips all CLL calls.
        // Pressing OK with no text yields an empty string, which is passed on.
        String actID = showInputDialog("Activation ID");

        if(actID == null) {
            System.err.println("No activation Id was entered");
            return EXIT_ERROR;
        }

        try {
            super.initLicenseLocation();
            super.setupProxy();

            // Unlike Activate, the flag is set explicitly in both directions.
            getCll().setFNOUrlForTesting(isTestFNO());

            String[] options = new String[] {
                    "Online",
                    "Offline"
            };

            int defaultOption = 0;
            // Returns the chosen index, 0 for Online or 1 for Offline. Closing the dialog returns
            // JOptionPane.CLOSED_OPTION (-1), which falls to the default case and ends in
            // EXIT_ERROR.
            int type = JOptionPane.showOptionDialog(
                    null,
                    "Choose activation type",
                    TITLE,
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE,
                    null,
                    options,
                    options[defaultOption]);

            switch (type) {
                case 0:
                    return activateOnline(actID, getCll());
                case 1:
                    return activateOffline(actID, getCll());
                default:
                    break;
            }
            return EXIT_ERROR;
        } catch (Exception e1) {
            e1.printStackTrace();
            UIUtils.showMessageDialog(TITLE, e1.getMessage());
            return EXIT_ERROR;
        }
    }

    public static int activateOnline(String actID, ICLL cll) {
        CLLReason result = cll.activateLicense(actID, CLLActivationType.CLL_ACTIVATION_TYPE_FNO, null, 0L, 0L);
        if (result == null) {
            return EXIT_OK;
        } else {
            UIUtils.showMessageDialog(TITLE, result.getErrorString());
            System.err.println(result);
            return EXIT_ERROR;
        }
    }

    public static int activateOffline(String actID, ICLL cll) {
        File request = null;
        // Repeats until a file is chosen and, if it exists, overwriting is confirmed. Declining
        // asks again; cancelling the chooser exits.
        do {
            request = UIUtils.chooseFile("Activation request", "Save", new File("request.xml"));
            if (request == null) {
                System.out.println("Exit by user request (no file selected)");
                return EXIT_ERROR;
            }
            if (request.exists()) {
                int optionYesNo = JOptionPane.showConfirmDialog(null,
                        "File already exists, are you sure you want to overwrite it?",
                        "Warning", JOptionPane.YES_NO_OPTION);
                if (optionYesNo != JOptionPane.YES_OPTION) {
                    request = null;
                }
            }
        }
        while (request == null);

        // Offline activation first writes the request file for the given ID; no response is asked
        // for until that succeeds.
        CLLReason requestResult = cll.activateLicense(actID,
                CLLActivationType.CLL_ACTIVATION_TYPE_OFFLINE_FNO,
                request.getAbsolutePath(), 0L, 0L);
        if (requestResult != null) {
            UIUtils.showMessageDialog(TITLE, requestResult.getErrorString());
            System.err.println(requestResult);
            return EXIT_ERROR;
        }

        // Keeps asking for a response file until one is processed. A failing file shows its error
        // and the chooser opens again; only cancelling it ends with EXIT_ERROR.
        for(;;) {
            File response = UIUtils.chooseFile("Activation response", "Load", null);
            if (response == null) {
                return EXIT_ERROR;
            }
            CLLReason responseResult = cll.processOfflineResponse(response.getAbsolutePath());
            if (responseResult == null) {
                return EXIT_OK;
            } else {
                UIUtils.showMessageDialog(TITLE, responseResult.getErrorString());
                System.err.println(responseResult);
            }
        }
    }

    /**
     * Shows input dialog; the entered Activation ID is always trimmed
     * @param message - message to display in dialog
     * @return - user input
     */
    public static String showInputDialog(String message) {
        return showInputDialog(message, "");
    }

    /**
     * The instance initializer of the anonymous subclass shows the dialog during construction.
     * createDialog returns a modal dialog, so setVisible blocks until it closes, and the input
     * value is ready once the constructor returns.
     */
    public static String showInputDialog(String message, final String initial) throws HeadlessException {
        JOptionPane optionPane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION, null,
                null, null)  {
            {
                setWantsInput( true );
                setSelectionValues( null );
                setInitialSelectionValue(initial);
                setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());
                selectInitialValue();

                JDialog dialog = createDialog(TITLE);
                dialog.setAlwaysOnTop(true);
                dialog.setVisible(true);
                dialog.dispose();
            }
        };
        Object value = optionPane.getInputValue();
        // UNINITIALIZED_VALUE means no value was submitted, as on cancel or close, and gives null.
        // Otherwise the text is trimmed, so input of only spaces becomes empty.
        return value == JOptionPane.UNINITIALIZED_VALUE ? null : optionPane.getInputValue().toString().trim();
    }
}
