package com.elnerix.s32ds.cross.sdk.internal.hook;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKHook;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Utility class for SDK hook management and usage.
 */
public class SDKHookHandler {

	/**
	 * Handler singleton object.
	 */
	public static final SDKHookHandler INSTANCE = new SDKHookHandler();
	
	/**
	 * Map of registered SDK hooks.
	 */
	private static Map<ISDK,ISDKHook> sdkHooks = new HashMap<>();
	
	/**
	 * Runs user defined checking on expected execution preconditions.
	 * If no hook is specified returns without any checking.
	 * @param sdk SDK for state change. 
	 * @param newState state where intends to enter statemachine.
	 * @param args additional arguments stored in map.
	 * @return user defined result of the check.
	 */
	public IStatus checkExecutePreconditions(ISDK sdk, int newState, Map<String,Object> args) {
		// Hooks are kept in a static map, so every instance shares the same registrations; lookup
		// relies on the ISDK's equals and hashCode.
		ISDKHook hook = sdkHooks.get(sdk);
		if (hook == null) {
			return Status.OK_STATUS;
		}
		// Preconditions use the same +256 offset as the "before" call in execute, e.g. state 2 is
		// passed as 258.
		return hook.checkPreconditions(newState + 256,sdk,args);
	}
	
	/**
	 * Calls user defined code on SDK state change.
	 * If no hook is specified returns immediately.
	 * @param sdk SDK for which state change is requested
	 * @param state new state for which action will be called.
	 * @param after user code will be invoked after state change (true) or before (false)
	 */
	public void execute(ISDK sdk, int state, boolean after, Object proxy, String message) {
		ISDKHook hook = sdkHooks.get(sdk);
		if (hook == null) {
			return;
		}
		int index = state >= 0 && state < ISDKHook.STATES.length ? state : 0;
		try {
			// "Before" calls add 256 and "after" calls add 512, e.g. state 2 becomes 258 or 514; a
			// Throwable from the hook is logged, not rethrown.
			hook.stateChange(state + (after ? 512 : 256), sdk, proxy, message);
		} catch (Throwable r) {
			SDKSupportPlugin.error(NLS.bind(Messages.SDKHookHandler_error_hook_executing, new String[] { hook.getClass().getName(), after ? "AFTER" : "BEFORE", ISDKHook.STATES[index] }), r);
		}
	}
		
	/**
	 * Runs user defined checking on expected execution postconditions.
	 * If no hook is specified returns without any checking.
	 * @param sdk SDK for which state change is requested
	 * @param newState state defined in ISDKHook. 
	 * @param args additional arguments stored in map.
	 * @return user defined result of the check.
	 */
	public IStatus checkExecutePostconditions(ISDK sdk, int newState, Map<String,Object> args) {
		ISDKHook hook = sdkHooks.get(sdk);
		if (hook == null) {
			return Status.OK_STATUS;
		}
		// Postconditions use the same +512 offset as the "after" call in execute.
		return hook.checkPostconditions(newState + 512,sdk,args);
	}
	
	/**
	 * The hook registered for the SDK, or null.
	 */
	public ISDKHook getSDKHook(ISDK sdk) {
		return sdkHooks.get(sdk);
	}

	/**
	 * Registers SDK object specific hook.
	 * @param sdk SDK for hook.
	 * @param hook SDK instance specific processor object.
	 */
	public void registerSDKHook(ISDK sdk, ISDKHook hook) {
		if (hook == null) {
			return;
		}
		// A second registration for the same SDK replaces the earlier hook; a null hook is ignored
		// and keeps any existing one.
		sdkHooks.put(sdk, hook);
	}
}
