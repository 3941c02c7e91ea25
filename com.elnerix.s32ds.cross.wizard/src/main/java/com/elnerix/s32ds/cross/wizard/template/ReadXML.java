/*
 * Reads values from the first element with a given tag in an XML file and stores them as template
 * macros. Arguments are positional: the file path, the tag name, and a complex array whose
 * argument name selects the mode. The mode "attr" reads attributes of that element, and "text"
 * reads the text of its direct child elements. Each array entry pairs a source name with a macro
 * name. The value is put into both the template's value store and the shared defaults, and the
 * shared defaults are then updated from the template.
 */
package com.elnerix.s32ds.cross.wizard.template;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.TemplateEngine;
import org.eclipse.cdt.core.templateengine.TemplateEngine2;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Read XML element from the specified file. Concrete element can be identified
 * by process parameters 
 * 
 *
 */
public class ReadXML extends ProcessRunner {

	/**
	 * Shared by all calls; each call creates its own DocumentBuilder from it.
	 */
	protected static final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

	static {
		// do not resolve external entities or load external DTDs
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
	}

	@Override
	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor)
			throws ProcessFailureException {
		File file = new File(args[0].getSimpleValue());
		// A missing, non-regular or unreadable file fails the step before any parsing.
		if (!file.exists() || !file.isFile() || !file.canRead()) {
			throw new ProcessFailureException("Error reading file: " + file);
		}
		String elem = args[1].getSimpleValue();
		// The mode is taken from the name of the third argument, not its value.
		String mode = args[2].getName();

		try {
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(file);

			// Merges adjacent text nodes, so a child's text comes back as one piece.
			doc.getDocumentElement().normalize();

			Map<String, String> macros = template.getValueStore();
			Map<String, String> map = TemplateEngine.getSharedDefaults();

			// Searches the whole document, not only the root, and only the first element found is
			// used.
			NodeList nList = doc.getElementsByTagName(elem);

			if (nList.getLength() < 1) {
				throw new ProcessFailureException("XML Element not found: " + elem + " in file " + file);
			}

			Element el = (Element)nList.item(0);
			
			for (ProcessArgument[] pa: args[2].getComplexArrayValue()) {
				String value = null;
				String name = pa[0].getSimpleValue();
				String var = pa[1].getSimpleValue();
				// Entries without a macro name are skipped before the mode is checked.
				if (var == null) {
					continue;
				}
				if (mode.equals("attr")) {
					value = el.getAttribute(name);
				} else if (mode.equals("text")) {
					nList = el.getChildNodes();
					for (int i=0; i< nList.getLength(); i++) {
						// Only direct children are compared. The first child whose node name
						// equals the entry name gives the value; if none does, the macro is stored
						// as null.
						if (name.equals(nList.item(i).getNodeName())) {
							value = nList.item(i).getTextContent();
							break;
						}
					}				
				} else {
					// A bad mode is reported on the first entry that reaches here, so an empty
					// array never checks the mode.
					throw new ProcessFailureException("Bad data mode: " + mode);
				}
				macros.put(var, value);
				map.put(var, value);
			}
			
			TemplateEngine2.getDefault().updateSharedDefaults(template);
			
		} catch (IOException | SAXException | ParserConfigurationException e) {
			// A ProcessFailureException thrown inside the try is not caught here, so it reaches
			// the caller with its own message.
			throw new ProcessFailureException("Cannot parse file: " + file);
		}
	}
}
