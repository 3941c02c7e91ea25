package com.elnerix.s32ds.cross.wizard.pi.exports;

import java.util.Collection;
import java.util.List;

/**
 * The options, paths and files of a project that PIWriter puts into a ProjectInfo file.
 */
public interface IPIExporterDataProvider {

	Collection<String> getCCOpts();

	Collection<String> getAsmOpts();

	Collection<String> getLinkerOptions();

	/**
	 * The linker command file named by the linker options, or null when they name none.
	 */
	String getLinkerCommandFile();

	/**
	 * Whether each option list is written as one space-separated entry.
	 */
	boolean mergeOptions();

	List<String> getIncludePaths();

	List<String> getSourceCodePaths();

	/**
	 * The project's files with one of the given extensions, such as "c, cpp, spt".
	 */
	List<String> getFiles(String commaSeparatedExtensions);
}
