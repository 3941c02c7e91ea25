/*
 * Checked exception for wizard back-end failures, built from a message or wrapping another
 * exception as its cause.
 */
package com.elnerix.s32ds.cross.wizard.backend;

public class WizardBackendException extends Exception {
    private static final long serialVersionUID = -6432082470264172681L;

    public WizardBackendException(String message) {
        super(message);
    }

    public WizardBackendException(Exception e) {
        super(e);
    }

}
