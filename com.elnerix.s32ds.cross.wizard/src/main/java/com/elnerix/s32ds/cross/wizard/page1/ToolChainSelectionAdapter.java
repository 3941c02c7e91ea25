/*
 * Handles a toolchain choice in one core nature's combo. It finds the core nature configuration
 * whose template, in the current executable or library mode, names the same toolchain id as the
 * IToolChain stored under the combo's text. That entry replaces the core nature's slot in a copy
 * of the current configuration map, and a new ProcessorConfiguration built from the copy goes into
 * the shared context. The description text is then refreshed.
 */
package com.elnerix.s32ds.cross.wizard.page1;

import com.elnerix.s32ds.cross.core.model.CdtTemplateInfo;
import com.elnerix.s32ds.cross.core.model.context.CoreNatureConfiguration;
import com.elnerix.s32ds.cross.core.model.context.GeneralContext;
import com.elnerix.s32ds.cross.core.model.context.ProcessorConfiguration;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.wizard.DescriptionUpdater;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

public class ToolChainSelectionAdapter extends SelectionAdapter {
	private final CCombo combo;
	private final GeneralContext context;
	private final CoreNatureData coreNature;
	private final List<CoreNatureConfiguration> coreNatureConfigurations;
	private final Text descriptionText;

	public ToolChainSelectionAdapter(CCombo combo, CoreNatureData coreNature,
			GeneralContext context, Text descriptionText) {
		super();
		this.combo = combo;
		this.coreNature = coreNature;
		this.context = context;
		this.descriptionText = descriptionText;
		// Candidate configurations are computed once here, so ones added for the core nature later
		// are not seen.
		this.coreNatureConfigurations = CoreNatureConfiguration.getAll(coreNature);
	}

	public CCombo getCombo() {
		return combo;
	}

	public GeneralContext getContext() {
		return context;
	}

	public CoreNatureData getCoreNature() {
		return coreNature;
	}

	public List<CoreNatureConfiguration> getCoreNatureConfigurations() {
		return coreNatureConfigurations;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// If no candidate matches, or the combo text has no IToolChain data, the context is left
		// unchanged.
		ProcessorConfiguration oldConfiguration = context.getCurrentProcessorConfiguration();
		CoreNatureConfiguration newConfiguration = null;
		for(CoreNatureConfiguration cConfiguration : coreNatureConfigurations){
			CdtTemplateInfo templateInfo = cConfiguration.getTemplate().getTemplateInfo(context.isExecutable());
			String toolChainName = combo.getText();
			IToolChain toolChain = (IToolChain) combo.getData(toolChainName);
			if (templateInfo != null && toolChain != null && 
					templateInfo.getToolChainId().equals(toolChain.getId()) ){
				newConfiguration = cConfiguration;
				break;
			}
		}
		if (newConfiguration != null){
			// The old map is copied, not changed. put on an existing key keeps its position:
			// {A:a1, B:b1} with b2 chosen becomes {A:a1, B:b2}.
			Map<String, CoreNatureConfiguration> cConfigurationMap =
					new LinkedHashMap<String, CoreNatureConfiguration>(oldConfiguration.getCoreNatureConfigurationMap());
			cConfigurationMap.put(newConfiguration.getCoreNature().getId(), newConfiguration);
			context.setCurrentProcessorConfiguration(new ProcessorConfiguration(
					oldConfiguration.getProcessor(), cConfigurationMap.values(), context.isExecutable()));
			DescriptionUpdater.updateDescription(descriptionText, context.getCurrentProcessorConfiguration());
		}
	}
}
