package com.elnerix.s32ds.cross.core.model.context;

import com.elnerix.s32ds.cross.core.model.ContextType;
import com.elnerix.s32ds.cross.core.model.data.CoreData;
import com.elnerix.s32ds.cross.core.model.data.TemplateData;

/**
 * {@link AbstractContext} implementation that contains user interaction settings of the executable master project.&nbsp;
 *
 */
public class ExecutableContext extends CProjectMasterContext {

    /**
     * Creates new project context.
     *
     * @param cConfiguration
     *            - {@link CoreNatureConfiguration} of the project
     * @param parent
     *            - parent {@link ProcessorContext}
     */
    public ExecutableContext(final CoreNatureConfiguration cConfiguration, final ProcessorContext parent) {
        super(cConfiguration, ContextType.PROJECT_EXECUTABLE, parent);
    }

    @Override
    public boolean isAutoStart() {
        return getCoreNature().isAutoStart();
    }

    @Override
    public CoreData getCoreNature() {
        // Assumes the configuration's core nature is a CoreData. Any other type throws
        // ClassCastException, including through isAutoStart.
        return (CoreData) super.getCoreNature();
    }

    @Override
    public CoreData getRootData() {
        // Assumes the root data is a CoreData. Any other type throws ClassCastException.
        return (CoreData) super.getRootData();
    }

    @Override
    public String getTargetTemplateId() {
        TemplateData t = getConfiguration().getTemplate();
        // Returns null when the configuration has no template.
        return t != null ? t.getExecutableTemplateId() : null;
    }
}
