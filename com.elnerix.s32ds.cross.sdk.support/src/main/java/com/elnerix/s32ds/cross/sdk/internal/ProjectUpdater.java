/*
 * Adds or removes an SDK's include paths, include files, libraries, library paths, linker scripts
 * and preprocessor symbols in a CDT managed-build configuration. Updaters are read once from an
 * extension point. Each one holds option-id patterns keyed by attribute name, plus a list of
 * toolchain ids. updateOptions applies every updater whose list matches the configuration's
 * toolchain or one of its ancestors, and update then gathers SDK data per category. Each category
 * goes through updateOption, which finds matching options on the toolchain and its tools, merges
 * values through OptionUpdater and saves the build info with auto-building switched off.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKFilter;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.ralvelor.s32ds.cle.ide.sdk.core.SDKResourcesHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbolTypes;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbolsHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbolsHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**Utility class to add/remove SDK data into project settings.*/
public class ProjectUpdater {
	/**Operation mode argument for add operations.*/
	public static final boolean ADD = false;
	/**Operation mode argument for remove operations.*/
	public static final boolean REMOVE = true;

	/**
	 * Formatted with the configuration label built in updateOptions and the SDK name.
	 */
	private static final String ERROR_NO_UPDATER ="Error: no Project Updater found for project %s, SDK %s.";
	/**
	 * The third argument is the list of names of every updater that was applied.
	 */
	private static final String ERROR_MANY_UPDATERS="Warning: More than one Project Updater found for project %s, SDK %s : %s";
	private static final String MSG_OK="The Project Updater %s processed the project %s, SDK %s.";
	private static final String QUOTE="\"";

	/**
	 * Only configuration elements with this name become updaters; other elements of the extension
	 * are ignored.
	 */
	private static final String UPDATER_ELEMENT="updater";
	private static final String EXTENSION_POINT_ID="com.elnerix.s32ds.cross.sdk.support.updater";
	private static final String NAME_ATTRIBUTE="name";
	private static final String TOOLCHAINS_ATTRIBUTE="toolchains";
	/**
	 * The prefix and suffix are wrapped around library names whose binary-file flag is true (see
	 * prepareLibrariesPaths).
	 */
	private static final String LIBRARY_PREFIX_ATTRIBUTE="libraryPrefix";
	private static final String LIBRARY_SUFFIX_ATTRIBUTE="librarySuffix";
	/**
	 * Each of these attribute names is a key into the options map, and its attribute value is used
	 * as a lower-cased regular expression against option base ids.
	 */
	private static final String COM_INCLUDE_ATTRIBUTE="comInclude";
	private static final String CPP_INCLUDE_ATTRIBUTE="cppInclude";
	private static final String COM_DEFINE_ATTRIBUTE="comDefine";
	private static final String CPP_DEFINE_ATTRIBUTE="cppDefine";
	private static final String ASM_INCLUDE_ATTRIBUTE="asmInclude";
	private static final String ASM_DEFINE_ATTRIBUTE="asmDefine";
	private static final String LINK_LIBS_ATTRIBUTE="linkLib";
	private static final String LINK_PATH_ATTRIBUTE="linkPath";
	private static final String LINK_SCRIPT_ATTRIBUTE="linkLD";
	private static final String COM_INCLUDE_FILES_ATTRIBUTE="comIncludeFiles";
	private static final String CPP_INCLUDE_FILES_ATTRIBUTE="cppIncludeFiles";
	private static final String COM_UNDEFINE_ATTRIBUTE="comUndefine";
	private static final String CPP_UNDEFINE_ATTRIBUTE="cppUndefine";
	private static final String ASM_UNDEFINE_ATTRIBUTE="asmUndefine";

	/**
	 * Lazily filled cache shared by all callers; it stays null until the first getUpdaters call.
	 */
	private static List<ProjectUpdater> updaters=null;

