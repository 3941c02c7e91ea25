/*
 * Holds the outcome of a license call as a main error number with its text, plus four further
 * numeric codes. It can be filled through the full constructor or the setters and read through
 * getters or toString. CLL's two feature-listing methods take one as an extra argument alongside
 * the feature details they return.
 */
package com.elnerix.license.cll;

public class CLLReason {
	/**
	 * Package-private, so other code in this package can set these fields without the setters.
	 */
	int errorNo;
	String errorString;
	int flxActMajorErrorNo;
	int flxActMinorErrorNo;
	int flxActSysErrorNo;
	int flxCommErrorNo;

	/**
	 * Leaves every code at 0 and errorString null, which isError reads as no error.
	 */
	public CLLReason() {
	}

	public CLLReason(int errorNo, String errorString, int flxActMajorErrorNo,
			int flxActMinorErrorNo, int flxActSysErrorNo, int flxCommErrorNo) {
		super();
		this.errorNo = errorNo;
		this.errorString = errorString;
		this.flxActMajorErrorNo = flxActMajorErrorNo;
		this.flxActMinorErrorNo = flxActMinorErrorNo;
		this.flxActSysErrorNo = flxActSysErrorNo;
		this.flxCommErrorNo = flxCommErrorNo;
	}

	public int getErrorNo() {
		return errorNo;
	}

	public void setErrorNo(int errorNo) {
		this.errorNo = errorNo;
	}

	public String getErrorString() {
		return errorString;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public int getFlxActMajorErrorNo() {
		return flxActMajorErrorNo;
	}

	public void setFlxActMajorErrorNo(int flxActMajorErrorNo) {
		this.flxActMajorErrorNo = flxActMajorErrorNo;
	}

	public int getFlxActMinorErrorNo() {
		return flxActMinorErrorNo;
	}

	public void setFlxActMinorErrorNo(int flxActMinorErrorNo) {
		this.flxActMinorErrorNo = flxActMinorErrorNo;
	}

	public int getFlxActSysErrorNo() {
		return flxActSysErrorNo;
	}

	public void setFlxActSysErrorNo(int flxActSysErrorNo) {
		this.flxActSysErrorNo = flxActSysErrorNo;
	}

	public int getFlxCommErrorNo() {
		return flxCommErrorNo;
	}

	public void setFlxCommErrorNo(int flxCommErrorNo) {
		this.flxCommErrorNo = flxCommErrorNo;
	}

	/**
	 * Prints all six fields in declaration order, and a null errorString appears as the text null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CLLReason [errorNo=").append(errorNo)
				.append(", errorString=").append(errorString)
				.append(", flxActMajorErrorNo=").append(flxActMajorErrorNo)
				.append(", flxActMinorErrorNo=").append(flxActMinorErrorNo)
				.append(", flxActSysErrorNo=").append(flxActSysErrorNo)
				.append(", flxCommErrorNo=").append(flxCommErrorNo)
				.append("]");
		return builder.toString();
	}

	/**
	 * Only errorNo counts here, so a reason with errorNo 0 but a nonzero flxCommErrorNo still
	 * reports no error.
	 */
	public boolean isError() {
		if (errorNo != 0) {
			return true;
		}
		return false;
	}
}
