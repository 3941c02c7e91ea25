/*
 * Builds one HWModel per new-project wizard declared in the Eclipse extension registry and keys
 * the models by wizard id, doing the whole load on the first instance() call. Parameter types and
 * parameters are read first. Then a ModelRegistry is made for each wizard element, and CDT
 * template toolchains, template variables and the data extensions named in dataExtensions are
 * pushed into those registries. Only after that is each registry wrapped in an HWModel. A failure
 * while building one registry or one model is logged and that entry is skipped, so the map can
 * hold fewer wizards than were declared.
 */
package com.elnerix.s32ds.cross.core.model;

import com.elnerix.s32ds.cross.core.Activator;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.DataFactory;
import com.elnerix.s32ds.cross.core.model.registry.ContextDefinition;
import com.elnerix.s32ds.cross.core.model.registry.ContextPart;
import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;
import com.elnerix.s32ds.cross.core.model.registry.ParameterRegistry;
import com.elnerix.s32ds.cross.core.model.registry.ToolchainRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;

public class Hardware implements IHardware {
  private static Hardware instance = null;

  /**
   * Creates the instance lazily on the first call and returns the same instance on every later
   * call.
   */
  public static IHardware instance() {
    if (instance == null) {
      instance = new Hardware();
    }
    return instance;
  }

  public static final String OTHER_PROJECTS_WORKING_SET_NAME = "Other Projects"; //$NON-NLS-1$

  /**
   * Maps wizard id to model; it is filled only in init and not changed afterwards.
   */
  private final Map<String, HWModel> modelMap = new HashMap<String, HWModel>();

  /**
   * Suffixes of data extension point ids, processed in this order; "Hardware" is the only entry
   * whose data is routed to a single wizard in initRegistryData.
   */
  private final String[] dataExtensions = new String[] {
    "Language", "Library", "IO", "FPU", "Debugger", "INSTRMODE", "OPMODE",
    "LSP", "Hardware",
    "Template"
  };

  private Hardware() {
    this(new ToolchainRegistry());
  }

  /**
   * Subclasses can supply their own ToolchainRegistry, which is handed to every ModelRegistry
   * built during init.
   */
  protected Hardware(ToolchainRegistry toolchainRegistry) {
    init(toolchainRegistry);
  }

  private static final String WIZARD_ID = "wizardId";

  private void init(ToolchainRegistry toolchainRegistry) {
    // The parameter registry must exist before the model registries, because each ModelRegistry is
    // constructed with it.
    ParameterRegistry parameterRegistry = createParameterRegistry();

    List<ModelRegistry> registries = createRegistries(parameterRegistry, toolchainRegistry);

    for (ModelRegistry registry : registries) {
      try {
        // A duplicate registry id replaces the earlier model in the map, so the last wizard in
        // list order with that id wins.
        modelMap.put(registry.getId(), new HWModel(registry));
      } catch (Exception e) {
        Activator.log(e);
      }
    }
  }

  @Override
  public HWModel getModel(String wizardId) {
    return this.modelMap.get(wizardId);
  }

  @Override
  public HWModel getProductModel() {
    // Returns null when no product is running or when the product's wizardId property names no
    // loaded wizard.
    IProduct product = Platform.getProduct();
    if (product != null) {
      String property = product.getProperty(WIZARD_ID);
      HWModel hwModel = this.modelMap.get(property);
      return hwModel;
    }
    return null;
  }

  @Override
  public Collection<HWModel> getModels() {
    // Returns a live view of the map's values rather than a copy.
    return this.modelMap.values();
  }

  @Override
  public Set<String> getWizardIds() {
    return this.modelMap.keySet();
  }

