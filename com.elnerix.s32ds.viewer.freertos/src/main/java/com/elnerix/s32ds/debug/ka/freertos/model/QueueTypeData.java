package com.elnerix.s32ds.debug.ka.freertos.model;

import com.elnerix.s32ds.debug.ka.freertos.controller.FreeRTOSIStoreManager;

import org.eclipse.cdt.dsf.debug.service.IRunControl;

/**
 * QueueTypeData.java
 * 
 * OSData class specifically for the ucQueueType field of a queue
 * 
 */
public class QueueTypeData extends OSData {

    /* A hardcoded array of queue type strings*/
    private static final String[] sQueueType =  {"Queue"    ,
            "Mutex"    ,
            "CntSem"   ,
            "BinSem"   ,
            "RcrMtx"   }; 

    /**
     * Constructor
     * @param ecdc
     *      IExecutionDMContext
     * @param query 
     *     String query expression to evaluate
     */
    public QueueTypeData(IRunControl.IExecutionDMContext ecdc,
                         String query,
                         FreeRTOSIStoreManager storeManager){
        super(ecdc, query, storeManager);
    }

    /* (non-Javadoc)
     * @see com.elnerix.s32ds.debug.ka.freertos.model.OSData#setValue(java.lang.String)
     * Re-implemented because the queue type is a single byte within a word.
     */
    public boolean setValue(String sValueList){
        int iValueLocation;
        int iQueueType;
        int iByteUCQueueTypeAddress;
        
        saveValue();
        // sValue will now be last value from getValue()
        
        if ( (sValue == "") && (iOffsetIntoStruct != -1 ) ){
            // Decode the Queue type from the values read
            iValueLocation = iOffsetIntoStruct / 4;
            // The word start is found as in OSData, then the byte within the word. For example,
            // offset 22 is word 5, which starts at character 55, and the byte is at 55 + 2*2 + 2 =
            // 61.
            iValueLocation = iValueLocation * 11;

            // The words are read in memory order, so whatever the target's byte order the byte
            // offset within the word counts from the start of the word, and its offset will be
            // iValueLocation + [(iOffsetIntoStruct%4) * 2] + 2 (skipping "0x")
            iByteUCQueueTypeAddress = iValueLocation + ((iOffsetIntoStruct%4) * 2) + 2;
            
            // Two hex digits give a single byte, 0 to 255.
            iQueueType = Integer.parseInt(sValueList.substring(iByteUCQueueTypeAddress, iByteUCQueueTypeAddress+2), 16);
            // Use the type we just got to access the Queue type name
            sValue = prvGetQueueTypeName(iQueueType);
        }
        
        // Compares against the value saved by saveValue to report whether the type changed.
        return !sOriginal.equals(sValue);
    }
    
    /**
     * This method returns the string representation for the Queue type value.
     * 
     * @param iQueueType
     *     The byte value containing the Queue type
     * @return
     *     String representation of the queue type (or empty if index was wrong)
     */
    protected String prvGetQueueTypeName(int iQueueType){
        String sReturn;
        
        // The type byte is used directly as an index, so the order of sQueueType must follow the
        // type numbering. Values of 5 and above give an empty string.
        if(iQueueType < sQueueType.length){
            sReturn = sQueueType[iQueueType];
        }else{
            sReturn = "";
        }
        return sReturn;
    }
}
