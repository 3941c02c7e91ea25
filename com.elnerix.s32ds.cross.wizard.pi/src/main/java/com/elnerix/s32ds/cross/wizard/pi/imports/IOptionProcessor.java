package com.elnerix.s32ds.cross.wizard.pi.imports;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * This interface is the responsible for Tools options handling during
 * import wizard
 * The method of interest is prepareChanges
 */
public interface IOptionProcessor {

    /**
     * return OptionDelta - options changes prepared for the new project
     */
    List<OptionDelta> prepareChanges(IConfiguration cfg, PIReader piReader);

}
