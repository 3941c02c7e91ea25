package com.elnerix.s32ds.cross.gnu.e200;

import com.ralvelor.s32ds.ext.cdt.suppliers.PathEnvironmentVariable;

import java.io.File;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;

/**
 * PATH variable for the tool chain.
 * <p>
 * Adds the SPT tool path (its bin subdirectory if present) to the paths.
 */
public class E200PathEnvironmentVariable extends PathEnvironmentVariable implements IBuildEnvironmentVariable {

  private E200PathEnvironmentVariable(final List<String> paths) {
	super(paths);
  }

  /**
   * Creates the PATH variable for the given configuration.
   * 
   * @param configuration
   *          The configuration with context macros.
   * @param msysLoc
   *          The variable for the MSYS Core's location, e.g. ${MSYS_LOC}.
   * @return An instance of this class.
   */
  public static E200PathEnvironmentVariable create(final IConfiguration configuration, final String msysLoc) {
	return create(configuration, new String[] { msysLoc });
  }

  /**
   * Creates the PATH variable for the given configuration.
   * 
   * @param configuration
   *          The configuration with context macros.
   * @param msysLocs
   *          The variables for the MSYS Core locations, e.g. ${MSYS_LOC}.
   * @return An instance of this class.
   */
  public static E200PathEnvironmentVariable create(final IConfiguration configuration, final String[] msysLocs) {
	// MSYS-based paths come first; the SPT entry, when the SPT path is set, is appended last.
	final List<String> paths = getPaths(configuration, msysLocs);
	IToolChain toolchain=configuration.getToolChain();
	IOption option=toolchain.getOptionBySuperClassId("com.elnerix.s32ds.cross.gnu.e200.option.spt.path");
	// The option value may hold macros, so it is resolved against the configuration before use. A
	// missing option or an empty value adds no entry.
	String toolchainPathString = option == null ? "" : (String) option.getValue();
	toolchainPathString = resolveMacro(toolchainPathString, configuration);
	if (toolchainPathString.isEmpty()) {
		return new E200PathEnvironmentVariable(paths);
	}
    File sysroot = new File(toolchainPathString);
    File bin = new File(sysroot, "bin");
    
	// Prefer the bin subdirectory when it exists. For example, /opt/spt becomes /opt/spt/bin;
	// otherwise the SPT root itself is used.
	if(bin.isDirectory()){
      sysroot=bin;
    }
    // A relative value is made absolute against the process working directory.
    paths.add(sysroot.getAbsolutePath());
	return new E200PathEnvironmentVariable(paths);
  }
}
