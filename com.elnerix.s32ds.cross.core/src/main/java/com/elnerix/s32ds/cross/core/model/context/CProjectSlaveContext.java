/*
 * Project context for a co-processor, attached to a master context from which it takes its
 * processor, executable flag and naming. Its root data comes from a default core nature
 * configuration, and it uses an undefined definition with no insertion parts. Its suffix joins the
 * master's suffix to the co-processor's suffix, so its project name is always suffixed. The target
 * template id is picked by the executable flag; when it is missing, a warning is logged and null
 * is returned.
 */
package com.elnerix.s32ds.cross.core.model.context;

import com.elnerix.s32ds.cross.core.Activator;
import com.elnerix.s32ds.cross.core.model.ContextType;
import com.elnerix.s32ds.cross.core.model.data.CoProcessorData;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureSlaveData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.core.model.data.TemplateData;
import com.elnerix.s32ds.cross.core.model.registry.ContextDefinition;

import java.util.Collections;
import java.util.Objects;

public class CProjectSlaveContext extends CProjectContext {

  public CProjectSlaveContext(CoreNatureSlaveData rootData, CProjectMasterContext parent) {
    // requireNonNull throws NullPointerException at once if createDefault returns null.
    super(Objects.requireNonNull(CoreNatureConfiguration.createDefault(rootData)), new ContextDefinition(ContextType.UNDEFINED), Collections.emptyList(), parent);
  }

  @Override
  public CoProcessorData getRootData() {
    return (CoProcessorData)super.getRootData();
  }
  
  @Override
  public CoProcessorData getCoreNature() {
    return getRootData();
  }

  @Override
  public CProjectMasterContext getParent() {
    return (CProjectMasterContext)super.getParent();
  }
  
  @Override
  public String getProjectName() {
    // For example, base "app", master suffix "c0" and slave suffix "m4" give "app_c0_m4".
    return getParent().getProjectBaseName() + "_" + getSuffix().trim();
  }
  
  @Override
  public boolean isExecutable() {
    return getParent().isExecutable();
  }
  
  @Override
  public ProcessorData getProcessor() {
    return getParent().getProcessor();
  }

  @Override
  public String getSuffix() {
    return getParent().getSuffix() + "_" + getCoreNature().getSuffix();
  }
  
  @Override
  public String getTargetTemplateId() {
    TemplateData t = getConfiguration().getTemplate();
    if (t == null) {
      Activator.logWarning("No template defined for co-processor " + getCoreNatureId());
      return null;
    }
    // A null id is logged but still returned to the caller.
    String tId = isExecutable() ? t.getExecutableTemplateId() : t.getLibraryTemplateId();
    if (tId == null) {
      Activator.logWarning("No templateId configuration defined for co-processor " + getCoreNatureId() + ", executable: " + isExecutable());
    }
    return tId;
  }
  
  
  @Override
  public boolean isAutoStart() {
    // Slave projects never start automatically.
    return false;
  }
  
  @Override
  public ProcessorContext getProcessorContext() {
    // The processor context is the master's parent.
    return getParent().getParent();
  }
  
  
}
