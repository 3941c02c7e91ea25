/*
 * Lets callers read four values from one implementer: the current core nature, the processor, an
 * array of CDT managed-build toolchains and a language string.
 */
package com.elnerix.s32ds.cross.core.model;

import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;

import org.eclipse.cdt.managedbuilder.core.IToolChain;

public interface ISDKFilterInfo {

	public CoreNatureData getCurrenCoreNature();

	public ProcessorData getProcessor();

	public IToolChain[] getToolchain();

	public String getLanguage();
}
