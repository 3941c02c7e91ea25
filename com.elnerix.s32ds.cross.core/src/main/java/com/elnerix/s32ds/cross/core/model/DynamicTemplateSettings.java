/*
 * Holds five strings that are read once from an extension configuration element, each through
 * ModelUtil.parseString; after construction the values are fixed and are only exposed through the
 * getters.
 */
package com.elnerix.s32ds.cross.core.model;

import org.eclipse.core.runtime.IConfigurationElement;

public class DynamicTemplateSettings {
  private final String index;
  private final String location;
  private final String template;
  private final String pluginId;
  private final String prefix;

  /**
   * Each call passes an attribute name, a literal string and the element; for example, the
   * location call pairs "location" with "/../S32DS/template" and the prefix call pairs "prefix"
   * with "com.elnerix.s32ds.cross.".
   */
  public DynamicTemplateSettings(IConfigurationElement ce) {
    this.index = ModelUtil.parseString("index", "index.xml", ce);
    this.location = ModelUtil.parseString("location", "/../S32DS/template", ce);
    this.template = ModelUtil.parseString("template", "template", ce);
    this.pluginId = ModelUtil.parseString("pluginId", "com.elnerix.s32ds.cross.core", ce);
    this.prefix = ModelUtil.parseString("prefix", "com.elnerix.s32ds.cross.", ce);
  }

  public String getIndex() {
    return index;
  }

  public String getLocation() {
    return location;
  }

  public String getTemplate() {
    return template;
  }

  public String getPluginId() {
    return pluginId;
  }

  public String getPrefix() {
    return prefix;
  }
}
