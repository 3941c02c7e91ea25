package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.core.ProjectContextSettings;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKHook;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**Tester for custom properties.*/
public class S32DSTester extends PropertyTester implements ISDKHook {
	private static final String KEY_PREF = "checkS32DS";
	/**
	 * A project counts as S32DS cross exactly when this preferences file, where its project context
	 * is stored, exists under its location.
	 */
	private static final String S32_PREF = "/.settings/" + ProjectContextSettings.QUALIFIER + ".prefs";

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		// Only "checkS32DS" is recognised; any other property tests false.
		if (KEY_PREF.equals(property)) {
			return checkProjectType(receiver);
		}
		return false;
	}
	
	/**Tests if project is S32DS cross.*/
	public static boolean checkProjectType(Object receiver) {
		if (receiver instanceof IProject) {
			IProject p = (IProject)receiver;
			return p.getLocation().append(S32_PREF).toFile().exists();
		}
		return false;
	}
	
	/**
	 * Closed projects give false without querying natures. A nature lookup failure is logged and
	 * gives false.
	 */
	public static boolean checkCNature(Object receiver) {
		if (receiver instanceof IProject) {
			IProject p = (IProject)receiver;
			if (p.isOpen()) {
				try {
					if (p.hasNature("org.eclipse.cdt.core.cnature") 
					 || p.hasNature("org.eclipse.cdt.core.ccnature")) {
						return true;
					}
				} catch (CoreException e) {
					SDKSupportPlugin.error(e);
				}
			}
		}
		return false;
	}

	@Override
	public void stateChange(int mode, ISDK sdk,Object cfg,String path) {
		// The low four bits hold the state index 0..15; anything above 5 is logged as state 0. Bit
		// 0x200 selects AFTER. Mode 0x207 gives index 0 with "_AFTER".
		int stateIndex=mode&0xf;
		// unknown states are reported as the first state
		if(stateIndex>=STATES.length){
			stateIndex=0;
		}
		String stateName=STATES[stateIndex]+'_'+((mode&0x200)!=0?"AFTER":"BEFORE");
		SDKSupportPlugin.log(String.format("Called SDK hook, mode=%s, SDK=%s, CFG=%s, PATH=%s", stateName,sdk,cfg,path));
	}
}
