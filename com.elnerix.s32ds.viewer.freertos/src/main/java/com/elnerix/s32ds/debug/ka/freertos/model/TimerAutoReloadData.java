/*
 * Shows a timer's reload field as "Off", "Auto" or "Unknown".
 */
package com.elnerix.s32ds.debug.ka.freertos.model;

import com.elnerix.s32ds.debug.ka.freertos.controller.FreeRTOSIStoreManager;

import org.eclipse.cdt.dsf.debug.service.IRunControl;

/**
 * TimerAutoReloadData.java
 * 
 * Represents the reload field of a timer
 */
public class TimerAutoReloadData extends OSData{

    public TimerAutoReloadData(IRunControl.IExecutionDMContext ecdc, String sQuery, FreeRTOSIStoreManager storeManager){
        super(ecdc, sQuery,storeManager);
    }
    
    public String getValue(){
        String sReturnVal;
        // Compares the raw hex word exactly, so only 0 and 1 map to a mode; any other word gives
        // "Unknown".
        if( sValue.equals("0x00000000") ){
            sReturnVal = "Off";
        }else if( sValue.equals("0x00000001") ){
            sReturnVal = "Auto";
        }else{
            sReturnVal = "Unknown";
        }
        return sReturnVal;
    }
}