  private ParameterRegistry createParameterRegistry() {
    ParameterRegistry parameterRegistry = new ParameterRegistry();

    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IExtensionPoint ep = registry.getExtensionPoint("com.elnerix.s32ds.cross.core.Parameter"); //$NON-NLS-1$
    if (ep == null) {
      return parameterRegistry;
    }
    String tagRef;

    // The first pass registers the parameter types from every extension before any parameter is
    // read, so a parameter can use a type declared in another extension.
    for (IExtension ext : ep.getExtensions()) {
      for (IConfigurationElement ce : ext.getConfigurationElements()) {
        if ("parameterTypes".equals(ce.getName())) {
          for (IConfigurationElement cce : ce.getChildren()) {
            if ("parameterType".equals(cce.getName())) {
              tagRef = cce.getAttribute(IWAttribute.TAG_REF);
              // The referenced type is found only if it was registered earlier in this loop, that
              // is, in an earlier element or extension in iteration order.
              ParameterType refType = parameterRegistry.getParameterType(tagRef);

              parameterRegistry.registerType(new ParameterType(cce, refType));
            }

          }
        }
      }
    }

    for (IExtension ext : ep.getExtensions()) {
      for (IConfigurationElement ce : ext.getConfigurationElements()) {
        if ("parameters".equals(ce.getName())) {
          for (IConfigurationElement cce : ce.getChildren()) {
            if ("parameter".equals(cce.getName())) {
              String tag = cce.getAttribute("type");
              ParameterType type = parameterRegistry.getParameterType(tag);

              // Parameters whose type attribute names no registered type are dropped without
              // logging.
              if (type != null) {
                parameterRegistry.register(new Parameter(cce, type));
              }
            }
          }
        }
      }
    }

    return parameterRegistry;
  }

  /**
   * Registries are filled in a fixed order after they are created: CDT templates first, then
   * template variables, then each data extension in dataExtensions order.
   */
  private List<ModelRegistry> createRegistries(ParameterRegistry parameterRegistry, ToolchainRegistry toolchainRegistry) {
    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IExtensionPoint ep = registry.getExtensionPoint("com.elnerix.s32ds.cross.core.NewProjectWizard"); //$NON-NLS-1$

    List<ModelRegistry> registries = new ArrayList<ModelRegistry>();

    if (ep != null) {
      for (IExtension ext : ep.getExtensions()) {
        for (IConfigurationElement ce : ext.getConfigurationElements()) {
          try {
            // Elements other than wizard return null and are skipped; an exception drops only that
            // wizard, after logging it.
            ModelRegistry r = createRegistry(ce, parameterRegistry, toolchainRegistry);
            if (r != null) {
              registries.add(r);
            }
          } catch (Exception e) {
            Activator.log(e);
          }
        }
      }
    }

    initCdtTemplateToolchains(registries);
    initTemplateVariables(registries);

    for (String extension : this.dataExtensions) {
      initDataExtensions(registries, extension);
    }

    return registries;
  }

  private ModelRegistry createRegistry(
    IConfigurationElement wizardElement,
    ParameterRegistry parameterTypeRegistry,
    ToolchainRegistry toolchainRegistry)
  {
    if (!"wizard".equals(wizardElement.getName())) {
      return null;
    }

    String wizardId = wizardElement.getAttribute("id"); //$NON-NLS-1$
    String wizardName = wizardElement.getAttribute("name"); //$NON-NLS-1$

    ModelRegistry registry =
      new ModelRegistry(wizardId, parameterTypeRegistry, toolchainRegistry);

    // The name falls back to the id when the name attribute is absent.
    registry.setName(wizardName != null ? wizardName : wizardId);
    registry.setValueProvider(ModelUtil.parseWizardValueProvider(wizardElement));

    String description = wizardElement.getAttribute("description");
    if (description != null) {
      registry.setDescription(description);
    }

    // One definition is requested per context type; when a wizard declares no context of that
    // type, null is passed for it.
    registry.addContextDefinition(parseContextDefinition(
      wizardElement, ContextType.PROCESSOR_EXECUTABLE, registry));
    registry.addContextDefinition(parseContextDefinition(
      wizardElement, ContextType.PROCESSOR_LIBRARY, registry));
    registry.addContextDefinition(parseContextDefinition(
      wizardElement, ContextType.PROJECT_EXECUTABLE, registry));
    registry.addContextDefinition(parseContextDefinition(
      wizardElement, ContextType.PROJECT_LIBRARY, registry));
    return registry;
  }

