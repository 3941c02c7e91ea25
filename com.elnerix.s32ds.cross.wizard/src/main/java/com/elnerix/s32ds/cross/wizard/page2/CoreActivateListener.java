package com.elnerix.s32ds.cross.wizard.page2;

import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.ChangeResult;
import com.elnerix.s32ds.cross.core.model.context.ContextChange;
import com.elnerix.s32ds.cross.wizard.ParameterControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * A selection listener which is tied to the checkboxes activating a core. Auto-started
 * or locked cores stay selected. Otherwise the checkbox state is passed to
 * {@link CProjectContext#setActive(boolean)}, the core's controls are refreshed and its
 * memory sizes are cleared or restored. After updating the context, the Wizard page is
 * asked to check if the page is valid.
 */
public class CoreActivateListener extends SelectionAdapter {

    /**
     * Both caches start from the context's sizes at construction, so activating a core that was
     * never deactivated restores its initial size.
     */
    private final S32DSMultiPageTwo wizardPage;
    private final CProjectContext projectContext;
    private final Page2AbstractManager pageManager;
    private long flashCache;
    private long ramCache;

    public CoreActivateListener(Page2AbstractManager pageManager, CProjectContext projectContext, S32DSMultiPageTwo wizardPage) {
        this.projectContext = projectContext;
        this.pageManager = pageManager;
        this.wizardPage = wizardPage;
        this.flashCache = projectContext.getLongValue("flashSize");
        this.ramCache = projectContext.getLongValue("ramSize");
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Button checkBox = (Button) event.getSource();
        // Auto-started cores cannot be switched off: the checkbox is forced back on and the event
        // cancelled before the context changes.
        if (projectContext.isAutoStart()) {
            checkBox.setSelection(true);
            event.doit = false;
            return;
        }
        // Locked cores are held selected the same way as auto-started ones.
        if (projectContext.isSelectionLocked()){
            checkBox.setSelection(true);
            event.doit = false;
            return;
        }
        boolean active = checkBox.getSelection();
        projectContext.setActive(active);

        // Runs after setActive so each of this core's controls sees the new active state.
        List<ParameterControl> controls = ParameterControl.filterControls(projectContext, pageManager.getControls());
        for (ParameterControl control : controls) {
            control.updateState();
        }

        // Flash and RAM changes are merged so the page manager refreshes once per click.
        List<ContextChange> changes = new ArrayList<ContextChange>();
        changes.addAll(processMemory("flashSize", active));
        changes.addAll(processMemory("ramSize", active));
        
        if (!changes.isEmpty()) {
            pageManager.update(new ChangeResult(changes));
        }
        
        // Validity is rechecked last, once activation and memory sizes are settled.
        wizardPage.setPageComplete(wizardPage.validatePage());
    }

    /**
     * Restores the cached memory size on activation; on deactivation caches the
     * current size and sets it to zero.
     */
    private List<ContextChange> processMemory(String tag, boolean active) {
        if (!projectContext.containsParameter(tag)) {
            return Collections.emptyList();
        }
        ChangeResult r; 
        if (active) {
            r = projectContext.setValue(tag, getMemCache(tag));
        } else {
            setMemCache(tag, projectContext.getLongValue(tag));
            r = projectContext.setValue(tag, 0);
        }
        return r.getContextChanges();
    }

    /**
     * Any tag other than "flashSize" is stored in the RAM cache.
     */
    private void setMemCache(String tag, long l) {
        if ("flashSize".equals(tag)) {
            this.flashCache = l;
        } else {
            this.ramCache = l;
        }

    }

    private long getMemCache(String tag) {
        return "flashSize".equals(tag) ? flashCache : ramCache;
    }
}
