package com.elnerix.s32ds.debug.ka.freertos.model;

import com.elnerix.s32ds.debug.ka.freertos.controller.FreeRTOSIStoreManager;
import com.elnerix.s32ds.debug.ka.model.OSAbstractData;
import com.elnerix.s32ds.debug.ka.model.OSDataStructure;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.dsf.debug.service.IRunControl;

/**
 * RTOSTimer.java
 * 
 * Representation of a single freeRTOS timer
 * 
 */
public class RTOSTimer extends OSDataStructure{

    /* A list of invalid indexes on the timer */
    private List<String> invalidIndexes = new LinkedList<String>();

    /**
     * Constructor
     * 
     * @param ecdc 
     *     ICommand Context
     * @param lAddressIn
     *     Long address of the freeRTOS timer
     */
    public RTOSTimer(IRunControl.IExecutionDMContext ecdc, long lAddressIn, FreeRTOSIStoreManager storeManager) {   

        
        bValid = true;
        // Set before prvObtainStructure, which runs at the end of the constructor.
        lAddress = lAddressIn;
        
        // Save any queries in a member variable - can then be used by generic protected methods!
        sStructureStartQueryString = "((xTIMER*)pxCurrentTCB)";
        sStructureSizeQueryString = "sizeof(xTIMER)";
        // Prefixes the superclass builds member and size queries from. They must be set before
        // prvObtainStructure.
        sStructureMemberQueryString = "&(((xTIMER*)pxCurrentTCB)->";
            
        // Populate the timer data structure
        data.put("name", new StringPointerData(ecdc, "pcTimerName",storeManager));
        data.put("period", new NumericalData(ecdc, "xTimerPeriodInTicks",storeManager));
        // The reload word shows as "Off" for 0, "Auto" for 1 and "Unknown" for anything else.
        data.put("reload", new TimerAutoReloadData(ecdc, "uxAutoReload",storeManager));
        // The callback and the ID are pointers, shown as raw hex words.
        data.put("callback", new OSData(ecdc, "pxCallbackFunction",storeManager));
        data.put("id", new OSData(ecdc, "pvTimerID",storeManager));

        // Runs last, after the query strings and all data items are in place.
        prvObtainStructure(ecdc,invalidIndexes);
    }
    
    /**
     * Returns the name of the timer
     * @return <code>String</code>
     */
    public String getTimerName(){
        return (data.get("name")).getValue();
    }
    
    /**
     * Returns the timer period in ticks
     * @return <code>String</code>
     */
    public String getTimerPeriod(){
        return (data.get("period")).getValue();
    }
    
    /**
     * Returns the reload value of the timer
     * @return <code>String</code>
     */
    public String getTimerReloadValue(){
        // One of "Off", "Auto" or "Unknown", based on the exact raw word.
        return (data.get("reload")).getValue();
    }
    
    /**
     * Returns the timer callback function value
     * @return <code>String</code>
     */
    public String getTimerCallbackFunction(){
        return (data.get("callback")).getValue();
    }
    
    /**
     * Returns the timer ID
     * @return <code>String</code>
     */
    public String getTimerID(){
        return (data.get("id")).getValue();
    }
}
