/*
 * Keeps a managed-build configuration's per-tool library options, toolchain sysroot, include paths
 * and assembler symbols in step with the toolchain-level library selection held in
 * OPTION_PPC_LIBRARIES. handleValue is the entry point. A configuration-level apply only pushes
 * the selection into each tool. A folder-level apply first checks the selection against the
 * project language and the hosted-disabled flag, possibly rewriting it after an error dialog, then
 * runs setOptionsForLib, which picks the Newlib or EWL branch, rewrites sysroot, includes and
 * symbols, then propagates and adjusts formats. Every helper reads the config field, which
 * handleValue assigns first, and the AllIncludePaths/AllSymblos lists, which setOptionsForLib
 * fills.
 */
package com.elnerix.s32ds.cross.gnu.e200;

import com.elnerix.s32ds.cdt.core.EclipseUtils;
import com.elnerix.s32ds.cross.gnu.Activator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.internal.core.FolderInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;

public class LibrariesManagedOptionValueHandler extends ManagedOptionValueHandler {

	/**
	 * Plugin-registered event that is distinct from the built-in event values.
	 */
	public static final int EVENT_APPLY_PROJECT_INFO = 100 + ManagedOptionValueHandler.EVENT_APPLY;

	/**
	 * A configuration whose name ends with this suffix gets OPTION_DEBUG_RAM_CONFIG appended to
	 * the assembler's defined symbols in both the Newlib and EWL branches.
	 */
	public static final String DEBUG_RAM_CONFIG = "Debug_RAM";
	public static final String OPTION_DEBUG_RAM_CONFIG = "__RAM_CONFIGURATION";
	
	/**
	 * Single-string values written to the toolchain's OPTION_TARGET_SYSROOT option: the first for
	 * any Newlib selection, the second for any EWL selection; the ${...} parts are build macros
	 * left for the build to expand.
	 */
	public static final String STANDRD_SYSROOT_PATH = "--sysroot=\"${VLE_NEWLIB_DIR}/newlib\"";
	public static final String EWL_SYSROOT_PATH = "--sysroot=\"${VLE_EWL_DIR}\"";

	public static final List<String> STD_INCLUDE_PATH = Arrays.asList("\"${ProjDirPath}/include\"");
	/**
	 * The EWL C++ list contains every entry of the EWL C list plus the two C++ directories, and
	 * all three lists are merged into AllIncludePaths so that switching library strips whichever
	 * set was there before adding the new one.
	 */
	public static final List<String> EWL_INCLUDE_CPP_PATH =  Arrays.asList("\"${ProjDirPath}/include\"",
																			"\"${VLE_EWL_DIR}/EWL_C/include\"",
																			"\"${VLE_EWL_DIR}/EWL_C/include/pa\"",
																			"\"${VLE_EWL_DIR}/EWL_C++/include\"",
																			"\"${VLE_EWL_DIR}/EWL_C++/include/pa\"");
	public static final List<String> EWL_INCLUDE_C_PATH =  Arrays.asList("\"${ProjDirPath}/include\"",
																			"\"${VLE_EWL_DIR}/EWL_C/include\"",
																			"\"${VLE_EWL_DIR}/EWL_C/include/pa\"");

	/** Option values */
	public static final String OPTION_TARGET_LIBRARIES = ".option.target.libraries";
	
	/**
	 * Short suffixes that setOption appends to "<tool base id>.option.target.libraries" to form a
	 * tool's enumerated value id; SetDependencyOptions and SetPrintScanFormatOptions also search
	 * the selection for some of them with indexOf, so their spelling must match the tail of the
	 * OPTION_PPC_* ids.
	 */
	public static final String NONE = ".none";
	public static final String NEWLIB = ".newlib";
	public static final String NEWLIB_NANO = ".newlib_nano";
	public static final String EWL_C = ".ewl_c";
	public static final String EWL_CPP = ".ewl_c++";
	public static final String EWL_C_C9X = ".ewl_c9x_c";
	public static final String EWL_CPP_C9X = ".ewl_c9x_c++";
	public static final String NEWLIB_NOIO = ".newlib_noio";
	public static final String NEWLIB_NANO_NOIO = ".newlib_nano_noio";
	public static final String NEWLIB_HOSTED = ".newlib_hosted";
	public static final String NEWLIB_NANO_HOSTED = ".newlib_nano_hosted";
	public static final String EWL_NOIO = ".ewl_c_noio";
	public static final String EWL_CPP_NOIO = ".ewl_c++_noio";
	public static final String EWL_HOSTED = ".ewl_c_hosted";
	public static final String EWL_CPP_HOSTED = ".ewl_c++_hosted";
	public static final String EWL_C9X_NOIO = ".ewl_c9x_noio";
	public static final String EWL_C9X_CPP_NOIO = ".ewl_c9x_c++_noio";
	public static final String EWL_C9X_HOSTED = ".ewl_c9x_hosted";
	public static final String EWL_C9X_CPP_HOSTED = ".ewl_c9x_c++_hosted";

	
	
	public static final String TOOL_ASM = "com.elnerix.s32ds.cross.gnu.tool.assembler";
	public static final String TOOL_C_COMPILER = "com.elnerix.s32ds.cross.gnu.tool.c.compiler";
	public static final String TOOL_CPP_COMPILER = "com.elnerix.s32ds.cross.gnu.tool.cpp.compiler";

	
	/**
	 * Superclass ids looked up on each tool through parseCurOption and SetOptionInTool; if a tool
	 * lacks one, that option is silently left alone.
	 */
	public static final String OPTION_ASM_SYMBOLS = "com.elnerix.s32ds.cross.gnu.tool.assembler.option.defs"; 
	public static final String OPTION_ASM_INCLUDE_PATH = "gnu.both.asm.option.include.paths"; 
	public static final String OPTION_C_INCLUDE_PATH = "gnu.c.compiler.option.include.paths"; 
	public static final String OPTION_CPP_INCLUDE_PATH = "gnu.cpp.compiler.option.include.paths";
	
