package com.elnerix.s32ds.cross.sdk;

import com.elnerix.s32ds.cross.core.model.IModelSDK;
import com.elnerix.s32ds.cross.sdk.internal.IEnvironment;
import com.elnerix.s32ds.cross.sdk.internal.IFilterOptions;
import com.ralvelor.s32ds.cle.ide.sdk.core.modules.SdkModule;
import com.ralvelor.s32ds.cle.ide.sdk.core.modules.SdkModulesHolder;
import com.ralvelor.s32ds.cle.ide.sdk.core.resources.ProjectSourceFolder;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbol;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbolsHolder;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Provide the access to Software Development Kit (SDK) including contribution option (pre-load/post-unload any actions on related SDKs)
 *
 */
public interface ISDK extends IModelSDK {
	/**
	 * Contributed SDK
	 * 
	 */
	String getExternalId();

	SDKHeader getHeader();
	void setHeader(SDKHeader header);

	/**
	 * The root TC holder (no TC) /always/
	 * 
	 * @return
	 */
	TCHolder getRoot();

	void setEnv(IEnvironment env);
	
	/**
	 * NULL is valid return value - the Root holder is always exists however the rest ones may not exist
	 * @return
	 */
	TCHolder[] getToolchains();
	
	List<SdkSymbol> getDefinedSymbols();
	List<SdkSymbol> getUndefinedSymbols();

	Set<String> getTags();
	boolean isTaggedBy(String tag);
	
	Map<String, List<IExtendedPath>> getIncludeFiles();
	/**
	 * Include files for one platform. The map form above holds the same lists keyed by platform
	 * name.
	 */
	List<IExtendedPath> getIncludeFiles(String platform);

	/**
	 * The name of directory under which unzipped will be put 
	 * @return
	 */
	String getTargetFolderName();

	/**
	 * Get the name of target folder located in the wizard.zip  (default <ext>/<T_ROOT>)
	 * @return
	 */
	String getTargetProjectTemplate();
	
	/**
	 * We need to know the correct platform name (contributor knows the host platform name)
	 *  @return
	 */
	String getPlatform();
	
	/**
	 * The platform name that contributor put in the host.platform when declared the SDK model 
	 * @return
	 */
	String getPlatformHost();
	
	SdkModulesHolder getModules();

	void addModule(SdkModule module);
	
	Map<String, Set<ProjectSourceFolder>> getProjectSourceFolders();

	/**
	 * 	
	 * @param platform
	 * @return the read-only set. The code should create the collection for storing the local items 
	 * Basically it declare the source folders and default folder for output (could be overriden per NPC)
	 */
	Set<ProjectSourceFolder> getProjectSourceFolders(String platform);
	
	/**
	 * Enumerated type for SDK chosing in the wizards.
	 */
	public enum STATUS {
			/**
			 * Used by the SDKm can be external or importe
			 */
			EXTERNAL { 
				@Override 
				public String toString() { return "Workspace SDK"; }
			}, 
			/**
			 * Project's  SDK
			 */
			PROJECT { 
				@Override 
				public String toString() { return "Project SDK"; }
			}, 
			
			/**
			 * toString returns the user-facing label, so name() and the label differ, e.g. CONTR
			 * prints as "Contributed SDK".
			 */
			CONTR { 
				@Override 
				public String toString() { return "Contributed SDK"; }
			}, 
			
			CONTRIBUTED_EXTERNAL { // Unlike just EXTERNAL and IMPORT the real jar-contributed SDK has the unchangeable unique status
				@Override 
				public String toString() { return "External SDK"; }
			}, 
			
			INTERNAL { // Unlike just EXTERNAL and IMPORT the real jar-contributed SDK has the unchangeable unique status
				@Override 
				public String toString() { return "Internal SDK"; }
			}, 
			
			IMPORT { 
				@Override 
				public String toString() { return "Imported SDK"; }
			}, 
			
			BAD { 
				@Override 
				public String toString() { return "SDK not found"; }
			}, 
			
			HEAD { 
				@Override 
				public String toString() { return "Git Header"; }
			}, 
			
			READY { 
				@Override 
				public String toString() { return "Git Ready"; }
			},  
			}
	
	/**
	 * CONTRIBUTED and CONTRIBUTED_EXTERNAL share the name "Contributed", so getName cannot tell
	 * them apart; compare the constants instead.
	 */
	enum TYPE {
		EXTERNAL("External"),
		PROJECT("Project Local"),
		CONTRIBUTED("Contributed"),
		CONTRIBUTED_EXTERNAL("Contributed"),
		INTERNAL("Internal"),
		IMPORTED("Imported"),
		/**
		 * Experimental GIT SDKs
		 */
		GIT("GIT");
		
		private String name;
		TYPE(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
	}
	
	/**
	 * Origin codes run from 1 to 8, and 0 is not assigned to any origin, so it cannot be mistaken
	 * for a real one.
	 */
	int ORIGIN_GIT = 1;
	int ORIGIN_ZIP = 2;
	int ORIGIN_DIR = 3;
	int ORIGIN_EXT = 4;
	int ORIGIN_PRJ = 5;
	int ORIGIN_IMP = 6;
	int ORIGIN_CONTRIBUTED_EXTERNAL = 7;
	int ORIGIN_INTERNAL = 8;
	
