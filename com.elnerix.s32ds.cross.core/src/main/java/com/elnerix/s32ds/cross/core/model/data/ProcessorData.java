/*
 * Processor data that, on top of what ObjectData parses, reads device, revision, platform, SDK
 * tag, supported platform and id attributes into strings that default to empty, and builds a
 * ContextPart from its parameters and position type. Its parameters combine its own with its
 * family's, and its cores and core types come from the inherited tag search.
 */
package com.elnerix.s32ds.cross.core.model.data;

import com.elnerix.s32ds.cross.core.model.Parameter;
import com.elnerix.s32ds.cross.core.model.registry.ContextPart;
import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Processor data object specific for %PRODUCT_NAME% processor
 */
public class ProcessorData extends ObjectData {

	private final ContextPart processorPart;

	private String deviceId = ""; //$NON-NLS-1$

	private String deviceRevision = ""; //$NON-NLS-1$

	private String platformId = ""; //$NON-NLS-1$

	private String sdkTag = ""; //$NON-NLS-1$

	private String supportedPlatform = ""; //$NON-NLS-1$

	private String processorId = ""; //$NON-NLS-1$

	public ProcessorData(IConfigurationElement ce, ConfigurationData parent, ModelRegistry registry) {
		super(ce, parent, registry);

		// getParameters is the override below, so the context part already holds the family's
		// parameters, found through attributes parsed by the superclass constructor.
		Set<Parameter> refs = getParameters();
		processorPart = new ContextPart(refs, getContextPositionType());

		String attrDevice = ce.getAttribute("deviceId"); //$NON-NLS-1$
		if (attrDevice != null) {
			deviceId = attrDevice;
		}
		String attrDeviceRevision = ce.getAttribute("revision"); //$NON-NLS-1$
		if (attrDeviceRevision != null) {
			deviceRevision = attrDeviceRevision;
		}
		String attrPlatform = ce.getAttribute("platform"); //$NON-NLS-1$
		if (attrPlatform != null) {
			platformId = attrPlatform;
		}
		String attrSdkTag = ce.getAttribute("sdkTag"); //$NON-NLS-1$
		if (attrSdkTag != null) {
			sdkTag = attrSdkTag;
		}
		String attrSupportedPlatform = ce.getAttribute("supportedPlatform"); //$NON-NLS-1$
		if (attrSupportedPlatform != null) {
			supportedPlatform = attrSupportedPlatform;
		}
		String attrProcessorId = ce.getAttribute("id"); //$NON-NLS-1$
		if (attrProcessorId != null) {
			processorId = attrProcessorId;
		}
	}

	/**
	 * true gives the cores, false the core types; the casts reinterpret the same list as
	 * CoreNatureData.
	 */
	public List<CoreNatureData> getCoreNatures(boolean executable) {
		return executable ? (List<CoreNatureData>) (List<?>) getCores() : (List<CoreNatureData>) (List<?>) getCoreTypes();
	}

	/**
	 * @return The final core data objects that corresponds to this processor
	 */
	public List<CoreData> getCores() {
		// Uses the inherited tag search, so cores may come from attributes, children, a core set
		// or the parent.
		return (List) getElements("core"); //$NON-NLS-1$
	}

	/**
	 * @return The core types that corresponds to this processor
	 */
	public List<CoreTypeData> getCoreTypes() {
		return (List) getElements("coreType"); //$NON-NLS-1$
	}

	/**
	 * @return The family for this processor
	 */
	public FamilyData getFamily() {
		return (FamilyData) getElement("family"); //$NON-NLS-1$
	}

	public String getDevice() {
		return deviceId != null ? deviceId : ""; //$NON-NLS-1$
	}

	public String getProcessorId() {
		return processorId != null ? processorId : ""; //$NON-NLS-1$
	}

	public String getDeviceRevision() {
		return deviceRevision != null ? deviceRevision : ""; //$NON-NLS-1$
	}

	public String getPlatform() {
		return platformId != null ? platformId : ""; //$NON-NLS-1$
	}

	public String getSdkTag() {
		return sdkTag != null ? sdkTag : ""; //$NON-NLS-1$
	}

	public String getSupportedPlatform() {
		return supportedPlatform != null ? supportedPlatform : ""; //$NON-NLS-1$
	}

	/**
	 * @return the parameters for this processor
	 */
	@Override
	public Set<Parameter> getParameters() {
		// super.getParameters returns a fresh set, so adding the family's parameters leaves the
		// cached parameter map unchanged.
		Set<Parameter> result = super.getParameters();
		result.addAll(getFamily().getParameters());
		return result;
	}

	public ContextPart getProcessorPart() {
		return processorPart;
	}

}
