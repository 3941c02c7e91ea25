/*
 * Checked exception thrown when a declaration field fails validation.
 */
package com.elnerix.s32ds.cross.core.ui.intrinsics;

class IntrinsicDeclarationException extends Exception {

    IntrinsicDeclarationException(String message) {
        super(message);
    }
}
