/*
 * Keeps the state of the project-info import wizard: project name, the PIReader, the chosen
 * project type and the launch configuration choices. The reader sits in a data-binding
 * WritableValue when a default Realm exists at construction, and in a plain field otherwise.
 * Candidate project types come from mapping the reader's device and core set through Lingvo,
 * finding matching processors or cores in the HW model, collecting their executable and library
 * template ids, and resolving those to CDT project types; results are cached per device and core
 * pair. Tool-chain option processors come from the piToolChainOptionProcessor extension point. The
 * first setProjectName or setPiReader call clears initialState.
 */
package com.elnerix.s32ds.cross.wizard.pi.imports;

import com.elnerix.s32ds.cross.core.lingvo.Lingvo;
import com.elnerix.s32ds.cross.core.model.HWModel;
import com.elnerix.s32ds.cross.core.model.data.CoreData;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.wizard.pi.S32DSWizardPiPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.templateengine.Template;
import org.eclipse.cdt.ui.templateengine.TemplateEngineUI;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class ProjectInfoImportSettings {
	
	/**
	 * Passed as the second argument of Lingvo.mapToS32DS to select which mapping applies.
	 */
	private static String PI_DEVICE = "pi.Device";
	private static String PI_CORESET = "pi.CoreSet";
	
	private static String ATTR_ID = "id";
	private static String ATTR_TC = "toolchain";
	private static String ATTR_CL = "class";
	
	private String projectName = ""; 
	private WritableValue<Object> piReaderWV; 

	private PIReader piReader;
	
	private IProjectType selectedProjectType;
	private final Lingvo lingvo;
	private IOptionProcessor selectedToolChainOptionProcessor;
	/**
	 * Keyed by processor id, 'x', core id; entries are never removed within this object, so later
	 * lookups for the same pair reuse the first result.
	 */
	private final Map<String, List<IProjectType>> projectTypeCache = new HashMap<>(); 
	private boolean initialState = true;
	private boolean createLaunchConfiguration = true;
	
	public ProjectInfoImportSettings(Lingvo piDictionary) {
		this.lingvo = piDictionary;
		// Without a default realm at construction, piReaderWV stays null and the reader is kept in
		// the plain piReader field.
		if(Realm.getDefault() != null)
			piReaderWV = WritableValue.withValueType(PIReader.class);
	}
	
    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
    	initialState = false;
        this.projectName = projectName;
    }

	public PIReader getPiReader() {
		if(piReaderWV == null)
			return piReader;
		
		// WritableValue.getValue checks that its realm is current, so from another realm the value
		// is read with doGetValue, which skips that check.
		if(!piReaderWV.getRealm().equals(Realm.getDefault()))
			return (PIReader) piReaderWV.doGetValue();
		
		return (PIReader) piReaderWV.getValue();
	}

	public void setPiReader(PIReader piReader) {
		initialState = false;
		// Writes made outside the value's realm are passed to that realm.
		if(piReaderWV != null && piReaderWV.getRealm().equals(Realm.getDefault())) {
			piReaderWV.setValue(piReader);
		} else if(piReaderWV != null) {
			// The write runs later on the value's realm, so a getPiReader call made right after
			// may still return the previous reader.
			piReaderWV.getRealm().asyncExec(() -> piReaderWV.setValue(piReader));
		} else {
			this.piReader = piReader;
		}
	}

	public List<IProjectType> getProjectTypes() {
		return getProjectTypes("");
	}
	
	public WritableValue<Object> getPIReaderWritableValue() {
		return this.piReaderWV;
	}
	
	public List<IProjectType> getProjectTypes(String filter) {
		if(getPiReader() == null)
			return Collections.emptyList();
			
		String piDeviceId = getPiReader().getDeviceId();
		String s32dsDeviceId = getLingvo().mapToS32DS(piDeviceId, PI_DEVICE);
		
		String piCoreSet = getPiReader().getCoreSet();
		String s32dsCoreSet = getLingvo().mapToS32DS(piCoreSet, PI_CORESET);
		
		// When Lingvo has no mapping, the raw project-info id is used as the S32DS id.
		String deviceId = s32dsDeviceId == null ? piDeviceId : s32dsDeviceId;
		String coreSet = s32dsCoreSet == null ? piCoreSet : s32dsCoreSet;
		
		// The filter is a substring match on the project type id; an empty filter returns the
		// cached list itself, while a filter yields a new list.
		if(filter.length() > 0)
			return getProjectTypesFor(deviceId, coreSet).stream().filter(e -> e.getId().contains(filter)).collect(Collectors.toList());
		else 
			return getProjectTypesFor(deviceId, coreSet);
	}

	public String mapToS32DSdevice() {
		return getLingvo().mapToS32DS(getPiReader().getDeviceId(), PI_DEVICE);
	}

	public String mapToS32DScore() {
		return getLingvo().mapToS32DS(getPiReader().getCoreSet(), PI_CORESET);
	}
	

	/**
	 * Synchronized because the cache is a plain HashMap; a null id returns an empty list that is
	 * not cached.
	 */
	private synchronized List<IProjectType> getProjectTypesFor(String s32dsProcessor, String s32dsCore) {
		if(Objects.isNull(s32dsProcessor) || Objects.isNull(s32dsCore))
			return Collections.emptyList();
		
		
		String key = s32dsProcessor + 'x' + s32dsCore;
		
		if(projectTypeCache.containsKey(key)) {
			return projectTypeCache.get(key);
		} else {
			// The new list is cached and also handed to the caller, so changes to it alter later
			// lookups.
			List<IProjectType> result = findProjectTypes(findCores(s32dsProcessor, s32dsCore));
			projectTypeCache.put(key, result);
			return result;
		}
	}

	private List<IProjectType> findProjectTypes(List<CoreData> cores) {
		// Each template contributes both its executable and its library template id.
		List<String> templateIds = cores.stream().map(CoreNatureData::getTemplates)
				.flatMap(Collection::stream)
				.flatMap(t -> Stream.of(t.getExecutableTemplateId(), t.getLibraryTemplateId()))
				.collect(Collectors.toList());

		// distinct drops project types reached through more than one template id, keeping the
		// first-seen order.
		return templateIds.stream().map(ProjectInfoImportSettings::getProjectTypesFromTemplateId).
				flatMap(Collection::stream).distinct().collect(Collectors.toList());
	}

	public static List<IProjectType> getProjectTypesFromTemplateId(String templateId) {
		List<IProjectType> result = new ArrayList<>();

		// Every registered CDT template is scanned; each one whose id matches adds the project
		// types resolved from its project type attribute.
		for(Template t : TemplateEngineUI.getDefault().getTemplates()) {
			if(t.getTemplateInfo().getTemplateId().equals(templateId)) {
				String pts = t.getTemplateInfo().getProjectType();
				result.addAll(getProjectType(pts));
			}
		}
		
		return result;
	}
	
	/**
	 * With processor "P" found, core set "e200" (any letter case) takes all of P's cores, while
	 * "M4" takes only P's cores whose kind id equals "M4"; with no processor "P", all HW-model
	 * cores of that kind are returned.
	 */
	private List<CoreData> findCores(String s32dsProcessor, String s32dsCore) {
		List<ProcessorData> procs = S32DSWizardPiPlugin
				.getFromHWModel(HWModel::getProcessors, p -> s32dsProcessor.equals(p.getId()))
				.collect(Collectors.toList());
		
		if(!procs.isEmpty()) {
			if(s32dsCore.equalsIgnoreCase("e200"))
				return procs.stream().map(ProcessorData::getCores).flatMap(Collection::stream).collect(Collectors.toList());
			else
				return procs.stream().map(ProcessorData::getCores).flatMap(Collection::stream).filter(c -> s32dsCore.equals(c.getCoreKindId())).collect(Collectors.toList());
		}
		
		return S32DSWizardPiPlugin.getFromHWModel(HWModel::getCores, c -> s32dsCore.equals(c.getCoreKindId())).collect(Collectors.toList());
	}



	public void setSelectedProjectType(IProjectType selectedProjectType) {
		this.selectedProjectType = selectedProjectType;
	}

	/**
	 * The first unfiltered candidate becomes the default and is stored; when there is none, null
	 * is returned and the lookup is repeated on the next call.
	 */
	public IProjectType getSelectedProjectType() {
		if(selectedProjectType != null)
			return selectedProjectType;
		
		return selectedProjectType = 
				getProjectTypes().stream().findFirst().orElse(null) ;
	}
	
	/**
	 * Project types whose own id matches are listed first, then those whose build artefact type id
	 * matches; contains keeps a type that matches both from appearing twice.
	 */
	public static List<IProjectType> getProjectType(String id) {
		List<IProjectType> result = new ArrayList<>();
		for(IProjectType pt : ManagedBuildManager.getDefinedProjectTypes()) {
			if(id.equals(pt.getId()) && !result.contains(pt))
				result.add(pt);
		}
		for(IProjectType pt : ManagedBuildManager.getDefinedProjectTypes()) {
			if(pt.getBuildArtefactType() != null 
					&& id.equals(pt.getBuildArtefactType().getId())
					&& !result.contains(pt))
				result.add(pt);
		}
		if(result.isEmpty()) {
			S32DSWizardPiPlugin.logWarning(id + " has no projectType");
		}
		return result;
	}

	/**
	 * A tool chain matches when an extension's toolchain child names its id or the id of its
	 * direct superclass; each match creates a new processor instance, and one that fails to load
	 * is logged and skipped.
	 */
	private static List<IOptionProcessor> createConverterList(IToolChain tc) {
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.elnerix.s32ds.cross.wizard.pi.piToolChainOptionProcessor");
		
		if (ep == null)
			return Collections.emptyList();

		List<IOptionProcessor> result = new ArrayList<>();
		for (IExtension ex : ep.getExtensions()) {
			for (IConfigurationElement cfgE : ex.getConfigurationElements()) {
				for (IConfigurationElement tcE : cfgE.getChildren(ATTR_TC)) {
					String tcId = tcE.getAttribute(ATTR_ID);

					if (tcId.equals(tc.getId()) || (tc.getSuperClass() != null && tcId.equals(tc.getSuperClass().getId()))) {
						try {
							IOptionProcessor proc = (IOptionProcessor) cfgE.createExecutableExtension(ATTR_CL);
							result.add(proc);
						} catch (CoreException e) {
							S32DSWizardPiPlugin.log(e);
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * When no processor is stored, the extension list is rebuilt on each call and its first entry,
	 * or null, is returned without being kept.
	 */
	public IOptionProcessor getSelectedToolChainOptionProcessor(IToolChain tc) {
		if(selectedToolChainOptionProcessor != null)
			return selectedToolChainOptionProcessor;
		
		return createConverterList(tc).stream().findFirst().orElse(null);
	}

	public boolean isInitialState() {
		return initialState;
	}

	public Lingvo getLingvo() {
		return lingvo;
	}

	private String debugConfigurationName;

	public String getDebugConfigurationName() {
		return debugConfigurationName;
	}

	public void setDebugConfigurationName(String debugConfigurationName) {
		this.debugConfigurationName = debugConfigurationName;
	}
	
	public boolean isCreateLaunchConfiguration() {
		return createLaunchConfiguration;
	}

	public void setCreateLaunchConfiguration(boolean createLaunchConfiguration) {
		this.createLaunchConfiguration = createLaunchConfiguration;
	}

	/**
	 * Returns true only when launch creation is on and the selected project type exists and is not
	 * a library; getSelectedProjectType may pick and store a default here.
	 */
	public boolean getCreateLaunchConfigurationStatus() {
		if (!createLaunchConfiguration) {
			return false;
		}
		IProjectType selected = getSelectedProjectType();
		if(selected == null || isLibrarySelected(selected)) {
			return false;
		}
		return true;
	}

	public boolean isLibrarySelected(IProjectType p) {
		// A library is recognized from the id alone: an id ending in ".lib", such as "x.lib", or
		// starting with the IAR library project prefix.
		if(p.getId().endsWith(".lib") || p.getId().startsWith("iar.arm.toolchain.project.library")) {
			return true;
		}
		else {
			return false;
		}
	}
}
