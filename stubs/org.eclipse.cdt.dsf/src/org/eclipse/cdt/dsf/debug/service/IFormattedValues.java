/* Stand-in for CDT DSF's formatted values service: a value of a data context shown in a given format. */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.IDsfService;

public interface IFormattedValues extends IDsfService {
	String NATURAL_FORMAT = "NATURAL.Format"; //$NON-NLS-1$

	interface IFormattedDataDMContext extends IDMContext {
	}

	FormattedValueDMContext getFormattedValueContext(IFormattedDataDMContext dmc, String formatId);

	void getFormattedExpressionValue(FormattedValueDMContext dmc, DataRequestMonitor<FormattedValueDMData> rm);
}
