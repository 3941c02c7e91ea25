/*
 * Fills an Eclipse launch configuration working copy for a program built for one processor core.
 * The CoreData entry point gathers processor, core, family, project and program details into a
 * LaunchSetup, then runs the generic overload. The generic overload first hands the configuration
 * to the configuration creator registered for its launch type, or, if there is none, to an
 * extension-loaded DebuggerSupport that accepts it. It then writes common project attributes,
 * followed by Power or ARM attributes chosen by processor id prefix. The debugger map and the
 * LaunchSetup field are static, so every call shares them.
 */
package com.elnerix.s32ds.cross.wizard.imports;

import com.elnerix.s32ds.cross.core.Activator;
import com.elnerix.s32ds.cross.core.DebuggerSupport;
import com.elnerix.s32ds.cross.core.LaunchSetup;
import com.elnerix.s32ds.cross.core.lingvo.Lingvo;
import com.elnerix.s32ds.cross.core.model.data.CoreData;
import com.elnerix.s32ds.cross.wizard.Messages;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;
import com.ralvelor.s32ds.cle.ide.debugger.registry.LaunchConfigurationCreator;
import com.ralvelor.s32ds.cle.ide.debugger.registry.core.ArchetypeDebuggerConfigurationDescriptors;
import com.ralvelor.s32ds.cle.ide.debugger.registry.descriptor.ArchetypeDebuggerLaunchConfigurationDescriptor;
import com.ralvelor.s32ds.ext.ide.launch.core.LaunchConfigurationSupportConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/*
 * Sets the launch configuration defaults for an imported executable, using the
 * Lingvo to map processor ids to debugger target names.
 */
public class LaunchConfigUtil {

	/**
	 * Definition id that, together with the launch type identifier, selects the descriptor whose
	 * configuration creator, if any, prepares the configuration.
	 */
	private static final String ARCHETYPE_LAUNCHCONFIGURATION_DEFINITION = "archetype.launchconfiguration";
    /* Specific constants */
    private static final int MPC5777M_CORE_COUNT = 3;
    
    /**
     * Shared id translator; setConfigurationDefaults treats a null result from mapToLingvo as
     * having no known target.
     */
    public static final Lingvo LINGVO = new Lingvo();
    /**
     * Keys of the launch attributes written below: the project and program names, the device name
     * and selected core number on the Power path, and the server device name on the ARM path.
     */
    private static final String ATTR_PRJ_ATTR = "org.eclipse.cdt.launch.PROJECT_ATTR";
    private static final String ATTR_PRG_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME";
    private static final String ATTR_PPC_DEV = "com.pemicro.debug.gdbjtag.ppc.PE.DEVICE_NAME";
    private static final String ATTR_PPC_NUM = "com.pemicro.debug.gdbjtag.ppc.selectedCoreNumber";
    private static final String ATTR_SEG_DEV = "ilg.gnuarmeclipse.debug.gdbjtag.jlink.gdbServerDeviceName";

    /**
     * Replaced with a new LaunchSetup on every call of the CoreData overload; the generic overload
     * works on its own parameter, which shadows this field.
     */
    static LaunchSetup data = null;
    
	/**
	 * Builds the LaunchSetup from the core model and program file, then delegates. When the
	 * processor has no device name, its id serves as the device id; a processor with a null or
	 * empty device and id P gets device id P.
	 */
	public static void setConfigurationDefaults(
			ILaunchConfigurationWorkingCopy config, IProject project, CoreData core, File program, int coreNum) {
     data = new LaunchSetup();
    
     
    /*
     * Use the processor's device name if there is one, otherwise fall back to
     * the processor id
     */
    String deviceId = core.getProcessor().getDevice();
    if (deviceId == null || deviceId.isEmpty()) {
      data.setDeviceId(core.getProcessor().getId());
    } else {
    	data.setDeviceId(deviceId);
    }
    data.setCoreKindName(core.getCoreKind().getName());
    data.setProject(project);
    data.setCoreId(core.getId());
    data.setProcessorId(core.getProcessor().getId());
    data.setFamilyId(core.getProcessor().getFamily().getId());
    // Only the file name becomes the program name; the full path is kept separately for the
    // configuration creator.
    data.setProgramName(program.getName());
    data.setProgramPath(program.getPath().toString());

    setConfigurationDefaults(config, data, coreNum);
  }

  private static String extractDeviceId(String processorName) {
    int indexOfSpace = processorName.indexOf(" ");
    if (indexOfSpace > 0) {
      return processorName.substring(0, indexOfSpace);
    }
    return processorName;
  }