	/**
	 * XML SDK excel's tags
	 */
	String SDKS_ELEMENT_TAG = "sdks";
	String SDK_ELEMENT_TAG = "sdk";
	String ID_ATTRIBUTE_TAG = "id";
	String NAME_ATTRIBUTE_TAG = "name";
	String VERSION_ATTRIBUTE_TAG = "version";
	String SYMBOLS_ATTRIBUTE_TAG = "symbols";
	/**
	 * Cores, toolchains and symbols all use a comma separator, so a single value that contains a
	 * comma would split into two items.
	 */
	String CORES_SEPARATOR = ",";
	String TOOLCHAINS_SEPARATOR = ",";
	String TOOLCHAIN_ELEMENT_TAG = "toolchain";
	String SYMBOLS_SEPARATOR = ",";	
	/**
	 * Constant for the group of TCs in the SDK declaration (foo.sdk file)  
	 */
	String ALL = "all_toolchains";
	
	/**
	 * Used in fast way for handling internal SDKs static members 
	 */
	String[] ZERO_ARR = new String[0];
			
	
	IEnvironment getEnv();
	
	/**
	 * Get all include paths for specific toolchain
	 * @return
	 */
	String[] getIncludePaths(String toolchainId);

	/**
	 * Get the symbols for the specific toolchain ID
	 * @return never NULL
	 */
	@Deprecated
	String[] getDefSymbols(String toolchainId);

	/**
	 * Get the symbols for the specific toolchain ID
	 * The value could be null if no such is defined
	 * @return
	 */
	Map<String, SdkSymbolsHolder> getSymbols(String toolchainId);

	/**
	 * Get all loader files for specific toolchain
	 * @param toolchainId
	 * @return
	 */
	IExtendedPath[] getLinkerFiles(String toolchainId);

	/**
	 * Get all sources for specific toolchain
	 * @return
	 */
	IExtendedPath[] getSources(String toolchainId);

	/**
	 * Get all headers for specific toolchain
	 * @param toolchainId
	 * @return
	 */
	IExtendedPath[] getHeaders(String toolchainId);

	/**
	 * Get all binaries for specific toolchain
	 * NOT TESTED. Do not use for this moment
	 * @param toolchainId
	 * @return
	 */
	IExtendedPath[] getBinaries(String toolchainId);

	/**
	 * The getBinaries() method is not implemented yet for the dynamic libraries resolving. We have a separate requirement. And the usage is simple:
	 * @param toolchainId
	 * @return
	 */
	String[] getBinariesPaths(String toolchainId);

	IExtendedPath[] getOtherResources(String toolchainId);

	/**
	 * Get all resources, kept in a map keys - are path types (SOURCE, HEADER, etc.)
	 * @param filter - can be null, or NPW filter that could make some filtering by the specific keys
	 * @param toolchainId
	 * @return
	 */
	Map<String, Set<IExtendedPath>> getResourcesPaths(ISDKFilter filter, String toolchainId, int paneType);

	/**
	 * Get the resources 
	 * @param coreName FIXME: Not used around
	 * @return
	 */
	IExtendedPath[][] getResources(String coreName);

	public IFilterOptions getFilterOptions();

	/**
	 * Converts extended paths to plain path strings. getLocalPaths does the same but resolves them
	 * against a location.
	 */
	public String[] getPaths(IExtendedPath[] sources);

	/**
	 * Same as getPaths(), resolved against the given location
	 */
	public String[] getLocalPaths(IExtendedPath[] sources, String location);
	
	public STATUS getStatus();
	
	/**
	 * Could be null
	 * @return
	 */
	public String getStatusText();
	
	public boolean isPex();

	/**
	 * TODO: In this moment we get the Ids but labels are expected
	 * @return
	 */
	public String[] getToolChainIDs();
	public String[] getToolChainAliases();

	/**
	 * Appends this SDK's description under node in xmlDocument. It may fail with parser, encoding
	 * or transform errors.
	 */
	public void asXML(Document xmlDocument, Element node) throws ParserConfigurationException, UnsupportedEncodingException, TransformerException;
	
	/**
	 * paneType is the same kind of value that getResourcesPaths takes.
	 */
	public IExtendedPath[][] getAll(int paneType);
	
	/**
	 * Unlike the deprecated per-toolchain overload, this takes no toolchain id and returns an
	 * array of symbol arrays.
	 */
	public String[][] getDefSymbols();

	/**
	 * local   - the external SDK - all related paths should be local (just the relative SDK path is stored for XML)
	 *           Normally it's present in the current Eclipse installation 
	 * remote  - internal SDK, could be also other SDKs, but we don't have the Eclipse installation that has this SDK 
	 * @return
	 */
	public TYPE getType();

	public boolean isAvailable();
	public String getBriefInfo();
	
}