  /**
   * Picks the first context child whose type attribute equals the enum constant's name, such as
   * "PROJECT_LIBRARY"; later matches are ignored.
   */
  private IConfigurationElement filterContextElement(ContextType contextType, IConfigurationElement[] ces) {
    for (IConfigurationElement ce : ces) {
      if (contextType.name().equals(ce.getAttribute(IWAttribute.TYPE))) {
        return ce;
      }
    }
    return null;
  }

  /**
   * Returns the first child with the given tag, or null when the parent is null or has no such
   * child.
   */
  private IConfigurationElement getFirstChildOf(IConfigurationElement parent, String childTag) {
    if (parent == null) {
      return null;
    }

    IConfigurationElement[] children = parent.getChildren(childTag);

    return children.length > 0 ? children[0] : null;
  }

  private ContextDefinition parseContextDefinition(
    IConfigurationElement ce,
    ContextType contextType,
    ModelRegistry registry)
  {
    IConfigurationElement[] contextElements = ce.getChildren("context");

    IConfigurationElement contextElement = filterContextElement(contextType, contextElements);
    if (contextElement == null) {
      return null;
    }

    ContextDefinition contextDefinition = new ContextDefinition(
      contextType,
      contextElement.getAttribute(IWAttribute.ID),
      contextElement.getAttribute(IWAttribute.NAME),
      ModelUtil.parseParameterHandler(contextElement),
      ModelUtil.parseContextStyle(
        contextElement.getAttribute(IWAttribute.STYLE)));

    contextDefinition.setDefaultPart(
      parseContextPart(getFirstChildOf(contextElement, "defaultPart"), registry));

    contextDefinition.setTerminationPart(
      parseContextPart(getFirstChildOf(contextElement, "terminationPart"), registry));

    return contextDefinition;
  }

  /**
   * A missing part element yields a null part, while a present element whose parameterRef ids are
   * all unknown yields an empty part; unknown ids are dropped silently and the remaining
   * parameters keep their declared order.
   */
  private ContextPart parseContextPart(IConfigurationElement partElement, ModelRegistry registry) {
    if (partElement == null) {
      return null;
    }

    IConfigurationElement[] parameterElements = partElement.getChildren("parameterRef");

    List<Parameter> pws = new ArrayList<Parameter>();

    for (IConfigurationElement pe : parameterElements) {
      String pid = pe.getAttribute("parameterId");
      Parameter p = registry.getParameter(pid);
      if (p != null) {
        pws.add(p);
      }
    }

    return new ContextPart(pws);
  }

  /**
   * Each CDT template that declares a toolChain child with an id is registered into every registry
   * together with its id and projectType; only the first toolChain child is read.
   */
  private void initCdtTemplateToolchains(Collection<ModelRegistry> registries) {
    String extensionId = "org.eclipse.cdt.core.templates";

    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IExtensionPoint ep = registry.getExtensionPoint(extensionId);

    if (ep == null) {
      return;
    }

    for (IExtension ext : ep.getExtensions()) {
      for (IConfigurationElement ce : ext.getConfigurationElements()) {
        if ("template".equals(ce.getName())) {
          String id = ce.getAttribute("id");
          String projectType = ce.getAttribute("projectType");

          IConfigurationElement tce = getFirstChildOf(ce, "toolChain");
          if ((tce == null) || (tce.getAttribute("id") == null)) {
            continue;
          }

          for (ModelRegistry registry1 : registries) {
            try {
              // A new info object is built for each registry, so a failure affects only that
              // registry.
              CdtTemplateInfo pt = new CdtTemplateInfo(id, tce.getAttribute("id"), projectType);
              registry1.registerCdtTemplateInfo(pt);
            } catch (Exception e) {
              Activator.log(e);
            }
          }
        }

      }

    }

  }

