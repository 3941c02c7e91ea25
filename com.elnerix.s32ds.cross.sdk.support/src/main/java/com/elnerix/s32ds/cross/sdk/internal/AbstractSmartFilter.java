/*
 * Decides whether an SDK's filter options fit the options supplied by the subclass, usually
 * derived from a project. acceptOptions runs a fixed chain of checks and stops at the first that
 * fails. Each check compares the filter's own options with the SDK's options. Referenced module
 * SDKs are checked recursively with this same filter, so at least one SDK for the referenced
 * modules must also pass.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKSmartFilter;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.compatibility.ISDKCompatibilityChecker;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.compatibility.SDKCompatibilityChecker;
import com.elnerix.s32ds.cross.sdk.internal.IFilterOptions.ELang;
import com.ralvelor.s32ds.cle.ide.sdk.core.modules.SdkModule;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * Abstract implementation of ISDKSmartFilter.
 * Provides methods for checking SDK options if any options are set for this SDK.
 */
public abstract class AbstractSmartFilter implements ISDKSmartFilter {
	
	/**
	 * May return null, which makes acceptOptions accept every SDK without any check.
	 */
	public abstract IFilterOptions options();

	/**
	 * Accepts SDK only if all of the checks are passed:
	 * <ul>
	 * <li>SDK is available/enabled
	 * <li>accepts platform 
	 * <li>accepts language
	 * <li>accepts any of tool-chains
	 * <li>accepts processor and cores
	 * <li>SDK modules are accepted
	 * </ul>
	 */
	@Override
	public boolean acceptOptions(ISDK sdk) {
		
		final IFilterOptions options = this.options();
		final IFilterOptions sdkOptions = sdk.getFilterOptions();

		// With no options on either side there is nothing to compare, so the SDK passes even if it
		// is unavailable.
		if (this.skipOptionsCheck(options, sdkOptions)) {
			return true;
		}
		
		if (!this.checkAvailability(options, sdk)) {
			return false;
		}
		
		if (!this.acceptPlatform(options, sdkOptions)) {
			return false;
		}

		if (!this.acceptLanguages(options, sdkOptions)) {
			return false;
		}
		
		if (!this.acceptToolchains(options, sdkOptions)) {
			return false;
		}
		
		if (!this.acceptProcessorAndCores(options, sdkOptions)) {
			return false;
		}

		if (!this.acceptModules(sdk)) {
			return false;
		}
		
		return true;
	}
	
	protected boolean checkAvailability(final IFilterOptions options, final ISDK sdk) {
		// Availability only matters when the options ask for it.
		return (options.isCheckAvailability()) ? sdk.isAvailable() : true;
	}
		
	protected boolean skipOptionsCheck(IFilterOptions options, IFilterOptions sdkOptions) {
		
		return (null == sdkOptions || null == options) ? true : false;
	}
	
	protected boolean acceptPlatform(IFilterOptions projectFilterOptions, IFilterOptions sdkFilterOptions) {
		
		boolean isAccepted = true;
		final String sdkPlatformTarget = sdkFilterOptions.getPlatform();
		
		// An empty SDK platform accepts any project platform; otherwise the names must match
		// ignoring case.
		isAccepted = sdkPlatformTarget.isEmpty() || projectFilterOptions.getPlatform().equalsIgnoreCase(sdkPlatformTarget);
		if (isAccepted) {
			//check host only if target is accepted
			final String sdkPlatformHost = sdkFilterOptions.getHost();
			// Host is matched by prefix, so an SDK host of "win" accepts a project host of
			// "win32".
			isAccepted = sdkPlatformHost.isEmpty() || projectFilterOptions.getHost().startsWith(sdkPlatformHost);
		}
		
		return isAccepted;
	}
	
	protected boolean acceptLanguages(IFilterOptions filterOptions, IFilterOptions sdkFilterOptions) {
		
		final ELang sdkLang = sdkFilterOptions.getLang();

		// ALL or UNKNOWN on the SDK side accepts any project language; a project language of
		// UNKNOWN matches only those two.
		if (sdkLang.equals(ELang.ALL) || sdkLang.equals(ELang.UNKNOWN) || sdkLang.equals(filterOptions.getLang())) {
			return true;
		}
		else {
			return false;
		}		
	}
		
