/*
 * Project context for one core nature of a processor, created under a ProcessorContext, and owner
 * of one slave context per eligible co-processor. The constructor picks an executable or library
 * definition from the parent, creates a slave context keyed by alias for each slave that has a
 * project and templates, then sets its active state. getRelatedContexts adds or removes those
 * slaves according to each alias's "CoProcessorEnable" boolean. Project names get a suffix only
 * when the parent reports multiple projects.
 */
package com.elnerix.s32ds.cross.core.model.context;

import com.elnerix.s32ds.cross.core.model.AffectType;
import com.elnerix.s32ds.cross.core.model.ContextType;
import com.elnerix.s32ds.cross.core.model.Parameter;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureSlaveData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.core.model.registry.ContextDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CProjectMasterContext extends CProjectContext {
  
  /**
   * Slave contexts keyed by slave alias; only slaves with a project and at least one template are
   * included.
   */
  private final Map<String, CProjectSlaveContext> slaveContexts = new HashMap<String, CProjectSlaveContext>();
  
  public CProjectMasterContext(CoreNatureConfiguration cConfiguration, ContextType contextType, ProcessorContext parent) {
    // The definition type follows the parent's executable flag, and the insertion parts come from
    // the core nature configuration.
    super(cConfiguration, parent.getRegistry().getContextDefinition(parent.isExecutable() ? ContextType.PROCESSOR_EXECUTABLE : ContextType.PROCESSOR_LIBRARY), 
        CoreNatureConfiguration.getContextParts(cConfiguration, parent.getProcessor(), parent.isExecutable()), parent);

    List<CoreNatureSlaveData> slaves = cConfiguration.getCoreNature().getSlaves();
    for (CoreNatureSlaveData slave : slaves) {
      if (slave != null && slave.hasProject() && !slave.getTemplates().isEmpty()) {
        slaveContexts.put(slave.getAlias(), new CProjectSlaveContext(slave, this));
      }
    }
    // Runs after the slave map is filled, using the inherited isEnabledByDefault.
    setActive(isEnabledByDefault());
  }
  
  @Override
  public ProcessorData getProcessor() {
    return getCoreNature().getProcessor();
  }

  @Override
  public ProcessorContext getProcessorContext() {
    return getParent();
  }
  
  @Override
  public ProcessorContext getParent() {
    return (ProcessorContext)super.getParent();
  }
  @Override
  public CoreNatureData getRootData() {
    return super.getRootData();
  }

  @Override
  public boolean isAffected(String tag) {
    
    Parameter parameter = getParameter(tag);
    // AffectType decides using this single core nature and the executable flag.
    return AffectType.isAffected(parameter, Arrays.asList(getCoreNature()), isExecutable());
  }
  
  @Override
  public boolean isExecutable() {
    return getParent().isExecutable();
  }
  
  @Override
  public List<ProjectContext> getRelatedContexts() {

    // Copied so that adding or removing slaves leaves the inherited list unchanged.
    List<ProjectContext> relCts = new ArrayList<ProjectContext>(super.getRelatedContexts());
    if (slaveContexts.isEmpty()) {
      return relCts;
    }
    for (String alias : slaveContexts.keySet()) {
      CProjectSlaveContext slaveContext = slaveContexts.get(alias);
      // For alias "m4" this reads "m4CoProcessorEnable" through the parent chain; a missing value
      // reads false, and the slave is removed.
      String enabledTag = alias + "CoProcessorEnable";
      
      boolean enabled = getBooleanValue(enabledTag);
      if (enabled && !relCts.contains(slaveContext)) {
        relCts.add(slaveContext);
      }
      else if (!enabled && relCts.contains(slaveContext)) {
        relCts.remove(slaveContext);
      }
    }
    return relCts;
  }
  
  @Override
  public CoreNatureData getCoreNature() {
    return getRootData();
  }
  @Override
  public String getCoreNatureId() {
    return getRootData().getId();
  }
  @Override
  public String getCoreNatureName() {
    return getRootData().getName();
  }
  
  @Override
  public String getSuffix() {
    String suffix = getCoreNature().getSuffix();
    // A null or empty suffix falls back to the core nature id.
    return suffix != null && !suffix.isEmpty() ? suffix : getCoreNature().getId();
  }
  
  @Override
  public String getProjectName() {
    if (getParent().isMultiple()) {
      // For example, base "app" with suffix " c0 " gives "app_c0".
      return getProjectBaseName() + "_" + getSuffix().trim();
    }
    return getProjectBaseName();
  }
  
  /**
   * Builds a fresh definition that copies only the processor definition's default and termination
   * parts.
   */
  protected static ContextDefinition createContextDefinition(ProcessorContext parent) {
    
    ContextDefinition processorCD = parent.getContextDefinition();
    ContextDefinition projectCD = new ContextDefinition(parent.isExecutable() ? ContextType.PROCESSOR_EXECUTABLE : ContextType.PROCESSOR_LIBRARY);
    projectCD.setDefaultPart(processorCD.getDefaultPart());
    projectCD.setTerminationPart(processorCD.getTerminationPart());

    return projectCD;
  }
}
