package com.elnerix.s32ds.cross.wizard.imports;

import com.elnerix.s32ds.cross.wizard.Messages;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.CoreDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.CoreDescriptors;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.DeviceDescriptors;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Converts a managed-build project of another tool-chain: each configuration of its .cproject
 * takes the configuration of the same name on the chosen tool-chain (else the tool-chain's first
 * one), each of its tools the tool of the same kind there with the values of the options that tool
 * has, and the processor and core it names are those of the hardware registry. Subclasses tell
 * which tool-chains they apply projects on.
 */
public abstract class AbstractPIConverter implements IImportConverter {

	private static final String CPROJECT = ".cproject"; //$NON-NLS-1$
	private static final String BUILD_SYSTEM = "cdtBuildSystem"; //$NON-NLS-1$
	private static final String DEBUG = ".debug"; //$NON-NLS-1$
	/** An enumerated value of the core option, such as "x.option.target.mcpu.e200z4", ends in the core. */
	private static final Pattern CORE = Pattern.compile("\\.mcpu\\.([^0-9\"&][^\"&]*)[\"&]"); //$NON-NLS-1$
	/** The kinds of GNU tools, as their ids name them. */
	private static final String[] KINDS = { ".c.compiler", ".cpp.compiler", ".c.linker", ".cpp.linker", ".assembler", ".archiver" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	private static final String OPTION = "option"; //$NON-NLS-1$
	private static final String SUPER_CLASS = "superClass"; //$NON-NLS-1$

	@Override
	public String fits(String src, boolean isStrictCore, boolean usePE) {
		String text;
		try {
			text = Files.readString(new File(src, CPROJECT).toPath());
		} catch (IOException e) {
			text = ""; //$NON-NLS-1$
		}
		if (!text.contains(BUILD_SYSTEM)) {
			return Messages.AbstractPIConverter_NoExtraData;
		}
		if (!usePE && new File(src, "ProcessorExpert.pe").exists()) { //$NON-NLS-1$
			return Messages.AbstractPIConverter_ProcessorExpert;
		}
		Matcher core = CORE.matcher(text);
		if (isStrictCore && !(core.find() && toS32DScore(core.group(1)) != null)) {
			return Messages.AbstractPIConverter_NoOption;
		}
		return null;
	}

	/**
	 * The given tool-chain marker is the superClass of a debug configuration's tool-chain:
	 * ` superClass="<tool-chain id>.debug">`. Without one the text stays as it is. Each tool-chain
	 * of a configuration, in its root folder info or another, takes the chosen one, and each
	 * enumerated option of it and of its tools that has a value of the core's name takes that value.
	 */
	@Override
	public String convert(String src, String to, boolean hasUpdate, String proj) {
		if (to == null) {
			return src;
		}
		IToolChain toolChain = ManagedBuildManager.getExtensionToolChain(to.substring(to.indexOf('"') + 1, to.lastIndexOf(DEBUG)));
		Matcher found = CORE.matcher(src);
		String core = found.find() ? found.group(1) : null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(src)));
			NodeList configurations = doc.getElementsByTagName("configuration"); //$NON-NLS-1$
			for (int i = 0; i < configurations.getLength(); i++) {
				Element configuration = (Element) configurations.item(i);
				if (!BUILD_SYSTEM.equals(((Element) configuration.getParentNode()).getAttribute("moduleId"))) { //$NON-NLS-1$
					continue;
				}
				IConfiguration target = target(toolChain, configuration.getAttribute("name")); //$NON-NLS-1$
				configuration.setAttribute("parent", target.getId()); //$NON-NLS-1$
				NodeList toolChains = configuration.getElementsByTagName("toolChain"); //$NON-NLS-1$
				for (int j = 0; j < toolChains.getLength(); j++) {
					Element tc = (Element) toolChains.item(j);
					derive(tc, target.getToolChain());
					setCore(tc, target.getToolChain(), core);
					for (Node child = tc.getFirstChild(); child != null; child = child.getNextSibling()) {
						ITool tool = "tool".equals(child.getNodeName()) ? tool(target.getToolChain(), ((Element) child).getAttribute(SUPER_CLASS)) : null; //$NON-NLS-1$
						if (tool != null) {
							convert((Element) child, tool, core);
						}
					}
				}
			}
			StringWriter out = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			S32DSWizardPlugin.log(e);
			return src;
		}
	}

	/** The tool of the tool-chain of the kind of the given tool, or null. */
	private static ITool tool(IToolChain toolChain, String superClass) {
		for (String kind : KINDS) {
			if (superClass.contains(kind)) {
				for (ITool tool : toolChain.getTools()) {
					if (tool.getId().contains(kind)) {
						return tool;
					}
				}
			}
		}
		return null;
	}

	/** The tool element derives from the tool, and each of its options that the tool has from that option. */
	private static void convert(Element element, ITool tool, String core) {
		derive(element, tool);
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			IOption option = OPTION.equals(child.getNodeName()) ? tool.getOptionBySuperClassId(((Element) child).getAttribute(SUPER_CLASS)) : null;
			if (option != null) {
				derive((Element) child, option);
			}
		}
		setCore(element, tool, core);
	}

	/** The element derives from the given one, with an id of it as the managed build gives. */
	private static void derive(Element element, IBuildObject superClass) {
		element.setAttribute("id", ManagedBuildManager.calculateChildId(superClass.getId(), null)); //$NON-NLS-1$
		element.setAttribute(SUPER_CLASS, superClass.getId());
	}

	/** Adds to the element a value of each enumerated option of the holder that has a value of the core's name. */
	private static void setCore(Element element, IHoldsOptions holder, String core) {
		for (IOption option : holder.getOptions()) {
			try {
				String value = core == null || option.getValueType() != IOption.ENUMERATED ? null : option.getEnumeratedId(core);
				if (value != null) {
					Element child = element.getOwnerDocument().createElement(OPTION);
					derive(child, option);
					child.setAttribute("value", value); //$NON-NLS-1$
					element.appendChild(child);
				}
			} catch (BuildException e) {
				S32DSWizardPlugin.log(e);
			}
		}
	}

	private static IConfiguration target(IToolChain toolChain, String name) {
		for (IConfiguration configuration : ManagedBuildManager.getExtensionConfigurations()) {
			if (configuration.getName().equals(name)
					&& ManagedBuildManager.getRealToolChain(configuration.getToolChain()) == toolChain) {
				return configuration;
			}
		}
		return ManagedBuildManager.getFirstExtensionConfiguration(toolChain);
	}

	/**
	 * Has the managed build save the imported project, so its .cproject holds the configurations
	 * as the managed build keeps them.
	 */
	@Override
	public boolean postProcess(String sourceDir) {
		return ManagedBuildManager.saveBuildInfo(ResourcesPlugin.getWorkspace().getRoot().getProject(new Path(sourceDir).lastSegment()), true);
	}

	@Override
	public String toS32DScore(String cpuName) {
		CoreDescriptor core = CoreDescriptors.getCoreDescriptor(cpuName);
		return core == null ? null : core.getId();
	}

	@Override
	public String toS32DSproc(String procName) {
		DeviceDescriptor device = DeviceDescriptors.getDeviceDescriptor(procName);
		return device == null ? null : device.getId();
	}
}
