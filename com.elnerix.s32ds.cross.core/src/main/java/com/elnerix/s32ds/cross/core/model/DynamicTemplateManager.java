package com.elnerix.s32ds.cross.core.model;

import com.elnerix.s32ds.cross.core.Activator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.cdt.core.templateengine.TemplateInfo;
import org.eclipse.cdt.core.templateengine.TemplateInfo2;
import org.eclipse.cdt.core.templateengine.TemplateInitializationException;
import org.eclipse.cdt.ui.templateengine.Template;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Manage the dynamic template creation process and storage
 *
 */
public class DynamicTemplateManager {

	/** Dynamic template settings */
	private final DynamicTemplateSettings settings;
	/** The suppressed template ids */
	private final Set<String> suppressed = new HashSet<String>();
	/**
	 * One factory is shared by every parse, so the entity features set in the constructor apply to
	 * all index files.
	 */
	private final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

	private static final int BUFFER_SIZE = 4096;

	/**
	 * Constructor.
	 * @param settings the settings for under procedure data
	 */
	public DynamicTemplateManager(final DynamicTemplateSettings settings) {
		this.settings = settings;
		// Do not resolve external entities in the template index files
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// If the parser does not support one of these features, the error is logged and
			// parsing still goes ahead with the factory as it stands.
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			Activator.log(e);
		}
	}

	/**
	 * Get the dynamic template settings
	 *
	 * @return the settings
	 */
	public DynamicTemplateSettings getSettings() {
		return settings;
	}

	/**
	 * Retrieve the CDT templates from plugin dynamic templates directory. 
	 *
	 * @return the CDT templates retrieved from dynamic templates folder
	 */
	public List<Template> readDynamic() {
		// The suppressed set is cleared first, so repeated reads do not keep ids from an earlier
		// scan.
		suppressed.clear();
		final List<Template> res = new ArrayList<>();
		// The settings location is appended to the installation path as a plain string. A missing
		// or non-directory path yields an empty list.
		final File templ = new File(Platform.getInstallLocation().getURL().getFile() + settings.getLocation());
		if (templ.exists() && templ.isDirectory()) {
			parseDir(res, suppressed, templ);
		}
		return res;
	}
	
	public Collection<String> getSuppressed() {
		return Collections.unmodifiableCollection(suppressed);
	}
	
	private void parseDir(final List<Template> res, final Set<String> sup, final File root) {
		final File idx = new File(root, settings.getIndex());
		// A directory that holds the index file is treated as one template set. Its subdirectories
		// and archives are not scanned.
		if (idx.exists() && idx.isFile()) {
			parseIndex(res, sup, idx);
		} else {
			// listFiles returns null when the path cannot be listed, for example after an I/O
			// error.
			if (root.listFiles() == null) {
				return;
			}
			for (final File f : root.listFiles()) {
				if (f.isDirectory()) {
					parseDir(res, sup, f);
				} else {
					if (f.getName().toLowerCase().endsWith(".zip")) {
						try {
							// Each archive is extracted to its own temporary directory and then
							// scanned like a normal directory. An index file inside it is found
							// there.
							final java.nio.file.Path dir = Files.createTempDirectory("Dynamic.Template.Unzip.");
							unzip(f.getAbsolutePath(), dir.toString());
							parseDir(res, sup, dir.toFile());
							// The extracted files remain until the JVM exits, so anything parsed
							// from them stays readable for the rest of the session.
							recursiveDeleteOnExit(dir);
						} catch (final IOException e) {
							Activator.log(e);
						}
					}
				}
			}
		}
	}

	public static void recursiveDeleteOnExit(final java.nio.file.Path path) {
		try {
			// deleteOnExit removes paths in reverse order of registration. Because each directory
			// is registered before its contents, the files are deleted first and the directory can
			// then be removed while it is empty.
			Files.walkFileTree(path, new SimpleFileVisitor<java.nio.file.Path>() {
				@Override
				public FileVisitResult visitFile(java.nio.file.Path file, BasicFileAttributes attrs) {
					file.toFile().deleteOnExit();
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult preVisitDirectory(java.nio.file.Path dir, BasicFileAttributes attrs) {
					dir.toFile().deleteOnExit();
					return FileVisitResult.CONTINUE;
				}
				
			});
		} catch (IOException e) {
			Activator.log(e);
		}
	}

	/**
	 * Parse the index.
	 *
	 * @param res the result list
	 * @param sup the suppressed set 
	 * @param f the index file
	 */
	private void parseIndex(final List<Template> res, final Set<String> sup, final File f) {
		// The stream is closed even when parsing fails. Read errors are logged and add no
		// templates.
		try (FileInputStream in = new FileInputStream(f)) {
			parse(res, sup, in, f.getName());
		} catch (IOException e) {
			Activator.log(e);
		}
	}

	private void parse(final List<Template> res, final Set<String> sup, final InputStream is, final String name) {
		Document doc = null;
		try {
			final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(is);
		} catch (Exception e) {
			// A file that cannot be parsed is logged and skipped as a whole. Templates already
			// collected from other files are kept.
			Activator.log(e, "Cannot parse file: " + name);
			return;
		}
		doc.getDocumentElement().normalize();
		NodeList nList = doc.getElementsByTagName(settings.getTemplate());
		for (int temp = 0; temp < nList.getLength(); temp++) {
			Node nNode = nList.item(temp);
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
				Element eElement = (Element) nNode;
				String id = eElement.getAttribute("id");
				String fPatt = eElement.getAttribute("filterPattern");
				String loc = eElement.getAttribute("location");
				String pType = eElement.getAttribute("projectType");
				String suppress = eElement.getAttribute("suppress");
				
				// DOM getAttribute returns an empty string for a missing attribute. Blank items in
				// the comma list are skipped, and the rest are added trimmed.
				if (suppress != null && !suppress.isEmpty()) {
					for (String s : suppress.split(",")) {
						if (!s.trim().isEmpty()) {
							sup.add(s.trim());
						}
					}
				}
				
				// A template with no project type gets "newTemplate".
				if (pType == null || pType.isEmpty()) {
					pType = "newTemplate";
				}
				// getElementsByTagName matches descendants at any depth. The LinkedHashSet keeps
				// document order and drops duplicate toolchain ids.
				Set<String> tcSet = new LinkedHashSet<String>();
				NodeList nl = eElement.getElementsByTagName("toolChain");
				for (int i = 0; i < nl.getLength(); i++) {
					tcSet.add(((Element) nl.item(i)).getAttribute("id"));
				}
				List<String> catIds = new ArrayList<String>();
				nl = eElement.getElementsByTagName("parentCategory");
				for (int i = 0; i < nl.getLength(); i++) {
					catIds.add(((Element) nl.item(i)).getAttribute("id"));
				}
				final TemplateInfo templateInfo = new TemplateInfo2(id, pType, fPatt, loc,
						settings.getPluginId(), tcSet, null, false, catIds);
				try {
					final Template t = new DynamicTemplate(templateInfo);
					res.add(t);
				} catch (TemplateInitializationException e) {
					Activator.log(e);
				}
			}

		}
	}

	/**
	 * Method checks whether file is zip archive
	 * @param file file to check
	 * @return true if zip else false
	 */
	public static boolean isZipFile(final File file) {
		if (file.isDirectory()) {
			return false;
		}
		if (!file.canRead()) {
			return false;
		}
		// Files shorter than four bytes cannot hold the signature and are rejected before they are
		// opened.
		if (file.length() < 4) {
			return false;
		}
		try (FileInputStream in = new FileInputStream(file)) {
			final DataInputStream dis = new DataInputStream(new BufferedInputStream(in));
			final int n = dis.readInt();
			dis.close();
			// readInt reads the first four bytes big-endian and compares them with the ZIP local
			// file header signature.
			return n == 0x504b0304;
		} catch (IOException e) {
			Activator.log(e);
		}
		return false;
	}

	/**
	 * Unzip.
	 *
	 * @param zipFile the zip file
	 * @param outputFolder the output folder
	 */
	public static void unzip(final String zipFile, final String outputFolder) {

		// A null or empty path returns without doing anything and without logging.
		if((zipFile == null) || (outputFolder == null)) return;
		if((zipFile.isEmpty()) || (outputFolder.isEmpty())) return;

        File destDir = new File(outputFolder);

        if (!destDir.exists())
        	createDir(destDir);

        try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFile))) {

        	ZipEntry entry = zipIn.getNextEntry();
            // A null first entry means an empty archive, and nothing is extracted. Otherwise
            // extractEntry walks every remaining entry.
            if(entry != null) extractEntry(outputFolder, zipIn, entry);

        } catch (FileNotFoundException e) {
			Activator.log(e);
		} catch (IOException e) {
			Activator.log(e);
		}
    }

	/**
	 * Creates supplied directory
	 * @param destDir path to the directory
	 */
	private static void createDir(File destDir) {
		try {
			destDir.mkdir();
		} catch (SecurityException e) {
			Activator.log(e);
		}
	}

	/**
	 * Extracts contents from a ZIP entry and writes to destination folder
	 * @param outputFolder where to extract
	 * @param zipIn input stream to read from
	 * @param entry archive entry
	 * @return archive entry
	 * @throws IOException IO exception
	 */
	private static ZipEntry extractEntry(final String outputFolder, ZipInputStream zipIn,
			ZipEntry entry) throws IOException {

		// The trailing separator keeps a sibling folder from passing the prefix test. For example,
		// "/tmp/out2/x" does not start with "/tmp/out/".
		final String outputRoot = new File(outputFolder).getCanonicalPath() + File.separator;
		while (entry != null) {
		    String filePath = outputFolder + File.separator + entry.getName();

		    // Skip entries which would be written outside of the output folder
		    if (!new File(filePath).getCanonicalPath().startsWith(outputRoot)) {
		        // nothing to extract
		    } else if (!entry.isDirectory())
		        extractFile(zipIn, filePath);
		    else {
		        // Only one directory level is created here. Intermediate directories must come
		        // from earlier directory entries in the archive.
		        File dir = new File(filePath);
		        createDir(dir);
		    }

		    // The current entry is closed before moving on, so the next read starts at the
		    // following entry's data.
		    zipIn.closeEntry();
		    entry = zipIn.getNextEntry();
		}

		return entry;
	}

	/**
	 * Writes buffered input into unzipped file
	 * @param zipIn input stream to read from
	 * @param filePath pathname
	 * @throws IOException IO exception
	 */
	private static void extractFile(final ZipInputStream zipIn, final String filePath)
			throws IOException {

		new File(filePath).getParentFile().mkdirs();
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
		byte[] bytesIn = new byte[BUFFER_SIZE];
		try {
			int read = 0;
			// A read error during copying is logged, not rethrown, which can leave a partly
			// written file. The stream is still closed in the finally block.
			while ((read = zipIn.read(bytesIn)) != -1)
				bos.write(bytesIn, 0, read);

		} catch (IOException e) {
			Activator.log(e);
		} finally {
			bos.close();
		}
	}
}
