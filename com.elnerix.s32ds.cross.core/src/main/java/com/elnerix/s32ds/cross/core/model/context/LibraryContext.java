/*
 * Project context for a library built for one core type under a ProcessorContext. It never
 * auto-starts, and it takes its target from the template's library id.
 */
package com.elnerix.s32ds.cross.core.model.context;

import com.elnerix.s32ds.cross.core.model.ContextType;
import com.elnerix.s32ds.cross.core.model.data.CoreTypeData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.core.model.data.TemplateData;

import java.util.List;

public class LibraryContext extends CProjectMasterContext {

	public LibraryContext(CoreNatureConfiguration cConfiguration, ProcessorContext parent) {

		super(cConfiguration, ContextType.PROJECT_LIBRARY, parent);

		// The parent's children are only the contexts already registered; ProcessorContext adds
		// this one to its map after the constructor returns.
		List<AbstractContext> cs = parent.getChildren();

		// When no earlier context exists, setActive is not called and the superclass default is
		// kept.
		if (!cs.isEmpty()) {

			boolean isThisFirst = equals(cs.get(0));
			this.setActive(isThisFirst);
		}
	}

	@Override
	public boolean isAutoStart() {
		return false;
	}

	@Override
	public CoreTypeData getCoreNature() {
		return (CoreTypeData) super.getCoreNature();
	}

	@Override
	public CoreTypeData getRootData() {
		return (CoreTypeData) super.getRootData();
	}

	@Override
	public String getTargetTemplateId() {

		TemplateData t = getConfiguration().getTemplate();
		return t != null ? t.getLibraryTemplateId() : null;
	}
	
	/**
	 * Builds "family_coreType"; for example, family "F1" and core type "M7" give "F1_M7", and a
	 * processor without a family gives "_M7". Returns an empty string when there is no general
	 * context or no core type.
	 */
	public String getCoreType() {
		GeneralContext genContext = super.getGeneralContext();
		if (genContext == null) {
			return "";
		}
		
		CoreNatureConfiguration cn = super.getConfiguration();
		CoreTypeData coreType = cn.getCoreNature().getCoreType();
		if (coreType == null) {
			return "";
		}
		
		String coreTypeName = coreType.getName();
		
		// Takes the processor from GeneralContext's current configuration, not from this context's
		// parent.
		ProcessorData processor = genContext.getCurrentProcessorConfiguration().getProcessor();
		String family = "";
		
		if (processor.getFamily() != null) {
			family = processor.getFamily().getName();
		}
		
		return String.format("%s_%s", family, coreTypeName);
	}
}
