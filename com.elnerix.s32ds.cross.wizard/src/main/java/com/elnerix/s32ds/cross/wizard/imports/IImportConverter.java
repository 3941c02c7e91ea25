package com.elnerix.s32ds.cross.wizard.imports;

/***
 * Interface to from which all helpers for import are inheriting
 *
 */
public interface IImportConverter {

	/**
	 * Convert source format into S32DS
	 *
	 * @param src
	 *            - source path
	 * @param to
	 *            - destination path
	 * @param hasUpdate
	 *            - where there are new projects
	 * @param proj
	 *            - name of project
	 * @return - first problem or null
	 */
	public String convert(String src, String to, boolean hasUpdate, String proj);

	/**
	 * If source project will fit into suggested project, if not return the reason
	 *
	 * @param src
	 *            - source path
	 * @param isStrictCore
	 *            - tell if only core supported
	 * @param usePE
	 *            - tell if PE can be used
	 * @return - first encountered problem or null
	 */

	public String fits(String src, boolean isStrictCore, boolean usePE);

	/**
	 * Check if we can apply imported project on the tool chain
	 *
	 * @param id
	 *            - to check we support
	 * @return - true if we support the tool chain
	 */
	public boolean supportsToolChain(String id);

	/**
	 * Fix projection files from sourceDir according to template, in order to be
	 * connected S32DS!
	 *
	 * @param sourceDir
	 *            -source project
	 * @return if we run this, there is not showstopper pending
	 */
	public boolean postProcess(String sourceDir);

	/**
	 * Method which might translate from current holder CPU name to S32DS CPU name.
	 * If it can not translate, it means this CPU name is not supported.
	 *
	 * @param cpuName
	 *            - name of the CPU from the actual project
	 * @return the name which will be used if we mark this as s32ds project
	 */
	public abstract String toS32DScore(String cpuName);

	/**
	 * Method which might translate from the current holder processor name to S32DS
	 * processor name. If it can not translate, it means this processor name is not
	 * supported.
	 *
	 * @param procName
	 *            - name of the processor from the actual project
	 * @return the name which will be used if we mark this as s32ds project
	 */

	public abstract String toS32DSproc(String procName);

}
