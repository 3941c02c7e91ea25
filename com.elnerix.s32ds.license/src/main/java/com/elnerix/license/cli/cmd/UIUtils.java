/*
 * Modal Swing dialogs for the command-line tools: an always-on-top information box, an OK/Cancel
 * confirmation and a save-style file chooser. The message dialogs wrap text in HTML so that
 * newlines become line breaks in a fixed-width centered paragraph; all of them need a display and
 * throw HeadlessException without one.
 */
package com.elnerix.license.cli.cmd;

import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class UIUtils {

    private static String MSG_WRAPPER = "<html><body><p align='center' style='width: 400px;'>%s</p></body></html>";

    public static void showMessageDialog(String title, String message) throws HeadlessException {
        JOptionPane panel = new JOptionPane(wrap(message), JOptionPane.INFORMATION_MESSAGE, -1, null, null, null);
        panel.setInitialValue(Integer.valueOf(0));
        panel.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());
        panel.selectInitialValue();
        // createDialog returns a modal dialog, so setVisible blocks until the user closes it, and
        // dispose then releases it.
        JDialog dialog = panel.createDialog(title);
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);
        dialog.dispose();
    }

    public static File chooseFile(String title, String button, File defaultFile) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setApproveButtonText(button);
        chooser.setSelectedFile(defaultFile);
        // Uses the open dialog with a custom button label; 0 is APPROVE_OPTION, and cancel or
        // error returns null.
        if (chooser.showOpenDialog(null) == 0) {
            return chooser.getSelectedFile();
        }
        return null;
    }

    public static boolean showConfirmDialog(String title, String message) throws HeadlessException {
        JOptionPane panel = new JOptionPane(wrap(message), JOptionPane.WARNING_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, null, null);
        panel.setInitialValue(Integer.valueOf(0));
        panel.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());
        panel.selectInitialValue();
        JDialog dialog = panel.createDialog(title);
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);
        dialog.dispose();
        Object value = panel.getValue();
        // 0 is OK_OPTION; Cancel or closing the window leaves another value and gives false.
        if (value instanceof Integer && ((Integer) value).intValue() == 0) {
            return true;
        }
        return false;
    }

    private static String wrap(String message) {
        // message must be non-null; "a\nb" becomes "a<br>b" inside the template.
        return String.format(MSG_WRAPPER, new Object[]{message.replace("\n", "<br>")});
    }
}