  /**
   * Applies the defaults in a fixed order: debugger setup, then common project attributes, then
   * architecture attributes. If the debugger step throws, the status is logged and nothing else is
   * written. Power ids are tested before ARM ids, so an id starting with s32r, which both tests
   * accept, always takes the Power path.
   */
  public static void setConfigurationDefaults(ILaunchConfigurationWorkingCopy config,
      LaunchSetup data, int coreNum) {

    try {
      processWithDebuggerSupport(config, data);

    } catch (CoreException e) {
      S32DSWizardPlugin.log(e.getStatus());
      return;
    }

    setCommonProjectAttributes(config, data.getProject(), data.getProgramName());
    if (isSupportedPowerProcessor(data.getProcessorId())) {
    	setPowerAttributes(config, data.getProcessorId(), coreNum);
    } else if (isSupportedARMProcessor(data.getProcessorId())) {
      // The ARM path needs a mapped target name; without one it warns and stops, leaving only the
      // common attributes in place.
      String targetProcessorId = LINGVO.mapToLingvo(data.getProcessorId(), "pemicro.Target");
      if (targetProcessorId == null) {
    	  S32DSWizardPlugin.logWarning(String.format(Messages.ImportExeWizard_ArmIsNotInTheLingvo));
        return;
      }
      setArmAttributes(config, data.getDeviceId(), data.getProcessorId(), targetProcessorId, data.getCoreId());
    } else {
    	S32DSWizardPlugin.logWarning(String.format(Messages.
    			ImportExeWizard_NeitherArmNorPower, data.getProcessorId()));
    }
  }

  /**
   * Writes only the server device name, looked up in the translator under a different key from the
   * one the caller checked.
   */
  private static void setArmAttributes(ILaunchConfigurationWorkingCopy config,
		  String deviceId, String procId, String targetProcessorId, String coreId) {
    config.setAttribute(ATTR_SEG_DEV, LINGVO.mapToLingvo(procId, "segger.Target"));
  }

  /**
   * Writes the processor id as the device name and a 1-based core number. For the id matched on
   * the next line, the number is mirrored against three cores: 1 becomes 2, 2 becomes 1 and 0
   * becomes 3. Any result at or below zero, such as 3 becoming 0, is raised to 1.
   */
  private static void setPowerAttributes(ILaunchConfigurationWorkingCopy config, String procId, int assumedCoreNum) {

    if ("MPC5777M".equals(procId)) {
      assumedCoreNum = MPC5777M_CORE_COUNT - assumedCoreNum;
    }

    if (assumedCoreNum <= 0) {
      assumedCoreNum = 1;
    }
    
    config.setAttribute(ATTR_PPC_DEV, procId);
    config.setAttribute(ATTR_PPC_NUM, assumedCoreNum);
  }

  /**
   * Stores the configuration in the project and maps it to the project resource. It then writes
   * the project and program names and selects the CDT GDB process factory.
   */
  private static void setCommonProjectAttributes(ILaunchConfigurationWorkingCopy config,
      IProject project, String programName) {
    config.setContainer(project.getProject());
    config.setMappedResources(new IResource[] {
      project.getProject()
    });
    config.setAttribute(ATTR_PRJ_ATTR, project.getProject().getName());
    
    config.setAttribute(ATTR_PRG_NAME, programName);

    config.setAttribute("process_factory_id", "org.eclipse.cdt.dsf.gdb.GdbProcessFactory");
  
  }

  /**
   * Number of leading name columns in each MPC_DATA row; core names start at this index.
   */
  final static private int NUM_NAMES = 2;
  /*
   * Each row: processor name prefix, required name suffix (null for any),
   * followed by the core names of the target
   */
  final static private String[][] MPC_DATA = new String[][] {
    {
      "MPC564",     "C",    "Z4",   "Z0"},
    {
      "MPC574",     "G",    "Z4",   "Z4",   "Z2"},
    {
      "MPC577",     "K",    "Z4",   "Z7",   "Z7"},
    {
      "MPC577",     "M",    "Z4",   "Z7",   "Z7"},
    {
      "S32R274",    null,   "Z4",   "Z7",   "Z7"}
  };


  /**
   * Debugger supports loaded from the extension point, keyed by extension id and kept for the life
   * of the class. A null value marks an id whose class could not be created, so that id is not
   * tried again.
   */
  final static private Map<String, DebuggerSupport> debuggers = new HashMap<String, DebuggerSupport>();

  /**
   * Returns a 1-based core number, comparing without case. Rows are tried in order: a row applies
   * when its prefix matches and, if a suffix is given, the suffix matches too. Within a row the
   * first equal core name wins, so duplicates resolve to the earlier column. A name starting
   * MPC574 and ending in G, with core z2, matches the second row, where Z2 at index 4 gives 3; Z4
   * there gives 1. Null input or no match gives 1.
   */
  public static int calcCoreIndex(String proc, String core) {
    int ret = 1;

    if (proc == null || core == null) {
      return ret;
    }
    proc = proc.toUpperCase();
    core = core.toUpperCase();

    for (String[] data : MPC_DATA) {
      if (!proc.startsWith(data[0])) {
        continue;
      }
      // match second name
      if (data[1] != null) { // compare core letter
        if (!proc.endsWith(data[1])) {
          continue;
        }
      }

      for (int i = NUM_NAMES; i < data.length; i++) {
        if (core.equals(data[i])) {
          return i - 1;
        }
      }
    }
    return ret;
  }

