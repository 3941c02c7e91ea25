package com.elnerix.s32ds.debug.ka.freertos.model;

import com.elnerix.s32ds.debug.ka.freertos.controller.FreeRTOSIStoreManager;

import org.eclipse.cdt.dsf.debug.service.IRunControl;

/**
 * TaskNameData.java
 * 
 * Class to represent names contained in tasks
 * 
 */
public class TaskNameData extends OSData {

    /**
     * Constructor
     * @param ecdc
     *  IExecutionDMContext 
     * @param query
     *  String query expression to evaluate
     */
    public TaskNameData(IRunControl.IExecutionDMContext ecdc, String query, FreeRTOSIStoreManager storeManager) {
        super(ecdc, query,storeManager);
    }

    /* (non-Javadoc)
     * @see com.elnerix.s32ds.debug.ka.freertos.model.OSData#setValue(java.lang.String)
     * Re-implemented because the name is an array rather than a pointer. Uses word alignment.
     */
    public boolean setValue(String sValueList){
        int iValueLocation;

        saveValue();
        // sValue will now be last value from get value
        
        iValueLocation = iOffsetIntoStruct / 4;
        // The name is an inline array that can span several words, so the rest of the dump from
        // its word onward is passed on.
        iValueLocation = iValueLocation * 11;
        
        if(sValue == ""){
            // Reading starts at the first byte of the word, so the array is expected to begin on a
            // 4-byte boundary.
            sValue = sReadStringFromBufferBigEndian(sValueList.substring(iValueLocation));
        }
        
        return !sOriginal.equals(sValue);
    }
}
