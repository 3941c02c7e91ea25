/* Stand-in for CDT DSF's formatted value context: the data context whose value is asked for (the stand-in GDB answers in the natural format). */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.core.runtime.PlatformObject;

public class FormattedValueDMContext extends PlatformObject implements IDMContext {
	private final IFormattedValues.IFormattedDataDMContext fParent;

	public FormattedValueDMContext(IFormattedValues.IFormattedDataDMContext parent) {
		fParent = parent;
	}

	public IFormattedValues.IFormattedDataDMContext getParent() {
		return fParent;
	}

	@Override
	public String getSessionId() {
		return fParent.getSessionId();
	}

	@Override
	public IDMContext[] getParents() {
		return new IDMContext[] { fParent };
	}
}
