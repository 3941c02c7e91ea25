package com.elnerix.s32ds.cross.sdk.ui.internal.handler;

import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.ui.internal.RenameDialog;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKImportPathResolveDialog;

import java.io.File;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * UI callback handler used in order to allow various panels from new SDK wizard to request user interaction for specific situations
 */
public class SDKImportUICallbackHandler {

    private Shell parent;
    /**
     * Stays -1 until setImportOrigin is called; only the value 2 changes what happens on cancel.
     */
    private int importOrigin;

    /**
     * Creates the callback handler
     * 
     * @param parent element used as parent element for UI elements
     */
    public SDKImportUICallbackHandler(Shell parent) {
        this.parent = parent;
        this.importOrigin = -1;
    }

    /**
     * Requests user interaction in order to rename the SDK mentioned by given parameter.
     * 
     * @param oldHeader specifies the current SDK header
     * @param initialMessage message with information related to the given SDK header
     * @return new SDK header in case the {@link Dialog#OK} was returned. Otherwise null is returned.
     */
    public SDKHeader requestRename(SDKHeader oldHeader, String initialMessage) {
        SDKHeader newSdkHeader = null;
        RenameDialog rd = new RenameDialog(parent, oldHeader, initialMessage);
        if (rd.open() == Dialog.OK) {
            // The new header takes the entered name and version and is derived from the old
            // header.
            newSdkHeader = new SDKHeader(rd.getSDKName(), rd.getSDKVersion(), oldHeader);
        }
        
        // null when the dialog is cancelled.
        return newSdkHeader;
    }
    
    /**
     * allows the user to select a file or folder
     * 
     * @param sdkHeader current selected SDK name
     * @param defaultLocation default location which will be selected
     * @return selected file or folder
     */
    public String requestSourceLocation(SDKHeader sdkHeader, File defaultLocation) {
        
        String selectedLocation = null;
        // defaultLocation must not be null because toString is called on it.
        SDKImportPathResolveDialog prd = new SDKImportPathResolveDialog(parent, defaultLocation.toString(), sdkHeader);
        if (prd.open() == Dialog.OK) {
            selectedLocation = prd.getSelectedLocation();
        } else {
            // on cancel, extracted files are removed for import origin 2
            if (2 == importOrigin) {
                // Deletes the folder reported by the dialog, not the defaultLocation argument.
                removeExtractedFilesFolder(prd.getDefaultLocation());
            }
        }
        
        // null on cancel, for any import origin.
        return selectedLocation;
    }
    
    
    /**
     * set the import origin
     * 
     * @param importOrigin
     */
    public void setImportOrigin(int importOrigin) {
        this.importOrigin = importOrigin;
    }
    
    
    /**
     * Deletion failures are only logged, never thrown. For a multi-status, each failed child is
     * logged on its own and the parent is not.
     */
    private void removeExtractedFilesFolder(String extractedFilesFolderPath) {
        IStatus status = SDKUtils.deleteFolder(new File(extractedFilesFolderPath));
        if (status.isMultiStatus()) {
            Stream.of(status.getChildren())
                  .filter(st -> !st.isOK())
                  .forEach(SDKSupportPlugin::log);
        } else if (!status.isOK()) {
            SDKSupportPlugin.log(status);
        }
    }
}
