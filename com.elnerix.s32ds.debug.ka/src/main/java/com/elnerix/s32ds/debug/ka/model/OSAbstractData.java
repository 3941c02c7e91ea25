package com.elnerix.s32ds.debug.ka.model;

import com.elnerix.s32ds.debug.ka.controller.IStoreManager;

import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;

/**
 * Base of a data item of a kernel data structure: one member, named by its query and found at its
 * offset in the structure's raw bytes. Subclasses decode the value in setValue.
 */
public abstract class OSAbstractData implements IOSData {

	/** The context of the debugged program the item is read in */
	protected IExecutionDMContext context;

	/** The member's name in its structure */
	protected String sQuery;

	/** The decoded value; empty until a value is decoded */
	protected String sValue = "";

	/** The value before the last decoding */
	protected String sOriginal = "";

	/** Byte offset of the member in the structure; negative while it is unknown */
	protected int iOffsetIntoStruct = -1;

	public OSAbstractData(IExecutionDMContext ecdc, String query, IStoreManager storeManager) {
		this.context = ecdc;
		this.sQuery = query;
	}

	/** Keeps the current value, so that a change can be told after the next decoding. */
	public void saveValue() {
		sOriginal = sValue;
	}

	public String getValue() {
		return sValue;
	}

	public int getOffsetIntoStruct() {
		return iOffsetIntoStruct;
	}

	public void setOffset(int iOffset) {
		iOffsetIntoStruct = iOffset;
	}

	public String getDataItemName() {
		return sQuery;
	}

	/** Reverses the bytes of a word: "0xAABBCCDD" gives "0xDDCCBBAA". */
	protected String sSwapHexWord(String sWord) {
		return "0x" + sWord.substring(8, 10) + sWord.substring(6, 8) + sWord.substring(4, 6) + sWord.substring(2, 4);
	}
}
