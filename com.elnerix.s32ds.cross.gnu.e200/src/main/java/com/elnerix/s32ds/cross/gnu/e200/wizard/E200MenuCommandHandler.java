/*
 * Menu command that opens the new-project wizard for the "e200" hardware model in a dialog sized
 * from, and centred on, the primary monitor.
 */
package com.elnerix.s32ds.cross.gnu.e200.wizard;

import com.elnerix.s32ds.cross.core.model.Hardware;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class E200MenuCommandHandler extends AbstractHandler {
   	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Display.getCurrent() returns a display only when called on the UI thread.
		Rectangle screenSize = Display.getCurrent().getPrimaryMonitor().getBounds();
		
		E200Wizard e200 = new E200Wizard("New S32DS Project", "Create New S32DS Project", Hardware.instance().getModel("e200"));
		
        e200.init(PlatformUI.getWorkbench(), null);
        WizardDialog dlg = new WizardDialog(HandlerUtil.getActiveShellChecked(event), e200);
        // The page takes 60% of the monitor width and 50% of its height; for example, a 1920 by
        // 1080 screen gives 1152 by 540.
        dlg.setPageSize((int)((double)screenSize.width * 0.6d), (int)((double)screenSize.height * 0.5d));
        dlg.create();
        // Centring reads the shell's bounds, which exist only after create(), so this step must
        // follow it.
        dlg.getShell().setLocation((screenSize.width - dlg.getShell().getBounds().width) / 2, (screenSize.height - dlg.getShell().getBounds().height) / 2);
        
        dlg.open();
		return null;
	}
}