	/**
	 * Synchronized so that concurrent first callers build the cache only once. An absent extension
	 * point yields an empty list, so updateOptions then finds no updater.
	 */
	private static synchronized List<ProjectUpdater> getUpdaters(){
		if(updaters==null){
			IExtensionPoint ep=Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_POINT_ID);
			if(ep==null){
				updaters=Collections.emptyList();
			}else{
				// Invalid updaters are dropped before collecting by name. Collectors.toMap throws
				// on a repeated name, which leaves the cache null, so names must be unique across
				// all extensions. Iteration order of the resulting values is that of a hash map,
				// not declaration order.
				updaters=new ArrayList<>(Arrays.stream(ep.getExtensions()).flatMap(x->Arrays.stream(x.getConfigurationElements()))
						.filter(ce->UPDATER_ELEMENT.equals(ce.getName()))
						.map(ProjectUpdater::new).filter(ProjectUpdater::valid)
						.collect(Collectors.toMap(p->p.name, Function.identity())).values());
			}
		}
		return updaters;
	}

	private final String name;
	private final String libraryPrefix;
	private final String librarySuffix;
	private final String[] tcs;
	/**
	 * Maps each attribute name to the option-id pattern from the extension, or to null when the
	 * attribute is absent; updateOption skips null ids, so an absent attribute leaves that
	 * category untouched.
	 */
	private Map<String,String> options=new HashMap<>();

	private ProjectUpdater(IConfigurationElement ce){
		name=ce.getAttribute(NAME_ATTRIBUTE);
		options.put(COM_INCLUDE_ATTRIBUTE, ce.getAttribute(COM_INCLUDE_ATTRIBUTE));
		options.put(CPP_INCLUDE_ATTRIBUTE, ce.getAttribute(CPP_INCLUDE_ATTRIBUTE));
		options.put(ASM_INCLUDE_ATTRIBUTE, ce.getAttribute(ASM_INCLUDE_ATTRIBUTE));
		options.put(COM_DEFINE_ATTRIBUTE, ce.getAttribute(COM_DEFINE_ATTRIBUTE));
		options.put(CPP_DEFINE_ATTRIBUTE, ce.getAttribute(CPP_DEFINE_ATTRIBUTE));
		options.put(ASM_DEFINE_ATTRIBUTE, ce.getAttribute(ASM_DEFINE_ATTRIBUTE));
		options.put(LINK_LIBS_ATTRIBUTE, ce.getAttribute(LINK_LIBS_ATTRIBUTE));
		options.put(LINK_PATH_ATTRIBUTE, ce.getAttribute(LINK_PATH_ATTRIBUTE));
		options.put(LINK_SCRIPT_ATTRIBUTE, ce.getAttribute(LINK_SCRIPT_ATTRIBUTE));
		options.put(COM_INCLUDE_FILES_ATTRIBUTE, ce.getAttribute(COM_INCLUDE_FILES_ATTRIBUTE));
		options.put(CPP_INCLUDE_FILES_ATTRIBUTE, ce.getAttribute(CPP_INCLUDE_FILES_ATTRIBUTE));
		options.put(COM_UNDEFINE_ATTRIBUTE, ce.getAttribute(COM_UNDEFINE_ATTRIBUTE));
		options.put(CPP_UNDEFINE_ATTRIBUTE, ce.getAttribute(CPP_UNDEFINE_ATTRIBUTE));
		options.put(ASM_UNDEFINE_ATTRIBUTE, ce.getAttribute(ASM_UNDEFINE_ATTRIBUTE));

		// Toolchain ids are split on commas without trimming, so "a, b" yields " b", which matches
		// no toolchain id.
		String tmp=ce.getAttribute(TOOLCHAINS_ATTRIBUTE);
		if((tmp!=null) && !tmp.isEmpty()){
			tcs=tmp.split(",");
		}else{
			tcs=null;
		}
		libraryPrefix=getStringAttribute(ce, LIBRARY_PREFIX_ATTRIBUTE);
		librarySuffix=getStringAttribute(ce, LIBRARY_SUFFIX_ATTRIBUTE);
	}

	/**
	 * An updater needs a non-empty first toolchain entry. For example "," splits into an empty
	 * array and ",a" starts with an empty entry, so both are rejected.
	 */
	private boolean valid(){
		if((tcs!=null) && (tcs.length>0) && (tcs[0]!=null) && !tcs[0].isEmpty()){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Walks from the given toolchain up its superclass chain and compares every entry, ignoring
	 * case, with both the id and the base id at each level. An updater naming a base toolchain
	 * therefore also accepts toolchains derived from it.
	 */
	private boolean accept(IToolChain tc){
		for(IToolChain tmp=tc;tmp!=null;){
			for(String s:tcs){
				if(s.equalsIgnoreCase(tmp.getId()) || s.equalsIgnoreCase(tmp.getBaseId())){return true;}
			}
			tmp=tmp.getSuperClass();
		}
		return false;
	}

	private static String getStringAttribute(IConfigurationElement ce, String name){
		String value=ce.getAttribute(name);
		// Absent attributes become the empty string, so prefix and suffix concatenation never adds
		// "null".
		return (value!=null)?value.trim():"";
	}

	/**
	 * Applies every category for one SDK, in order: include paths, include files, libraries,
	 * library paths, linker scripts, symbols. The resource filter is built per project. It returns
	 * false only for null arguments, and updateOptions ignores the result.
	 */
	private boolean update(IConfiguration cfg,ISDK sdk,boolean remove){
		if((sdk==null) || (cfg==null)){return false;}
		String toolChainId=cfg.getToolChain().getBaseId();
		IProject project=cfg.getOwner().getProject();
		ISDKFilter filter=new AvailableSDKFilter(project);

		updateIncludePaths(cfg, sdk, filter, toolChainId, remove);
		updateIncludeFiles(cfg, sdk, filter, toolChainId, remove);

		updateOption(cfg,options.get(LINK_LIBS_ATTRIBUTE),new OptionUpdater(makeLibs(sdk,filter,toolChainId),remove));

		// Resource paths of kind 2 feed the link-path option and those of kind 4 feed the
		// linker-script option.
		String[] libraries = SDKResourcesHandler.INSTANCE.getResourcePaths(sdk, filter, toolChainId, 2);
		updateOption(cfg,options.get(LINK_PATH_ATTRIBUTE),new OptionUpdater(libraries,remove));

		String[] linkerScripts = SDKResourcesHandler.INSTANCE.getResourcePaths(sdk, filter, toolChainId, 4);
		updateOption(cfg,options.get(LINK_SCRIPT_ATTRIBUTE),new OptionUpdater(linkerScripts,remove));

		updateSymbols(cfg, sdk, toolChainId, remove);
		return true;
	}

	private void updateIncludeFiles(IConfiguration cfg,ISDK sdk,
			ISDKFilter filter,String toolChainId,boolean remove) {
		// collect all common include files
		List<String> commonIncludeFiles = Arrays.asList(SDKResourcesHandler.INSTANCE.getResourcePaths(sdk, filter, toolChainId, 5));

		// Common include files are listed first, then the language-specific ones. The same common
		// list is reused for C and C++, and assembler gets no include-file update.
		updateOption(cfg,options.get(COM_INCLUDE_FILES_ATTRIBUTE),new OptionUpdater(collectIncludeFiles(sdk, filter, toolChainId, commonIncludeFiles, "c"),remove));
		updateOption(cfg,options.get(CPP_INCLUDE_FILES_ATTRIBUTE),new OptionUpdater(collectIncludeFiles(sdk, filter, toolChainId, commonIncludeFiles, "cpp"),remove));
	}

	/**
	 * Concatenates without removing duplicates. Repeated entries are collapsed later by
	 * OptionUpdater's set when adding.
	 */
	private String[] collectIncludeFiles(ISDK sdk, ISDKFilter filter,String toolChainId,List<String> commonIncludeFiles,String langId) {
		List<String> includePaths = new ArrayList<String>();

		includePaths.addAll(commonIncludeFiles);

		includePaths.addAll(Arrays.asList(SDKResourcesHandler.INSTANCE.getResourcePaths(sdk, filter, toolChainId, 5, langId)));

		return includePaths.toArray(new String[0]);
	}

	private void updateIncludePaths(IConfiguration cfg,ISDK sdk,
			ISDKFilter filter,String toolChainId,boolean remove) {
		// c and cpp get the common include dirs plus their own, asm only its own
		// collect all common include dirs
		List<String> commonIncludePaths = Arrays.asList(SDKResourcesHandler.INSTANCE.getResourcePaths(sdk, filter, toolChainId, 1));

		updateOption(cfg,options.get(COM_INCLUDE_ATTRIBUTE),new OptionUpdater(collectIncludePaths(sdk, filter, toolChainId, commonIncludePaths, "c"),remove));
		updateOption(cfg,options.get(CPP_INCLUDE_ATTRIBUTE),new OptionUpdater(collectIncludePaths(sdk, filter, toolChainId, commonIncludePaths, "cpp"),remove));
		// Assembler receives only its own include dirs, unlike C and C++, which also get the
		// common ones from kind 1.
		updateOption(cfg,options.get(ASM_INCLUDE_ATTRIBUTE),new OptionUpdater(SDKResourcesHandler.INSTANCE.getResourcePaths(sdk, filter, toolChainId, 1, "asm"),remove));
	}

	private String[] collectIncludePaths(ISDK sdk, ISDKFilter filter,String toolChainId,List<String> commonIncludePaths,String langId) {
		List<String> includePaths = new ArrayList<String>();

		// add all common include dirs
		includePaths.addAll(commonIncludePaths);

		// add all lang related include dirs
		includePaths.addAll(Arrays.asList(SDKResourcesHandler.INSTANCE.getResourcePaths(sdk, filter, toolChainId, 1, langId)));

		return includePaths.toArray(new String[0]);
	}

	/**
	 * Symbols come per toolchain from the SDK itself rather than from SDKResourcesHandler. With no
	 * holders the method returns before any option is touched, so on remove nothing is deleted
	 * either.
	 */
	private void updateSymbols(IConfiguration cfg,ISDK sdk,String toolChainId,boolean remove) {
		Collection<SdkSymbolsHolder> holders = sdk.getSymbols(toolChainId).values();
		if(holders.isEmpty()) { return; }

		// defined symbols
		// get all the common definitions
		List<String> comonDefSymbols = SdkSymbolsHandler.getSymbolsNames(holders, SdkSymbolTypes.DEFINED, "");
		// Unlike include paths, assembler also receives the common symbols here.
		String[] comDefs = collectSymbols(holders, SdkSymbolTypes.DEFINED, "c",comonDefSymbols);
		String[] cppDefs = collectSymbols(holders, SdkSymbolTypes.DEFINED, "cpp", comonDefSymbols);
		String[] asmDefs = collectSymbols(holders, SdkSymbolTypes.DEFINED, "asm",comonDefSymbols);
		updateOption(cfg,options.get(COM_DEFINE_ATTRIBUTE),new OptionUpdater(comDefs,remove));
		updateOption(cfg,options.get(CPP_DEFINE_ATTRIBUTE),new OptionUpdater(cppDefs,remove));
		updateOption(cfg,options.get(ASM_DEFINE_ATTRIBUTE),new OptionUpdater(asmDefs,remove));

		// undefined symbols
		// get all the common undefines
		List<String> commonUndefSymbols = SdkSymbolsHandler.getSymbolsNames(holders, SdkSymbolTypes.UNDEFINED, "");
		String[] comUndefs = collectSymbols(holders, SdkSymbolTypes.UNDEFINED, "c",commonUndefSymbols);
		String[] cppUndefs = collectSymbols(holders, SdkSymbolTypes.UNDEFINED, "cpp",commonUndefSymbols);
		String[] asmUndefs = collectSymbols(holders, SdkSymbolTypes.UNDEFINED, "asm",commonUndefSymbols);
		updateOption(cfg,options.get(COM_UNDEFINE_ATTRIBUTE),new OptionUpdater(comUndefs,remove));
		updateOption(cfg,options.get(CPP_UNDEFINE_ATTRIBUTE),new OptionUpdater(cppUndefs,remove));
		updateOption(cfg,options.get(ASM_UNDEFINE_ATTRIBUTE),new OptionUpdater(asmUndefs,remove));
	}

	/**
	 * Builds the language-specific names first and appends the common ones, the reverse of the
	 * include-path order. The list returned by getSymbolsNames is extended in place.
	 */
	private String[] collectSymbols(Collection<SdkSymbolsHolder> holders, SdkSymbolTypes type,String langId,List<String> commonSymbols) {
		// get the language specific symbols
		List<String> symbols = SdkSymbolsHandler.getSymbolsNames(holders, type, langId);
		// add common definitions
		symbols.addAll(commonSymbols);
		return symbols.toArray(new String[0]);
	}

	private String[] makeLibs(ISDK sdk, ISDKFilter filter,String toolChainId){
		return prepareLibrariesPaths(SDKResourcesHandler.INSTANCE.getBinaryFiles(sdk, filter, toolChainId));
	}

	/**
	 * For each entry the last path segment is kept and one surrounding quote is stripped from each
	 * end. The name is wrapped with the prefix and suffix only when the map value is true. For
	 * example, with prefix "x" and suffix "y", an entry ending in segment "\"m\"" flagged true
	 * becomes "xmy", and flagged false becomes "m".
	 */
	private String[] prepareLibrariesPaths(Map<String, Boolean> libPaths) {
		List<String> resultLibPaths = new ArrayList<String>();

		for(Map.Entry<String, Boolean> e:libPaths.entrySet()){
			String libPath=e.getKey();
			boolean hasPrefix=e.getValue().booleanValue();
			String resultLibPath = new Path(libPath).lastSegment();
			if(resultLibPath.startsWith(QUOTE)) {resultLibPath=resultLibPath.substring(1);}
			if(resultLibPath.endsWith(QUOTE)) {resultLibPath=resultLibPath.substring(0,resultLibPath.length()-1);}
			if(hasPrefix) {resultLibPath=libraryPrefix+resultLibPath+librarySuffix;}
			resultLibPaths.add(resultLibPath);
		}
		return resultLibPaths.toArray(new String[0]);
	}

	/**
	 * Does nothing when the pattern is null. Auto-building is switched off around the change and
	 * then set back to its earlier value, so saving the build info does not start a build per
	 * option. The build info is saved only if some option actually matched.
	 */
	private static void updateOption(IConfiguration cfg, String id, IOptionUpdater updater) {
		if(updater==null || id==null){ return; }
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription workspaceDesc = workspace.getDescription();
		boolean autoBuilding = workspaceDesc.isAutoBuilding();
		try {
			workspaceDesc.setAutoBuilding(false);
			workspace.setDescription(workspaceDesc);
			if (setOptionValue(cfg, id, updater)) {
				ManagedBuildManager.saveBuildInfo((IProject)cfg.getOwner(), true);
			}
			workspaceDesc.setAutoBuilding(autoBuilding);
			workspace.setDescription(workspaceDesc);
		} catch (CoreException | BuildException e) {
			SDKSupportPlugin.error(e);
		}
	}

	/**
	 * Returns false without changes when the project has no managed project. Otherwise it checks
	 * the toolchain's own options and then each tool's options, and reports whether any holder was
	 * modified.
	 */
	private static boolean setOptionValue(IConfiguration cfg, String id, IOptionUpdater updater) throws BuildException {
		boolean modified = false;
		IProject project = (IProject)cfg.getOwner();
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		IManagedProject managedProject = buildInfo.getManagedProject();
		if (managedProject == null) {
			return false;
		}
		IToolChain toolChain = cfg.getToolChain();
		IOption[] options = toolChain.getOptions();
		modified |= setOptionForConfig(id, cfg, options, toolChain, updater);

		ITool[] tools = cfg.getTools();
		for (ITool tool : tools) {
			options = tool.getOptions();
			modified |= setOptionForConfig(id, cfg, options, tool, updater);
		}
		return modified;
	}

	private static boolean setOptionForConfig(String id, IConfiguration config, IOption[] options, IHoldsOptions optionHolder, IOptionUpdater updater) throws BuildException {
		boolean modified = false;
		// The id is used as a regular expression against the whole lower-cased base id, so every
		// option it matches is updated. A plain id matches only itself, while a dot in it matches
		// any character.
		id = id.toLowerCase();
		for (IOption option : options) {
			String lowerCaseOptionId = option.getBaseId().toLowerCase();
			if (lowerCaseOptionId.matches(id)) {
				String[] list = null;

				switch (option.getValueType()) {
				case -5: // -U symbols
					list = option.getBasicStringListValue();
					break;
				case 3: // string list
					list = option.getStringListValue();
					break;
				case 4: // include paths
					list = option.getIncludePaths();
					break;
				case 5: // -D symbols
					list = option.getDefinedSymbols();
					break;
				case 6: // -l lib
					list = option.getLibraries();
					break;
				case 8: // include files
					list = option.getBasicStringListValue();
					break;
				case 9: // -L paths
					list = option.getLibraryPaths();
					break;
				default:
					break;
				}
				// Options whose value type is not listed are left alone. Any listed type counts as
				// modified, even when the merge changes nothing, which still triggers a save.
				if (list != null) {
					String[] newValue = updater.update(list);
					ManagedBuildManager.setOption(config, optionHolder, option, newValue);
					modified = true;
				}
			}
		}
		return modified;
	}

	/**
	 * Turns the option's current value list into its new value list.
	 */
	interface IOptionUpdater {
		public String[] update(String[] current);
	}

	/**
	 * Inner class so that it is created from an updater instance inside update and its helpers.
	 */
	private class OptionUpdater implements IOptionUpdater {
		private final String[] values;
		private final boolean remove;
		/**
		 * Creates new option updater.
		 *
		 * @param values Values to add/remove.
		 * @param remove If <code>true</code> removes given values, otherwise adds them.
		 */
		private OptionUpdater(String[] values,boolean remove){
			this.values=values;
			this.remove=remove;
		}
		@Override
		public String[] update(String[] current) {
			// The linked set keeps the current order and drops repeats already present. Added
			// values go to the end unless already there, and removing an absent value is ignored.
			// For example, current [a,b,a] plus [c,b] gives [a,b,c], and removing [b] from it
			// gives [a].
			Set<String> l=new LinkedHashSet<>(Arrays.asList(current));
			if(remove){
				Stream.of(values).forEach(value->l.remove(value));
			}else{
				Stream.of(values).forEach(value->l.add(value));
			}
			return l.toArray(new String[l.size()]);
		}
	}

	/**Update project configuration options for given SDK using every updater that accepts the configuration's toolchain.
	 *
	 * @param cfg Configuration to update.
	 * @param sdk SDK to be used for update.
	 * @param remove If <code>true</code> then updater will remove data related to given SDK from configuration, otherwise add.
	 * @return <code>true</code> in case an updater processed the project, <code>false</code> if no updater was found.
	 */
	public static boolean updateOptions(IConfiguration cfg,ISDK sdk,boolean remove){
		IToolChain tc=cfg.getToolChain();
		ArrayList<String> used=new ArrayList<>();
		// Label used only in log messages, e.g. "Debug @ demo (ATTACH)".
		String name=cfg.getName()+" @ "+cfg.getOwner().getName()+(remove?" (DETACH)":" (ATTACH)");
		// Every accepting updater is applied, not just the first, and their order follows the
		// cache's hash-map order.
		for(ProjectUpdater pu:getUpdaters()){
			if(pu.accept(tc)){
				pu.update(cfg, sdk, remove);
				used.add(pu.name);
			}
		}
		// Only zero matches returns false. Two or more matches are logged as a warning but still
		// count as success.
		if(used.size()==0){
			SDKSupportPlugin.log(String.format(ERROR_NO_UPDATER, name,sdk.getName()));
			return false;
		}else if(used.size()>1){
			SDKSupportPlugin.log(String.format(ERROR_MANY_UPDATERS, name,sdk.getName(),used));
		}else{
			SDKSupportPlugin.log(String.format(MSG_OK, used.get(0),name,sdk.getName()));
		}
		return true;
	}
}
