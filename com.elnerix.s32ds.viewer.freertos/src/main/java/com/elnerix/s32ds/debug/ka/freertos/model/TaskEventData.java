package com.elnerix.s32ds.debug.ka.freertos.model;

import com.elnerix.s32ds.debug.ka.freertos.controller.FreeRTOSIStoreManager;

import org.eclipse.cdt.dsf.debug.service.IRunControl;

/**
 * TaskEventData.java
 * 
 * Class to represent the Event data in an object
 * 
 */
public class TaskEventData extends OSData{
    
    /**
     * Constructor
     * @param ecdc
     *  IExecutionDMContext 
     * @param query
     *  String query expression to evaluate
     */
    public TaskEventData(IRunControl.IExecutionDMContext ecdc,
                         String query,
                         FreeRTOSIStoreManager storeManager) {
        super(ecdc, query,storeManager);
    }

    /* (non-Javadoc)
     * @see com.elnerix.s32ds.debug.ka.freertos.model.OSData#setValue(java.lang.String)
     */
    public boolean setValue(String strValueList){
        int iValueLocation;

        saveValue();
        // Decode the event data from the string given
        iValueLocation = iOffsetIntoStruct / 4;
        iValueLocation = iValueLocation * 11;
        // Takes the 10-character word that holds the field, found by its word-aligned offset as in
        // OSData.
        sValue = strValueList.substring( iValueLocation, iValueLocation + 10);


        // A null list pointer skips the lookup and is turned into "None" below.
        if (!(sValue.equals("0x00000000"))) {
            if (!this.storeManager.isBigEndian(this.context)) {
                // Swapped so the address text matches the store's big endian form before lookup.
                sValue = sSwapHexWord(sValue);
            }
            sValue = this.storeManager.getQueueStore(this.context).sGetNameFromQueueAddress(sValue);
            // A result still starting with "0x" means the store had no name for the address.
            if (sValue.startsWith("0x")) {
                sValue = "Not known";
            }
        }
        // A null event list means the task waits on nothing
        if (sValue.equalsIgnoreCase("0x00000000")) {
            // A null event list means the task waits on nothing.
            sValue = "None";
        }

        return !sOriginal.equals(sValue);
    }
}