	/**
	 * Toolchain option whose string value is the full enumerated id of the selected library, one
	 * of the OPTION_PPC_* constants below; every path in this class starts by reading it.
	 */
	public static final String OPTION_PPC_LIBRARIES = "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries";
	
	/** Markers of compiler option for different libraries variants */
	public static final String OPTION_PPC_NEWLIB = "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.newlib";
	public static final String OPTION_PPC_NEWLIB_NANO = "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.newlib_nano";
	public static final String OPTION_PPC_EWL_C = "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.ewl_c";
	public static final String OPTION_PPC_EWL_CPP = "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.ewl_c++";
	public static final String OPTION_PPC_EWL_C_C9X = "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.ewl_c9x_c";
	public static final String OPTION_PPC_EWL_CPP_C9X = "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.ewl_c9x_c++";
	
	/**
	 * Branches test these with endsWith on the full id, so a new variant has to be added to the
	 * Newlib or EWL list in setOptionsForLib, to the mapping in setOption, and to the language
	 * checks, or it falls through to NONE.
	 */
	public static final String OPTION_PPC_NEWLIB_NOIO 		= "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.newlib_noio";
	public static final String OPTION_PPC_NEWLIB_NANO_NOIO	= "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.newlib_nano_noio";
	public static final String OPTION_PPC_NEWLIB_HOSTED 	= "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.newlib_hosted";
	public static final String OPTION_PPC_NEWLIB_NANO_HOSTED = "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.newlib_nano_hosted";
	public static final String OPTION_PPC_EWL_C_NOIO 		= "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.ewl_c_noio";
	public static final String OPTION_PPC_EWL_CPP_NOIO 		= "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.ewl_c++_noio";
	public static final String OPTION_PPC_EWL_C_HOSTED 		= "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.ewl_c_hosted";
	public static final String OPTION_PPC_EWL_CPP_HOSTED 	= "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.ewl_c++_hosted";
	public static final String OPTION_PPC_EWL_C9X_C_NOIO 	= "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.ewl_c9x_noio";
	public static final String OPTION_PPC_EWL_C9X_CPP_NOIO 	= "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.ewl_c9x_c++_noio";
	public static final String OPTION_PPC_EWL_C9X_C_HOSTED 	= "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.ewl_c9x_hosted";
	public static final String OPTION_PPC_EWL_C9X_CPP_HOSTED= "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.ewl_c9x_c++_hosted";
	
	public static final String OPTION_PPC_NONE = "com.elnerix.s32ds.cross.gnu.e200.option.target.libraries.none";
	
	/**
	 * String-typed toolchain option; SetOptionInTool writes it through
	 * ManagedBuildManager.setOption with one of the two sysroot values above.
	 */
	public static final String OPTION_TARGET_SYSROOT = "com.elnerix.s32ds.cross.gnu.e200.option.target.sysroot";

	/**
	 * Appended to a linker tool's base id to form its print and scan format option ids; the value
	 * written is that id plus OPTION_EWL_PRINT_FORMAT_INT.
	 */
	public static final String OPTION_EWL_PRINT_FORMAT = ".option.printf.format";
	public static final String OPTION_EWL_SCAN_FORMAT = ".option.scanf.format";
	public static final String OPTION_EWL_PRINT_FORMAT_INT = ".int";
	
	/**
	 * Boolean toolchain option; when it reads true, checkHostedAvailable turns any hosted
	 * selection into its noio counterpart.
	 */
	public static final String OPTION_DISABLED_HOSTED = "com.elnerix.s32ds.cross.gnu.e200.disabled_hosted";
	/**
	 * Configuration.
	 */
	public IConfiguration config;
	
	/** All include paths of all library variants, removed from the current option values before new ones are set */
	public List<String> AllIncludePaths = new ArrayList<String>();
	/** All AS definitions managed by this handler, removed from the current option values before new ones are set */
	public List<String> AllSymblos = new ArrayList<String>();
	/** Additional include paths and defines added to the tool options */
	public List<String> ExtraIncludePaths = new ArrayList<String>();
    
