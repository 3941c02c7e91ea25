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

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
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
 * one), and the processor and core it names are those of the hardware registry. Subclasses tell
 * which tool-chains they apply projects on.
 */
public abstract class AbstractPIConverter implements IImportConverter {

	private static final String CPROJECT = ".cproject"; //$NON-NLS-1$
	private static final String BUILD_SYSTEM = "cdtBuildSystem"; //$NON-NLS-1$
	private static final String DEBUG = ".debug"; //$NON-NLS-1$
	/** An enumerated value of the core option, such as "x.option.target.mcpu.e200z4", ends in the core. */
	private static final Pattern CORE = Pattern.compile("\\.mcpu\\.([^0-9\"&][^\"&]*)[\"&]"); //$NON-NLS-1$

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
	 * ` superClass="<tool-chain id>.debug">`. Without one the text stays as it is.
	 */
	@Override
	public String convert(String src, String to, boolean hasUpdate, String proj) {
		if (to == null) {
			return src;
		}
		IToolChain toolChain = ManagedBuildManager.getExtensionToolChain(to.substring(to.indexOf('"') + 1, to.lastIndexOf(DEBUG)));
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(src)));
			NodeList configurations = doc.getElementsByTagName("configuration"); //$NON-NLS-1$
			for (int i = 0; i < configurations.getLength(); i++) {
				Element configuration = (Element) configurations.item(i);
				if (!BUILD_SYSTEM.equals(((Element) configuration.getParentNode()).getAttribute("moduleId"))) { //$NON-NLS-1$
					continue;
				}
				IConfiguration target = target(toolChain, configuration.getAttribute("name")); //$NON-NLS-1$
				configuration.setAttribute("parent", target.getId()); //$NON-NLS-1$
				for (Node child = configuration.getFirstChild(); child != null; child = child.getNextSibling()) {
					if ("toolChain".equals(child.getNodeName())) { //$NON-NLS-1$
						((Element) child).setAttribute("superClass", target.getToolChain().getId()); //$NON-NLS-1$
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
