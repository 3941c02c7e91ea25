/*
 * Managed-build wizard handler that builds CDT projects from a CProjectContext. Tool chains come
 * from the context's processor context. Configurations come from a managed-build project type
 * matching the context's target template, filtered by the APU and ISP co-processor flags, or from
 * the tool chain's first extension configuration when no type matches. After creation the handler
 * runs template post-processing through TemplateUtils with the backend and switches off
 * code-analysis launch options in the new project's preferences.
 */
package com.elnerix.s32ds.cross.wizard;

import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.ProcessorContext;
import com.elnerix.s32ds.cross.wizard.backend.IWizardWithData;
import com.elnerix.s32ds.cross.wizard.backend.WizardBackend;
import com.elnerix.s32ds.cross.wizard.template.TemplateUtils;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.cdt.codan.core.CodanCorePlugin;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.ui.wizards.CfgHolder;
import org.eclipse.cdt.managedbuilder.ui.wizards.MBSWizardHandler;
import org.eclipse.cdt.ui.templateengine.Template;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.wizard.IWizard;
import org.osgi.service.prefs.BackingStoreException;

@SuppressWarnings("restriction")
public class S32DSWizardHandler extends MBSWizardHandler {
	
	private final CProjectContext projectContext;
	private final WizardBackend backend;
	public S32DSWizardHandler(String id, WizardBackend backend, CProjectContext projectContext, IWizard wizard) {
		super(id, null, wizard);
		this.projectContext = projectContext;
		this.backend = backend;
	}
	
	@Override
	public IToolChain[] getSelectedToolChains() {
		// The array keeps the order of the processor context's list.
		ProcessorContext processorContext = projectContext.getProcessorContext();
		List<IToolChain> ts = processorContext.getSelectedToolChains();
		return ts.toArray(new IToolChain[ts.size()]);
	}

	@Override
	public CfgHolder[] getCfgItems(boolean supportedOnly) {
		
		Template template = projectContext.getTargetTemplate();
		// A missing flag counts as false; a non-null value must be a Boolean or the cast throws.
		boolean isAPU = ( projectContext.getValue("apuCoProcessorEnable")== null) ? false : (boolean)( projectContext.getValue("apuCoProcessorEnable") );
		boolean isISP = ( projectContext.getValue("ispCoProcessorEnable")== null) ? false : (boolean)( projectContext.getValue("ispCoProcessorEnable") );
		
		String projectTypeId = template.getTemplateInfo().getProjectType();
		// Only the template's first tool chain ID is used, both for the type lookup and for the
		// fallback.
		String toolChainId =  template.getTemplateInfo().getToolChainIds()[0];
		IProjectType pt = findProjectType(projectTypeId, toolChainId);
		if(pt != null){
			IConfiguration[] configurations = filterConfigs(pt.getConfigurations(), isAPU, isISP);;
			return CfgHolder.cfgs2items(configurations);
		}
		else
		{	// No matching project type: use the first extension configuration of the tool chain
			IToolChain toolChain = projectContext.getRegistry().getToolChain(toolChainId);
			IConfiguration conf = ManagedBuildManager.getFirstExtensionConfiguration(toolChain);
			return CfgHolder.cfgs2items(new IConfiguration[]{conf});
		}
	}
	
	
	/**
	 * Keeps the input order and tests each configuration by ID alone; with neither flag set
	 * nothing is removed. Example: with isAPU true and isISP false,
	 * "com.elnerix.s32ds.vision.apu.emu" is kept and "com.elnerix.s32ds.vision.isp.elf" dropped.
	 */
	IConfiguration[] filterConfigs(IConfiguration[] configurations, boolean isAPU, boolean isISP) {
		
		return Stream.of(configurations).filter(c -> {
			String cfgId = c.getId();
			
			
			// We do not filter those configuration
			if("com.elnerix.s32ds.vision.gnu.arm.cortexa.elf".equals(cfgId) 
				|| "com.elnerix.s32ds.vision.gnu.arm.linux.cortexa.elf".equals(cfgId)
				|| "com.ralvelor.s32ds.cle.arm.mbs.arm64.linux.elf".equals(cfgId)
				|| "com.ralvelor.s32ds.cle.arm.mbs.arm64.linux.test.elf".equals(cfgId)
				|| "com.ralvelor.s32ds.cle.arm.mbs.arm64.bare.elf".equals(cfgId)
				)
			{
				// These five ARM IDs pass whatever the flags are.
				return true;
			}
			else if(isAPU && !isISP) {
				// APU only: just these nine APU IDs pass besides the ARM ones.
				if("com.elnerix.s32ds.vision.apu.elf".equals(cfgId) 
						|| "com.elnerix.s32ds.vision.apu.emu".equals(cfgId)
						|| "com.elnerix.s32ds.vision.apu.acf".equals(cfgId)
						|| "com.elnerix.s32ds.vision.linux.apu.acf".equals(cfgId)
						|| "com.elnerix.s32ds.vision.linux.apu.elf".equals(cfgId)
						|| "com.elnerix.s32ds.vision.linux.arm64.apu.elf".equals(cfgId)
						|| "com.elnerix.s32ds.vision.linux.apu.emu".equals(cfgId)
						|| "com.elnerix.s32ds.vision.linux.arm64.apu.test.emu".equals(cfgId)
						|| "com.elnerix.s32ds.vision.linux.arm64.apu.emu".equals(cfgId))
					return true;
				else 
					return false;
			}else if(isISP && !isAPU) {
				// ISP only: just these three ISP IDs pass besides the ARM ones.
				if( "com.elnerix.s32ds.vision.isp.elf".equals(cfgId)
						|| "com.elnerix.s32ds.vision.linux.isp.elf".equals(cfgId)
						|| "com.elnerix.s32ds.vision.linux.arm64.isp.elf".equals(cfgId))
					return true;
				else 
					return false;
			} else if(isISP && isAPU) {
				// Both flags: these eight IDs pass, and the list holds no .emu ID, so emulator
				// configurations accepted with APU alone are dropped here.
				if("com.elnerix.s32ds.vision.apu.elf".equals(cfgId) 
						|| "com.elnerix.s32ds.vision.isp.elf".equals(cfgId)						
						|| "com.elnerix.s32ds.vision.apu.acf".equals(cfgId)
						|| "com.elnerix.s32ds.vision.linux.apu.acf".equals(cfgId)
						|| "com.elnerix.s32ds.vision.linux.apu.elf".equals(cfgId)
						|| "com.elnerix.s32ds.vision.linux.arm64.apu.elf".equals(cfgId)
						|| "com.elnerix.s32ds.vision.linux.isp.elf".equals(cfgId)
						|| "com.elnerix.s32ds.vision.linux.arm64.isp.elf".equals(cfgId)
						)					
					return true;
				else 
					return false;
			} else {
				// Neither flag set: every configuration passes.
				return true;
			}
			
			
		}).toArray(s -> new IConfiguration[s]);
	}

