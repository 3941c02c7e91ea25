/*
 * Builds filter options from a project and filters SDKs for it. options collects each
 * configuration's tool-chain, then reads the device, device core and core ids saved in the project
 * context. When none of these ids are saved, it falls back to the processor and core type recorded
 * by the project wizard. accept also hides SDKs that are local to other projects.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.core.ProjectContextSaver;
import com.elnerix.s32ds.cross.core.ProjectSettings;
import com.elnerix.s32ds.cross.sdk.IProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.IFilterOptions.ELang;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.utils.Platform;
import org.eclipse.core.resources.IProject;

/**
 * Default SDK filter which accepts the following SDKs:
 * <ul>
 * <li>SDKs which are compatible with current settings of the project
 * <li>SDKs of non-project types
 * <li>SDKs of project type which are requested from the same project
 * </ul>
 */
public class AvailableSDKFilter extends AbstractSmartFilter {

	private final IProject project;
	
	
	public AvailableSDKFilter(IProject project) {
		super();
		this.project = project;
	}
	
	/**
	 * Accepts all SDKs except project SDKs, which are not from specified project.
	 */
	@Override
	public boolean accept(ISDK sdk) {
		
		if (sdk instanceof IProjectLocalSDK) {
			final IProjectLocalSDK projectSdk = (IProjectLocalSDK) sdk;
			// A null project rejects every project-local SDK.
			if (null != project && project.equals(projectSdk.getProject())) {
				return true;
			}
			else {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public IFilterOptions options() {
		return options(project);
	}
	
	public static IFilterOptions options(IProject proj) {
		// A project without managed build info yields null options, so acceptOptions skips all
		// checks.
		final IManagedBuildInfo bInfo = null == proj ? null : ManagedBuildManager.getBuildInfo(proj);
		if (null == bInfo) {
			return null;
		}
		
		final IConfiguration[] projectConfigs = bInfo.getManagedProject().getConfigurations();
		
		final List<IToolChain> tcs = new ArrayList<>();
		for (final IConfiguration config : projectConfigs) {
			IToolChain tc = config.getToolChain(); 
			// A tool-chain whose id FilterOptions judges to have a digit tail is replaced by its
			// super-class.
			if (FilterOptions.isDigitTail(tc.getId())) {
				tc = tc.getSuperClass();
			}
			tcs.add(tc);
		}
		final IToolChain[] toolChains = tcs.toArray(new IToolChain[0]); 
		// Hardware-registry options come first; the wizard settings are used only when the context
		// holds none of the three ids.
		IFilterOptions options = AvailableSDKFilter.createFilterOptions(toolChains, proj);
		if(options == null)
		{
			options = createCompatiableFilterOptions(toolChains, proj);
		}
		return options;
	}
	
	private static IFilterOptions createCompatiableFilterOptions(IToolChain[] toolChains, IProject project) {


		ProjectSettings ps = new ProjectSettings(project, "com.elnerix.s32ds.cross.wizard");
		
		String processorId = ps.load("processor");
		String lang = ps.load("language");
		String coreTypeId = ps.load("coreType");
		
		String coreKindId = null;
		// Without both values no core can be built, and options ends up null.
		if(processorId.isEmpty() || coreTypeId.isEmpty())
			return null;

		if(coreTypeId.toLowerCase().startsWith(processorId.toLowerCase()) && coreTypeId.length() > processorId.length())
			coreKindId = coreTypeId.substring(processorId.length()+1);
		
		if (null == coreKindId) {
			// derive the core kind from the whole core type id
			coreKindId = SDKUtils.unifyCoreKind(coreTypeId);
		}
		
		processorId = SDKUtils.unifyProcessor(processorId);
		
		ELang langs; 
		if (lang.equalsIgnoreCase("c")) {
			langs = ELang.C;
		}
		else if (lang.equalsIgnoreCase("c++")) {
			langs = ELang.CPP;
		}
		else {
			// Any other language, including an empty one, stays unknown.
			langs = ELang.UNKNOWN;
		}

		// A single "processor:kind" entry, which CoreInfo splits into two parts during the core
		// check.
		String[] cores = new String[] { String.format("%s:%s", processorId, coreKindId) };
		
		return new FilterOptions(langs, toolChains, cores);

	}
	
	private static IFilterOptions createFilterOptions(IToolChain[] toolChains, IProject project) {
		
		final ProjectContextSaver projectContext = new ProjectContextSaver(project);
		
		final String deviceCoreId = projectContext.load("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id");
		final String deviceId = projectContext.load("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id");
		final String coreId = projectContext.load("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id");

		if (deviceId.isEmpty() && deviceCoreId.isEmpty() && coreId.isEmpty()) {
			return null;
		}
		// Empty ids stay as empty parts, e.g. device D with only core C gives "D::C".
		String cores = String.format("%s:%s:%s", deviceId, deviceCoreId, coreId);
		
		
		String langId = projectContext.load("com.ralvelor.s32ds.cle.runtime.lang.registry.lang.id");
		//
		// fall back to the wizard settings if the language is not stored in the project context
		//
		if (langId == null || langId.isEmpty()){
			langId = new ProjectSettings(project, "com.elnerix.s32ds.cross.wizard").load("language");
		}
		ELang langs = ELang.UNKNOWN;
		
		if ("c".equalsIgnoreCase(langId)) {
			langs = ELang.C;
		}
		else if ("c++".equalsIgnoreCase(langId)) {
			langs = ELang.CPP;
		}
		
		final String platformTarget = projectContext.load("com.ralvelor.s32ds.cle.runtime.component.registry.archetype.platform.id");
		// Host comes from the running OS, which acceptPlatform matches by prefix.
		final String platformHost = Platform.getOS();
		
		return new FilterOptions(langs, toolChains, new String[]{cores}, platformTarget, platformHost);
	}
	
	public static AvailableSDKFilter getNoOptionsFilter(IProject project) {
		
		// Null options make acceptOptions accept everything, while accept still hides other
		// projects' local SDKs.
		return new AvailableSDKFilter(project) {
			
			@Override
			public IFilterOptions options() {
				return null;
			}
		};
	}

}
