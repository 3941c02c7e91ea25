package com.elnerix.s32ds.debug.ka.freertos.model;

import com.elnerix.s32ds.debug.ka.KAPluginActivator;
import com.elnerix.s32ds.debug.ka.freertos.controller.FreeRTOSIStoreManager;

import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.core.runtime.Status;

/**
 * NumericalData.java
 * 
 * General class to extract a numerical value from a C variable
 * 
 */
public class NumericalData extends OSData {
    
    /**            
     * Constructor          
     * @param ecdc
     *     ICommand context
     * @param query
     *     String query expression to evaluate (not including &)
     */
    public NumericalData(IRunControl.IExecutionDMContext ecdc,
            String query, FreeRTOSIStoreManager storeManager) {
        super(ecdc, query,storeManager);
    }
    
    /**
     * Returns the appropriately formatted numerical value.
     * 
     * If the value is not a number, this method will parse it accordingly e.g. for an empty value return "Not known"
     * 
     * @return - String representation the value
     */
    public String getValue(){
        String sReturnVal;
        // An empty value means nothing was read for this field, so "Not known" is shown instead of
        // a number.
        if (this.sValue.equalsIgnoreCase("")) {
            sReturnVal = "Not known";
        } else {
            try {
                // Long.decode accepts the "0x" prefix, so a word such as "0x0000001A" is shown in
                // decimal as "26". A value that cannot be parsed is logged and shown as an empty
                // string.
                Long lValue = Long.decode(this.sValue);
                sReturnVal = lValue.toString();
            } catch (NumberFormatException e) {
                sReturnVal = "";
                KAPluginActivator.log( new Status(Status.ERROR,"com.elnerix.s32ds.viewer.freertos", "getValue: " + e.getMessage()));
            }
        }
        return sReturnVal;
    }
}
