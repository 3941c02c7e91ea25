package com.elnerix.s32ds.cross.sdk.ui.internal.handler;

import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.internal.SDKValidator;

import org.eclipse.jface.dialogs.TitleAreaDialog;

public class SDKImportDialogHandler extends SDKDialogHandler{
    
    public SDKImportDialogHandler(TitleAreaDialog dialog) {
        // No project is passed, so this handler only runs the archive descriptor check.
        super(dialog, null);
    }
    
    /**
     * validate archive SDK header
     * 
     * @param locationFileName
     * 
     * @return validation status, true - valid descriptor file exists, false - valid descriptor file doesn't exist
     */
    public boolean validateSDKDescriptor(String locationFileName) {
        // Only a missing descriptor fails; other results pass. The message names sources.xml and
        // the archive.
        if (SDKValidator.Result.DESCRIPTOR_NOT_EXISTS == validator.validateArchiveDescriptor(locationFileName)) {
            dialog.setErrorMessage(String.format(Messages.SDKImportDialog_ARCH_NO_XML, "sources.xml", locationFileName));
            return false;
        }
        
        return true;
    }

}