	/*
	 * Loop over project types until tool chain id found matching the projectTypeId,
	 * and toolChainId passed in.
	 */
	 private static IProjectType findProjectType(String projectTypeId, String toolChainId) {
		 // Find this project type
		 for(IProjectType pt : ManagedBuildManager.getDefinedProjectTypes()){
			// Project types without a build artefact type or artefact ID are not matched, only
			// logged as warnings.
			if (pt.getBuildArtefactType() != null && pt.getBuildArtefactType().getId() != null){
			// projectTypeId may equal either the artefact type ID or the project type's own ID.
			if (pt.getBuildArtefactType().getId().equals(projectTypeId) || pt.getId().equals(projectTypeId)) {
				IConfiguration[] configurations = pt.getConfigurations();
				for (IConfiguration conf : configurations) {
					IToolChain tlch = conf.getToolChain();
					if (tlch != null){
						// The match uses the superclass of each configuration's tool chain, so
						// toolChainId must name the tool chain that the configuration's tool chain
						// extends.
						IToolChain parentTlch = tlch.getSuperClass();
						if (parentTlch != null)
						{
							if (parentTlch.getId().equals(toolChainId))
								return pt;
						}
					}
				}
			}}
			else{
				S32DSWizardPlugin.logWarning(
						new StringBuilder().append("ProjectType ").append(pt.getId())
						.append(" has null build artefact type").toString());
			}
		}
		// Null sends getCfgItems to its fallback configuration.
		return null;
	}

	@Override
	protected void doTemplatesPostProcess(IProject project) {		
		// cfgs is inherited from the superclass; the wizard cast relies on it implementing
		// IWizardWithData, as S32DSAbstractWizard does.
		TemplateUtils.processTemplate(cfgs, (IWizardWithData)getWizard(), projectContext, project, backend);
	}
	
	/*
	 * Turn off running the code analysis checkers on build and in the editor for every project generated.
	 */
	@Override
	protected void doCustom(IProject project) {
		setLaunchMethodForCheckersOptions(project);
	}

	private void setLaunchMethodForCheckersOptions(IProject project) {
		IScopeContext projectScope = new ProjectScope(project);
		// Project scope under the Codan core bundle's symbolic name keeps these settings to this
		// project alone.
		IEclipsePreferences node = projectScope.getNode(CodanCorePlugin.getDefault().getBundle().getSymbolicName());
		if(node != null) {
			node.putBoolean("onBuild", false);
			node.putBoolean("inEditor", false);
			try {
				// Writes both values to the project's stored settings; a failure is logged and
				// project creation goes on.
				node.flush();
			} catch (BackingStoreException e) {
				S32DSWizardPlugin.log(e);
			}
		}
	}

}
