/*
 * Sees each console line before the error parsers; returning true claims the line.
 */
package com.elnerix.s32ds.cdt.core;

public interface IErrorParserManagerDelegate {

    void initialize(IErrorParserProcessor errorParserProcessor);

    boolean processLine(String line, IErrorParserProcessor errorParserProcessor);

}
