/*
 * Defines the string keys used to name tags and attributes across the wizard model. Many keys are
 * built by joining a base word with the shared suffixes, so related keys stay consistent; for
 * example CORE_TYPE_ID is "core" + "Type" + "Id" = "coreTypeId". ParameterType depends on
 * SET_SUFFIX to tell set tags from element tags. MemoryUtil uses the flash and RAM keys to look up
 * sizes and start offsets. Constants in an interface are implicitly public, static and final.
 */
package com.elnerix.s32ds.cross.core.model;

public interface IWTag {
	
	//common suffixes
	public static final String SET_SUFFIX = "Set";
	/**
	 * ID_SUFFIX and REF_SUFFIX are joined onto base words below, e.g. CORE_REF evaluates to
	 * "coreRef".
	 */
	public static final String ID_SUFFIX = "Id";
	public static final String REF_SUFFIX = "Ref";
	public static final String UCT = "uct";
	
	//PROCESSOR
	public static final String PROCESSOR = "processor";
	public static final String CO_PROCESSOR = "coProcessor";
	public static final String CO_PROCESSOR_REF = CO_PROCESSOR+REF_SUFFIX;
	/**
	 * Evaluates to "coProcessorRefs". It is a plural form and not a set tag, because it does not
	 * end with SET_SUFFIX.
	 */
	public static final String CO_PROCESSOR_REFs = CO_PROCESSOR_REF + "s";
	public static final String CO_PROCESSOR_ENABLE = CO_PROCESSOR + "Enable";
	public static final String GRAPH_ENABLE_SUFFIX = "GraphEnable";
	/**
	 * Evaluates to "coProcessorGraphEnable".
	 */
	public static final String CO_PROCESSOR_GRAPH_ENABLE = CO_PROCESSOR + GRAPH_ENABLE_SUFFIX;
	public static final String CO_PROCESSOR_ID = CO_PROCESSOR +ID_SUFFIX;
	
	//core
	public static final String CORE = "core";
	public static final String CORE_ID = CORE + ID_SUFFIX;
	public static final String CORE_REF = CORE + REF_SUFFIX;
	public static final String CORES = CORE + "s";
	public static final String CORE_TYPE = CORE +"Type";
	public static final String CORE_TYPE_ID = CORE_TYPE+ID_SUFFIX;
	public static final String CORE_TYPE_REF = CORE_TYPE+REF_SUFFIX;
	public static final String CORE_KIND = CORE+"Kind";
	
	//CPU
	public static final String FAMILY = "family";
	
	//MEMORY
	public static final String FLASH_SIZE = "flashSize";
	/**
	 * MemoryUtil reads flashStart from the processor as the base offset, then adds the flashSize
	 * of each core that comes before the one being placed.
	 */
	public static final String FLASH_START = "flashStart";
	public static final String FLASH_UNUSED = "flashUnused";
	public static final String FLASH_SIZE_MIN = "flashSizeMin";
	/**
	 * MemoryUtil uses this default from the processor only when the core has no flashSize entry of
	 * its own; RAM_SIZE_DEFAULT plays the same role for RAM.
	 */
	public static final String FLASH_SIZE_DEFAULT = "flashSizeDefault";
	public static final String RAM_SIZE = "ramSize";
	public static final String RAM_START = "ramStart";
	public static final String RAM_UNUSED = "ramUnused";
	public static final String RAM_SIZE_MIN = "ramSizeMin";
	public static final String RAM_SIZE_DEFAULT = "ramSizeDefault";
	public static final String AUTO_START = "autoStart";
	
	//compiler
	public static final String LIBRARY = "library";
	/**
	 * Evaluates to "librarySet". Because it ends with SET_SUFFIX, ParameterType classifies any tag
	 * like it as DataType.SET.
	 */
	public static final String LIBRARY_SET = LIBRARY+SET_SUFFIX;
	public static final String DEBUGGER = "debugger";
	public static final String DEBUGGER_SET = DEBUGGER+SET_SUFFIX;
	public static final String IO = "io";
	public static final String IO_SET = IO +SET_SUFFIX;
	public static final String SEMIHOSTING = "semihostingSupported";

	//language text
	public static final String FPU = "fpu";
	public static final String FPU_SET = FPU+SET_SUFFIX;
	public static final String LANGUAGE = "language";
	public static final String LANGUAGE_SET = LANGUAGE+SET_SUFFIX;
	public static final String SDK = "sdk";
	/**
	 * Evaluates to "sdks", which is not treated as a set tag; SDK_SET ("sdkSet") is the set form.
	 */
	public static final String SDKs = SDK+"s";
	public static final String SDK_SET = SDK + SET_SUFFIX;
	public static final String INSTRMODE = "instrmode";
	public static final String INSTRMODE_SET = INSTRMODE+SET_SUFFIX;
	public static final String OPMODE = "opmode";
	public static final String OPMODE_SET = OPMODE+SET_SUFFIX;
	/**
	 * Built with the literal "CoreId" rather than ID_SUFFIX, giving "opmodeCoreId".
	 */
	public static final String OPMODE_CORE_ID = OPMODE+"CoreId";
	public static final String LOCK_STEP ="ls";
	public static final String PRIMARY_CORE = "primaryCore";
	
	//project parameter
	public static final String PARAMS = "params";
	public static final String PIN_SETTINGS = "pinSettings";
	public static final String SUFFIX = "suffix";
	public static final String PROJECT_NAME = "projectName";
	
	/**
	 * ParameterType.validateType accepts only configuration elements whose name equals
	 * "parameterType".
	 */
	public static final String PARAMETER = "parameter";
	public static final String PARAMETERS = PARAMETER+"s";
	public static final String PARAMETER_TYPE = PARAMETER+"Type";
	public static final String PARAMETER_TYPES = PARAMETER_TYPE+"s";
	public static final String PARAMETER_REF = PARAMETER+REF_SUFFIX;
	
	//template
	public static final String TEMPLATE = "template";
	public static final String EXECUTABLE = "executable";
	
	//tool-chain
	public static final String TOOLCHAIN = "toolChain";
	public static final String TOOLCHAIN_ID = TOOLCHAIN + ID_SUFFIX;
	
	public static final String INDEX = "index";
	public static final String ENABLED_BY_DEFAULT = "enabledByDefault";
	public static final String SELECTION_LOCKED = "selectionLocked";
	public static final String VALUE_VARIABLE = "valueVariable";
	public static final String DYNAMIC_VARIABLE = "dynamicVariable";
	public static final String VALUE_VARIABLES = VALUE_VARIABLE+"s";
	public static final String DYNAMIC_VARIABLES = DYNAMIC_VARIABLE+"s";
	public static final String HAS_PROJECT = "hasProject";
	public static final String ALIAS = "alias";
	/**
	 * The value is "deviceId", not "device".
	 */
	public static final String DEVICE = "deviceId";
	public static final String DEVICE_REVISION = "revision";
	public static final String PLATFORM = "platform";
	public static final String SUPPORTED_PLATFORM = "supportedPlatform";
	public static final String SDK_TAG = "sdkTag";
	public static final String HARDWARE_CORE_ID = "hardwareCoreId";
	public static final String ENABLE_DEBUGGER = "enableDebugger";
	public static final String LSP = "lsp";
	public static final String LSP_SET = LSP+SET_SUFFIX;
	/**
	 * The value is the plain "id" and is not built from PROCESSOR.
	 */
	public static final String PROCESSOR_ID = "id";
}
