package com.elnerix.s32ds.cross.wizard.page2;

import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.ChangeResult;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Spinner;

/**
 * The selection listener for Spinners corresponding to memory settings for cores.
 * The {@link #widgetSelected(SelectionEvent)} method is called after the spinners value
 * has been updated. In this listener, after each selection event the new value is read
 * from the spinner and set on the {@link CProjectContext}. Any dependent parameters
 * should be updated as well. After updating the context, the {@link Page2AbstractManager}
 * is used to do the updates to the controls.
 */
public class MemorySpinnerAdapter extends SelectionAdapter implements KeyListener {

    private final Page2AbstractManager pageManager;
    private final Spinner spinner;
    private final CProjectContext projectContext;
    private final String tag;
    /**
     * True once the last selection has been written to the context.
     */
    private boolean processed = true;

    public MemorySpinnerAdapter(Page2AbstractManager pageManager, Spinner spinner, CProjectContext projectContext, String tag) {
        this.pageManager = pageManager;
        this.spinner = spinner;
        this.projectContext = projectContext;
        this.tag = tag;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        process();
    }

    @Override
    public void keyPressed(KeyEvent event) {
        // Typed keys are cancelled, so the value changes only through spinner selection.
        event.doit = false;
    }

    @Override
    public void keyReleased(KeyEvent event) {
        event.doit = false;
    }
    
    public boolean isProcessed(){
        return processed;
    }
    
    private void setProcessed(boolean changeProcessed){
        processed = changeProcessed;
    }
    
    private void process(){
        // The update receives every change setValue produced, so dependent parameter controls are
        // refreshed too.
        ChangeResult result = projectContext.setValue(tag, parseText());
        pageManager.update(result);
        setProcessed(true);
    }

    private long parseText() {
        String s = spinner.getText();
        // Throws NumberFormatException if the text is not a plain integer.
        int i = Integer.parseInt(s);
        // The spinner shows kilobytes and the context stores bytes: 64 becomes 65536. The long
        // literal keeps the multiply from overflowing int.
        return i * 1024l;
    }

}
