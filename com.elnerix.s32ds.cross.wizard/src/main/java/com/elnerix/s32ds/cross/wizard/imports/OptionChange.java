/*
 * Holds one option change: the configuration, tool and option ids it targets and the values to
 * set. The fields are final. The values are wrapped read-only at construction, and the wrapper is
 * a view, so later changes to the caller's list still show through getVals.
 */
package com.elnerix.s32ds.cross.wizard.imports;

import java.util.Collections;
import java.util.List;

public class OptionChange {
  private final List<String> vals;
  private final String configurationId;
  private final String toolId;
  private final String id;

  public OptionChange(String configurationId, String toolId, String id, List<String> vals) {
    super();
    this.configurationId = configurationId;
    this.toolId = toolId;
    this.id = id;
    this.vals = Collections.unmodifiableList(vals);
  }

  public String getConfigurationId() {
    return configurationId;
  }

  public String getId() {
    return id;
  }

  public String getToolId() {
    return toolId;
  }

  public List<String> getVals() {
    return vals;
  }

  @Override
  public String toString() {
    return "OptionChange [configurationId=" + configurationId + ", toolId=" + toolId + ", id=" + id
        + ", vals=" + vals + "]";
  }

}
