/* Stand-in for CDT DSF's formatted value context: a data context and the format its value is asked in. */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.core.runtime.PlatformObject;

public class FormattedValueDMContext extends PlatformObject implements IDMContext {
	private final IFormattedValues.IFormattedDataDMContext fParent;
	private final String fFormatId;

	public FormattedValueDMContext(IFormattedValues.IFormattedDataDMContext parent, String formatId) {
		fParent = parent;
		fFormatId = formatId;
	}

	public IFormattedValues.IFormattedDataDMContext getParent() {
		return fParent;
	}

	public String getFormatID() {
		return fFormatId;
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
