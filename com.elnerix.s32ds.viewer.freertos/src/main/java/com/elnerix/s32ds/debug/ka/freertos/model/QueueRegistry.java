package com.elnerix.s32ds.debug.ka.freertos.model;

import com.elnerix.s32ds.debug.ka.freertos.controller.FreeRTOSIStoreManager;
import com.elnerix.s32ds.debug.ka.model.OSAbstractData;
import com.elnerix.s32ds.debug.ka.model.OSDataStructure;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.dsf.debug.service.IRunControl;

/**
 * QueueRegistry.java
 * 
 * Representation of a queue registry.
 * 
 */
public class QueueRegistry extends OSDataStructure {

    /* A reference to the RTOSQueue object contained in this queue registry */
    public RTOSQueue xQueue;
    
    /* A list of invalid indexes into the queue registry */
    private List<String> invalidIndexes = new LinkedList<String>();

    /**
     * Constructor
     * @param ecdc
     *     IExecutionDMContext 
     * @param storeManager   
     *     The store manager used for the queries
     */
    public QueueRegistry(IRunControl.IExecutionDMContext ecdc, FreeRTOSIStoreManager storeManager) {

    	// Populate the queue registry data structure
        data.put("name", new StringPointerData(ecdc, "pcQueueName",storeManager));            
        // The handle keeps the raw 10-character hex word. It is not numerically formatted like
        // NumericalData.
        data.put("handle", new OSData(ecdc, "xHandle",storeManager));
            
        // Store class queries in a member variable - used by generic protected methods
        sStructureStartQueryString = "&(xQueueRegistry[0])";
        // The superclass builds its start, size and member queries from these three strings, so
        // they must be set before prvObtainStructure runs.
        sStructureSizeQueryString = "sizeof(xQueueRegistryItem)";
        sStructureMemberQueryString = "&((xQueueRegistry[0]).";
        
        // Get the data for this queue registry
        prvObtainStructure(ecdc, invalidIndexes);
    }

    /**
     * This method overrides the parent's implementation.
     * @param sData
     *      The data to set from
     */
    public void setMemberValues(String sData){
        
        // If the raw data is unchanged, no field can differ, so decoding is skipped and sRawBytes
        // is left as it is.
        if(!sData.equals(sRawBytes)){
            sRawBytes = sData;
            for(OSAbstractData qrData : data.values()) {
                qrData.setValue(sData);
            }
        }
    }
    
    /**
     * Gets the name of this queue
     * @return - String representation of the queue's name
     */
    public String getQueueName(){
        // The key must match one put in the constructor. An unknown key returns null from the map.
        return (data.get("name")).getValue();
    }
    
    /**
     * Gets the handle of this queue (memory address)
     * @return - String representation of the queue's handle
     */
    public String getQueueHandle(){
        return (data.get("handle")).getValue();
    }
}
