package com.elnerix.s32ds.debug.ka.freertos.model;

import com.elnerix.s32ds.debug.ka.KAPluginActivator;
import com.elnerix.s32ds.debug.ka.freertos.controller.FreeRTOSIStoreManager;
import com.elnerix.s32ds.debug.ka.model.OSAbstractData;

import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.core.runtime.Status;

/**
 * OSData.java
 * 
 * Superclass for any basic data type item in the freeRTOS data structures
 * 
 */
@SuppressWarnings( "restriction" )
public class OSData extends OSAbstractData {

    /* Reference to manager for use in endianness calculations */
	protected FreeRTOSIStoreManager storeManager;
	
    /** 
     * Constuctor
     * @param ecdc
     *     IExecutionDMContext to use on queries
     * @param query 
     *     String query to send to the debugger
     */
    public OSData(IRunControl.IExecutionDMContext ecdc, String query, FreeRTOSIStoreManager storeManager) {
        super(ecdc, query,storeManager);
        this.storeManager = storeManager;
    }

    /**
     * This method can be used to retrieve a string from memory
     * 
     * @param sValueList
     *  A string of words separated by spaces. A character in the string is represented
     *  by one byte - 2 hex digits. The maximum value is 4 spaces starting at a word
     *  boundary. Strings are terminated the first time 0x00 is detected in a string.
     * @return
     *  The characters read before the terminating 0x00
     */
    public static String sReadStringFromBufferBigEndian(String sValueList){
        int iIndex;
        int iCharIndex = 0;
        int iWordIndex = 0;
        boolean done = false;
        // Each character takes at least two hex digits in the input, so an array the length of the
        // input always has room for every decoded byte.
        byte[] cChars = new byte[sValueList.length()];
        String sWord; 
        String sTemp = null;
        String sReturn;

        /* Loop through each word in the list */
        do {
            /* Get the next word and break it down */
            sWord = sValueList.substring(iWordIndex, iWordIndex+10);
            // Skips the "0x" prefix and reads the four byte pairs of each 10-character word in the
            // order they are printed.
            for (iIndex = 2; iIndex < 10; iIndex+=2 ){
                sTemp = sWord.substring(iIndex,iIndex+2);
                try {
                    cChars[iCharIndex] = (byte)Integer.parseInt(sTemp, 16);
                    iCharIndex++;
                } catch (NumberFormatException e) {
                    sTemp = "00";
                    KAPluginActivator.log( new Status(Status.ERROR,"com.elnerix.s32ds.viewer.freertos", "sReadStringFromBufferBigEndian: " + e.getMessage()));
                }
                // A zero byte ends the string. A pair that cannot be parsed is treated as zero, so
                // it also ends the string.
                if ( sTemp.equals( "00" )) {
                    done = true;
                    break;
                }
            }
            // The next word starts 11 characters on: "0x", then 8 digits, then one separating
            // space.
            iWordIndex+=11;
        } while(!done && iWordIndex + 10 <= sValueList.length());

        sReturn = new String(cChars);
        // Return the string from 0 to before the NULL termination char, if one was found
        sReturn = sReturn.substring(0, done ? iCharIndex - 1 : iCharIndex);
        return sReturn;
    }

    /** 
     * A generic method that sets the value of this object and returns true if the value has changed
     * 
     * @param sValueList
     *      <code>String</code> containing the value
     */
    public boolean setValue(String sValueList){
    	int iValueLocation;
        
        // Must run before sValue is overwritten, so that sOriginal holds the previous value for
        // the change check on return.
        saveValue();
        // sValue will now contains the last value returned by getValue
        
        // Decode the value from the string given
        iValueLocation = iOffsetIntoStruct / 4;
        // Moves to the start of the whole word that holds the field. For example, offset 13 is
        // word 3, which starts at character 33, so the value is characters 33 to 42. Any byte
        // offset within the word is dropped.
        iValueLocation = iValueLocation * 11;
        sValue = sValueList.substring( iValueLocation, iValueLocation + 10);

        /* If the returned information is in little endian ordering, reorder the words as they are fetched */
        if ( !storeManager.isBigEndian(context) ){
            // Reorders the word so that it reads most significant byte first, whatever the
            // target's byte order.
            sValue = sSwapHexWord(sValue);
        }
        // sValue is declared in OSAbstractData
        return !sOriginal.equals(sValue); 
    }
}
