package com.elnerix.s32ds.cross.sdk;

import com.elnerix.s32ds.cross.sdk.internal.Environment;
import com.elnerix.s32ds.cross.sdk.internal.IEnvironment;

import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.internal.variables.StringVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IStringVariable;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class SDKSupportPlugin extends AbstractUIPlugin {
	
	/**
	 * Variable start sign
	 */
	public final static String START_VAR = "${"; //$NON-NLS-1$
	
	/**
	 * Source XML file name
	 */
	public final static String SRC_XML = "sources.xml"; //$NON-NLS-1$
	
	/**
	 * Internal error status code
	 */
	public static final int INTERNAL_ERROR = 1200;
	
	/**
	 * The plug-in ID
	 */
	public static final String PLUGIN_ID = "com.elnerix.s32ds.cross.sdk.support"; //$NON-NLS-1$
	
	/**
	 * Regex for the header files 
	 */
	private final static String HEADER_FILES_REGEX = "regex:([ \\S]+(\\.(h|hpp|hxx|hh))$)"; //$NON-NLS-1$
	
	/**
	 * Path matcher for the header files 
	 */
	public static final PathMatcher headersMatcher = FileSystems.getDefault().getPathMatcher(HEADER_FILES_REGEX);
	
	/**
	 * Regex for the binary files 
	 */
	private final static String BINARY_FILES_REGEX = "regex:([ \\S]+(\\.(a|so|la))$)"; //$NON-NLS-1$
	
	/**
	 * Path matcher for the binary files 
	 */
	public static final PathMatcher binariesMatcher = FileSystems.getDefault().getPathMatcher(BINARY_FILES_REGEX);
	
	/**
	 * Regex for the source files 
	 */
	private final static String SOURCE_FILES_REGEX = "regex:([ \\S]+(\\.(c|cpp|cc|C|cxx))$)"; //$NON-NLS-1$
	
	/**
	 * Path matcher for the source files 
	 */
	public static final PathMatcher sourcesMatcher = FileSystems.getDefault().getPathMatcher(SOURCE_FILES_REGEX);
	
	/**
	 * Regex for the linker files 
	 */
	private final static String LINKER_FILES_REGEX = "regex:([ \\S]+(\\.(ld|lcf))$)"; //$NON-NLS-1$
	
	/**
	 * Path matcher for the linker files 
	 */
	public static final PathMatcher ldMatcher = FileSystems.getDefault().getPathMatcher(LINKER_FILES_REGEX);
	
	/**
	 * Regex for others files 
	 */
	private final static String OTHERS_FILES_REGEX = "regex:([ \\S]+"   //$NON-NLS-1$
			+ "(?<!(\\.c$|\\.cpp$|\\.cc$|\\.C$|\\.cxx$|\\.h$|\\.hpp$|\\.hxx$|\\.hh$|\\.a$|\\.so$|\\.la$|\\.ld$|\\.lcf$|\\\\$)))";  //$NON-NLS-1$
	
	/**
	 * Path matcher for others files 
	 */
	public static final PathMatcher othersMatcher = FileSystems.getDefault().getPathMatcher(OTHERS_FILES_REGEX);
	
	/**
	 * Blank icon unique ID
	 */
	public static final String BLANK_ICON = "BLANK_ICON"; //$NON-NLS-1$

	/**
	 * Chip icon unique ID
	 */
	public static final String CHIP_ICON = "CHIP_ICON"; //$NON-NLS-1$

	/**
	 * Duplications icon unique ID
	 */
	public static final String DUPL_ICON = "DUPL_ICON"; //$NON-NLS-1$

	/**
	 * File icon unique ID
	 */
	public static final String FILE_ICON = "FILE_ICON"; //$NON-NLS-1$

	/**
	 * Font icon unique ID
	 */
	public static final String FONT_ICON = "FONT_ICON"; //$NON-NLS-1$

	/**
	 * Tool icon unique ID
	 */
	public static final String TOOL_ICON = "TOOL_ICON"; //$NON-NLS-1$

	/**
	 * None icon unique ID
	 */
	public static final String NONE_ICON = "NONE_ICON"; //$NON-NLS-1$

	/**
	 * Plus icon unique ID
	 */
	public static final String PLUS_ICON = "PLUS_ICON"; //$NON-NLS-1$

	/**
	 * Cross icon unique ID
	 */
	public static final String CROSS_ICON = "CROSS_ICON"; //$NON-NLS-1$

	/**
	 * Error icon unique ID
	 */
	public static final String ERROR_ICON = "ERROR_ICON"; //$NON-NLS-1$

	/**
	 * Error platform icon unique ID
	 */
	public static final String ERROR_PLATFORM_ICON = "ERROR_PLATFORM_ICON"; //$NON-NLS-1$

	/**
	 * Blank icon path
	 */
	private static final String BLANK_ICON_PATH = "icons/blank.png"; //$NON-NLS-1$

	/**
	 * Chip icon path
	 */
	private static final String CHIP_ICON_PATH = "icons/err_chip.png"; //$NON-NLS-1$

	/**
	 * Duplications icon path
	 */
	private static final String DUPL_ICON_PATH = "icons/err_dupl.png"; //$NON-NLS-1$

	/**
	 * File icon path
	 */
	private static final String FILE_ICON_PATH = "icons/err_file.png"; //$NON-NLS-1$

	/**
	 * Font icon path
	 */
	private static final String FONT_ICON_PATH = "icons/err_font.png"; //$NON-NLS-1$

	/**
	 * Tool icon path
	 */
	private static final String TOOL_ICON_PATH = "icons/err_tool.png"; //$NON-NLS-1$

	/**
	 * None icon path
	 */
	private static final String NONE_ICON_PATH = "icons/err_none.png"; //$NON-NLS-1$

	/**
	 * Error platform icon path
	 */
	private static final String ERROR_PLATFORM_ICON_PATH = "icons/err_platform.png"; //$NON-NLS-1$

	/**
	 * The shared instance
	 */
	private static SDKSupportPlugin plugin;
	
	/**
	 * Project change listener
	 */
	private ProjectChangeListener projectChangeListener;
	
	/**
	 * SDK attach listener
	 */
	private SDKAttachListener sdkAttachListener;
	
	@Override
	public void start(BundleContext context) throws Exception {
		// The superclass must start first so the bundle log and registries exist; the instance is
		// set before listeners are added so that log() and getDefault() work from any callback.
		super.start(context);
		plugin = this;
		addListeners();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		 // Listeners are removed while the instance is still set, then it is cleared, and only
		 // then is the superclass stopped.
		 removeListeners();
		 plugin = null;
		 super.stop(context);
	}

	/**
	 * Find the C/C++ project
	 * 
	 * @param eProject - the eclipse project
	 * @return C/C++ project
	 */
	public static ICProject findCProject(IProject eProject) {
		ICProject cProject = CoreModel.getDefault().create(eProject);
		return cProject;
	}

	/**
	 * Create extended environment variable
	 *
	 * @param name - the environmental variable
	 * @param ver - the version of SDK
	 * @param isSystem - the system support flag
	 * @param readOnly - the read only 
	 * @param initialPath - the initial path
	 * @param desc - the description string
	 * @return the environment variable
	 */
	public static IEnvironment createEnvironment(String name, String ver, boolean isSystem, boolean readOnly,
			String initialPath, String desc) {
		// Builds the variable name, e.g. name "sdk" and ver "1.0" give "SDK_1.0_PATH". Unlike the
		// lookup overload, nothing is trimmed here.
		String newname = name.toUpperCase() + "_" + ver + "_PATH"; //$NON-NLS-1$ //$NON-NLS-2$
		return createEnvironment(newname, isSystem, readOnly, initialPath, desc);
	}

	/**
	 * Create environment variable
	 *
	 * @param name - the environmental variable
	 * @param isSystem - the system support flag
	 * @param readOnly - the read only 
	 * @param initialPath - the initial path
	 * @param desc - the description string
	 * @return the environment variable
	 */
	public static IEnvironment createEnvironment(String name, boolean isSystem, boolean readOnly, String initialPath,
			String desc) {
		IEnvironment env = new Environment(name, isSystem);
		// A system variable never gets an initial value, and a null initialPath leaves the value
		// untouched.
		if (!env.isSystem() && initialPath != null) {
			env.setValue(initialPath, desc, readOnly);
		}
		return env;
	}

	/**
	 * Get extended environment variable
	 *
	 * @param name - the environmental variable
	
	 * @param ver - the version of SDK
	 * @return the environment variable
	 */
	public static IEnvironment getEnvironment(String name, String ver) {
		// Example: " sdk " and " 2 " give "SDK_2_PATH". The name is upper-cased before trimming,
		// and the version is trimmed but not upper-cased.
		String newname = name.toUpperCase().trim() + '_' + ver.trim() + "_PATH"; //$NON-NLS-1$
		return getEnvironment(newname);
	}

	/**
	 * Get the environment variable
	 *
	 * @param name - the environmental variable
	
	 * @return the environment variable
	 */
	public static IEnvironment getEnvironment(String name) {
		// Always returns a new non-system wrapper; nothing is cached or checked for existence.
		return new Environment(name, false);
	}

	/**
	 * Get the Eclipse path for the specified SDK
	 *
	 * @param sdk - the specified SDK
	 * @return the Eclipse path for the specified SDK
	 */
	public static IPath getEclipsePath(ISDK sdk) {
		String path = sdk.getEnv().getValue();
		// An SDK whose variable has no value has no path, and substitution is skipped.
		if (path == null) {
			return null;
		}
		String name = sdk.getEnv().getName();
		// The variable's own name is passed so that a value referring to itself fails instead of
		// expanding. That failure is logged and yields "", so the result is an empty path.
		path = performStringSubstitution(path, name);
		return Path.fromOSString(path);
	}
	
	/**
	 * Generate Eclipse variable expression
	 *
	 * @param varName - the variable name
	 * @return the Eclipse variable expression
	 */
	public static String generateVariableExpression(String varName) {
		return VariablesPlugin.getDefault().getStringVariableManager().generateVariableExpression(varName, null);
	}

	/**
	 * Check if the specified Eclipse variable exists
	 * 
	 * @param name - SDK name
	 * @return true if the Eclipse variable exists
	 */
	public static boolean isVariableExists(String name) {
		if (getVariable(name) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get the specified Eclipse variable
	 * 
	 * @param name - SDK name
	 * @return Eclipse variable
	 */
	public static IValueVariable getVariable(String name) {
		return VariablesPlugin.getDefault().getStringVariableManager().getValueVariable(name);
	}
	
	/**
	 * Substitute variable for the specified path
	 * 
	 * @param path - the path
	 * @param name - the name of path string
	 * @return substituted path
	 */
	public static String performStringSubstitution(String path, String name) {
		try {
			// In the non-throwing pass, references it cannot resolve stay in the string for the
			// Eclipse manager. If the manager also fails, the error is logged and "" is returned,
			// not the partly resolved path.
			path  = substituteSystemVars(path, name, false); 
			return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(path);
		} catch (CoreException e) {
			log(e.getStatus());
			return ""; //$NON-NLS-1$
		}
	}
	
	/**
	 * Substitute a string with specified variables. 
	 * NOTE: the target variables should be specified in Eclipse console with specific sintax 
	 * like ${variableName}. Otherwise the strings are not substituted.
	 * @param s - the string to substitute
	 * @return a substituted string 
	 */
	public static String substituteSystemVars(String s) throws CoreException {
		return substituteSystemVars(s, null, true);
	}

	/**
	 * Substitute a string with specified variables. 
	 * NOTE: the target variables should be specified in Eclipse console with specific sintax 
	 * like ${variableName}. Otherwise the strings are not substituted.
	 * @param s - the string to substitute
	 * @param variableName - the variable that is recursively substituted.
	 * @return a substituted string 
	 * @throws CoreException if a variable is undefined or declared recursively
	 */
	public static String substituteSystemVars(String s, String variableName) throws CoreException {
		return substituteSystemVars(s, variableName, true);
	}
	
	/**
	 * Expands ${name} references, using the process environment first and then Eclipse string
	 * variables. With doThrow false, undefined references are left in place. A recursive reference
	 * always throws.
	 */
	private static String substituteSystemVars(String s, String variableName, boolean doThrow)
			throws CoreException {
		return substituteSystemVars(s, variableName, doThrow, new HashSet<>());
	}

	/**
	 * As above; expanding holds the names whose values are being expanded, so a value that refers
	 * back to one of them throws instead of being expanded endlessly.
	 */
	private static String substituteSystemVars(String s, String variableName, boolean doThrow,
			Set<String> expanding) throws CoreException {
		/* look for variable references */
		int n = s.indexOf(START_VAR);
		while (n >= 0) {
			int m = s.indexOf('}', n);
			// This is reached when no closing brace follows the last "${". The problem is logged
			// and the partly substituted string is returned, not an exception.
			if (m <= 0) {
				String msg = "Not correct variable in string: " + s; //$NON-NLS-1$
				error(msg, null);
				break;
			}
			String key = s.substring(n + START_VAR.length(), m);
			/*
			 * Substitute SDK vars
			 */
			if ((variableName != null && key.equals(variableName)) || expanding.contains(key)) {
				String msg = NLS.bind("Recursive declaration for variable {0}", key); //$NON-NLS-1$
				throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, msg));
			}
			String txt = START_VAR + key + '}';
			
			// The process environment takes precedence over an Eclipse variable of the same name.
			String val = System.getenv().get(key);
			if (val == null) {
				IStringVariable[] variables = StringVariableManager.getDefault().getVariables();
				for (IStringVariable v : variables) {
					if (v.getName().equals(key)) {
						if (v instanceof IDynamicVariable) {
							try {
								// Dynamic variables are resolved with no argument. A failure is
								// logged and the reference counts as undefined.
								val = ((IDynamicVariable) v).getValue(null);
							} catch (CoreException e) {
								error(e);
							}
						} else if (v instanceof IValueVariable) {
							val = ((IValueVariable) v).getValue();
						} else {
							// A variable that is neither dynamic nor a value variable is replaced
							// by its own name.
							val = v.getName();
						}
						break;
					}
				}
			}

			if (val != null) {
				// The references inside the value are expanded first; then only this occurrence
				// is replaced, and n is advanced past the inserted value, so it is not scanned
				// again.
				expanding.add(key);
				val = substituteSystemVars(val, variableName, doThrow, expanding);
				expanding.remove(key);
				s = s.substring(0, n) + val + s.substring(m + 1);
				n += val.length();
			} else {
				// The unresolved reference is skipped so the search resumes after it rather than
				// finding it again.
				n += txt.length();
				if (doThrow) {
					String msg = NLS.bind("Reference to undefined variable: {0}", key); //$NON-NLS-1$
					throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, msg));
				}
			}
			n = s.indexOf(START_VAR, n);
		}
		return s;
	}

	/**
	 * Get the plugin's default instance 
	 * 
	 * @return the plugin's default instance 
	 */
	public static SDKSupportPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Log an internal error
	 *
	 * @param t - the Throwable object
	 */
	public static void error(Throwable t) {
		log(new Status(IStatus.ERROR, getUniqueIdentifier(), INTERNAL_ERROR, "Error logged from SDK Support Core: ", t)); //$NON-NLS-1$
	}

	/**
	 * Log an internal error
	 *
	 * @param message - the error message
	 * @param throwable - the Throwable object
	 */
	public static void error(String message, Throwable throwable) {
		log(new Status(IStatus.ERROR, getUniqueIdentifier(), INTERNAL_ERROR, message, throwable));
	}

	/**
	 * Log the info messages
	 *
	 * @param message - the info message
	 */
	public static void log(String message) {
		log(new Status(IStatus.INFO, getUniqueIdentifier(), IStatus.OK, message, null));
	}

	/**
	 * Log the specified status object
	 *
	 * @param status - the status object
	 */
	public static void log(IStatus status) {
		// Requires the plug-in to be started, because getDefault() is null before start and after
		// stop.
		getDefault().getLog().log(status);
	}

	/**
	 * Get the unique identifier
	 *
	 * @return the unique identifier
	 */
	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	/**
	 * Adds resource change listeners
	 */
	public void addResourceChangeListeners() {
		// These listeners are not registered by start(), only when this is called.
		// removeListeners() therefore null-checks them.
		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		projectChangeListener = new ProjectChangeListener();
		// POST_CHANGE reports project changes after they are applied, while PRE_REFRESH fires
		// before a refresh. The two listeners subscribe to different events.
		workspace.addResourceChangeListener(projectChangeListener, IResourceChangeEvent.POST_CHANGE);

		sdkAttachListener = new SDKAttachListener();
		workspace.addResourceChangeListener(sdkAttachListener, IResourceChangeEvent.PRE_REFRESH);
	}

	
	/**
	 * Get the image object for the specified path
	 *  
	 * @param path - the path
	 * @return the image object
	 */
	public static Image getImage(String path) {
		// Each call creates a new Image that the caller must dispose or hand to an owner.
		return imageDescriptorFromPlugin(PLUGIN_ID, path).createImage();
	}

	/**
	 * Initialize the image registry
	 * @param reg - the image registry
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {
		reg.put(BLANK_ICON, getImage(BLANK_ICON_PATH));
		reg.put(CHIP_ICON, getImage(CHIP_ICON_PATH));
		reg.put(DUPL_ICON, getImage(DUPL_ICON_PATH));
		reg.put(FILE_ICON, getImage(FILE_ICON_PATH));
		reg.put(FONT_ICON, getImage(FONT_ICON_PATH));
		reg.put(TOOL_ICON, getImage(TOOL_ICON_PATH));
		reg.put(NONE_ICON, getImage(NONE_ICON_PATH));
		reg.put(ERROR_PLATFORM_ICON, getImage(ERROR_PLATFORM_ICON_PATH));
		reg.put(PLUS_ICON, PlatformUI.getWorkbench().getSharedImages()
				.getImage(ISharedImages.IMG_OBJ_ADD));
		reg.put(CROSS_ICON, PlatformUI.getWorkbench().getSharedImages()
				.getImage(ISharedImages.IMG_ELCL_REMOVE_DISABLED));
		reg.put(ERROR_ICON, PlatformUI.getWorkbench().getSharedImages()
				.getImage(ISharedImages.IMG_OBJS_ERROR_TSK));
	}
	
	private void addListeners() {
		// The listener is a static field shared by all Environment instances, so it is registered
		// once per plug-in start and removed in stop.
		VariablesPlugin.getDefault().getStringVariableManager().addValueVariableListener(Environment.vvListener);
	}
	
	private void removeListeners() {
		// This is the same static listener added in start.
		VariablesPlugin.getDefault().getStringVariableManager().removeValueVariableListener(Environment.vvListener);
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (projectChangeListener != null) {
			workspace.removeResourceChangeListener(projectChangeListener);
		}
		if (sdkAttachListener != null) {
			workspace.removeResourceChangeListener(sdkAttachListener);
		}
	}
}
