/*
 * Binds a project context to one core nature and its configuration. The tool chain and template
 * come from the configuration, and the root data is the configuration's core nature. The target
 * template and project type are resolved through the general context, which is reached through the
 * processor context. The class also keeps an SDK list, passes it to the parameter manager under
 * "sdks", and forwards enable events to registered listeners. reset restores the active flag and
 * empties the SDK list before the inherited reset reloads the values.
 */
package com.elnerix.s32ds.cross.core.model.context;

import com.elnerix.s32ds.cross.core.model.IModelSDK;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.core.model.data.FamilyData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.core.model.data.TemplateData;
import com.elnerix.s32ds.cross.core.model.registry.ContextDefinition;
import com.elnerix.s32ds.cross.core.model.registry.ContextPart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.ui.templateengine.Template;

/**
 * Project context for one core nature. It adds an active flag, an SDK list and control listeners.
 */
public abstract class CProjectContext extends ProjectContext  {

  /**
   * The constructor and reset set this to an empty list, and setSdkList replaces it with a copy.
   */
  private List<? extends IModelSDK> sdkList;
  /**
   * Starts true rather than from isEnabledByDefault, and only setActive or reset change it.
   */
  private boolean active = true;
  
  /**
   * Holds the tool chain and template that the getters below read.
   */
  private final CoreNatureConfiguration configuration;
  
  /**
   * Listeners are called in the order they were added. Adding the same listener twice calls it
   * twice, and remove drops one occurrence.
   */
  private final List<IControlListenerProjectContext> listenerList = new ArrayList<IControlListenerProjectContext>();
  
  public CProjectContext(final CoreNatureConfiguration cConfiguration, final ContextDefinition contextDefinition, 
      final List<ContextPart> insertionParts, final AbstractContext parent) {
   
    // parent is dereferenced for its registry, so it must not be null.
    super(cConfiguration.getCoreNature(), contextDefinition, insertionParts, parent, parent.getRegistry());
    configuration = cConfiguration;
    sdkList = Collections.emptyList();
  }
  
  public IToolChain getToolChain() {
    return configuration != null ? configuration.getToolChain() : null;
  }

  public String getToolChainId() {
    IToolChain toolChain = getToolChain();
    return toolChain != null ? toolChain.getId() : null;
  }
  
  public TemplateData getTemplate() {
    return configuration != null ? configuration.getTemplate() : null;
  }
  
  public boolean isActive() {
    return active;
  }
  
  public void setActive(boolean active) {
    this.active = active;
  }

  @Override
  public void reset() {
    // The active flag and the SDK list are reset before super.reset re-runs initData.
    setActive(isEnabledByDefault());
    sdkList = Collections.emptyList();
    super.reset();
  }
  
  @Override
  public boolean isEnabledByDefault() {
    // Auto-start contexts are always enabled, whatever "enabledByDefault" says.
    if (isAutoStart()) {
      return true;
    }
    
    return getCoreNature().getBooleanValue("enabledByDefault");
  }

  public boolean isSemihostingSupported() {
    return getCoreNature().getBooleanValue("semihostingSupported");
  }
  
  public Template getTargetTemplate() {
    String targetTemplateId = getTargetTemplateId();
    GeneralContext gc = getGeneralContext();
    // Null if there is no target template id or no general context.
    return targetTemplateId != null && gc != null ? gc.getCDTTemplate(targetTemplateId) : null;
  }

  public String getTargetProjectTypeId() {
    Template t = getTargetTemplate();
    // The project type id is read from the CDT template's info, so a missing template gives null.
    return t != null ? t.getTemplateInfo().getProjectType() : null;  
  }
  
  /**
   * Resolves the chain from template id to CDT template, then to project type id, then to
   * IProjectType. A null at any step returns null.
   */
  public IProjectType getTargetProjectType() {
    String ptid = getTargetProjectTypeId();
    GeneralContext gc = getGeneralContext();
    return ptid != null && gc != null ? gc.getProjectType(ptid) : null;
  }
  
  //abstract methods
  public abstract String getTargetTemplateId();
  public abstract boolean isExecutable();
  public abstract boolean isAutoStart();
  public abstract ProcessorContext getProcessorContext();
  public abstract ProcessorData getProcessor();

  public GeneralContext getGeneralContext() {
    ProcessorContext processorContext = getProcessorContext();
    // The general context is the processor context's parent.
    return processorContext != null ? processorContext.getParent() : null;
  }

  public CoreNatureConfiguration getConfiguration() {
    return configuration;
  }
  
  
  public FamilyData getFamily() {
    return getCoreNature().getFamily();
  }
  
  public CoreNatureData getCoreNature() {
    return getRootData();
  }
  
  @Override
  public CoreNatureData getRootData() {
    // The cast relies on the constructor passing the configuration's core nature as root data.
    return (CoreNatureData) super.getRootData();
  }
  
  public String getCoreNatureId() {
    return getRootData().getId();
  }
  
  public String getCoreNatureName() {
    return getRootData().getName();
  }
  
  public List<? extends IModelSDK> getSdkList() {
    // Guards against a null field, so callers always get a list.
    return sdkList == null ? Collections.<IModelSDK>emptyList() : sdkList;
  }
 
  public ChangeResult setSdkList(List<? extends IModelSDK> sdkList) {
    // The list is copied and stored before the manager evaluates "sdks". A null list throws here.
    // Any returned context changes are applied.
    this.sdkList  = new ArrayList<IModelSDK>(sdkList);
    // The caller's list is passed here, not the stored copy. The parameter name hides the field.
    ChangeResult changeResult = getParameterManager().getChangeResult("sdks", sdkList, false);
    List<ContextChange> contextChanges = changeResult.getContextChanges();
    for (ContextChange c : contextChanges) {
      c.applyChanges();
    }
    return changeResult;
  }
    
  @Override
  public String getProjectBaseName() {
    // Unlike getGeneralContext, this has no null check, so a processor context is required here.
    return getProcessorContext().getProjectBaseName();
  }
  
  public boolean isSelectionLocked() {
    return getCoreNature().getBooleanValue("selectionLocked");
  }
  
  
  public void addListener(IControlListenerProjectContext contextLister) {
    listenerList.add(contextLister);
  }
  
  public void removeListener(IControlListenerProjectContext contextListener) {
    listenerList.remove(contextListener);
  }
  
  public void notifyListener(String tag, boolean enable) {
    // The loop runs over the live list, so a listener that adds or removes listeners during enable
    // causes a ConcurrentModificationException.
    for (IControlListenerProjectContext controlListener : listenerList) {
      controlListener.enable(tag, enable);
    }
  }
}
