package com.elnerix.s32ds.debug.ka.freertos.model;

import com.elnerix.s32ds.debug.ka.freertos.controller.FreeRTOSIStoreManager;
import com.elnerix.s32ds.debug.ka.model.OSAbstractData;
import com.elnerix.s32ds.debug.ka.model.OSDataStructure;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.dsf.debug.service.IRunControl;

/**
 * TCB.java
 * 
 * Task Control Block class
 * 
 */
public class TCB extends OSDataStructure implements IOSTask{

    /* Specifies if this TCB is the currently executing TCB */
    private boolean bIsCurrentTCB = false;

    /* Specifies if this TCB is waiting on any kernel object */
    private boolean bIsBlockedOnObject = false;

    /** A reference to the store manager */
    private FreeRTOSIStoreManager storeManager;

    /** The context for queries from this object */
    private IRunControl.IExecutionDMContext context;

    /* A list of invalid indexes in the TCB */
    private List<String> invalidIndexes = new LinkedList<String>();

    /**
     * Constructor
     * @param ecdc
     *      ICommandContext
     * @param lAddressIn
     *      Long address of the TCB start
     * @param bStackCheckingOn
     *      Specifies if stack checking is on
     */
    public TCB(IRunControl.IExecutionDMContext ecdc, long lAddressIn, boolean bStackCheckingOn, FreeRTOSIStoreManager storeManager) {

        // Save the IExecutionDMContext
        this.context = ecdc;
        // Kept for getTaskState, which looks up the task store for this context.
        this.storeManager = storeManager;

        // The address of this TCB
        lAddress = lAddressIn;
        bValid = true;

        // Save class queries in a member variable - used by generic protected methods
        sStructureStartQueryString = "pxCurrentTCB";
        // Prefixes for the superclass queries. They must be set before prvObtainStructure.
        sStructureSizeQueryString = "sizeof(*pxCurrentTCB)";
        sStructureMemberQueryString = "&(pxCurrentTCB->";

        // Populate the TCB data structure
        data.put("name", new TaskNameData(ecdc, "${tasks.c}pcTaskName",storeManager));
        // Holds the address of the list that contains xStateListItem. The task store maps that
        // address to a state name.
        data.put("state", new OSData(ecdc, "${tasks.c}xStateListItem.pvContainer",storeManager));
        data.put("priority", new NumericalData(ecdc, "${tasks.c}uxPriority",storeManager));
        data.put("basePriority", new NumericalData(ecdc, "${tasks.c}uxBasePriority",storeManager));
        data.put("stackStart", new OSData(ecdc, "${tasks.c}pxStack",storeManager));
        data.put("stackTop", new OSData(ecdc, "${tasks.c}pxTopOfStack",storeManager));
        // TaskEventData turns the event list address into a queue name.
        data.put("event", new TaskEventData(ecdc, "${tasks.c}xEventListItem.pvContainer",storeManager));
        
        // Fill in the Raw Bytes list of the TCB based on these queries
        prvObtainStructure(ecdc,invalidIndexes);
    }

    
    public String getTaskName() {
        return (data.get("name")).getValue();
    }
    
    public String getTaskPriority() {
        String sReturn = "Unknown";

        sReturn = (data.get("priority")).getValue();

        // If uxBasePriority is not available just return the priority 
        if( (data.get("basePriority")).getOffsetIntoStruct() < 0){
            // A negative offset means uxBasePriority was not found in the structure, so only the
            // current priority is shown.
            return sReturn;
        }

        // The format is base/current. For example, base 3 and current 5 gives "3/5".
        sReturn = (data.get("basePriority")).getValue() + "/" + sReturn;

        return sReturn;
    }
    
    public String getTaskState() {
        String sReturnVal;
        String sContainer;
        
        if(this.bIsCurrentTCB){
            sReturnVal = "RUNNING";
        }else{

            // Get the state of the task by looking at which list it's xStateListItem is in.
            sContainer = (data.get("state")).getValue();
            if (sContainer.equalsIgnoreCase("")) {
                sReturnVal = "Not known";
            } else {
                
            	// The container address is looked up in the task store for this context to get the
            	// state name.
            	sReturnVal = this.storeManager.getTaskStore(this.context).sGetStateFromListAddress(Long.decode(sContainer));

                // A suspended task that waits on an object is shown as blocked
                if( (sReturnVal == "SUSPENDED")
                        && this.bIsBlockedOnObject){
                    sReturnVal = "BLOCKED";

                // A blocked task that waits on no object is delaying
                }else if( (sReturnVal == "BLOCKED")
                        && !this.bIsBlockedOnObject){
                    sReturnVal = "DELAYING";
                }
            }
        }
        return sReturnVal;
    }

    public String getTaskStackStart() {
        return (data.get("stackStart")).getValue();
    }

    public String getTaskStackTop() {
        return (data.get("stackTop")).getValue();
    }

    public String getTaskEvent() {
        return (data.get("event")).getValue();
    }


    /**
     * This method updates the data items from the raw bytes of the TCB.
     * @param sData
     *      The data to set from
     * @param lCurrentTCB
     *      Address of the currently executing TCB
     */
    public void setMemberValues(String sData, long lCurrentTCB){
        long lFinalAddress;

        lFinalAddress = lAddress;
        
        // Before updating the values - show that the values have not yet changed
        for(OSAbstractData tcbData : data.values()) {
            // Every item saves its value before any decoding, so each change check compares
            // against the previous call.
            tcbData.saveValue();
        }

        this.bIsCurrentTCB = false;
        
        // Check if the TCB has changed
        if( (sData.equals(this.sRawBytes) )
                && !(lCurrentTCB == lFinalAddress) ){
            // Unchanged bytes on a task that is not current are skipped. The current task is
            // always decoded again.
            return;
        }else{
            this.sRawBytes = sData;
            
            for(OSAbstractData tcbData : data.values()) {
                // Update the data items
                if( tcbData.getOffsetIntoStruct() < 0){
                    // Members whose offset could not be found are not decoded.
                    continue;
                }
                // First make sure each data item specifically knows if it's changed
                tcbData.setValue(sData);
            }
        }

        // Compare addresses to find the currently active TCB
        if(lCurrentTCB == lFinalAddress){
            this.bIsCurrentTCB = true;
            // Mark the raw bytes so the active TCB is always updated next time
            this.sRawBytes = this.sRawBytes + ",";
        }else{
            this.bIsCurrentTCB = false;
        }

        //if we're waiting on an object set the relevant flag - used later for aliasing
        //Queue names might not be loadable, so simply check if you're waiting on anything:
        //the event item decodes a null list pointer as "None".
        if( (data.get("event")).getValue().equals("None")){
            this.bIsBlockedOnObject = false;
        }else{
            this.bIsBlockedOnObject = true;
        }
    }
    
    public boolean isCurrentTask(){
        // Set by setMemberValues, which compares the TCB address with the current TCB address.
        return this.bIsCurrentTCB;
    }

}
