/*
 * Exposes the parser list and the parsing pass over it, so delegates can run parsers on lines.
 */
package com.elnerix.s32ds.cdt.core;

import java.util.Collection;

import org.eclipse.cdt.core.IErrorParser;

public interface IErrorParserProcessor {

    boolean 				 processErrorParsers(String line, Collection<IErrorParser> errorParsers);
    Collection<IErrorParser> getErrorParsers();
}
