package com.elnerix.s32ds.cross.core.model;

import com.elnerix.s32ds.cdt.core.EclipseUtils;
import com.elnerix.s32ds.cdt.core.OSFamily;
import com.elnerix.s32ds.cross.core.model.context.CProjectMasterContext;
import com.elnerix.s32ds.cross.core.model.context.ProjectContext;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Default {@link IWizardValueProvider} which collects the template
 * variable values and the host OS specific values for project creation.
 *
 */
public class DefaultWizardValueProvider implements IWizardValueProvider {

	/** Flash size */
	public static final String OP_FLASH_LENGTH = "FLASH_LENGTH";

	/** RAM size */
	public static final String OP_RAM_LENGTH = "RAM_LENGTH";

	/** Name safe operator */
	public static final String OP_NAME_SAFE =  "projectNameSafe";

	/** Group safe */
	public static final String OP_GROUP_SAFE = "GROUP_SAFE";

	/** Group name */
	public static final String OP_GROUP_NAME = "GROUP_NAME";

	/** The device name value */
	public static final String OP_DEVICE_NAME = "DEVICE_NAME";

	/** The project name uppercase key */
	public static final String PROJECT_NAME_U = "PROJECT_NAME";

	/** Turn on CPU key */
	public static final String TURN_ON_CPU = "TURN_ON_CPU";

	/** Flash start address. */
	public static final String OP_FLASH_START = "FLASH_START";

	/** Ram Start address. */
	public static final String OP_RAM_START = "RAM_START";

	/** The project index. */
	public static final String PROJECT_INDEX = "PROJECT_INDEX";

	/** Number of slave cores. */
	public static final String OP_NUMBER_OF_SLAVE_CORES = "NUMBER_OF_SLAVE_CORES";

	/** Current Operating System */
	public static final String OP_CURRENT_OS ="CURRENT_OS";
	public static final String OP_CURRENT_OS_WINDOWS ="Windows";
	public static final String OP_CURRENT_OS_LINUX ="Linux";

    /** Current T32 Operating System ID */
    public static final String OP_T32_CURRENT_OS = "T32_CURRENT_OS";
    public static final String OP_T32_WINDOWS_ARCH32 = "windows";
    public static final String OP_T32_WINDOWS_ARCH64 = "windows64";
    public static final String OP_T32_LINUX_ARCH64 = "pc_linux64";
	
    /** Current Host OS Executable extensions */
    public static final String OP_HOST_OS_EXECUTABLE_EXT = "HOST_OS_EXECUTABLE_EXT";
    public static final String OP_HOST_OS_EXECUTABLE_EXT_EXE = ".exe";
    public static final String OP_HOST_OS_EXECUTABLE_EXT_ELF = "";
	
	/*
	 * (non-Javadoc)
	 *
	 * @see com.elnerix.s32ds.cross.core.model.IWizardValueProvider#
	 * createValueMap(com.elnerix.s32ds.cross.core.model.context.ProjectContext,
	 * java.lang.String)
	 */
	@Override
	public Map<String, String> createValueMap(final ProjectContext projectContext, final String projectName) {
		// A LinkedHashMap keeps template variable order, with the host OS keys added last. Those
		// keys overwrite a template variable that has the same id.
		final Map<String, String> values = new LinkedHashMap<String, String>();
		final Collection<TemplateVariable> vars = projectContext.getRegistry().getTemplateVariables();
		for (final TemplateVariable op : vars) {
			// Variables are evaluated only for a CProjectMasterContext. Any other context gets
			// only the host OS keys.
			if (projectContext instanceof CProjectMasterContext) {
				final boolean executable = ((CProjectMasterContext) projectContext).isExecutable();
				final boolean library = !executable;
				// --------------------------------------------------
				// Execute the operator
				// --------------------------------------------------
				// Ensure that the operators is executed
				// only when applicable
				if ((op.isExecutable() && executable) || (op.isLibrary() && library)) {
					String value = op.getValue(projectContext);
					// A null result leaves the key out rather than mapping it to null.
					if (value != null)
						values.put(op.getId(), value);
				}
			}
		}
		
		// A host that is neither Windows nor Linux gets none of the three OS keys.
		if (OSFamily.WINDOWS.isCurrent()) {
			values.put(OP_CURRENT_OS, OP_CURRENT_OS_WINDOWS);
			if (EclipseUtils.isWindows64())
				values.put(OP_T32_CURRENT_OS, OP_T32_WINDOWS_ARCH64);
			else
				values.put(OP_T32_CURRENT_OS, OP_T32_WINDOWS_ARCH32);
			values.put(OP_HOST_OS_EXECUTABLE_EXT, OP_HOST_OS_EXECUTABLE_EXT_EXE); 
		} else if (OSFamily.LINUX.isCurrent()) {
			values.put(OP_CURRENT_OS, OP_CURRENT_OS_LINUX);
			// On Linux the T32 id is always the 64-bit one, and the executable extension is empty.
			values.put(OP_T32_CURRENT_OS, OP_T32_LINUX_ARCH64);
			values.put(OP_HOST_OS_EXECUTABLE_EXT, OP_HOST_OS_EXECUTABLE_EXT_ELF); 
		}

		return values;
	}
}
