/*
 * Decides whether an SDK fits a project by comparing the SDK's filter data with project settings.
 * Toolchain checks use regular expressions that plugins contribute to an extension point; these
 * are loaded once, when the class is initialised, into a static set shared by all instances. An
 * SDK toolchain id is first resolved to the registered pattern it fully matches. The
 * configuration's toolchain id, base id or real toolchain base id must then match that same
 * pattern. Core, language, platform and host checks read project context or wizard settings and
 * return OK whenever the SDK specifies nothing to compare.
 */
package com.elnerix.s32ds.cross.sdk.checkers.sdk.compatibility;

import com.elnerix.s32ds.cross.core.ProjectContextSaver;
import com.elnerix.s32ds.cross.core.ProjectSettings;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.IFilterOptions;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;
import com.elnerix.s32ds.cross.sdk.internal.SDKFilteringUtils;
import com.elnerix.s32ds.cross.sdk.internal.attach.ISDKAttachStatuses;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class SDKCompatibilityChecker implements ISDKCompatibilityChecker {

	private static final String EXT_POINT_ID = "tc_prefixes";
	private static final String CONFIG_ELEMENT = "tcprefix";
	private static final String PREFIX_ATTRIBUTE = "prefix";
	private static final String EMPTY = "";
	
	/**
	 * Registered patterns; they may include null when an extension omits the attribute. Patterns
	 * are applied with String.matches, so each must match a whole id.
	 */
	private static Set<String> prefixes;
	
	static {
		loadToolchainsPrefixes();
	}
	
	@Override
	public Boolean[] checkToolchainsCompatibility(ISDK sdk, IProject project) {
		
		IConfiguration[] cfgs = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();
		int configsCount = cfgs.length;

		// Entries stay null for configurations that are incompatible. Compatible ones hold the
		// attach state, so null means not compatible, and true or false means compatible and
		// attached or not.
		Boolean[] states = new Boolean[configsCount];

		if (!checkCore(project, sdk)) {
			return states;
		}

		String[] sdkToolchainIds = sdk.getToolChainIDs();
		boolean sdkHasToolchains = hasToolchains(sdkToolchainIds);

		for (int i = 0; i < configsCount; i++) {
			// An SDK with no non-blank toolchain ids is compatible with every configuration.
			if (!sdkHasToolchains) {
				states[i] = SDKAttach.isAttached(project.getName(), cfgs[i].getName(), sdk.getId());
				continue;
			}

			IToolChain tc = cfgs[i].getToolChain();

			if (matchToolchains(sdkToolchainIds, tc)) {
				states[i] = SDKAttach.isAttached(project.getName(), cfgs[i].getName(), sdk.getId());
			}
		}
		
		return states;
	}
	
	@Override
	public IStatus checkToolchainsCompatibility(ISDK sdk, IProject project, IConfiguration configuration) {
		
		String[] sdkToolchainIds = sdk.getToolChainIDs();
		
		if (!hasToolchains(sdkToolchainIds))
			return Status.OK_STATUS;
		
		if (matchToolchains(sdkToolchainIds, configuration.getToolChain()))
			return Status.OK_STATUS;

		return ISDKAttachStatuses.ERROR_SDK_TOOLCHAIN;
	}
	
	@Override
	public IStatus checkToolchainsCompatibility(String sdkToolchainId, String configToolchainId) {
		
		String toolchainPrefix = matchToolchain(sdkToolchainId);

		// The configuration id must fully match the same pattern the SDK id matched. For example,
		// pattern arm\.gcc.* accepts SDK id arm.gcc.v1 and configuration id arm.gcc.debug.
		if (toolchainPrefix != null && configToolchainId.matches(toolchainPrefix))
				return Status.OK_STATUS;
		
		return ISDKAttachStatuses.ERROR_SDK_TOOLCHAIN;
	}
	
	@Override
	public boolean checkToolchainsCompatibility(IToolChain[] toolchains, IToolChain tc) {
		
		// An empty array gives no ids, and so the result is true.
		String[] toolchainIds = Arrays.asList(toolchains).stream().map(tch -> tch.getId()).toArray(length -> new String[length]);

		if (!hasToolchains(toolchainIds))
			return true;
		
		return matchToolchains(toolchainIds, tc);
	}

	private boolean hasToolchains(String[] tcIds) {
		
		if (tcIds == null || tcIds.length <= 0)
			return false;
		
		for (String t: tcIds) {
			if (t != null && t.trim().length() > 0)
				return true;
		}
		
		return false;
	}
	
	private boolean matchToolchains(String[] toolchainIds, IToolChain tc) {
		
		// With no patterns registered, every toolchain is treated as matching.
		if (prefixes.isEmpty())
			return true;
		
		boolean result = false;

		String cfgToolchainId = tc.getId();
		String cfgToolchainBaseId = tc.getBaseId();

		IToolChain rtc = ManagedBuildManager.getRealToolChain(tc);
		// When no real toolchain exists, the literal "~" is tested against the pattern instead.
		String rtcId = rtc != null ? rtc.getBaseId() : "~";
		
		for (String sdkToolchainId: toolchainIds) {
			// A blank SDK toolchain id accepts any configuration toolchain.
			if (sdkToolchainId == null || sdkToolchainId.trim().isEmpty()) {
				result = true;
				break;
			}

			String toolchainIdPrefix = matchToolchain(sdkToolchainId);

			// An SDK id that matches no registered pattern is skipped; a later id may still match.
			if (toolchainIdPrefix == null)
				continue;

			if (cfgToolchainId.matches(toolchainIdPrefix)
					|| cfgToolchainBaseId.matches(toolchainIdPrefix)
					|| rtcId.matches(toolchainIdPrefix)) {
				result = true;
				break;
			}
		}

		return result;
	}
	
	private String matchToolchain(String toolchainId) {
		
		// HashSet order is unspecified, so when several patterns match, which one is returned is
		// not fixed.
		for (String prefix: prefixes) {
			if (prefix != null && toolchainId.matches(prefix))
				return prefix;
		}

		return null;
	}
	
	private static void loadToolchainsPrefixes() {
		
		String expointID = "com.elnerix.s32ds.cross.sdk.support." + EXT_POINT_ID;
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(expointID);
		
		prefixes = new HashSet<>();
		
		if (ep != null) {
			for (IExtension ext : ep.getExtensions()) {
				
				for (IConfigurationElement ce: ext.getConfigurationElements()) {
					if (ce.getName().equals(CONFIG_ELEMENT)) {
						String prefix = ce.getAttribute(PREFIX_ATTRIBUTE);
						prefixes.add(prefix);
					}
				}
			}
		}
	}

	@Override
	public boolean checkCore(IProject proj, ISDK sdk) {		

		ProjectContextSaver projectContext = new ProjectContextSaver(proj);								
		// These three hardware ids come from the project context, while the fallback reads the
		// wizard's processor and coreType settings.
		String projectDeviceCoreId = projectContext.load("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore" + ".id"); 
		String projectDeviceId = projectContext.load("com.ralvelor.s32ds.cle.runtime.hardware.registry.device" + ".id");
		String projectCoreId = projectContext.load("com.ralvelor.s32ds.cle.runtime.hardware.registry.core" + ".id");
		
		// no hardware ids in the project context: fall back to the wizard project settings
		if(projectDeviceId.isEmpty()&&projectDeviceCoreId.isEmpty()&&projectCoreId.isEmpty()) {
			return isSdkAcceptsProjectSettingHardwareIds(sdk,proj);
		}
		else {
			return SDKFilteringUtils.isSdkAcceptsProjectComponentHardwareIds(sdk, projectDeviceId, projectDeviceCoreId, projectCoreId);
		}
		 
	}

	/**
	 * Returns true when either wizard setting is empty or the SDK lists no cores. Otherwise, some
	 * filter entry must match the core and some entry, not necessarily the same one, must match
	 * the processor.
	 */
	private boolean isSdkAcceptsProjectSettingHardwareIds(ISDK sdk, IProject proj) {
		String[] sdkCoreOptions = sdk.getFilterOptions().getCores(); 

		ProjectSettings ps = new ProjectSettings(proj, "com.elnerix.s32ds.cross.wizard");
		String processorId = ps.load("processor"); 
		String coreId = ps.load("coreType");
		
		if( (!processorId.isEmpty()) && (!coreId.isEmpty()) ) {
			// core type may be stored with the processor id as prefix
			if(coreId.toLowerCase().startsWith(processorId.toLowerCase()) && coreId.length() > processorId.length())
				coreId = coreId.substring(processorId.length()+1);

			coreId = SDKUtils.unifyCoreKind(coreId);			
			
			boolean fitsC = false;
			for(String coreSDK : sdkCoreOptions){
				// Compares against the part of each filter entry after the colon, such as m4 in
				// S32K144:m4; the loop continues after a hit, with the same result.
				if(SDKCompatibilityChecker.getCoreFromFilterData(coreSDK).equalsIgnoreCase(coreId)) {
					fitsC = true;
				}
			}
			if( (!fitsC) && (sdkCoreOptions.length>0) ) return false;
			
			processorId = SDKUtils.unifyProcessor(processorId);
			
			boolean fitsP = false;
			for(String coreSDK : sdkCoreOptions){
				if(SDKCompatibilityChecker.getProcFromFilterData(coreSDK).equalsIgnoreCase(processorId)) {
					fitsP = true;
					break;
				}
			}
			if( (!fitsP) && (sdkCoreOptions.length>0) ) return false;
		}

		return true;
	}

	@Override
	public IStatus checkCore(ISDK sdk, IProject project) {
		return checkCore(project, sdk) ? Status.OK_STATUS : ISDKAttachStatuses.ERROR_SDK_PROCESSOR_CORE;
	}
	
	private static String getProcFromFilterData(String data) {
		// Yields "" when there is no colon or it sits at index 0, so such entries never match a
		// non-empty processor here.
		if( (data==null) || data.isEmpty() ) return "";
		int n = data.indexOf(':');
		if(n>0) {			
			String name = data.substring(0,n);
			return SDKUtils.unifyProcessor(name);
		}		
		return "";
	}
	
	private static String getCoreFromFilterData(String data) {
		if( (data==null) || data.isEmpty() ) return "";
		int n = data.indexOf(':'); 
		String s;
		if(n>0) s = data.substring(n+1);
		else s = data;		
		return SDKUtils.unifyCoreKind(s);
	}

	@Override
	public boolean checkLang(IProject proj, ISDK sdk) {
		ProjectSettings ps = new ProjectSettings(proj, "com.elnerix.s32ds.cross.wizard");
		String lang = ps.load("language");   
		
		IFilterOptions.ELang langPRJ;
		if(lang.equalsIgnoreCase("c")) langPRJ = IFilterOptions.ELang.C;
		else if(lang.equalsIgnoreCase("c++")) langPRJ = IFilterOptions.ELang.CPP;
		else langPRJ = IFilterOptions.ELang.UNKNOWN;

		IFilterOptions.ELang langSDK = sdk.getFilterOptions().getLang();
 
		// Only a C project with a C++ SDK, or the reverse, is rejected; UNKNOWN on either side
		// passes.
		if( (langPRJ.equals(IFilterOptions.ELang.C) && langSDK.equals(IFilterOptions.ELang.CPP)) ||
			(langPRJ.equals(IFilterOptions.ELang.CPP) && langSDK.equals(IFilterOptions.ELang.C)) )
			return false;
	
		return true;	
	}

	@Override
	public IStatus checkLanguage(ISDK sdk, IProject project) {
		return checkLang(project, sdk) ? Status.OK_STATUS : ISDKAttachStatuses.ERROR_SDK_LANGUAGE;
	}

	@Override
	public boolean checkTool(IProject proj, ISDK sdk, IToolChain tcCfg) {
		IToolChain[] tcsSDK = sdk.getFilterOptions().getToolChains();
		
		// A null configuration toolchain, or an SDK without filter toolchains, passes.
		if( (tcCfg!=null) && (tcsSDK!=null) && (tcsSDK.length>0) ) {
			if( !checkToolchainsCompatibility(tcsSDK, tcCfg) ) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public IStatus checkPlatform(IProject project, ISDK sdk) {

		ProjectContextSaver projectContext = new ProjectContextSaver(project);								
		String projectPlatformTarget = projectContext.load("com.ralvelor.s32ds.cle.runtime.component.registry.archetype.platform" + ".id");
		String sdkPlatformTarget = sdk.getFilterOptions().getPlatform();

		if (sdkPlatformTarget.isEmpty())
			return Status.OK_STATUS;

		// Only the project value is lowercased, so an SDK value such as linux matches project
		// Linux, but an SDK value Linux never matches.
		if(sdkPlatformTarget.equals(projectPlatformTarget.toLowerCase()))
			return Status.OK_STATUS;

		return ISDKAttachStatuses.ERROR_SDK_PLATFORM;
	}

	@Override
	public IStatus checkPlatformHost(IProject project, ISDK sdk) {

		String platformHost = Platform.getOS();
		String sdkPlatformHost = sdk.getFilterOptions().getHost();

		if (sdkPlatformHost.isEmpty())
			return Status.OK_STATUS;

		// Prefix match against the lowercased OS name; for example, SDK host win accepts OS win32.
		// A mismatch reuses the platform error status.
		if(platformHost.toLowerCase().startsWith(sdkPlatformHost))
			return Status.OK_STATUS;

		return ISDKAttachStatuses.ERROR_SDK_PLATFORM;
	}

}
