/*
 * Extends the inherited debugger map with four entries, each keyed by a debugger plug-in id and
 * mapped to a short name.
 */
package com.elnerix.s32ds.cross.gnu.e200;

import com.elnerix.s32ds.cross.core.model.context.CProjectMasterContext;
import com.elnerix.s32ds.cross.wizard.handler.DebuggerHandler;

import java.util.Map;

public class E200DebuggerHandler extends DebuggerHandler {
  protected Map<String, String> createDebuggerMap(CProjectMasterContext context){
	Map<String, String> map;
	map=super.createDebuggerMap(context);
	// Map.put overwrites, so an id already in the parent's map takes the value set here.
	map.put("com.lauterbach.trace32.debug.t32", "t32");
	map.put("com.pemicro.debug.gdbjtag.ppc", "pne");
	map.put("com.pls.ude.eclipse", "ude");
	map.put("si.isystem.eclipse.debug", "isystem");
	
	return map;
  }
}
