/*
 * Handles the reset command by taking the launch of the first selected element. For a GDB launch
 * in debug mode, it queues work on that session's DSF executor that sends four MI commands in
 * order: set reset type "core", monitor "_reset", monitor "skipresume", then a console "continue".
 * Each command is sent from the completion callback of the one before, so they never overlap. The
 * services tracker made for the session is disposed once the last command completes.
 */
package com.elnerix.s32ds.cdt.debug.resetbutton.commands;

import com.elnerix.s32ds.cdt.debug.resetbutton.Activator;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.debug.service.command.CommandCache;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.mi.service.command.AbstractMIControl;
import org.eclipse.cdt.dsf.mi.service.command.commands.MIInterpreterExec;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

@SuppressWarnings("restriction")
public class ResetCore extends AbstractHandler {
	
	/**
	 * Shared by all handler instances and sessions; each reset overwrites them on the DSF executor
	 * thread.
	 */
	static DsfServicesTracker fServicesTracker;
	static AbstractMIControl fCommandControl;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
	    ISelection selection = HandlerUtil.getCurrentSelection(event);
	    // can I get the selected element in the Debug View?
	    if (selection instanceof IStructuredSelection) {
	      Object obj = ((IStructuredSelection)selection).getFirstElement();

	      // if adaptable to IAdaptable then adapt
	      if (obj instanceof IAdaptable) {
	        IAdaptable node = (IAdaptable)obj;
	        // get the launch to which the selected element belongs
	        ILaunch launch = (ILaunch)node.getAdapter(ILaunch.class);
	        // The instanceof test also rejects a null adapter result, so launch is never
	        // dereferenced when null.
	        if (launch instanceof GdbLaunch && (ILaunchManager.DEBUG_MODE).equals(launch.getLaunchMode())) 
	        {
	        	// returns GDB launch object
	       		GdbLaunch gdbLaunch = (GdbLaunch) launch;      
	       		
	       		// get the DSF session
       			DsfSession session = gdbLaunch.getSession();     	       			       			       		
    	        doReset(session);		            	        		       		    	        	            	        		       		    	        		
	        } 
	      }	    		
	    }
		
		// The reset runs later on the executor, so the handler returns before any command is sent.
		return null;
	}
    
    private static void doReset(final DsfSession session) 
    {    	
    	// DSF services must be used on the session executor thread, which is why all service and
    	// command work runs inside this runnable.
    	DsfExecutor executor = session.getExecutor();
       	executor.execute(new DsfRunnable() { 

    		public void run() {	
    	        // Tracker bound to this session's id; the last callback in the chain disposes it.
    	        final DsfServicesTracker servicesTracker = new DsfServicesTracker(Activator.getDefault().getBundle().getBundleContext(), session.getId());
    	        fServicesTracker = servicesTracker;
    			ICommandControlService commandControl = servicesTracker.getService(ICommandControlService.class);
    			
    	        if (AbstractMIControl.class.isAssignableFrom(commandControl.getClass())) {
    	        	fCommandControl = (AbstractMIControl) commandControl;
    	        }      			
    			
    			if(fCommandControl!=null)
    			{
        			// All four commands target the control's own context.
        			final ICommand<MIInfo> cmd0 = new MIResetTypeCommand(fCommandControl.getContext(), "core");
        			final ICommand<MIInfo> cmd1 = new MIMonitorCommand(fCommandControl.getContext(), "_reset");        			
        			final ICommand<MIInfo> cmd2 = new MIMonitorCommand(fCommandControl.getContext(), "skipresume");	    					
        			final ICommand<MIInfo> cmd3 = new MIInterpreterExec(fCommandControl.getContext(), "console", "continue");  			
	        		
        			// The instance initializer marks the control context available, then starts
        			// the chain by calling execute on this cache.
        			new CommandCache(session, commandControl) {
	        	        {
	        	        	setContextAvailable(commandControl.getContext(), true);
	        	        	// handleCompleted runs on success and on failure alike, so a failed
	        	        	// step does not stop the next one.
	        	        	execute(cmd0, new DataRequestMonitor<MIInfo>(session.getExecutor(), null){
	        	        		@Override
	        	        		protected void handleCompleted() {
	        	        			execute(cmd1, new DataRequestMonitor<MIInfo>(session.getExecutor(), null){
	        	        			@Override
	        	        			protected void handleCompleted() {
	        	        				execute(cmd2, new DataRequestMonitor<MIInfo>(session.getExecutor(), null) {
	        	        				@Override
	        	        				protected void handleCompleted() {
	        	        					// "continue" is sent as a console command through the
	        	        					// MI interpreter-exec command.
	        	        					execute(cmd3, new DataRequestMonitor<MIInfo>(session.getExecutor(), null) {
	        	        						@Override
	        	        						protected void handleCompleted() {
	        	        							// Disposing here releases the session's service
	        	        							// references only after the final command completes.
	        	        							servicesTracker.dispose();
	        	        						}
	        	        					});
	        	        				}       				
	        	        				});
	        	        			}       				
	        	        			});
	        	        		}       				
	        	        	});       		        	        	
	        	        	       	              	        	
		        	     }
	        		}; //cache
    			}
    		}// run		    		               

    	}); // runnable
    }
}
