/*
 * Shows a modal SWT dialog that asks for a Git URI and a branch, with the branch defaulting to
 * master. The URI combo is pre-filled from instance-scope preferences: the last URI under one key
 * and up to five earlier URIs under indexed keys. open builds and centres the shell, then runs an
 * event loop until OK or Cancel disposes it, and returns the result. On OK, the trimmed URI is
 * first saved to the history, then returned as URI, delimiter, branch, delimiter; Cancel or
 * closing the window returns null.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;

import java.util.ArrayList;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This is the implementation of a dialog box to support
 * GIT Repository location input
 */
public class GitDialog extends Dialog {
	private static final String DIALOG_TITLE = "GIT Source Selection";
	private static final String GIT_PATH = "Git URI:";
	
	/**
	 * Separates the URI from the branch in the result and also ends it; for example URI repo and
	 * branch dev give repo!dev!.
	 */
	public static final String DELIMITER = "!";
	
	/**
	 * Holds the last URI; history entries use this key plus an underscore and an index from 1 to
	 * MAX_HISTORY.
	 */
	private static final String GIT_KEY = "GIT_REMOTE_KEY";
    private static final int TEXT_LENGTH = 500;
	private static final int MAX_HISTORY = 5;

    private Shell shell;
    private Combo gpath;
    private Text gitBranch;
    private Button bOk;
    /**
     * Only the OK handler sets this, so it stays null after Cancel or closing the window.
     */
    private String result = null;
    
    public GitDialog(final Shell parent) {
        super(parent, SWT.PRIMARY_MODAL);
    }
    
    public String open() {
    	final Shell parent = getParent();
    	shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    	shell.setText(DIALOG_TITLE);

        // createContents packs the shell, so the bounds read next reflect its packed size.
        createContents(shell);

        // Initial dialog Bounds
        Rectangle sr = parent.getBounds();
        Rectangle r = shell.getBounds();
        // Centres the dialog on the parent; for example a parent at x 100 with width 800 and a
        // 600-wide dialog gives x 200.
        int x = sr.x + (sr.width - r.width) / 2;
        int y = sr.y + (sr.height - r.height) / 2;
        
        shell.setBounds(x, y, r.width, r.height);
        
        shell.open();
        
        Display display = parent.getDisplay();
		// Blocks until the shell is disposed by a button handler or by closing the window.
		while(!shell.isDisposed()){
			if (!display.readAndDispatch()){
				display.sleep();
			}
		}
		return result;
    }
    
