/* Stand-in for CDT DSF's expressions service: expressions evaluated in a context of the debugged program. */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface IExpressions extends IFormattedValues {
	interface IExpressionDMContext extends IFormattedDataDMContext {
		String getExpression();
	}

	IExpressionDMContext createExpression(IDMContext ctx, String expression);
}