  private void initTemplateVariables(List<ModelRegistry> registries) {
    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IExtensionPoint ep = registry.getExtensionPoint("com.elnerix.s32ds.cross.core.TemplateVariables"); //$NON-NLS-1$

    if (ep == null) {
      return;
    }

    for (IExtension ext : ep.getExtensions()) {
      for (IConfigurationElement ce : ext.getConfigurationElements()) {
        if ("variable".equals(ce.getName())) {
          // A single TemplateVariable instance is shared by all registries.
          TemplateVariable variable = new TemplateVariable(ce);

          for (ModelRegistry registry1 : registries) {
            try {
              registry1.registerTemplateVariable(variable);
            } catch (Exception e) {
              Activator.log(e);
            }
          }
        }
      }
    }

  }

  /**
   * A missing extension point is skipped silently, so a name in dataExtensions that has no
   * extension point has no effect.
   */
  private void initDataExtensions(Collection<ModelRegistry> registries, String extensionName) {
    // For example, "IO" gives "com.elnerix.s32ds.cross.core.IO".
    String extensionId = new StringBuilder("com.elnerix.s32ds.cross.core.")
      .append(extensionName)
      .toString();

    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IExtensionPoint ep = registry.getExtensionPoint(extensionId);

    if (ep == null) {
      return;
    }

    for (IExtension ext : ep.getExtensions()) {
      parseDataExtension(registries, ext, extensionName);
    }

  }

  private void parseDataExtension(Collection<ModelRegistry> registries, IExtension ext, String extensionName) {
    // The wizardId found on any element applies to the whole extension.
    String wizardId = findWizardId(ext);
    IConfigurationElement[] ets = ext.getConfigurationElements();
    List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>();
    List<IConfigurationElement> elementSets = new ArrayList<IConfigurationElement>();

    for (IConfigurationElement ce : ets) {
      String lcName = ce.getName().toLowerCase();
      // Names ending in "set" in any letter case, such as "coreSet", are initialized after all the
      // other elements of the same extension.
      if (lcName.endsWith("set")) {
        elementSets.add(ce);
      } else {
        elements.add(ce);
      }
    }
    initRegistryData(registries, elements, wizardId, extensionName);
    initRegistryData(registries, elementSets, wizardId, extensionName);
  }

  /**
   * Returns the first non-null wizardId in declaration order, or null.
   */
  private String findWizardId(IExtension ext) {
    IConfigurationElement[] ets = ext.getConfigurationElements();
    for (IConfigurationElement ce : ets) {
      String wizardId = ce.getAttribute("wizardId");
      if (wizardId != null) {
        return wizardId;
      }
    }
    return null;
  }

  private void initRegistryData(Collection<ModelRegistry> registries, List<IConfigurationElement> elements,
    String wizardId, String extensionName)
  {
    // Routing: with "IO" and no wizardId the data goes into every registry; with "Hardware" and
    // wizardId "w1" it goes only into the registry whose id is "w1"; a non-Hardware extension that
    // carries a wizardId reaches no registry.
    boolean isHardware = extensionName.endsWith("Hardware");

    boolean isCommon = (wizardId == null) && !isHardware;

    for (ModelRegistry registry : registries) {
      if (isCommon || (isHardware && registry.getId().equals(wizardId))) {
        initRegistryData(registry, elements);
      }
    }

  }

  private void initRegistryData(ModelRegistry registry, List<IConfigurationElement> elements) {
    // The try spans the whole loop, so the first element that fails stops the remaining elements
    // for this registry only; each data is created without a parent and initialized immediately.
    try {
      for (IConfigurationElement ce : elements) {
        ConfigurationData d = DataFactory.createData(ce, null, registry);
        d.init();
      }
    } catch (Exception e) {
      Activator.log(e);
    }
  }
}
