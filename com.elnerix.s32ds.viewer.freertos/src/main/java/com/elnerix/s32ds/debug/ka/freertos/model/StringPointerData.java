/*
 * Turns a C char pointer field in a target structure into its text. The pointer word is taken from
 * the structure's raw hex words, byte-swapped on little-endian targets, and followed with a
 * debugger memory read. The bytes read are then decoded up to the first 0x00.
 */
package com.elnerix.s32ds.debug.ka.freertos.model;

import com.elnerix.s32ds.debug.ka.KAPluginActivator;
import com.elnerix.s32ds.debug.ka.dsf.DSFInterface;
import com.elnerix.s32ds.debug.ka.freertos.controller.FreeRTOSIStoreManager;

import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.core.runtime.Status;

/**
 * StringPointerData.java
 * 
 * General class to extract a string from C char *
 * 
 */
public class StringPointerData extends OSData{
    
    /**
     * Contructor
     * @param ecdc
     *  IExecutionDMContext
     * @param query
     *   String query expression to evaluate
     */
    public StringPointerData(IRunControl.IExecutionDMContext ecdc,
                             String query,
                             FreeRTOSIStoreManager storeManager) {
        super(ecdc,query,storeManager);
    }
    
    /* (non-Javadoc)
     * @see com.elnerix.s32ds.debug.ka.freertos.model.OSData#setValue(java.lang.String)
     * Re-implemented because the pointer has to be dereferenced.
     */
    public boolean setValue(String sValueList){
        int iValueLocation;
        String sStringPointer;
        String sStringMemory = null;
        
        saveValue();
        // Each 32-bit word takes 11 characters in the list ("0x", 8 hex digits and a space), so
        // offset 8 gives word 2 at character 22.
        iValueLocation = iOffsetIntoStruct / 4;
        iValueLocation = iValueLocation * 11;
        
        if(sValue == ""){
            try{
                sStringPointer = sValueList.substring(iValueLocation, iValueLocation+10);

                // The pointer must be in big-endian order before Long.decode, or the read would go
                // to a byte-reversed address.
                if (!storeManager.isBigEndian(context)){
                    sStringPointer = sSwapHexWord(sStringPointer);
                }
                
                // A null pointer is not read, so sStringMemory stays null and the name becomes "".
                if( !(sStringPointer.equals("0x00000000")) ){
                    // Asks for 100 from the pointed address; text longer than that read is cut
                    // short.
                    sStringMemory = DSFInterface.getDefault().sGetMemory(this.context, Long.decode(sStringPointer), 100);
                }
                
            // Recover from unparsable or unreadable pointers
            }catch(NumberFormatException e){
                KAPluginActivator.log( new Status(Status.ERROR,"com.elnerix.s32ds.viewer.freertos", "DataItem: Failed to parse char * address.\n"+e.getMessage()));
                sStringMemory = null;
            } catch (ExecutionException e) {
                KAPluginActivator.log( new Status(Status.ERROR,"com.elnerix.s32ds.viewer.freertos", "DataItem: Failed to load char * address.\n"+e.getMessage()));
                sStringMemory = null;
            }
            // Parse and read failures also land here with null, so the value is cleared rather
            // than left stale.
            if(sStringMemory!=null){
                sValue = OSData.sReadStringFromBufferBigEndian(sStringMemory); 
            }else{
                sValue = "";
            }
        }
        
        // True only when the decoded text differs from the value saved by saveValue.
        return !sOriginal.equals(sValue);
        
    }
}