	protected boolean acceptToolchains(final IFilterOptions filterOptions, final IFilterOptions sdkFilterOptions) {
	
		boolean isAccepted = true;
		final IToolChain[] sdkToolChains = sdkFilterOptions.getToolChains();
		
		final ISDKCompatibilityChecker checker = new SDKCompatibilityChecker();
		
		// With no project tool-chains the loop never runs and the SDK is accepted; otherwise one
		// compatible project tool-chain is enough.
		for (final IToolChain tc : filterOptions.getToolChains()) {
			isAccepted = checker.checkToolchainsCompatibility(sdkToolChains, tc);
			if (isAccepted) {
				break;
			}
		}
			
		return isAccepted;
	}

	
	protected boolean acceptProcessorAndCores(final IFilterOptions filterOptions, final IFilterOptions sdkFilterOptions) {
	
		boolean isAccepted = true;		
		final String[] sdkCoreOptions = sdkFilterOptions.getCores();

		// An SDK that names no cores fits any processor.
		if (sdkCoreOptions.length == 0) {
			return true;
		}
		
		final String []projectCoreOptions = filterOptions.getCores();
		
		// only the first device, device core and core ids of the project are matched
		List <String> deviceIdList = SDKUtils.getDevicesbyOption(projectCoreOptions);
		List <String> deviceCoreIdList = SDKUtils.getDeviceCoresbyOption(projectCoreOptions);
		List <String> coreIdList = SDKUtils.getCoresbyOption(projectCoreOptions);
		
		String projectDeviceId = (!deviceIdList.isEmpty()) ? deviceIdList.get(0) : "";
		String projectDeviceCoreId = (!deviceCoreIdList.isEmpty()) ? deviceCoreIdList.get(0) : "";
		String projectCoreId = (!coreIdList.isEmpty()) ? coreIdList.get(0) : "";
		
		// Exact hardware ids are tried first; the looser processor and core kind match below runs
		// only when they fail.
		isAccepted = SDKFilteringUtils.isSdkAcceptsProjectComponentHardwareIds(sdkCoreOptions,projectDeviceId,projectDeviceCoreId,projectCoreId);

		if(isAccepted) {
			return true;
		}
		
		// fall back to matching processor and core kind
		final CoreInfo expCoreInfo = new CoreInfo();
		// Both holders are reused for every string, and init overwrites their fields each time.
		final CoreInfo sdkCoreInfo = new CoreInfo();
		String expCoreString;
		for (final String expCore : filterOptions.getCores()) {
			expCoreString = expCore; 
			expCoreInfo.init(expCoreString);
			if (Arrays.stream(sdkCoreOptions).
					anyMatch(sdkCore -> {
						// The project core is the argument here, so a project entry without a
						// processor matches any SDK core of the same kind.
						return sdkCoreInfo.init(sdkCore).accept(expCoreInfo);
						})
					) {
				// found match
				return true;
			}
		}
		// Reached only when nothing matched, so this is false.
		return isAccepted;
	}
	
	private class CoreInfo {
		
		private static final String PROC_CORE_SEPARATOR = ":";
		private static final String UNDEFINED = "$undefined$";
		
		private String procName;
		private String coreKind;
		
		private CoreInfo init(String coreString) {
			if (coreString != null && !coreString.isEmpty()) {
				// With one part the string is only a core kind; with more, the first two parts are
				// processor and kind and later parts are ignored, e.g. "P:K:X" gives processor P
				// and kind K.
				String core[] = coreString.split(PROC_CORE_SEPARATOR); 
				if (core.length == 1) {
					procName = UNDEFINED;
					coreKind = SDKUtils.unifyCoreKind(core[0]);
				}
				else {
					procName = SDKUtils.unifyProcessor(core[0]);
					coreKind = SDKUtils.unifyCoreKind(core[1]);
				}
			}
			return this;
		}
		
		private boolean accept(CoreInfo coreInfo) {
			// Processor names compare case-sensitively after unifying; core kinds ignore case.
			return (coreInfo.procName.equals(UNDEFINED)) ? coreInfo.coreKind.equalsIgnoreCase(coreKind) :
				(coreInfo.procName.equals(procName) && coreInfo.coreKind.equalsIgnoreCase(coreKind));
		}
	}
	
	protected boolean acceptModules(final ISDK sdk) {
		final Set<SdkModule> refModules = sdk.getModules().getRefModules();
		
		if (!refModules.isEmpty()) {
			final List<ISDK> refModulesSdks = sdk.getModules().getRefModulesSdks();
			// Modules that are referenced but resolve to no SDK make this SDK unusable.
			if (refModulesSdks.isEmpty()) {
				return false;
			}
			else {
				// Recurses with this filter's options; one acceptable referenced SDK is enough.
				return refModulesSdks.stream().anyMatch(this::acceptOptions);
			}
		}
		else {
			return true;
		}
	}

}
