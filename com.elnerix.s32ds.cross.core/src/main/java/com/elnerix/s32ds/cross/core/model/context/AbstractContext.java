/*
 * Holds the parameter values of one configuration context, loaded from a root data tree and
 * layered over an optional parent context. The constructor does not load any values, so callers
 * must call initData afterwards. initData reads the root data's parameter elements and child
 * elements and sends each value through setValue with onInit true. It then copies valueMap and
 * dataSetMap into default maps, which reset restores. setValue converts names to ids, asks the
 * ContextParameterManager for approval, stores the value and applies any dependent ContextChanges,
 * and reads check the parent chain before the root data.
 */
package com.elnerix.s32ds.cross.core.model.context;

import com.elnerix.s32ds.cross.core.Activator;
import com.elnerix.s32ds.cross.core.model.AffectType;
import com.elnerix.s32ds.cross.core.model.ContextType;
import com.elnerix.s32ds.cross.core.model.ModelUtil;
import com.elnerix.s32ds.cross.core.model.Parameter;
import com.elnerix.s32ds.cross.core.model.ParameterType;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.DataSet;
import com.elnerix.s32ds.cross.core.model.data.ObjectData;
import com.elnerix.s32ds.cross.core.model.data.SimpleData;
import com.elnerix.s32ds.cross.core.model.registry.ContextDefinition;
import com.elnerix.s32ds.cross.core.model.registry.ContextPart;
import com.elnerix.s32ds.cross.core.model.registry.DataRegistry;
import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractContext {

  private final ConfigurationData rootData;
  private final ModelRegistry registry;
  
  /**
   * Current values by tag, kept in insertion order; getValue checks this map before asking the
   * parent.
   */
  private final Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
  /**
   * Copy of valueMap taken at the end of initData, which reset restores.
   */
  private final Map<String, Object> defaultValueMap = new LinkedHashMap<String, Object>();
  /**
   * Free string values kept apart from parameter validation; getValue never reads them.
   */
  private final Map<String, String> contextValueMap = new HashMap<String, String>();
  private final AbstractContext parent;
  private final ContextParameterManager parameterManager; 
  private final ContextDefinition contextDefinition;
  
  /**
   * Data sets keyed by the set tag they were stored under in initData.
   */
  private final Map<String, DataSet> dataSetMap = new HashMap<String, DataSet>();
  private final Map<String, DataSet> defaultDataSetMap = new HashMap<String, DataSet>();
  
  /**
   * With no parent, getValue checks only this context and then its root data.
   */
  public AbstractContext(ObjectData rootData, ContextDefinition contextDefinition, List<ContextPart> insertionParts, ModelRegistry registry) {
    this(rootData, contextDefinition, insertionParts, registry, null);
  }

  public AbstractContext(ObjectData rootData, ContextDefinition contextDefinition, List<ContextPart> insertionParts, ModelRegistry registry, AbstractContext parent) {
    this.registry = registry;
    this.rootData = rootData;
    this.parent = parent;
    this.contextDefinition = contextDefinition;
    // The manager receives this before any subclass constructor body has run.
    this.parameterManager = new ContextParameterManager(this, contextDefinition, insertionParts, rootData);
  }

  public void initData() {
    initData(rootData);
  }
  
  public abstract List<AbstractContext> getChildren();
  
  public abstract AbstractContext getMainChildContext();

  public ModelRegistry getRegistry() {
    return registry;
  }
  
  /**
   * Falls back to the registry id when there is no root data.
   */
  public String getContextId() {
    return rootData != null ? rootData.getId() : registry.getId();
  }
  
  public List<ParameterType> getParameterTypes() {
    return parameterManager.getParameterTypes();
  }
  
  public ContextType getContextType() {
    return contextDefinition.getType();
  }

  public ConfigurationData getRootData() {
    return rootData;
  }
  
  public AbstractContext getParent() {
    return parent;
  }
  
  public ContextDefinition getContextDefinition() {
    return contextDefinition;
  }
  
  public boolean isParameterSingle(final String tag) {
    return parameterManager.isParameterSingle(tag);
  }
  
  public boolean isParameterApplyAll(final String tag) {
    return parameterManager.isParameterApplyAll(tag);
  }
  
  public AffectType getAffectType(final String tag) {
    return parameterManager.getAffectType(tag);
  }
  
  /**
   * The base class treats every tag as affected; subclasses narrow this.
   */
  public boolean isAffected(String tag) {
    return true;
  }
  
  public ContextParameterManager getParameterManager() {
    return parameterManager;
  }
  
  public Collection<Parameter> getParameters() {
    return parameterManager.getParameters();
  }
  
  public Parameter getParameter(String tag) {
    return parameterManager.getParameter(tag);
  }
  
  public Parameter getParameter(ParameterType parameterType) {
    return parameterManager.getParameter(parameterType);
  }
  
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public List<ConfigurationData> getDataRange(String tag) {    
    // The double cast lets the DataSet map be passed where a ConfigurationData map is expected,
    // which generic invariance otherwise forbids.
    List<ConfigurationData> datas = ConfigurationData.getDataRange(tag, (Map<String, ConfigurationData>) (Map) dataSetMap);
    if (!datas.isEmpty()) {
      return datas;
    }
    // If no data set gives a range, a one-element list is built from the current local value
    // against the root data.
    Object value = valueMap.get(tag);
    ConfigurationData data = ConfigurationData.getData(tag, value, rootData);
    return Arrays.asList(data);
  }


  public DataSet getDataSet(String tag) {
    // Element tags are turned into their set tag, because data sets are stored under set tags.
    String setTag = ParameterType.findSetTag(tag);
    return dataSetMap.get(setTag);
  }
    
  
  public Map<String, Object> getValueMap() {
    // Read-only view; all writes go through setValue, putValue or addChange.
    return Collections.unmodifiableMap(valueMap);
  }
  
  public ChangeResult setValue(String tag, Object value) {
    // With onInit false, an approved value always replaces any existing one.
    return setValue(tag, value, false);
  }

  public void setContextValue(String tag,String value) {
    contextValueMap.put(tag, value);
  }

  public String getContextValue(String tag) {
    return contextValueMap.get(tag);
  }
  
  public void reset() {
    // Restores the defaults first; initData then runs with onInit true, so it does not overwrite
    // restored tags, and the defaults are taken again.
    valueMap.clear();
    valueMap.putAll(defaultValueMap);
    dataSetMap.clear();
    dataSetMap.putAll(defaultDataSetMap);
    initData(rootData);
  }
  
  public Object getValue(String tag) {

    // The nearest context with a non-null value wins, e.g. a child without "x" returns its
    // parent's 5; only this context's own root data is the final fallback.
    for(AbstractContext context = this; context != null; context = context.getParent()) {
      Object value=context.getValueMap().get(tag);
      if (value != null) {
        return value;
      }
    }
    
    return rootData != null ? rootData.getValue(tag) : null;    
  }
  public String getStringValue(String tag) {
    return ModelUtil.convertToString(getValue(tag));
  }
  public long getLongValue(String tag) {
    Object value = getValue(tag);
    if (value instanceof Long) {
      return (Long)value;
    }
    else if (value instanceof String) {
      // Strings are parsed as hexadecimal, so "1F" gives 31; any other type, including Integer,
      // gives 0.
      return ModelUtil.parseLong(value.toString(), 16);
    }
    return 0;
  }
  public int getIntValue(String tag) {
    Object value = getValue(tag);
    if (value instanceof Integer) {
      return (Integer)value;
    }
    else if (value instanceof String) {
      // Any other type, including Long or null, gives 0.
      return ModelUtil.parseInteger(value.toString());
    }
    return 0;
  }
  public boolean getBooleanValue(String tag) {
    Object value = getValue(tag);
    
    if (value instanceof Boolean) {
      return (Boolean)value;
    }
    else if (value instanceof String) {
      return ModelUtil.parseBoolean(value.toString());
    }
    // Null or any other type gives false.
    return false;
  }
  
  public boolean isParameterEnabled(String tag) {
    return parameterManager.isParameterEnabled(tag);
  }
  
  public boolean containsParameter(String tag) {
    return parameterManager.containsParameter(tag);
  }
  
  protected void addChange(ContextChange contextChange) {
    // Changes aimed at another context are ignored.
    if (contextChange != null && equals(contextChange.getContext())) {
      dataSetMap.putAll(contextChange.getDataSetMap());
      valueMap.putAll(contextChange.getValueMap());
      // The key set is copied because putValue may add set-tag keys to valueMap while the loop
      // runs.
      for (String tag : new ArrayList<String>(valueMap.keySet())) {
        String setTag = tag + "Set";
        Object value = valueMap.get(tag);
        DataSet dataSet = contextChange.getDataSet(setTag);
        if (dataSet != null) {
          List<Object> vs = dataSet.getValueRange();
          if (vs.size() > 0) {
            // When a value lies outside the non-empty range of its "<tag>Set" data set in the
            // change, the value is also stored under that set tag.
            if (!vs.contains(value)) {
              putValue(setTag, value);
            }
          }
        }
      }
    }
  }
  
  private ChangeResult setValue(String tag, Object value, boolean onInit) {
    ParameterType p = getRegistry().getParameterType(tag);
    
    // Tags unknown to the registry are logged and declined, with no change.
    if (p == null) {
      Activator.log(new IllegalArgumentException("Parameter by tag: " + tag + " not found in project context: " + getContextType()));
      return ChangeResult.createDeclined();
    }
    
    if (p.hasNamedIds()) {
      // For named-id parameters, a display name is turned into its id before validation.
      value = getValueByName(tag, value);
    }
    if (value == null) {
      Activator.logWarning("Value == null for tag " + tag);
      return ChangeResult.createDeclined();
    }

    ChangeResult changeResult = parameterManager.getChangeResult(tag, value, onInit);
    
    if (changeResult.isApproved()) {
      // During init, a value already present wins over later ones, so duplicate data for a tag
      // keeps the first value and values restored by reset stay.
      if (!onInit || !valueMap.containsKey(tag)) {
        putValue(tag, value);
      }
      List<ContextChange> contextChanges =changeResult.getContextChanges();
      // Dependent changes are applied only after this context's own value is stored.
      for (ContextChange c : contextChanges) {
        c.applyChanges();
      }
     
      return changeResult;
    }
    else {
      // A declined change carries the tag's current effective value, from getValue, along with the
      // manager's warning.
      ContextChange c = new ContextChange(this, tag);
      c.addValue(tag, getValue(tag));
      changeResult = new ChangeResult(false, Arrays.asList(c), changeResult.getWarningMessage());
      return changeResult;
    }
  }

  private void initData(ConfigurationData rootData) {
    
    List<ConfigurationData> datas = new ArrayList<ConfigurationData>();
    if (rootData != null) {
      List<ParameterType> parameterTypes = parameterManager.getParameterTypes();
      for (ParameterType p : parameterTypes) {
        // For each parameter it tries the set element first, then the plain element, then data
        // derived from the root.
        String setTag = ParameterType.findSetTag(p.getTag());
        ConfigurationData data = rootData.getElement(setTag);
        if (data == null && rootData != null) {
          data = rootData.getElement(p.getTag());
        }
        if (data == null && rootData != null) {
          data = ConfigurationData.getData(p.getTag(), rootData);
        }
        if (data != null) {
          datas.add(data);
        }
      }
      // All child elements are added as well, so a tag may appear twice; the onInit guard keeps
      // the first value.
      List<ConfigurationData> rcs = rootData.getElements();
      for (ConfigurationData rc : rcs) {
        if (rc != null) {
          datas.add(rc);
        }
      }
    }

    List<String> changedTags = new ArrayList<String>();
    for (ConfigurationData d : datas) {
      Object v = null;
      String tag = d.getTag();
      ParameterType parameterType = registry.getParameterType(tag);
      // Skips tags without a parameter type unless they end in "Set", and skips calculated
      // parameters.
      if (parameterType == null && !tag.endsWith("Set")
          || (parameterType != null && parameterType.isCalculate())) {
        continue;
      }
      if (d instanceof DataSet) {
        v = ((DataSet)d).getDefaultValue();
        // A data set is stored under its own tag, and its default value is written under its
        // element tag.
        dataSetMap.put(tag, (DataSet)d);
        tag = ((DataSet)d).getElementTag();
      }
      else if (d instanceof SimpleData) {
        v = ((SimpleData)d).getValue();
      }
      else {
        // Data that is neither a set nor simple data gives its id as the value.
        v = d.getId();
      }
      
      if (v != null) {
        changedTags.add(tag);
        setValue(tag, v, true);
      }
    }
    
    // Defaults are copied after all init values are in.
    defaultValueMap.putAll(valueMap);
    defaultDataSetMap.putAll(dataSetMap);
  }
  
  private void putValue(String tag, Object value) {

    putToMap(tag, value);
    
    
    Parameter parameter = getParameter(tag);
    // A single, apply-all parameter set on the parent's main child is copied to every sibling.
    if (parameter != null && parameter.isSingle() && parameter.isApplyAll() && getParent() != null) {
      
      List<AbstractContext> cs = getParent().getChildren();
      AbstractContext main = getParent().getMainChildContext();
      if (equals(main)) {
        for (AbstractContext c : cs) {
          if (!equals(c)) {
            // Siblings use putToMap, so the copy is not validated and does not spread further.
            c.putToMap(tag, value);
          }
        }
      }
    }
  }
  
  private void putToMap(String tag, Object value) {
    valueMap.put(tag, value);
  }
  
  private String getValueByName(String tag, Object valueName) {
    // With no root data or a non-String value, the value is only converted to a string.
    if (rootData == null || !(valueName instanceof String)) {
      return valueName != null ? valueName.toString() : null;
    }
    //tag may be an element tag; its data set is stored under the set tag
    String searchDataSetTag = tag;
    if(ParameterType.isElementTag(tag)) {
      searchDataSetTag = tag + "Set";
    }
    DataSet dataSet = dataSetMap.get(searchDataSetTag);
    if (dataSet != null) {
      // An element matching by id or by name gives that element's id.
      for (ConfigurationData data : dataSet.getElements()) {
        if (data.getId().equals(valueName))  {
          return data.getId();
        }
        if (data.getName().equals(valueName)) {
          return data.getId();
        }
      }
    }
    // Next, the registry's data is searched by name only; if nothing matches, the original string
    // is returned.
    DataRegistry dataRegistry = registry.getDataRegistry(tag);
    Collection<ConfigurationData> configDatas = dataRegistry.getDatas();
    for (ConfigurationData configData : configDatas) {
      if (configData.getName().equals(valueName)) {
        return configData.getId();
      }
    }

    return  valueName.toString();
  }
}
