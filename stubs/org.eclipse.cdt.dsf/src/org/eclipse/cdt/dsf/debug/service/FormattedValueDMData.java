/* Stand-in for CDT DSF's formatted value data: the text of a value. */
package org.eclipse.cdt.dsf.debug.service;

public class FormattedValueDMData {
	private final String fValue;

	public FormattedValueDMData(String value) {
		fValue = value;
	}

	public String getFormattedValue() {
		return fValue;
	}
}
