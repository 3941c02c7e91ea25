/*
 * Answers the "canReset" property for Eclipse expressions by adapting the receiver to an ILaunch
 * and, if that launch is still running, judging its launch configuration in
 * viewerSelectionContains. That check reads the device name, the selected core number and the
 * NUMBER_ELVES attribute. It returns false only for devices listed in the pattern list whose
 * configuration has a positive NUMBER_ELVES value or core 1 selected. Any other device, or a
 * failed attribute read, gives true.
 */
package com.elnerix.s32ds.cdt.debug.resetbutton;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public class ResetPropertyTester extends PropertyTester 
{
	public static final String PROPERTY_NAMESPACE = "com.elnerix.s32ds.cdt.debug.resetbutton";
	public static final String PROPERTY_CAN_RESET = "canReset";
	/**
	 * Fallback device name when the attribute is absent; it is not in the pattern list, so such
	 * configurations count as resettable.
	 */
	public static final String ATTR_DEFAULT = "unknown";
	
	public static final String PNE_NAMESPACE = "com.pemicro.debug.gdbjtag.pne.";
	public static final String ATTR_PE_DEVICE_NAME = PNE_NAMESPACE + "PE.DEVICE_NAME";
	public static final String ATTR_PE_SELECTED_CORE_NUMBER = PNE_NAMESPACE + "selectedCoreNumber";
	public static final String ATTR_PE_NUMBER_ELVES = PNE_NAMESPACE + "NUMBER_ELVES";

    /**
     * Device names compared by exact, case-sensitive equality; only these can have reset refused.
     */
    private final List<String> pattern = new ArrayList<String>();
    
    public ResetPropertyTester() {
    	pattern.add("Freescale_MAC57D5xx_MAC57D54H");
    	pattern.add("NXP_MAC57D5xx_MAC57D54H");    	
    	pattern.add("Freescale_S32Vxxx_S32V234M100");
    	pattern.add("NXP_S32Vxxx_S32V234M100");    	    	    	
    }

	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) 
	{
		// Any other property name, or a null receiver, yields false; args and expectedValue are
		// ignored.
		if(PROPERTY_CAN_RESET.equals(property) && receiver != null)
		{
			ILaunch launch = (ILaunch) Platform.getAdapterManager().getAdapter(receiver, ILaunch.class);
			// A receiver with no ILaunch adapter, or a terminated launch, also yields false.
			if(launch != null && !launch.isTerminated())
			{
		    	ILaunchConfiguration lc = launch.getLaunchConfiguration();	
		    	return viewerSelectionContains(lc);
			}
		}
		
		return false;
	}
	
    protected boolean viewerSelectionContains(ILaunchConfiguration lc) 
    {
        try
        {                   
            String deviceName = lc.getAttribute(ATTR_PE_DEVICE_NAME, ATTR_DEFAULT);
            int coreNumber = lc.getAttribute(ATTR_PE_SELECTED_CORE_NUMBER, -1);
            int elvesNumber = lc.getAttribute(ATTR_PE_NUMBER_ELVES, -1);
               	
           	// Examples: a listed device with NUMBER_ELVES 2 gives false; with it absent (-1) and
           	// core 1 gives false; with it absent and core 0 gives true.
           	if (!pattern.contains(deviceName)){
           		return true;
           	} else if (elvesNumber > 0){
           		return false;
           	} else if (coreNumber==1){
           		return false;
           	}           		
           	return true;
           	
        }
        catch(CoreException e)
        {
        	// After logging, control falls through to the final return, so a read error leaves
        	// reset enabled.
        	Activator.log(0, "Can't read attribute", e);	//$NON-NLS-1$
        }
        return true;
    }
}