  /**
   * Recognises ARM parts only by lowercase, trimmed prefix; null or empty ids are never supported.
   */
  private static boolean isSupportedARMProcessor(String proc) {
    if (proc == null || proc.isEmpty()) {
      return false;
    }
    proc = proc.toLowerCase().trim();
    if (proc.startsWith("skeaz")) {
      return true;
    }
    if (proc.startsWith("keaz")) {
      return true;
    }
    if (proc.startsWith("mac")) {
      return true;
    }
    if (proc.startsWith("s32k")) {
      return true;
    }
    if (proc.startsWith("s32v")) {
      return true;
    }
    if (proc.startsWith("s32g")) {
      return true;
    }
    if (proc.startsWith("s32r")) {
      return true;
    }
    if (proc.startsWith("s32s")) {
      return true;
    }
    return false;
  }

  /**
   * Accepts ids starting with mpc or s32r after lowercasing and trimming; null or empty ids are
   * rejected.
   */
  private static boolean isSupportedPowerProcessor(String proc) {
    if (proc == null || proc.isEmpty()) {
      return false;
    }
    proc = proc.toLowerCase().trim();
    if (proc.startsWith("mpc")) {
      return true;
    }
    if (proc.startsWith("s32r")) {
      return true;
    }
    return false;
  }

  /**
   * Prefers the configuration creator of the descriptor found for this launch type. It passes that
   * creator the component, core, device, family, project, project name and executable path. Only
   * when the descriptor has no creator does it fall back to the extension-based debugger supports.
   */
  private static void processWithDebuggerSupport(ILaunchConfigurationWorkingCopy config,
      LaunchSetup data) throws CoreException {
    String launchTypeIdentifier = config.getType().getIdentifier();
    ArchetypeDebuggerLaunchConfigurationDescriptor descriptor = ArchetypeDebuggerConfigurationDescriptors.getArchetypeDebugerConfigurationDescriptor(ARCHETYPE_LAUNCHCONFIGURATION_DEFINITION, launchTypeIdentifier);
    LaunchConfigurationCreator configurationCreator = descriptor.getLaunchConfigurationCreator();
    if (configurationCreator != null) {
      Map<String, Object> mapParams = new HashMap<String, Object>();
      mapParams.put("com.ralvelor.s32ds.cle.runtime.component.registry.component.id", data.getProgramName());
      mapParams.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id", data.getCoreId());
      mapParams.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id", data.getDeviceId());
      mapParams.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.family.id", data.getFamilyId());
      mapParams.put(LaunchConfigurationSupportConstants.PROJECT_KEY, data.getProject());
      mapParams.put("projectName", data.getProject().getName());
      mapParams.put("projectExecutable", data.getProgramPath());
      configurationCreator.setupLaunchConfigurationWorkingCopy(config, mapParams);
      return;
    }
    compatibilityCofigurationSuppoprt(config, data);
  }
  
  /**
   * Adds to the debuggers map any Debugger extension ids not yet present, so each support class is
   * created at most once. The support chosen by findSupport then configures the launch; if none
   * accepts it, a warning is logged.
   */
  private static void compatibilityCofigurationSuppoprt(ILaunchConfigurationWorkingCopy config,
	      LaunchSetup data) throws CoreException{
    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IExtensionPoint extensionPoint = //
        registry.getExtensionPoint("com.elnerix.s32ds.cross.core", "Debugger");
    // Without the extension point nothing is set up; only a warning is logged.
    if (extensionPoint == null) {
      Activator.logWarning("No Debugger Support Extensions found.");
      return;
    }
    else {
      IExtension[] extensions = extensionPoint.getExtensions();
      for (IExtension ext : extensions) {

        IConfigurationElement[] configurationElements = ext.getConfigurationElements();
        for (IConfigurationElement cfgEl : configurationElements) {
          String id = cfgEl.getAttribute("id");
          if ("debugger".equals(cfgEl.getName()) && !debuggers.containsKey(id)) {
            {
              try {
                DebuggerSupport support = (DebuggerSupport)
                    cfgEl.createExecutableExtension("support");
                debuggers.put(id, support);
              }
              catch (CoreException e) {
                debuggers.put(id, null);
                Activator.log(new Status(Status.WARNING, "com.elnerix.s32ds.cross.core",
                    "Debugger " + id + " support error: " + e.getMessage()));
              }
            }
          }
        }
      }
    }

    DebuggerSupport support = findSupport(config, data);
    if (support != null) {
      support.setup(config, data);
    }
    else {
      Activator.log(new Status(Status.WARNING, "com.elnerix.s32ds.cross.core",
          "Suuport class not found for type " + config.getType().getIdentifier()));
    }
  }

  /**
   * HashMap iteration order decides which support wins when several accept. A support whose check
   * throws is logged and skipped, and null is returned when none accepts.
   */
  private static DebuggerSupport findSupport(ILaunchConfigurationWorkingCopy config,
      LaunchSetup data) {
    for (DebuggerSupport ds : debuggers.values()) {
      if (ds == null) {
        continue;
      }
      try {
        if (ds.isSupported(config.getType().getIdentifier(), data)) {
          return ds;
        }
      }
      catch (CoreException e) {
        Activator.logWarning(e.getMessage());
      }
    }
    return null;
  }
}
