package com.elnerix.s32ds.cdt.core;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.IErrorParser;
import org.eclipse.cdt.core.IErrorParser3;

/**
 * Error parser with buffered state, flushed when another parser matches or output closes.
 */
public interface IFSLErrorParser3 extends IErrorParser, IErrorParser3 {

	/**
	 * Requests that the error parser flush any remaining state.
	 * @param errorParserManager
	 */
	void flush(ErrorParserManager errorParserManager);

}
