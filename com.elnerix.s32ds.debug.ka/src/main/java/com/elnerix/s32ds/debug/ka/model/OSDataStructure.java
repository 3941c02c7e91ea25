package com.elnerix.s32ds.debug.ka.model;

import com.elnerix.s32ds.debug.ka.dsf.DSFInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;

/**
 * Abstract class to provide base functionality for data structures.
 */
public abstract class OSDataStructure {

	/** 
	 * Special case value for offsets which need to be invalidated
	 * because an expression cannot be evaluated.
	 */
	protected static final int INVALID_OFFSET = -1;
	
	/** The current address of the structure */
	protected long lAddress;
	
	/** True if the structure is valid */
	protected boolean bValid;
	
	/** Sequence of raw bytes from debugger that define structure's contents*/
	protected String sRawBytes;
	
	/** Map containing a sequence of OSDataItems */
	protected Map<String, OSAbstractData> data;
	
	/** Query string to get the start address of the structure*/
	protected String sStructureStartQueryString;
	
	/** Query string to get the size of the structure*/
	protected String sStructureSizeQueryString;
	
	/** Query string to get address of members within the structure*/
	protected String sStructureMemberQueryString;
	
	/** Size of current structure in memory as returned by the debugger query*/
	protected int iStructSizeBytes;
	
	/**
	 * Constructor
	 */
	protected OSDataStructure() {
		lAddress = 0;
		bValid = false;
		sRawBytes = "";	
		data = new HashMap<String, OSAbstractData>();
		// The size stays at INVALID_OFFSET (-1) until prvObtainStructure evaluates the size query,
		// so getSize returns -1 before that.
		iStructSizeBytes = INVALID_OFFSET;
	}
	
	/**
	 * Helper function to initialise a structure. The function evaluates the
	 * structure's start address and size, then determines the offset of each
	 * member within the structure.
	 * @param dmc
	 * @param invalidIndexes
	 */
	public void prvObtainStructure(IExecutionDMContext dmc, List<String> invalidIndexes) {
		
		// invalidIndexes must be mutable. Members with a blank name or an unreadable offset are
		// appended to it, so the caller's list grows and later calls skip those members.
		long lCurrentStructAddress = 0;
		
		// If either query for the whole structure fails, the method ends before any member offset
		// is touched. A failing size query leaves the previous size in place.
		try {
			lCurrentStructAddress = DSFInterface.getDefault().lEvaluateExpression(dmc, sStructureStartQueryString);
			iStructSizeBytes = DSFInterface.getDefault().iEvaluateExpression(dmc, sStructureSizeQueryString);
			
			// Get all offset values for the structure
			Iterator<String> iterator = data.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				OSAbstractData abstractOSData = data.get(key);
				
				// If member is flagged as invalid continue
				if (invalidIndexes.contains(key)) {
					abstractOSData.setOffset(INVALID_OFFSET);
					continue;
				}
				
				// A member that cannot be evaluated is marked invalid; the other members go on.
				try {
					String sNameInStruct = abstractOSData.getDataItemName();
	
					if (sNameInStruct.length() == 0) {
						// Since this item has a blank name (used as padding etc) mark it intentionally as invalid
						// and add it to the list so it will not be checked again.
						abstractOSData.setOffset(INVALID_OFFSET);
						// This appends to a separate list, not to the data map being iterated, so
						// the iterator is unaffected.
						invalidIndexes.add(key);
					} else {

						// The member query is completed by the member name and a closing
						// parenthesis, so sStructureMemberQueryString must end with an open
						// parenthesis.
						long lReturned = DSFInterface.getDefault().lEvaluateExpression(dmc, sStructureMemberQueryString + sNameInStruct + ")");
						// Offset is the member address minus the structure start. For example, a
						// start of 0x20000100 and a member at 0x20000108 give 8.
						long lOffset = lReturned - lCurrentStructAddress;
						abstractOSData.setOffset((int)lOffset);
					}
				} catch (NumberFormatException e) {
					// Could not determine this item, mark it as invalid + add to list
					abstractOSData.setOffset(INVALID_OFFSET);
					invalidIndexes.add(key);
				}
			}
		} catch (NumberFormatException e) {
			System.err.println("Unable to establish OSDataStructure size.");
		}
	}
	
	/**
	 * Return the current address of the structure.
	 * @return
	 */
	public long getAddress() {
		return lAddress;
	}
	
	/**
	 * Return the size of the structure in bytes.
	 * @return
	 */
	public long getSize() {
		return iStructSizeBytes;
	}
	
	/**
	 * Set the current validity of the structure.
	 * @param bValue
	 */
	public void vSetValid( boolean bValue ) {
		bValid = bValue;
	}
	
	/**
	 * Return the current validity of the structure.
	 * @return
	 */
	public boolean getIsValid( ) {
		return bValid;
	}
	
	/**
	 * Set the raw byte member values for the structure. If the string passed in 
	 * is different from the current string, then all registered OSData types
	 * will be notified. Otherwise nothing happens.
	 * @param bytes
	 */
	public void setMemberValues( String bytes ) {
		
		// bytes must not be null. An identical string skips notification, and every member
		// receives the full byte string.
		if ( !bytes.equals( sRawBytes ) ) {
			
			sRawBytes = bytes;
			
			Collection<OSAbstractData> col = data.values();
			for ( OSAbstractData val : col ) {
				val.setValue(bytes);
			}
		}		
	}
}
