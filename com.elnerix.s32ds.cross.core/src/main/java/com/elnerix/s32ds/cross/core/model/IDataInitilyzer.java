/*
 * Contract for turning one ObjectData into a list of ConfigurationData entries.
 */
package com.elnerix.s32ds.cross.core.model;

import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.ObjectData;

import java.util.List;

public abstract interface IDataInitilyzer {
  public abstract List<ConfigurationData> createData(ObjectData objectData);
}
