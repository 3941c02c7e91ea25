/*
 * Contract for checkers that validate a build configuration's floating-point options and report
 * the outcome as an IStatus.
 */
package com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IStatus;

public interface IToolChainFPChecker 
{
	IStatus checkToolChainFPOptionsSet(IConfiguration configuration);
}
