package com.elnerix.s32ds.debug.ka.freertos.model;

import com.elnerix.s32ds.debug.ka.KAPluginActivator;
import com.elnerix.s32ds.debug.ka.dsf.DSFInterface;
import com.elnerix.s32ds.debug.ka.freertos.controller.FreeRTOSIStoreManager;
import com.elnerix.s32ds.debug.ka.model.OSAbstractData;
import com.elnerix.s32ds.debug.ka.model.OSDataStructure;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.core.runtime.Status;

/**
 * RTOSQueue.java
 * 
 * Representation of a RTOS Queue
 * 
 */
public class RTOSQueue extends OSDataStructure{

	/* The address of the start of the queue data structure */
    private String address;
    
    /* The name of the queue */
    private String name;
    
    /* A string representing the address of the memory location of the linked list of TCBs waiting to send to this queue */
    private String sTasksWaitingToSendListAddress;
    
    /* A string representing the address of the memory location of the linked list of TCBs waiting to receive from this queue */
    private String sTasksWaitingToReceiveListAddress;

    /* A list of invalid indexes for this Queue */
    private List<String> invalidIndexes = new LinkedList<String>();
    
    /**
     * Constructor
     * @param ecdc
     *     IExecutionDMContext
     * @param sQueueName
     *     String name of the queue
     * @param sQueueAddress 
     *     String address
     */
    public RTOSQueue(IRunControl.IExecutionDMContext ecdc, String sQueueName, String sQueueAddress, FreeRTOSIStoreManager storeManager){

        name = sQueueName;
        address = sQueueAddress;
        // Long.decode needs a decimal, "0x" hex or leading-zero octal string. Anything else throws
        // NumberFormatException out of the constructor.
        lAddress = Long.decode(sQueueAddress);
        bValid = true;

        // Store the debugger queries in member variables - accessed by the protected methods in the superclass
        sStructureStartQueryString = "((xQUEUE*)pxCurrentTCB)";
        // These are prefixes the superclass builds its queries from. They must be set before
        // prvObtainStructure below.
        sStructureSizeQueryString = "sizeof(xQUEUE)";
        sStructureMemberQueryString = "&(((xQUEUE*)pxCurrentTCB)->";

        // Populate the data structures
        data.put("length", new NumericalData(ecdc, "uxLength",storeManager));
        // Each key must match the one its getter reads. A missing key makes the getter fail on a
        // null entry.
        data.put("itemSize", new NumericalData(ecdc, "uxItemSize",storeManager));
        data.put("messagesWaiting", new NumericalData(ecdc, "uxMessagesWaiting",storeManager));
        // These two counts come from the uxNumberOfItems member of each waiting list, so they are
        // numbers of tasks, not list addresses.
        data.put("sendTasks", new NumericalData(ecdc, "xTasksWaitingToSend.uxNumberOfItems",storeManager));
        data.put("receiveTasks", new NumericalData(ecdc, "xTasksWaitingToReceive.uxNumberOfItems",storeManager));
        // The queue type is a single byte inside a word, so it needs QueueTypeData rather than
        // NumericalData.
        data.put("type", new QueueTypeData(ecdc, "ucQueueType",storeManager));

        // Fill in the raw bytes
        prvObtainStructure(ecdc,invalidIndexes);
        
        // Calculate the addresses of the lists containing TCBs waiting to send to and receive from the queue.
        prvGetListAddresses(ecdc);
    }

    /**
     * This method calculates the addresses of the lists containing TCBs waiting to send to and receive from the queue.
     * @param dmc
     *     IExecutionDMContext
     */
    private void prvGetListAddresses(IRunControl.IExecutionDMContext dmc){
        String sExpression;       
        
        // If the DSF interface is absent or evaluation fails, both list addresses stay null and
        // their getters return null.
        try {
            DSFInterface runService = DSFInterface.getDefault();
            
            if(runService!=null) {
                /* Evaluate the address of the list of tasks waiting to send */
                sExpression = "(&((((xQUEUE*)" + this.lAddress + ")->xTasksWaitingToSend" + ")))";

                // lAddress is put into the expression in decimal. Only the first space-separated
                // token of the reply is kept as the address.
                sTasksWaitingToSendListAddress = runService.sEvaluateExpression(dmc, sExpression).split(" ")[0];

                /* Evaluate the address of the list of tasks waiting to receive */
                sExpression = "(&((((xQUEUE*)" + this.lAddress + ")->xTasksWaitingToReceive" + ")))";

                sTasksWaitingToReceiveListAddress = runService.sEvaluateExpression(dmc, sExpression).split(" ")[0];
            }
        } catch (ExecutionException e) {
            KAPluginActivator.log( new Status(Status.ERROR,"com.elnerix.s32ds.viewer.freertos", "prvGetListAddresses: " + e.getMessage()));
            // The failure is logged and printed but not rethrown, so the queue is still
            // constructed.
            e.printStackTrace();
        }
        
    }
    
    /**
     * Getter method for the memory location that holds the TCBs waiting to send to this queue
     * @return 
     *     String representation of the memory location
     */
    public String getTxQueueAddress(){
        // Null if the address could not be evaluated during construction.
        return sTasksWaitingToSendListAddress;
    }
    
    /**
     * Getter method for the memory location that holds the TCBs waiting to receive from this queue
     * @return 
     *     String representation of the memory location
     */
    public String getRxQueueAddress(){
        return sTasksWaitingToReceiveListAddress;
    }
    
    /**
     * Getter method for the name of the queue
     * @return - String representation of the queue name
     */
    public String getQueueName(){
        return name;
    }
    
    /**
     * Getter method for the address of the queue
     * @return - String representation of the queue's address
     */
    public String getQueueAddress(){
        return address;
    }
    
    /**
     * Getter method for the maximum number of items this queue can store
     * @return - String representation of the maximum queue length
     */
    public String getQueueMaxLength(){
        // NumericalData formatting applies: decimal, "Not known" when empty, or an empty string
        // when unparsable.
        return (data.get("length")).getValue();
    }
    
    /**
     * Getter method for the maximum item size that this queue can store
     * @return - String representation of the maximum item size
     */
    public String getQueueItemSize(){
        return (data.get("itemSize")).getValue();
    }
    
    /**
     * Getter method for the current number of items held in this queue
     * @return - String representation of the current queue length
     */
    public String getQueueCurrentLength(){
        return (data.get("messagesWaiting")).getValue();
    }
    
    /**
     * Getter method for the number of tasks waiting to send to this queue
     * @return - String representation of the number of tasks waiting to send
     */
    public String getQueueNumberOfWaitingToSendTasks(){
        return (data.get("sendTasks")).getValue();
    }
    
    /**
     * Getter method for the number of tasks waiting to receive from this queue
     * @return - String representation of the number of tasks waiting to receive
     */
    public String getQueueNumberOfWaitingToRecieiveTasks(){
        return (data.get("receiveTasks")).getValue();
    }
    
    /**
     * Getter method for the type of this queue e.g. binary semaphore, counting semaphore
     * @return - String representation of the queue's type
     */
    public String getQueueType(){
        // One of the names in the QueueTypeData table, or an empty string for an unlisted type.
        return (data.get("type")).getValue();
    }
    
    
}
