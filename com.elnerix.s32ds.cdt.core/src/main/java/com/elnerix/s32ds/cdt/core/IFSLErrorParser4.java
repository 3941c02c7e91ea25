/*
 * Declares no members of its own; all of them come from IFSLErrorParser4Epl.
 */
package com.elnerix.s32ds.cdt.core;

import com.elnerix.s32ds.cdt.core2.IFSLErrorParser4Epl;

public interface IFSLErrorParser4 extends IFSLErrorParser4Epl {
		

}
