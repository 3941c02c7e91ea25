/*
 * A deprecated tree listener that passes the selected item's data to a ContentComposite; an event
 * that has no item is cancelled with doit set to false.
 */
package com.elnerix.s32ds.cross.wizard.page1;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

@Deprecated
public class TreeSelectionAdapter extends SelectionAdapter {
	private final ContentComposite contentComposite;

	public TreeSelectionAdapter(ContentComposite contentComposite) {
		super();
		this.contentComposite = contentComposite;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if(e.item == null){
			e.doit = false;
			return;
		}
        Object data = e.item.getData();
		contentComposite.updateContent(data);
	}	
}