    /**
     * Creates a widget for editing GIT repository location
     * @param c upper composite
     * @param key identifier for combo location
     * @param label label text
     * @return combo widget
     */
	private Combo fillCombo(final Composite c, final String key, String label) {
    	// This is the same preference node that saveHistory writes.
    	final IEclipsePreferences p = InstanceScope.INSTANCE.getNode("com.elnerix.s32ds.cross.sdk.support");
    	
        final Label l = new Label(c, SWT.NONE);
        l.setText(label);
        l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        
        final Combo x = new Combo(c, SWT.BORDER | SWT.DROP_DOWN);
        GridData g = new GridData(SWT.FILL, SWT.CENTER, true, false);
        g.minimumWidth = TEXT_LENGTH;
        g.widthHint = TEXT_LENGTH;
        x.setLayoutData(g);
        x.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(final ModifyEvent e) {
				// setText below fires this listener before the OK button exists, so OK starts
				// in the state set by createContents once the button is created.
				if (bOk != null) {
					// OK stays enabled only while the URI has non-blank text.
					bOk.setEnabled(!x.getText().trim().isEmpty());
				}
			}
		});
        // Starts with the last saved URI, or empty if none is stored.
        x.setText(p.get(key, ""));
		// Adds the history entries in index order and skips missing slots.
		for (int i = 1; i <= MAX_HISTORY; i++) {
			final String s = p.get(key + '_' + Integer.toString(i), null);
			if (s != null) {
				x.add(s);
			}
		}
        return x;
    }
    
    protected Control createContents(final Composite parent) {
    	parent.setLayout(new GridLayout(1, false));
    	
    	final Composite c = new Composite(parent,SWT.NONE);
        c.setLayout(new GridLayout());
    	
        final Label msg = new Label(c, SWT.NONE);
    	final GridData gda = new GridData(SWT.LEFT, SWT.CENTER, true, false);
    	msg.setLayoutData(gda);
    	msg.setText(Messages.SDKDialog_folder_selection_dialog_header_text);
    	
    	gpath = fillCombo(c, GIT_KEY, GIT_PATH);
    	
    	final Label lab = new Label(parent, SWT.NONE);
    	lab.setText("Use GIT Branch");
        lab.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
    	
    	gitBranch = new Text(parent, SWT.BORDER | SWT.SINGLE);
    	gitBranch.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    	gitBranch.setText("master");
    	
    	final Composite b = new Composite(parent, SWT.NONE);
        b.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        b.setLayout(new GridLayout(4, true));

        bOk = setupButton(b, IDialogConstants.OK_LABEL, true);
        // Sets OK's first state here, because the modify listener skipped it while OK was still
        // null.
        bOk.setEnabled(!gpath.getText().trim().isEmpty());
        setupButton(b, IDialogConstants.CANCEL_LABEL, false);
        
        // Pack before open reads the bounds, so centring uses the real size.
        shell.pack();
        
        PlatformUI.getWorkbench().getHelpSystem().setHelp(gpath, "com.elnerix.s32ds.cross.sdk.support.SDK_GIT_REM_context");
        PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.elnerix.s32ds.cross.sdk.support.SDK_GIT_context");
        
        return c;
    }

	/**
	 * Create a pushbutton to perform a specified operation.
	 * @param c parent
	 * @param text button text
	 * @param isOk true if the button is confirmation of dialog
	 * @return the newly-created button
	 */
	protected Button setupButton(final Composite c, final String text, boolean isOk) {
		final Button b = new Button(c, SWT.PUSH);
		b.setText(text);
		b.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		b.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(final SelectionEvent event) {
				if (isOk) {
					// Only the bare URI is stored in the history, before the delimiters and branch
					// are added.
					result = gpath.getText().trim();
					saveHistory(GIT_KEY, result, gpath);
					result = result +  DELIMITER + gitBranch.getText().trim() + DELIMITER;
				}
				// Disposing the shell ends the event loop in open, which then returns result.
				shell.dispose();
			}
		});
		return b;
	}
	
	/**
	 * Saves a <code>key</code> and <code>dir</code>
	 * 
	 * @param key keywords used for data lookup
	 * @param dir to be saved
	 * @param c combo for which data is saved
	 */
	private void saveHistory(final String key, final String dir, Combo c) {
		final IEclipsePreferences p = InstanceScope.INSTANCE.getNode("com.elnerix.s32ds.cross.sdk.support");
		 
		final ArrayList<String> lst = new ArrayList<>();
		// Reads the stored history in slot order.
		for (int i = 1; i <= MAX_HISTORY; i++) {
			final String s = p.get(key + '_' + Integer.toString(i), null);
			if (s != null) {
				lst.add(s);
			}
		}
		
		// A repeated URI moves to the front instead of appearing twice.
		if (lst.contains(dir)) {
			lst.remove(dir);
		}
		lst.add(0, dir);
		
		// The combo is emptied and refilled below in the new order.
		while (c.getItemCount() > 0) {
			c.remove(0);
		}
		
		// The main key holds the URI that will pre-fill the combo next time.
		p.put(key, dir);
		// Writes at most MAX_HISTORY entries; for example history a,b,c,d,e plus a new f is saved
		// as f,a,b,c,d and e is dropped.
		for (int i = 1; i <= lst.size() && i <= MAX_HISTORY; i++) {
			final String x = lst.get(i - 1);
			
			p.put(key + '_' + Integer.toString(i), x);
			c.add(x);
			
			try {
				// The node is flushed after each entry; a failure is reported through
				// SDKSupportPlugin.error and the remaining entries are still written.
				p.flush();
			} catch (final Exception e) {
				SDKSupportPlugin.error(e);
			}
		}
	}
    
}
