package com.elnerix.s32ds.cross.wizard.pi.imports;

import com.elnerix.s32ds.cross.core.model.data.CoreData;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;

/**
 * Supplies the project types, extra wizard choices and option settings
 * used when importing a project.
 */
public interface IImportPIConverter {


    /** 
     * Compute the project types for the specified combination of tool-chain and version.
     * 
     * @param toolChainId the tool-chain id
     * @param version the version
     * @return the project types for the specified combination
     */
    IProjectType[] getProjectTypes(String toolChainId, String version);

    /** 
     * The extra option which will be asked by the user from the wizard
     * each of the title has its invert function {@link IImportPIConverter#getExtraChoices(IProjectType, PIReader) }
     * order of title and invert function is important
     * 
     * @param projectType the project type
     * @param pir the reader
     * @return the extra option which will be asked by the user from the wizard
     */
    String[] getExtraTitles(IProjectType projectType, PIReader pir);

    /**
     * Extra choices from the user
     * 
     * @param projectType the project type
     * @param pir the reader
     * @return the choices from the user for the extra title
     */
    Object[] getExtraChoices(IProjectType projectType, PIReader pir);

    /**
     * Set the additional custom options the user has chosen from the wizard. 
     * 
     * @param newConfig the new config
     * @param pir the reader
     * @param extraParams the extra params
     */
    void setOptions(IConfiguration newConfig, PIReader pir, Map<PIExtraParam, Object> extraParams);
    
    /**
     * Return the set of cores supported by this converter.  
     * 
     * @return the cores supported by this converter
     */
    Map<String,CoreData> getCores();

    /**
     * Update the set of cores supported by this converter. 
     * 
     * @param cores the new map of cores
     */
    void setCores(Map<String,CoreData> cores);

}
