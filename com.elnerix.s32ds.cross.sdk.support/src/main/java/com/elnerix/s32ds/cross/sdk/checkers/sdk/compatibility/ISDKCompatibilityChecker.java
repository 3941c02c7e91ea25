/*
 * Declares the checks that decide whether an SDK fits a project: toolchain match per configuration
 * or by id, processor core, language, target platform and host OS. Several checks come in two
 * forms, a boolean test and an IStatus variant carrying a specific error status for the caller to
 * report.
 */
package com.elnerix.s32ds.cross.sdk.checkers.sdk.compatibility;

import com.elnerix.s32ds.cross.sdk.ISDK;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

public interface ISDKCompatibilityChecker {

	public Boolean[] checkToolchainsCompatibility(ISDK sdk, IProject project);

	public IStatus checkToolchainsCompatibility(ISDK sdk, IProject project, IConfiguration configuration);

	public IStatus checkToolchainsCompatibility(String sdk, String configuration);
	
	public boolean checkToolchainsCompatibility(IToolChain[] toolchains, IToolChain toolchain);

	public boolean checkCore(IProject proj, ISDK sdk);
	
	public IStatus checkCore(ISDK sdk, IProject project);

	public boolean checkLang(IProject proj, ISDK sdk);
	
	public IStatus checkLanguage(ISDK sdk, IProject project);

	public boolean checkTool(IProject proj, ISDK sdk, IToolChain tcCfg);

	public IStatus checkPlatform(IProject project, ISDK sdk);

	public IStatus checkPlatformHost(IProject project, ISDK sdk);

}
