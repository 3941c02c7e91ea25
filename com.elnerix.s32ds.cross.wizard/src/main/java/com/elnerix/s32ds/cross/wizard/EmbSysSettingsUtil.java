/*
 * Writes embedded-system settings into the storage element named by STORAGE of a CDT project
 * description. createEmbsysEntries turns the project's persistent properties into macro entries.
 * Both setters copy each entry's name and value into that storage as an attribute, so a later
 * write of the same name overwrites an earlier one. getVendor maps a device name to one of two
 * vendor strings and falls back to the second one.
 */
package com.elnerix.s32ds.cross.wizard;

import com.elnerix.s32ds.cross.core.Activator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

public class EmbSysSettingsUtil {

    /**
     * Id of the storage element inside the project description that holds every attribute written
     * here.
     */
    public static final String STORAGE = "org.eclipse.embsys";
    public static final String REGISTER_BOARD = "register_board";
    public static final String REGISTER_VENDOR = "register_vendor";
    public static final String REGISTER_CHIP = "register_chip";
    public static final String REGISTER_ARCHITECTURE = "register_architecture";
    public static final String REGISTER_CORE = "register_core";
    public static final String PARENT_PROJECT = "parent_project";
    /**
     * Fixed board value that createEmbsysEntries always writes.
     */
    public static final String BOARD = "---  none ---";
    public static final String EMBSYS_LINGVO_ARCH_TYPE = "embsys.Architecture";
    public static final String EMBSYS_LINGVO_CHIP_TYPE = "embsys.Chip";
    public static final String EMBSYS_LINGVO_CORE_TYPE = "embsys.Core";
    public static final String EMBSYS_LINGVO_ARCH_DEFAULT_S32DS_NAME = "$DEFAULT$";

    private static final String ELNERIX_VENDOR = "Elnerix";
    private static final String NXP_VENDOR = "NXP";

    public static void setEmbsysDescriptionData(IProject project, boolean autostart,
            ICProjectDescription projectDescription) throws CoreException {
        // Passing true creates the storage element if the description does not have it yet.
        ICStorageElement embsysStorage = projectDescription.getStorage(STORAGE, true);
        // The entries are built before anything is written, so a failure while reading properties
        // only shortens the list.
        ICSettingEntry[] embsysEntries = createEmbsysEntries(project, autostart);
        for (ICSettingEntry entry : embsysEntries) {
            embsysStorage.setAttribute(entry.getName(), entry.getValue());
        }
    }

    public static ICSettingEntry[] createEmbsysEntries(IProject project, boolean autostart) {
        List<ICSettingEntry> entries = new ArrayList<>();
        try {
            // Each property is keyed by a QualifiedName whose qualifier is the REGISTER_* constant
            // and whose local name is the plain word, e.g. ("register_chip", "chip"). A missing
            // property puts a null value into its entry.
            Map<QualifiedName, String> persistentProperties = project.getPersistentProperties();
            entries.add(CDataUtil.createCMacroEntry(REGISTER_ARCHITECTURE,
                    persistentProperties.get(new QualifiedName(REGISTER_ARCHITECTURE, "architecture")), 0));
            entries.add(CDataUtil.createCMacroEntry(REGISTER_VENDOR,
                    persistentProperties.get(new QualifiedName(REGISTER_VENDOR, "vendor")), 0));
            entries.add(CDataUtil.createCMacroEntry(REGISTER_CHIP,
                    persistentProperties.get(new QualifiedName(REGISTER_CHIP, "chip")), 0));
            entries.add(CDataUtil.createCMacroEntry(REGISTER_CORE,
                    persistentProperties.get(new QualifiedName(REGISTER_CORE, "core")), 0));
        
            // The board entry ignores project properties and always holds the BOARD placeholder.
            entries.add(CDataUtil.createCMacroEntry(REGISTER_BOARD, BOARD, 0));
            // The autostart flag is stored as the text "true" or "false".
            entries.add(CDataUtil.createCMacroEntry(PARENT_PROJECT, Boolean.toString(autostart), 0));
        } catch (CoreException e) {
            Activator.log(e);
        }
        return entries.toArray(new ICSettingEntry[entries.size()]);
    }

    /**
     * Sets only the architecture, chip and core attributes from the given strings. The vendor,
     * board and parent-project attributes already in storage are left as they are.
     */
    public static void setEmbsysDescriptionDataExt(String family, String device, String core,
            ICProjectDescription projectDescription) throws CoreException {

        ICSettingEntry[] entries = new ICSettingEntry[] { CDataUtil.createCMacroEntry(REGISTER_ARCHITECTURE, family, 0),
                CDataUtil.createCMacroEntry(REGISTER_CHIP, device, 0),
                CDataUtil.createCMacroEntry(REGISTER_CORE, core, 0) };
        ICStorageElement storage = projectDescription.getStorage(STORAGE, true);
        for (ICSettingEntry entry : entries) {
            storage.setAttribute(entry.getName(), entry.getValue());
        }
    }
    
    /**
     * The lookup table is rebuilt on every call.
     */
    public static String getVendor(String deviceName) {
    	Map<String,String> chipToVendor = new HashMap<String, String>();
    	chipToVendor.put("SKEAZ1284", ELNERIX_VENDOR);
    	chipToVendor.put("SKEAZN84", ELNERIX_VENDOR);
    	chipToVendor.put("SKEAZN642", ELNERIX_VENDOR);
    	chipToVendor.put("S32K144", ELNERIX_VENDOR);
    	chipToVendor.put("S32K142", ELNERIX_VENDOR);
    	chipToVendor.put("S32K146", ELNERIX_VENDOR);
    	chipToVendor.put("S32K148", ELNERIX_VENDOR);
    	chipToVendor.put("S32V234", ELNERIX_VENDOR);
    	chipToVendor.put("S32K116", ELNERIX_VENDOR);
    	chipToVendor.put("MAC57D54H", ELNERIX_VENDOR);
    	chipToVendor.put("S32G275", NXP_VENDOR);
    	chipToVendor.put("S32R45", NXP_VENDOR);
    	chipToVendor.put("S32S247", NXP_VENDOR);
    	chipToVendor.put("S32V244", NXP_VENDOR);
    	// HashMap.get returns null for an unlisted name or a null name, and such a device takes
    	// the fallback below.
    	String vendor = chipToVendor.get(deviceName);
	    //devices not in the list above default to NXP
    	if (vendor != ELNERIX_VENDOR && vendor != NXP_VENDOR) {
    		// Falls back to the second vendor constant.
    		vendor = NXP_VENDOR;
    	}
    	return vendor;
    }
}
