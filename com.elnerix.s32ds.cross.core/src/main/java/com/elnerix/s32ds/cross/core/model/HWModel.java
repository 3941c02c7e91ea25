/*
 * Gives a view of one ModelRegistry's hardware data. The constructor copies the registry's
 * processor, family, core type, core and co-processor entries into lists once, so entries added to
 * the registry later are not seen by the plain getters. Those getters return read-only views of
 * the copied lists. The family-filtered queries build fresh lists by matching each processor's
 * "family" value and then gathering its core natures. searchDatas instead reads the registry again
 * on every call.
 */
package com.elnerix.s32ds.cross.core.model;

import com.elnerix.s32ds.cross.core.model.data.CoProcessorData;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.CoreData;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.core.model.data.CoreTypeData;
import com.elnerix.s32ds.cross.core.model.data.FamilyData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.core.model.registry.DataRegistry;
import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class HWModel {
  private final ModelRegistry registry;

  private final List<ProcessorData> processors = new ArrayList<ProcessorData>();
  private final List<FamilyData> families = new ArrayList<FamilyData>();
  private final List<CoreTypeData> coreTypes = new ArrayList<CoreTypeData>();
  private final List<CoreData> cores = new ArrayList<CoreData>();
  private final List<CoProcessorData> coProcessors = new ArrayList<CoProcessorData>();

  public HWModel(ModelRegistry registry) {
    this.registry = registry;
    // The double cast through a raw Collection is unchecked: elements are taken as whatever the
    // registry stored under the tag, and an element of the wrong type only fails when it is later
    // read as that type.
    this.processors.addAll((Collection<? extends ProcessorData>) (Collection) registry.getDatas("processor"));
    this.families.addAll((Collection<? extends FamilyData>) (Collection) registry.getDatas("family"));
    this.coreTypes.addAll((Collection<? extends CoreTypeData>) (Collection) registry.getDatas("coreType"));
    this.cores.addAll((Collection<? extends CoreData>) (Collection) registry.getDatas("core"));
    this.coProcessors.addAll((Collection<? extends CoProcessorData>) (Collection) registry.getDatas("coProcessor"));
  }

  public List<FamilyData> getFamilies() {
    return Collections.unmodifiableList(this.families);
  }

  public List<ProcessorData> getProcessors() {
    return Collections.unmodifiableList(this.processors);
  }

  /**
   * Compares familyId against each processor's "family" string value, so familyId must not be
   * null; an unknown id gives an empty, modifiable list.
   */
  public List<ProcessorData> getProcessors(String familyId) {
    List<ProcessorData> result = new ArrayList<ProcessorData>();
    for (ProcessorData processor : this.processors) {
      if (familyId.equals(processor.getStringValue("family"))) {
        result.add(processor);
      }
    }
    return result;
  }

  public List<CoreTypeData> getCoreTypes() {
    return Collections.unmodifiableList(this.coreTypes);
  }

  public List<CoreData> getCores() {
    return Collections.unmodifiableList(this.cores);
  }

  public List<CoProcessorData> getCoPrecessors() {
    return Collections.unmodifiableList(this.coProcessors);
  }

  /**
   * Delegates with executable set to true; the cast through a raw List does no element check.
   */
  public List<CoreData> getCores(String familyId) {
    return (List<CoreData>) (List) getCoreNatures(familyId, true);
  }

  public List<CoreTypeData> getCoreTypes(String familyId) {
    return (List<CoreTypeData>) (List) getCoreNatures(familyId, false);
  }

  /**
   * Concatenates the core natures of every processor in the family in processor order, with no
   * de-duplication, so a nature returned by two processors appears twice.
   */
  public List<CoreNatureData> getCoreNatures(String familyId, boolean executable) {
    List<CoreNatureData> result = new ArrayList<CoreNatureData>();
    List<ProcessorData> pcs = getProcessors(familyId);
    for (ProcessorData processor : pcs) {
      result.addAll(processor.getCoreNatures(executable));
    }
    return result;
  }

  public ModelRegistry getRegistry() {
    return registry;
  }

  public List<ConfigurationData> searchDatas(
    String targetTag,
    String containsDataTag,
    Object containsDataValue)
  {

    List<ConfigurationData> result = new ArrayList<ConfigurationData>();
    DataRegistry dataRegistry = getRegistry().getDataRegistry(targetTag);

    Collection<ConfigurationData> datas = dataRegistry.getDatas();

    // A data matches when its value under containsDataTag equals containsDataValue; data with no
    // value under that tag never match.
    for (ConfigurationData data : datas) {
      Object v = data.getValue(containsDataTag);
      if ((v != null) && v.equals(containsDataValue)) {
        result.add(data);
      }
    }
    return result;
  }

}
