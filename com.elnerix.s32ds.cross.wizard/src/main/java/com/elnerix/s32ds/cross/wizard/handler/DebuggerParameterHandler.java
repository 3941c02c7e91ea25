/*
 * Builds the debugger choice list on initialisation. It gathers debugger configurations, passes
 * them through the overridable filterDebuggers hook, wraps them in a debuggerSet data set and
 * preselects that set's default element.
 */
package com.elnerix.s32ds.cross.wizard.handler;

import com.elnerix.s32ds.cross.core.model.DefaultParameterHandler;
import com.elnerix.s32ds.cross.core.model.context.AbstractContext;
import com.elnerix.s32ds.cross.core.model.context.ChangeResult;
import com.elnerix.s32ds.cross.core.model.context.ContextChange;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.DataSet;
import com.ralvelor.s32ds.cle.cdt.wizard.core.WizardProjectContextUtil;

import java.util.ArrayList;
import java.util.List;

public class DebuggerParameterHandler extends DefaultParameterHandler {

	@Override
	public ChangeResult onInit(String tag, Object newValue,
			AbstractContext context) {
		// Only the debugger tag is handled; every other tag gets null.
		if (!"debugger".equals(tag)) {
			return null;
		}
		List<ContextChange> changes = new ArrayList<ContextChange>();
		List<ConfigurationData> configurationDescriptors = new ArrayList<ConfigurationData>();
		String deviceId = context.getStringValue("deviceId");
		// Without a deviceId, all debugger configurations for the tag are used; with one, the
		// lookup is narrowed to that device.
		if ((deviceId == null) || (deviceId.isEmpty())) {
			configurationDescriptors.addAll(WizardProjectContextUtil.getDebuggerConfigurationData(tag, context.getRegistry()));
		} else {
			configurationDescriptors.addAll(WizardProjectContextUtil.getDebuggerConfigurationData(deviceId, tag, context.getRegistry()));
		}
		
		configurationDescriptors = filterDebuggers(context, tag, configurationDescriptors);
		
		DataSet debugerDataSet = WizardProjectContextUtil.createDataSetByConfigurationData("debuggerSet", context, configurationDescriptors);
		// If no data set can be built, initialisation ends with no change.
		if (debugerDataSet == null) {
			return null;
		}
		ContextChange change = new ContextChange(context, "debuggerSet");
		change.addDataSet(debugerDataSet);
		ConfigurationData defaultElement = debugerDataSet.getDefaultElement();
		// The debugger value is set only when the data set names a default; otherwise the change
		// carries just the data set.
		if (defaultElement != null) {
			change.addValue(tag, defaultElement.getId());
		}
		changes.add(change);
		return new ChangeResult(changes);
	}
	
	/**
	 * Subclass hook; in this class the list passes through unchanged.
	 */
	protected List<ConfigurationData> filterDebuggers(AbstractContext context, String tag, List<ConfigurationData> defaulData) {
		return defaulData;
	}

}
