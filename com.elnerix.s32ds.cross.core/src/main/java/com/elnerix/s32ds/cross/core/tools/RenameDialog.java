/*
 * Builds its own shell asking for a new name for a project set, centres it over the parent and
 * blocks in a local event loop until a button or close path disposes the shell. Each edit of the
 * text runs validation, which shows an error icon and message and enables OK only for a valid
 * name. open returns the code stored by whichever path disposed the shell, and getResult then
 * gives the trimmed name after OK or null otherwise.
 */
package com.elnerix.s32ds.cross.core.tools;

import com.ralvelor.s32ds.ext.ide.examples.core.ProjectSet;
import com.ralvelor.s32ds.ext.ide.resources.PathLengthValidator;
import com.ralvelor.s32ds.ext.ide.resources.ProjectNameValidator;

import java.util.Objects;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class RenameDialog extends Dialog {
    private static final Image ERROR_IMAGE = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
    private static final int TEXT_SIZE = 300;
    private static final int ICON_SIZE = 16;

    private int returnCode;
    private String result;
    private Shell shell;
    private Text text;
    private Button okButton;
    private Label icon;
    private Label error;
    private final ProjectSet projects;

    /**
     * The set's current name becomes the initial result, which createContents uses to prefill the
     * text field.
     */
    public RenameDialog(Shell parentShell, ProjectSet projects) {
        super(parentShell);
        this.projects = Objects.requireNonNull(projects);
        result = projects.getName();
    }

    @Override
    public int open() {
        Shell parent = getParentShell();
        this.shell = createShell();
        shell.setText(Messages.RenameDialog_title);
        shell.setParent(parent);
        createContents(shell);
        // Centring example: parent at x=100, width 800, shell width 400 gives x = 100 + (800 -
        // 400) / 2 = 300.
        Rectangle r1 = parent.getBounds();
        Rectangle r2 = shell.getBounds();

        int x = r1.x + (r1.width - r2.width) / 2;
        int y = r1.y + (r1.height - r2.height) / 2;
        shell.setBounds(x, y, r2.width, r2.height);
        // Cleared only after createContents has copied it into the text, so every exit except OK
        // leaves null.
        result = null;
        shell.open();

        Display display = parent.getDisplay();
        // Blocks open until the shell is disposed by a button or one of the close listeners.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // OK_ID from OK, CANCEL_ID from Cancel, CLOSE_ID from Escape or the window close request.
        return returnCode;
    }

    public String getResult() {
        return result;
    }

    @Override
    protected Control createContents(Composite parent) {
        parent.setLayout(new GridLayout(2, false));
        // Escape traversals and close requests whose detail is SWT.NONE both dispose the shell
        // without a result.
        shell.addListener(SWT.Traverse, closeDialogWhithoutResult(SWT.TRAVERSE_ESCAPE));
        shell.addListener(SWT.Close, closeDialogWhithoutResult(SWT.NONE));
        Label label = new Label(parent, SWT.NONE);
        label.setText(Messages.RenameDialog_new_name);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        text = new Text(parent, SWT.SINGLE | SWT.BORDER);
        // Selecting the whole prefilled name lets typing replace it; this text is set before the
        // modify listener exists, so the initial name is never validated.
        text.setText(result);
        text.setSelection(0, result.length());
        text.addModifyListener(e -> validate());
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(TEXT_SIZE, -1)
            .minSize(TEXT_SIZE, -1).applyTo(text);

        // Full-width row holding the error icon and a wrapping message label, both empty until
        // validation fails.
        new Composite(parent, SWT.NONE) {{
            setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            setLayout(new GridLayout(2, false));
            icon = new Label(this, SWT.NONE);
            GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).hint(ICON_SIZE, -1).minSize(ICON_SIZE, -1). applyTo(icon);
            error = new Label(this, SWT.WRAP);
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(TEXT_SIZE, -1)
                .minSize(TEXT_SIZE, -1).applyTo(error);
        }};
        new Composite(parent, SWT.NONE) {{
            setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            setLayout(new GridLayout(3, true));
            // A null label makes an empty spacer, so OK and Cancel take the right two of three
            // equal columns.
            setupButton(this, null, SWT.NONE, null);
            // SWT.NONE and IDialogConstants.OK_ID are both 0, so this button takes the OK path in
            // setupButton and becomes the default button.
            okButton = setupButton(this, IDialogConstants.OK_LABEL, SWT.NONE, ".RENAME_OK_context"); //$NON-NLS-1$
            setupButton(this, IDialogConstants.CANCEL_LABEL, IDialogConstants.CANCEL_ID, ".RENAME_CANCEL_context"); //$NON-NLS-1$
            // OK stays disabled until a modification passes validation.
            okButton.setEnabled(false);
        }};
        // Packing here gives the shell the size that open reads for centring.
        shell.pack();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(text, "com.elnerix.s32ds.cross.core.RENAME_context"); //$NON-NLS-1$
        return parent;
    }

    /**
     * A null label yields a spacer and returns null; otherwise the button stores its id, sets
     * result to the trimmed text only for OK_ID, and disposes the shell to end the loop in open.
     */
    protected Button setupButton(Composite c, String txt, int id, String context) {
        if (txt == null) {
            new Label(c, SWT.NONE).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
            return null;
        }
        Button b = new Button(c, SWT.PUSH);
        if (id == IDialogConstants.OK_ID) {
            c.getShell().setDefaultButton(b);
        }
        b.setText(txt);
        b.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        b.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                returnCode = id;
                result = id == IDialogConstants.OK_ID ? text.getText().trim() : null;
                shell.dispose();
            }
        });
        // The context is appended straight to the plug-in id, so it must begin with a dot.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(b, "com.elnerix.s32ds.cross.core" + context); //$NON-NLS-1$
        return b;
    }

    /** Checks the project name and the length of the resulting path. */
    private void validate() {
        // The path check runs only after the name check passes, and the name is appended to the
        // root's OS string with no separator added.
        String name = text.getText().trim();
        IStatus status = ProjectNameValidator.getInstance().validate(name);
        if (status.isOK()) {
            status = PathLengthValidator.getInstance().validate(projects.getRoot().toOSString() + name);
        }
        setError(status.isOK() ? null : status.getMessage());
        // Repacking lets the shell grow or shrink with the wrapped error text.
        shell.pack();
    }

    private void setError(String s) {
        this.error.setText(s == null ? "" : s); //$NON-NLS-1$
        this.icon.setImage(s == null ? null : ERROR_IMAGE);
        if (okButton != null) {
            okButton.setEnabled(s == null);
        }
    }

    /**
     * Setting doit to false cancels the platform's default handling, because the listener disposes
     * the shell itself.
     */
    private Listener closeDialogWhithoutResult(int mask) {
        return event -> {
            if (event.detail == mask) {
                result = null;
                returnCode = IDialogConstants.CLOSE_ID;
                event.doit = false;
                event.detail = SWT.NONE;
                shell.dispose();
            }
        };
    }
}