	/**
	 * Returns true once options have been written; false for events other than the two handled
	 * here, for build objects that are neither configuration nor folder info, for a missing
	 * toolchain, when validation rejects the selection, or when a BuildException escapes
	 * setOptionsForLib.
	 */
	@Override
	public boolean handleValue(IBuildObject configuration, IHoldsOptions holder,
			IOption option, String extraArgument, int event) {
		if (event == EVENT_APPLY) {
			IToolChain toolChain = null;
			FolderInfo oFolderInfo = null;
			ITool[] tools = null;

			// A configuration-level apply only propagates the current selection to each tool's
			// library option; sysroot, include paths and formats are not touched on this path.
			if (configuration instanceof IConfiguration) {
				config = (IConfiguration)configuration;
				toolChain = config.getToolChain();
				if (toolChain == null)
					return false;
				tools = config.getTools();
				
				SetDependencyOptions(toolChain,tools);
				
				return true;
			}
			if (!(configuration instanceof FolderInfo)) {
			return false;
			}

			// Helpers read the config field, so it is pointed at the folder's owning configuration
			// before any of them run.
			oFolderInfo  = (FolderInfo)configuration;
			config = oFolderInfo.getParent();
			
			toolChain = config.getToolChain(); // We assume here that there is only one tool-chain
			if (toolChain == null)
				return false;
			
			config.getProjectType();
			
			tools = oFolderInfo.getTools();
			
			if (configuration instanceof FolderInfo) {
				// Language is checked before the hosted flag on purpose: checkLibLanguage may
				// write a hosted EWL variant, e.g. OPTION_PPC_EWL_C_HOSTED, and
				// checkHostedAvailable then re-reads the option and turns it into the matching
				// noio variant, so both corrections land before setOptionsForLib reads the value.
				if(!checkLibLanguage(toolChain))
				{
					return false;
				}
				if(!checkHostedAvailable(toolChain))
				{
					return false;
				}

			
				try {
					// BuildException is logged and reported as false; the options written before
					// the failure are left as they are.
					return setOptionsForLib(toolChain,oFolderInfo,tools);
					} catch (BuildException e) {
						Activator.log(e);
			    		Activator.logWarning("handleValue " + e.getMessage());
						return false;					
					}
			}

		} else if (event == EVENT_APPLY_PROJECT_INFO) {

			// Either kind of build object resolves to its configuration, so the options are
			// applied once for the whole configuration rather than for the folder that raised the
			// event.
			if (configuration instanceof IConfiguration) {
				config = (IConfiguration)configuration;
			} else {
				if (configuration instanceof FolderInfo) {
					config = ((FolderInfo)configuration).getParent();
				} else {
					Activator.logWarning("Unexpected class: " + configuration.getClass().getName());
					return false;
				}
			}
			
			try {
				// Uses the configuration's root folder info and its full tool list whatever object
				// raised the event; the cast requires the root folder info to be a FolderInfo.
				return setOptionsForLib(config.getToolChain(),(FolderInfo) config.getRootFolderInfo(),config.getTools());
				} catch (BuildException e) {
					Activator.log(e);
					return false;					
				}
		}

		return false;
	
	}
	
