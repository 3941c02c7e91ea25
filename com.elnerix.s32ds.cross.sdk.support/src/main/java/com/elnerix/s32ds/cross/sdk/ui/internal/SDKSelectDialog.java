/*
 * Hosts an SDKWizardPropertyPage in a resizable dialog for choosing SDKs to attach. The
 * constructor takes the initial selection, an Object[] or null, and creates the page.
 * createDialogArea adds a message label, builds the page controls and pre-selects the initial
 * items. OK copies the page's selected-to-attach items into selection, then clears them and saves
 * the version filter preference. Cancel only clears them, so get() still returns the initial
 * items. Callers read get() after the dialog closes.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.core.model.ISDKFilterInfo;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.ui.internal.property.SDKWizardPropertyPage;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SDKSelectDialog extends Dialog
{
    private final SDKWizardPropertyPage wpp;
    private Object[] selection;
    private final Object[] initial;
    private Label message;

    public SDKSelectDialog(Shell parentShell, ISDKFilterInfo info, Object initial)
    {
      super(parentShell);
      setShellStyle(getShellStyle() | SWT.RESIZE);
      // A null initial value becomes an empty array; any value that is not an Object[] throws
      // ClassCastException.
      this.initial = checkNullAndCastToArray(initial);
      this.wpp = new SDKWizardPropertyPage(info, this);
    }
    @Override
    protected void configureShell(Shell shell)
    {
      super.configureShell(shell);
      shell.setText(NLS.bind(Messages.SDKDialog_select_dialog_title, null));
    }
    @Override
    protected Control createDialogArea(Composite parent)
    {
      Composite composite = (Composite)super.createDialogArea(parent);     
      message = new Label(composite, 4);
      message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    
      // Selection starts as the initial items, so after Cancel get() returns them unchanged.
      selection = checkNullAndCastToArray(initial);       
      wpp.createControl(composite);
      wpp.setSelected(selection);        
      return composite;
    }
    @Override
    protected void okPressed()
    {
      // Read before cancelSelectedToAttach, because that call clears the page's pending list.
      selection = wpp.getSelectedToAttach().toArray();
      wpp.cancelSelectedToAttach();
      wpp.saveSDKVersionFilterPreference();
      super.okPressed();
    }
    
    @Override
    protected void cancelPressed()
    {
      wpp.cancelSelectedToAttach();
      super.cancelPressed();
    }

    public Object[] get()
    {
      return selection;
    }
    private Object[] checkNullAndCastToArray(Object value)
    {
      return (value != null) ? (Object[]) value : new Object[0];
    }
    /**
     * Button id 0 is IDialogConstants.OK_ID; this returns null until the buttons are created.
     */
    public Button getOK()
    {
      return getButton(0);
    }
    /**
     * Call only after createDialogArea, which creates the label.
     */
    public void setMessage(String msg)
    {
      message.setText(msg);
    }
}
