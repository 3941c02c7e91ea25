/*
 * Read access to the loaded hardware models, by wizard id or for the running product.
 */
package com.elnerix.s32ds.cross.core.model;

import java.util.Collection;
import java.util.Set;

public interface IHardware {
  Set<String> getWizardIds();

  HWModel getModel(String wizardId);

  HWModel getProductModel();

  Collection<HWModel> getModels();

}