	/**
	 * Returns false only when the hosted-disabled or library option is missing or the library
	 * value is empty; otherwise returns true, after possibly rewriting the selection. If the
	 * disabled flag reads false, the library value is never examined. If reading the flag throws,
	 * the exception is logged and the method goes on as though hosting were disabled.
	 */
	private boolean checkHostedAvailable(IToolChain toolChain) {
		String val = null;
		boolean hosted_val=false;
		
		IOption opt = toolChain.getOptionBySuperClassId(OPTION_DISABLED_HOSTED);
		if (opt == null) {
			return false;
		}
		
        	try {
                hosted_val = opt.getBooleanValue();
                
                if(!hosted_val)
                {
                	return true;
                }
            } catch (BuildException e1) {
	               Activator.log(e1);
	               Activator.logWarning("handleValue " + e1.getMessage());	
             }
		
		opt = toolChain.getOptionBySuperClassId(OPTION_PPC_LIBRARIES);
		if (opt == null) {
			return false;
		}
		
        	try {
                val = opt.getStringValue();
                // An empty selection makes handleValue return false before setOptionsForLib runs.
                if( val.isEmpty())
                	return false;
            } catch (BuildException e1) {
	               Activator.log(e1);
	               Activator.logWarning("handleValue " + e1.getMessage());	
             }
		
    	if ( val.indexOf("hosted") != -1 ) {
            // SWT widgets need the UI thread, and the dialog is parented on the active workbench
            // window's shell, so this path needs such a window.
            final MessageBox box = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_ERROR);
            box.setMessage("Semihosting is disabled for this target");
            box.open();
            // Every "hosted" in the id becomes "noio": "...libraries.ewl_c9x_c++_hosted" becomes
            // "...libraries.ewl_c9x_c++_noio", which is OPTION_PPC_EWL_C9X_CPP_NOIO, and
            // "...newlib_nano_hosted" becomes OPTION_PPC_NEWLIB_NANO_NOIO.
            String libValue = val.replace("hosted", "noio"); 
        	
              try {
            		config.setOption(toolChain, opt, libValue);
              } catch (BuildException e) {
            	      Activator.log(e);
            	      Activator.logWarning("handleValue " + e.getMessage());	
              }
        }
    	return true;
	}

	/**
	 * Project comes from the current selection, else from the managed project's owner. It counts
	 * as C++ only when both the C and C++ natures are enabled; any other case, including a
	 * CoreException while checking, counts as C. On a library/language mismatch it shows an error
	 * and writes an EWL variant of the project's language. Returns false only for a missing
	 * option, an empty value or no project.
	 */
	private boolean checkLibLanguage(IToolChain toolChain) {

		String val = null;
		IOption opt = toolChain.getOptionBySuperClassId(OPTION_PPC_LIBRARIES);
		if (opt == null) {
			return false;
		}
		
        	try {
                val = opt.getStringValue();
                if( val.isEmpty())
                	return false;
            } catch (BuildException e1) {
	               Activator.log(e1);
	               Activator.logWarning("handleValue " + e1.getMessage());	
             }
		
		IProject curProject = EclipseUtils.getSelectedProject();
		if ( curProject == null ){		
			curProject = (IProject) config.getManagedProject().getOwner();
            if ( curProject == null )
            	return false;
        }
		
		boolean isCproject= true;
        try {
			if ( curProject.isNatureEnabled("org.eclipse.cdt.core.cnature") && 
					curProject.isNatureEnabled("org.eclipse.cdt.core.ccnature") ) {
				isCproject = false;
			}
        } catch (CoreException e)
        {
        	Activator.log(e);
	        Activator.logWarning("handleValue " + e.getMessage());	
        }
               
        String libValue;
        String lang;

        
        
        // Mismatch cases: a C project with any "_c++" id; a C++ project with an id that has no
        // "_c++", is not Newlib and does not end with ".none"; or a C++ project with "_c_",
        // "c9x_noio" or "c9x_hosted". For example, a C++ project holding "...ewl_c_noio" matches
        // "_c_" and is switched to OPTION_PPC_EWL_CPP_NOIO. Newlib and none pass for both
        // languages.
        if ( (isCproject && val.indexOf("_c++") != -1) || (!isCproject && val.indexOf("_c++") == -1 && val.indexOf("newlib") == -1 && !val.endsWith(NONE)) ||
        		 (isCproject && val.indexOf("_c++_") != -1) ||
        		 (!isCproject && (val.indexOf("_c_") != -1 || val.indexOf("c9x_noio") != -1 || val.indexOf("c9x_hosted") != -1)) )
        {
        		
            final MessageBox box = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_ERROR);
            lang = isCproject ? "C language" : "C++ language";
            box.setMessage("This " + lang + " project requires "+ lang +" library");
            box.open();
            // The replacement keeps the hosted or noio flavour and the c9x flag. A plain EWL id
            // maps to the c9x plain variant when it has "c9x", otherwise to the noio variant: a C
            // project holding "...ewl_c++" becomes OPTION_PPC_EWL_C_NOIO, not OPTION_PPC_EWL_C.
            if ( isCproject && val.indexOf("hosted") != -1 ) {
            	if ( val.indexOf("c9x") == -1 )
            		libValue = OPTION_PPC_EWL_C_HOSTED;
            	else
                	libValue = OPTION_PPC_EWL_C9X_C_HOSTED;
            }
            else if ( isCproject && val.indexOf("noio") != -1 ) {
            	if ( val.indexOf("c9x") == -1 )
            		libValue = OPTION_PPC_EWL_C_NOIO;
            	else
            		libValue = OPTION_PPC_EWL_C9X_C_NOIO;
            }
            else if ( !isCproject && val.indexOf("hosted") != -1 ) {
            	if ( val.indexOf("c9x") == -1 )
            		libValue = OPTION_PPC_EWL_CPP_HOSTED;
            	else
                	libValue = OPTION_PPC_EWL_C9X_CPP_HOSTED;
	
            }
            else if ( !isCproject && val.indexOf("noio") != -1 ) {
            	if ( val.indexOf("c9x") == -1 )
            		libValue = OPTION_PPC_EWL_CPP_NOIO;
            	else
                	libValue = OPTION_PPC_EWL_C9X_CPP_NOIO;
            }
            else if ( isCproject ) {
            	if ( val.indexOf("c9x") != -1 )
            		libValue = OPTION_PPC_EWL_C_C9X;
            	else
            		libValue = OPTION_PPC_EWL_C_NOIO;
            }
            else if ( !isCproject ) {
            	if ( val.indexOf("c9x") != -1 )
            		libValue = OPTION_PPC_EWL_CPP_C9X;
            	else
            		libValue = OPTION_PPC_EWL_CPP_NOIO;
            }
            else {
            	libValue = OPTION_PPC_NONE;
            }
             
            try {
                	// A failure to store the replacement is only logged; the method still returns
                	// true, so handleValue goes on with whatever value the option then holds.
                	config.setOption(toolChain, opt, libValue);
                } catch (BuildException e) {
                	Activator.log(e);
	                Activator.logWarning("handleValue " + e.getMessage());	
                }
        }
        return true;
	}

	/**
	 * Reads the selection, then picks the Newlib or EWL branch by exact id suffix; an id that ends
	 * with neither, such as OPTION_PPC_NONE, leaves sysroot and include paths unchanged but still
	 * reaches propagation and the format step. Returns false for an empty selection and true
	 * otherwise.
	 */
	private boolean setOptionsForLib(IToolChain toolChain, FolderInfo oFolderInfo, ITool[] tools) throws BuildException {

		IOption opt = toolChain.getOptionBySuperClassId(OPTION_PPC_LIBRARIES);
        String val = opt.getStringValue();
        // The lists are filled before either branch runs because parseCurOption uses them as the
        // set of entries to strip, so paths left by any previous library are removed whatever is
        // selected now.
        AllIncludePaths.addAll(STD_INCLUDE_PATH);
        AllIncludePaths.addAll(EWL_INCLUDE_C_PATH);
        AllIncludePaths.addAll(EWL_INCLUDE_CPP_PATH);
        AllSymblos.addAll(Arrays.asList(OPTION_DEBUG_RAM_CONFIG));
        
        if( val.isEmpty())
        	return false;

		if ( val.endsWith(OPTION_PPC_NEWLIB) || val.endsWith(OPTION_PPC_NEWLIB_NANO) || val.endsWith(OPTION_PPC_NEWLIB_NOIO) ||
				val.endsWith(OPTION_PPC_NEWLIB_NANO_NOIO) || val.endsWith( OPTION_PPC_NEWLIB_HOSTED) || val.endsWith(OPTION_PPC_NEWLIB_NANO_HOSTED)) {
				 SetNewlibProjectOptions(toolChain,oFolderInfo);
		}
		if ( val.endsWith(OPTION_PPC_EWL_C) || val.endsWith(OPTION_PPC_EWL_CPP) || val.endsWith(OPTION_PPC_EWL_C_C9X) || val.endsWith(OPTION_PPC_EWL_CPP_C9X) 
				|| val.endsWith(OPTION_PPC_EWL_C_NOIO) || val.endsWith(OPTION_PPC_EWL_C_HOSTED) || val.endsWith(OPTION_PPC_EWL_CPP_NOIO) || val.endsWith(OPTION_PPC_EWL_CPP_HOSTED)
				 || val.endsWith(OPTION_PPC_EWL_C9X_C_NOIO) || val.endsWith(OPTION_PPC_EWL_C9X_CPP_NOIO) || val.endsWith(OPTION_PPC_EWL_C9X_C_HOSTED) || val.endsWith(OPTION_PPC_EWL_C9X_CPP_HOSTED)) {
				SetEwlProjectOptions(toolChain, oFolderInfo, val);
		}
		
		// Propagation runs after the sysroot and include changes, then the print/scan format step,
		// and both read the selection afresh from the toolchain.
		SetDependencyOptions(toolChain, tools);
		
		SetPrintScanFormatOptions(toolChain, tools);
		
		return true;
	}

	/**
	 * Acts only on C and C++ linker tools, and only when the selection contains ".ewl_c_hosted" or
	 * ".ewl_c++_hosted"; the c9x hosted ids do not contain either substring and are skipped. If a
	 * linker lacks either format option, the method returns at once and any later tools are not
	 * visited.
	 */
	private void SetPrintScanFormatOptions(IToolChain toolChain, ITool[] tools) {
		IOption srcOption = null;
        String sourceValue = null;
        String optionNamePrint, optionNameScan;
        IOption curOption;
        String curOptionValue;
        try {

        	srcOption = toolChain.getOptionBySuperClassId(OPTION_PPC_LIBRARIES);
            sourceValue = srcOption.getStringValue();
            
            for (ITool tool : tools) {
                String toolName = tool.getBaseId();
                // Skips every tool that is not a C or C++ linker, and skips all tools when the
                // selection is not one of the two hosted EWL variants.
                if (!((toolName.startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.c.linker") || toolName.startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.cpp.linker")) && (sourceValue.indexOf(EWL_HOSTED)!= -1 || sourceValue.indexOf(EWL_CPP_HOSTED)!= -1))) {
                    continue;
                }
                
            	// Both option ids are derived from the tool's base id, so a linker whose base id
            	// carries a suffix after the matched prefix looks up options under that full id.
            	optionNamePrint = toolName + OPTION_EWL_PRINT_FORMAT;
            	optionNameScan = toolName + OPTION_EWL_SCAN_FORMAT;            	
                curOption = tool.getOptionBySuperClassId(optionNamePrint);
                if ( curOption==null )
                	return;
				curOptionValue = curOption.getStringValue();
				if ( curOptionValue.indexOf(NONE)!=1 ){
					 config.setOption(tool, curOption,optionNamePrint+OPTION_EWL_PRINT_FORMAT_INT);
				 }
				
				curOption = tool.getOptionBySuperClassId(optionNameScan);
				if ( curOption==null )
					return;
				curOptionValue = curOption.getStringValue();
				if ( curOptionValue.indexOf(NONE)!=1 ){
						 config.setOption(tool, curOption,optionNameScan+OPTION_EWL_PRINT_FORMAT_INT);
				}

            }
        } catch (BuildException e1) {
               Activator.log(e1);
               Activator.logWarning("handleValue " + e1.getMessage());
               
            }
		
	}

	/**
	 * For every compiler, assembler and linker tool, matched by base-id prefix, writes the tool's
	 * own library option through setOption. C compilers and C linkers get the C counterpart of a
	 * C++ EWL selection; the assembler and C++ tools get the selection unchanged. A BuildException
	 * stops the loop, so tools after the failing one keep their old value.
	 */
	private void SetDependencyOptions(IToolChain toolChain, ITool[] tools) {
		IOption srcOption = null;
        String sourceValue = null;
        String sourceValue_tmp = null;
        try {
        	srcOption = toolChain.getOptionBySuperClassId(OPTION_PPC_LIBRARIES);
            sourceValue = srcOption.getStringValue();
            // Holds the original selection so the C substitution made for one tool can be undone
            // before the next tool is handled.
            sourceValue_tmp = sourceValue;
            for (ITool tool : tools) {
                String toolName = tool.getBaseId();
                if ( toolName.startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.c.compiler") || toolName.startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.cpp.compiler") || toolName.startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.assembler") || 
						toolName.startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.c.linker") || toolName.startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.cpp.linker") ) {
						
                	if ( toolName.startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.c.compiler") || toolName.startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.c.linker") ) {
                		// C tools get the C variant of a C++ library; more specific variants are checked first
                		if ( sourceValue.indexOf(EWL_CPP_NOIO) != -1 ) {
                			sourceValue = OPTION_PPC_EWL_C_NOIO;
                			
                		}else if ( sourceValue.indexOf(EWL_CPP_HOSTED) != -1 ) {
                			sourceValue = OPTION_PPC_EWL_C_HOSTED;
                			
                		}else if ( sourceValue.indexOf(EWL_C9X_CPP_NOIO) != -1 ) {
                			sourceValue = OPTION_PPC_EWL_C9X_C_NOIO;
                			
                		}else if ( sourceValue.indexOf(EWL_C9X_CPP_HOSTED) != -1 ) {
                			sourceValue = OPTION_PPC_EWL_C9X_C_HOSTED;
                			
                		}else if ( sourceValue.indexOf(EWL_CPP) != -1 ) {
                			sourceValue = OPTION_PPC_EWL_C;
                			
                		}else if ( sourceValue.indexOf(EWL_CPP_C9X) != -1 ){
                			sourceValue = OPTION_PPC_EWL_C_C9X;
                			
                		}
                		
                	}
                	setOption(config, sourceValue, tool, toolName);
                	// Restoring here keeps the C variant from reaching the assembler or C++ tools
                	// that come later in the array.
                	sourceValue = sourceValue_tmp;
                }
            }
        } catch (BuildException e) {
            Activator.log(e);
            Activator.logWarning("handleValue " + e.getMessage());
        }
	}

	/**
	 * Builds "<dstOptionId>.option.target.libraries", uses it as the superclass id of the tool's
	 * option and as the prefix of the value, and appends the short suffix matching the selection's
	 * full id. Because whole ids are compared with endsWith, "…newlib" does not match
	 * "…newlib_nano" and branch order does not change the result. Any unmatched selection,
	 * including OPTION_PPC_NONE, writes the NONE suffix.
	 */
	private void setOption(IConfiguration config, String sourceValue, ITool tool, String dstOptionId) throws BuildException {
		    IOption dstOption = null;
		    StringBuilder dstOptionValueId = new StringBuilder(dstOptionId);
			dstOptionValueId.append(OPTION_TARGET_LIBRARIES);
	        dstOption = tool.getOptionBySuperClassId(dstOptionValueId.toString());
		    
			if ( sourceValue.endsWith(OPTION_PPC_NEWLIB)) {
	        	config.setOption(tool, dstOption,dstOptionValueId.append(NEWLIB).toString());	 
			}
			else if ( sourceValue.endsWith(OPTION_PPC_NEWLIB_NANO)) {
	        	config.setOption(tool, dstOption,dstOptionValueId.append(NEWLIB_NANO).toString());	 
			}
			else if ( sourceValue.endsWith(OPTION_PPC_NEWLIB_NOIO)) {
	        	config.setOption(tool, dstOption,dstOptionValueId.append(NEWLIB_NOIO).toString());	 
			}
			else if ( sourceValue.endsWith(OPTION_PPC_NEWLIB_NANO_NOIO)) {
	        	config.setOption(tool, dstOption,dstOptionValueId.append(NEWLIB_NANO_NOIO).toString());	 
			}
			else if ( sourceValue.endsWith(OPTION_PPC_NEWLIB_HOSTED)) {
	        	config.setOption(tool, dstOption,dstOptionValueId.append(NEWLIB_HOSTED).toString());	 
			}
			else if ( sourceValue.endsWith(OPTION_PPC_NEWLIB_NANO_HOSTED)) {
	        	config.setOption(tool, dstOption,dstOptionValueId.append(NEWLIB_NANO_HOSTED).toString());	 
			}
			else if ( sourceValue.endsWith(OPTION_PPC_EWL_C)) {
	        	config.setOption(tool, dstOption,dstOptionValueId.append(EWL_C).toString());	 
			}
	    	else if ( sourceValue.endsWith(OPTION_PPC_EWL_CPP)) {
	        	config.setOption(tool, dstOption,dstOptionValueId.append(EWL_CPP).toString());	 
	    	}
	    	else if ( sourceValue.endsWith(OPTION_PPC_EWL_C_C9X)) {
	 		    config.setOption(tool, dstOption,dstOptionValueId.append(EWL_C_C9X).toString());	 
	 		}
	     	else if ( sourceValue.endsWith(OPTION_PPC_EWL_CPP_C9X)) {
	 		   config.setOption(tool, dstOption,dstOptionValueId.append(EWL_CPP_C9X).toString());	 
	     	}
	     	else if ( sourceValue.endsWith(OPTION_PPC_EWL_C_NOIO)) {
	 		   config.setOption(tool, dstOption,dstOptionValueId.append(EWL_NOIO).toString());	 
	     	}
	     	else  if ( sourceValue.endsWith(OPTION_PPC_EWL_CPP_NOIO)) {
			   config.setOption(tool, dstOption,dstOptionValueId.append(EWL_CPP_NOIO).toString());	 
			}
	     	else if ( sourceValue.endsWith(OPTION_PPC_EWL_C_HOSTED)) {
	  		    config.setOption(tool, dstOption,dstOptionValueId.append(EWL_HOSTED).toString());	 
	  		}
	      	else if ( sourceValue.endsWith(OPTION_PPC_EWL_CPP_HOSTED)) {
	  		   config.setOption(tool, dstOption,dstOptionValueId.append(EWL_CPP_HOSTED).toString());	 
	      	}
	      	else if ( sourceValue.endsWith(OPTION_PPC_EWL_C9X_C_NOIO)) {
	  		    config.setOption(tool, dstOption,dstOptionValueId.append(EWL_C9X_NOIO).toString());	 
	  		}
	      	else  if ( sourceValue.endsWith(OPTION_PPC_EWL_C9X_CPP_NOIO)) {
			   config.setOption(tool, dstOption,dstOptionValueId.append(EWL_C9X_CPP_NOIO).toString());	 
			}
	      	else  if ( sourceValue.endsWith(OPTION_PPC_EWL_C9X_C_HOSTED)) {
			   config.setOption(tool, dstOption,dstOptionValueId.append(EWL_C9X_HOSTED).toString());	 
			}
	      	else  if ( sourceValue.endsWith(OPTION_PPC_EWL_C9X_CPP_HOSTED)) {
			   config.setOption(tool, dstOption,dstOptionValueId.append(EWL_C9X_CPP_HOSTED).toString());	 
			}
			else
				config.setOption(tool, dstOption,dstOptionValueId.append(NONE).toString());
			}
	
	/**
	 * Sets the toolchain sysroot to the Newlib path, then rewrites assembler symbols and
	 * assembler, C and C++ include lists. In each list, every entry managed by this class is
	 * removed while the user's own entries are kept in order, and STD_INCLUDE_PATH plus
	 * ExtraIncludePaths are appended. For example, a C compiler list holding a user path and the
	 * three EWL C entries ends up as the user path followed by "${ProjDirPath}/include".
	 */
	private void SetNewlibProjectOptions(IToolChain toolchain, FolderInfo oFolderInfo)
	{
		String[] optionValues = new String[1];
		List<String> curOptionArray = new ArrayList<String>();
		List<String> optionValue = new ArrayList<String>();
		optionValues[0]=STANDRD_SYSROOT_PATH;
		
		// toolchain is the same for library
		SetOptionInTool(OPTION_TARGET_SYSROOT, toolchain, optionValues);
		
		// iterate over all tools and set symbols and include paths for assembler and compilers
		for ( ITool curTool : oFolderInfo.getTools() ) {
			if ( curTool.getBaseId().startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.assembler")) {
				
				// The test is on the configuration's name suffix, so any configuration named
				// "..._Debug_RAM" or "...Debug_RAM" qualifies.
				if ( config.getName().endsWith(DEBUG_RAM_CONFIG)) //if DEBUG_RAM
				{
					optionValue.add(OPTION_DEBUG_RAM_CONFIG);  // If we are configuration RAM, make sure that appropriate macro is defined
				}
				// The debug RAM macro is stripped by parseCurOption through AllSymblos and then
				// added back only when this configuration qualifies, so switching to a non-RAM
				// configuration drops it.
				curOptionArray = parseCurOption(OPTION_ASM_SYMBOLS, curTool, AllSymblos);
				curOptionArray.addAll(optionValue);
				curOptionArray.addAll(ExtraIncludePaths);
				optionValues = new String[curOptionArray.size()];
				optionValues = curOptionArray.toArray(optionValues);
				SetOptionInTool(OPTION_ASM_SYMBOLS, curTool, optionValues);
				
				curOptionArray = parseCurOption(OPTION_ASM_INCLUDE_PATH, curTool, AllIncludePaths);
				curOptionArray.addAll(STD_INCLUDE_PATH); // Add standard include paths
				curOptionArray.addAll(ExtraIncludePaths);
				optionValues = new String[curOptionArray.size()];
				optionValues = curOptionArray.toArray(optionValues);
				SetOptionInTool(OPTION_ASM_INCLUDE_PATH, curTool, optionValues);
			}
			if ( curTool.getBaseId().startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.c.compiler") ) {
				curOptionArray = parseCurOption(OPTION_C_INCLUDE_PATH, curTool, AllIncludePaths);
				curOptionArray.addAll(STD_INCLUDE_PATH); // Add standard include paths
				curOptionArray.addAll(ExtraIncludePaths);
				optionValues = new String[curOptionArray.size()];
				optionValues = curOptionArray.toArray(optionValues);
				SetOptionInTool(OPTION_C_INCLUDE_PATH, curTool, optionValues);
			}
			if ( curTool.getBaseId().startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.cpp.compiler") ) {
				curOptionArray = parseCurOption(OPTION_CPP_INCLUDE_PATH, curTool, AllIncludePaths);
				curOptionArray.addAll(STD_INCLUDE_PATH); // Add standard include paths
				curOptionArray.addAll(ExtraIncludePaths);
				optionValues = new String[curOptionArray.size()];
				optionValues = curOptionArray.toArray(optionValues);
				SetOptionInTool(OPTION_CPP_INCLUDE_PATH, curTool, optionValues);
			}
		}
	}
	
	/**
	 * Same flow as the Newlib branch with the EWL sysroot. The assembler and C compiler include
	 * lists take EWL_INCLUDE_C_PATH for C variants and EWL_INCLUDE_CPP_PATH for C++ variants,
	 * while the C++ compiler always takes the C++ list. In this branch the assembler symbol list
	 * receives the debug RAM macro but no ExtraIncludePaths entries.
	 */
	private void SetEwlProjectOptions(IToolChain toolchain, FolderInfo oFolderInfo, String prType) {
			
		String[] optionValues = new String[1];
		List<String> curOptionArray = new ArrayList<String>();
		List<String> optionValue = new ArrayList<String>();
		optionValues[0]=EWL_SYSROOT_PATH;
		
		SetOptionInTool(OPTION_TARGET_SYSROOT, toolchain, optionValues);
		
		// Iterate through tools and set symbols and include paths matching the selected library
		for ( ITool curTool : oFolderInfo.getTools() ) {
			curOptionArray.clear();
			if ( curTool.getBaseId().startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.assembler")) {

				if ( config.getName().endsWith(DEBUG_RAM_CONFIG)) //if DEBUG_RAM
				{
					optionValue.add(OPTION_DEBUG_RAM_CONFIG);  // If we are configuration RAM, make sure that appropriate macro is defined
				}
				curOptionArray = parseCurOption(OPTION_ASM_SYMBOLS, curTool, AllSymblos);
				curOptionArray.addAll(optionValue);
				optionValues = new String[curOptionArray.size()];
				optionValues = curOptionArray.toArray(optionValues);
				SetOptionInTool(OPTION_ASM_SYMBOLS, curTool, optionValues);
					
				// Assembler include paths depend on the library language
				if ( prType.endsWith(OPTION_PPC_EWL_C) || prType.endsWith(OPTION_PPC_EWL_C_C9X) || prType.endsWith(OPTION_PPC_EWL_C_NOIO) ||
						prType.endsWith(OPTION_PPC_EWL_C_HOSTED) || prType.endsWith(OPTION_PPC_EWL_C9X_C_NOIO) || prType.endsWith(OPTION_PPC_EWL_C9X_C_HOSTED) ) {
					// The C and C++ tests compare whole ids with endsWith and share no id, so at
					// most one of the two blocks rewrites a tool's include list; for
					// "...ewl_c_noio" the assembler gets the project include plus the two EWL_C
					// directories.
					curOptionArray = parseCurOption(OPTION_ASM_INCLUDE_PATH, curTool, AllIncludePaths);
					curOptionArray.addAll(EWL_INCLUDE_C_PATH); 
					curOptionArray.addAll(ExtraIncludePaths);
					optionValues = new String[curOptionArray.size()];
					optionValues = curOptionArray.toArray(optionValues);
					SetOptionInTool(OPTION_ASM_INCLUDE_PATH, curTool, optionValues);
				}
				
				if ( prType.endsWith(OPTION_PPC_EWL_CPP) || prType.endsWith(OPTION_PPC_EWL_CPP_C9X) || prType.endsWith(OPTION_PPC_EWL_CPP_NOIO) ||
						prType.endsWith(OPTION_PPC_EWL_CPP_HOSTED) || prType.endsWith(OPTION_PPC_EWL_C9X_CPP_NOIO) || prType.endsWith(OPTION_PPC_EWL_C9X_CPP_HOSTED) ) {
					curOptionArray = parseCurOption(OPTION_ASM_INCLUDE_PATH, curTool, AllIncludePaths);
					curOptionArray.addAll(EWL_INCLUDE_CPP_PATH);
					curOptionArray.addAll(ExtraIncludePaths);
					optionValues = new String[curOptionArray.size()];
					optionValues = curOptionArray.toArray(optionValues);
					SetOptionInTool(OPTION_ASM_INCLUDE_PATH, curTool, optionValues);
					
				}
			}
			if (  curTool.getBaseId().startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.c.compiler") ) {
				// C compiler include paths depend on the library language
				if ( prType.endsWith(OPTION_PPC_EWL_C) || prType.endsWith(OPTION_PPC_EWL_C_C9X) || prType.endsWith(OPTION_PPC_EWL_C_NOIO) ||
						prType.endsWith(OPTION_PPC_EWL_C_HOSTED) || prType.endsWith(OPTION_PPC_EWL_C9X_C_NOIO) || prType.endsWith(OPTION_PPC_EWL_C9X_C_HOSTED) ) {
					curOptionArray = parseCurOption(OPTION_C_INCLUDE_PATH, curTool, AllIncludePaths);
					curOptionArray.addAll(EWL_INCLUDE_C_PATH);
					curOptionArray.addAll(ExtraIncludePaths);
					optionValues = new String[curOptionArray.size()];
					optionValues = curOptionArray.toArray(optionValues);
					SetOptionInTool(OPTION_C_INCLUDE_PATH, curTool, optionValues);
				}	
				if ( prType.endsWith(OPTION_PPC_EWL_CPP) || prType.endsWith(OPTION_PPC_EWL_CPP_C9X) || prType.endsWith(OPTION_PPC_EWL_CPP_NOIO) ||
						prType.endsWith(OPTION_PPC_EWL_CPP_HOSTED) || prType.endsWith(OPTION_PPC_EWL_C9X_CPP_NOIO) || prType.endsWith(OPTION_PPC_EWL_C9X_CPP_HOSTED) ) {
					// A C compiler under a C++ EWL selection gets the full C++ include set,
					// matching the C++ compiler.
					curOptionArray = parseCurOption(OPTION_C_INCLUDE_PATH, curTool, AllIncludePaths);
					curOptionArray.addAll(EWL_INCLUDE_CPP_PATH);
					curOptionArray.addAll(ExtraIncludePaths);
					optionValues = new String[curOptionArray.size()];
					optionValues = curOptionArray.toArray(optionValues);
					SetOptionInTool(OPTION_C_INCLUDE_PATH, curTool, optionValues);
				}
			}
			if (  curTool.getBaseId().startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.cpp.compiler") ) {
				curOptionArray = parseCurOption(OPTION_CPP_INCLUDE_PATH, curTool, AllIncludePaths);
				curOptionArray.addAll(EWL_INCLUDE_CPP_PATH);
				curOptionArray.addAll(ExtraIncludePaths);
				optionValues = new String[curOptionArray.size()];
				optionValues = curOptionArray.toArray(optionValues);
				SetOptionInTool(OPTION_CPP_INCLUDE_PATH, curTool, optionValues);
			}
		}
	}

	/**
	 * Returns a new mutable list of the option's current string-list values with every occurrence
	 * of each optionList entry removed, leaving the caller free to append to it. An empty list
	 * comes back when the option is missing, is not string-list typed, has no values, or reading
	 * it throws, so the caller's managed entries then make up the whole new value.
	 */
	private  List<String> parseCurOption(String optionName, IHoldsOptions curTool, List<String> optionList) {

		 IOption opt=null;
		 int type;
		 opt = curTool.getOptionBySuperClassId(optionName);
		 if (opt != null) {
        	try {
        		type = opt.getBasicValueType();
				switch(type) {
				case IOption.STRING_LIST: // list-valued option
					List<String> curValueList = new ArrayList<String>(Arrays.asList(opt.getBasicStringListValue()));
                	if ( !curValueList.isEmpty() ) {
                		curValueList.removeAll(optionList);
                		return curValueList;  // Return the current values which are not among our options
                	}
					break;
				}
			} catch (BuildException e) {
				 Activator.log(e);
			     Activator.logWarning("handleValue " + e.getMessage());
			}
		}
		return new ArrayList<String>();
	}

	/**
	 * Writes optionValue to the named option if the holder has it; a missing option or a type
	 * other than STRING or STRING_LIST is ignored, and a BuildException is logged rather than
	 * thrown. Depends on the config field having been set by handleValue.
	 */
	private void SetOptionInTool(String optionName, IHoldsOptions curTool, String[] optionValue) {
		 IOption opt=null;
		 int type;
		 opt = curTool.getOptionBySuperClassId(optionName);
		 if (opt != null) {
        	try {
        		type = opt.getBasicValueType();
				switch(type) {
				case IOption.STRING: // single string value, applied as a user's change so its value handler runs
                	// Only the first array element is used; the sysroot callers pass a one-element
                	// array for this reason.
                	ManagedBuildManager.setOption(config, curTool, opt,(String)optionValue[0]);
					break;

				case IOption.STRING_LIST: // list-valued option
	            	// The whole array replaces the list, which is why callers first rebuild it
	            	// from the current values through parseCurOption.
	            	config.setOption(curTool, opt,optionValue);
					break;
				}
			} catch (BuildException e) {
				 Activator.log(e);
			     Activator.logWarning("handleValue " + e.getMessage());
			}
		}
	}
}
