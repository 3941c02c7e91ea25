package com.ralvelor.s32ds.cle.ide.sdk.core;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.ExternalSDK;
import com.elnerix.s32ds.cross.sdk.internal.ImportSDK;
import com.elnerix.s32ds.cross.sdk.internal.SDKLoadException;
import com.elnerix.s32ds.cross.sdk.internal.SDKValidator;
import com.elnerix.s32ds.cross.sdk.ui.internal.handler.SDKImportUICallbackHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Class to handle the import of a set SDK packages
 * 
 */
public class SDKImportHandler {
	/**
	 * Optional; when it is null, a failed header check keeps the header unchanged and each SDK
	 * loads from the folder it was found in.
	 */
	private SDKImportUICallbackHandler ch;

	/**
	 * Imports the content of a ZIP file (that must contain sources.xml)
	 * 
	 * @param destinationFolder
	 *            destination folder
	 * @param remotePath
	 *            a zip file or an already unzipped directory containing SDK files
	 * @return List<ISDK> - a list containing references to all successfully imported SDK packages
	 * @throws SDKLoadException
	 */
	public List<ISDK> importSDK(String destinationFolder, String remotePath) throws SDKLoadException {
		File dest = new File(destinationFolder);
		File zip = new File(remotePath);
		// Origin 2 marks a copied or extracted folder, which cleanSDKFolder deletes fully when an
		// SDK is declined and none is imported.
		try {
			if (zip.isDirectory()) {
				// the folder with its contents; files already in the destination are replaced
				try (Stream<Path> files = Files.walk(zip.toPath())) {
					for (Path file : (Iterable<Path>) files::iterator) {
						Path target = dest.toPath().resolve(zip.toPath().relativize(file).toString());
						if (!Files.isDirectory(target)) {
							Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
						}
					}
				}
			} else {
				unzipContent(zip, dest);
			}
			// returns the list of imported SDKs from dest.toString()
			return importSDK(dest, 2);
		} catch (SDKLoadException sle) {
			throw sle;
		} catch (Exception e) {
			throw new SDKLoadException(Messages.AbstractSDK_exception, e);
		}
	}

	/**
	 * Imports the content of a local folder that must contain the sources.xml
	 * 
	 * @param localFolder
	 *            external SDK folder
	 * @return List<ISDK> - a list containing references to all successfully imported SDK packages
	 * @throws SDKLoadException
	 */
	public List<ISDK> importSDK(String localFolder) throws SDKLoadException {
		// Origin 3 marks a user's own folder; cleanSDKFolder never deletes its contents
		// recursively.
		try {
			File sdkLocalFolder = new File(localFolder);
			// returns the list of imported SDKs from sdkLocalFolder.toString()
			return importSDK(sdkLocalFolder, 3);
		} catch (SDKLoadException sle) {
			throw sle;
		} catch (Exception e) {
			throw new SDKLoadException(Messages.AbstractSDK_exception, e);
		}
	}

	/**
	 * Sets a handler to inform the initiator about the import status.
	 *
	 * @param handler
	 *            {@link SDKImportUICallbackHandler}
	 */
	public void setSDKImportUICallbackHandler(final SDKImportUICallbackHandler handler) {
		this.ch = handler;
	}

	/**
	 * The origin is reported before loading. Both stored SDK lists are saved afterwards, even if
	 * nothing was imported; on failure nothing is saved.
	 */
	private List<ISDK> importSDK(File sdkFolder, int from) throws Exception {
		List<ISDK> imported = null;

		try {
			if (ch != null)
				ch.setImportOrigin(from);
			imported = importFromDir(sdkFolder, from);
			ImportSDK.storeImportSDKs();
			ExternalSDK.storeExternalSDKs();
		} catch (Exception e) {
			throw e;
		}

		return imported;
	}

	private List<ISDK> importFromDir(File sdkFolder, int from) throws Exception {
		List<ISDK> sdkList = new ArrayList<>();
		File sdkXmlEntry = getSourceXmlFile(sdkFolder);
		String contents = null;
		try (FileInputStream fis = new FileInputStream(sdkXmlEntry)) {
			contents = SDKUtils.toString(fis);
			// An empty sources.xml is rejected before parsing.
			if (contents == null || contents.length() == 0) {
				throw new SDKLoadException(Messages.AbstractSDK_exception);
			}
		} catch (Exception e) {
			throw e;
		}

		SDKValidator validator = new SDKValidator(null);
		SDKDescriptorParser parser = new SDKDescriptorParser();
		parser.addErrorsHandler(new SDKImportStatusHandler());
		Map<String, SDKHeader> headers = parser.loadSDKHeaders(contents);
		boolean declined = false;
		for (String identifier : headers.keySet()) {
			SDKHeader head = headers.get(identifier);
			String errMsg = null;
			String name = head.getName();
			String version = head.getVersion().toString();
			ISDK sdkObject;

			// Each check runs only if the previous one passed, so errMsg names the first failure.
			// For example, a valid name with a bad version reports bad_version.
			errMsg = Messages.SDKManagementWidget_bad_name;
			SDKValidator.Result res = validator.validateName(name);
			if (res == SDKValidator.Result.VALIDATION_OK) {
				errMsg = Messages.SDKManagementWidget_bad_version;
				res = validator.validateVersion(version);
			}
			if (res == SDKValidator.Result.VALIDATION_OK) {
				errMsg = Messages.SDKManagementWidget_sdk_exists;
				res = validator.validateExists(name, version);
			}

			if (res != SDKValidator.Result.VALIDATION_OK) {
				head = requestRename(head, errMsg);
				// A null header means the rename was declined. That SDK is skipped and the loop
				// goes on with the remaining headers; the folder is cleaned after the loop if
				// nothing was imported.
				if (head == null) {
					declined = true;
					continue;
				} else {
					name = head.getName();
					version = head.getVersion().toString();
				}
			}

			errMsg = null;
			String sdkFolderLoc = requestSourceLocation(head, sdkFolder);
			// A null location skips this SDK and leaves the folder as it is.
			if (sdkFolderLoc == null) {
				continue;
			}
			sdkObject = parser.loadSDK(contents, identifier, null, from, sdkFolderLoc);

			sdkObject.setHeader(head);
			sdkObject.setEnv(
					SDKSupportPlugin.createEnvironment(name, version, false, true, sdkFolderLoc, name));

			// The SDK is registered here. It is persisted only when importSDK stores the lists
			// after the loop.
			SDKUtils.add(sdkObject, true);
			sdkList.add(sdkObject);
		}

		if (declined && sdkList.isEmpty()) {
			cleanSDKFolder(sdkFolder, from);
		}

		return sdkList;
	}

	/**
	 * Extract zip contents to the destination folder
	 *
	 * @param zipFile
	 *            Zip file to extract
	 * @param destinationFolder
	 *            Destination folder
	 * @param skipFiles
	 *            files in the zip to skip
	 * @throws Exception
	 */
	private void unzipContent(File zipFile, File destinationFolder, String... skipFiles) throws Exception {

		try (ZipFile zip = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> e = zip.entries();
			List<String> skip = Arrays.asList(skipFiles);

			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				// Names must match entry names exactly; the only caller passes no names.
				if (skip.contains(entry.getName())) {
					continue;
				}
				// The same size is used for reads and for the output stream buffer.
				int BUFFER = 2048;
				byte data[] = new byte[BUFFER];
				// write the files to the disk
				File destFile = new File(String.format("%s%s%s", destinationFolder, //$NON-NLS-1$
						FileSystems.getDefault().getSeparator(), entry.getName()));
				// reject entries that would be written outside the destination folder
				if (!destFile.getCanonicalPath()
						.startsWith(destinationFolder.getCanonicalPath() + File.separator)) {
					// The separator added to the prefix stops a sibling folder such as "dest2"
					// from matching "dest". Entries already extracted stay on disk.
					throw new SDKLoadException(Messages.AbstractSDK_exception);
				}
				if (entry.isDirectory()) {
					destFile.mkdirs();
					continue;
				}
				// Archives may list files before their folders, or omit folder entries altogether.
				destFile.getParentFile().mkdirs();
				try (BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));
						BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(destFile), BUFFER);) {
					int currentByte;
					while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, currentByte);
					}
					dest.flush();
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	private File getSourceXmlFile(File sdkFolder) throws SDKLoadException {
		File sdkXmlEntry = new File(sdkFolder, "sources.xml");
		if (!sdkXmlEntry.exists() || !sdkXmlEntry.canRead()) {
			throw new SDKLoadException(
					String.format(Messages.SDKManagementWidget_not_found, "sources.xml", sdkFolder));
		}
		return sdkXmlEntry;
	}

	private void cleanSDKFolder(File sdkFolder, int from) {
		// Only origin 2 is deleted recursively. Otherwise delete() removes the folder only if it
		// is empty.
		boolean isFromUrl = (from == 2);
		if (isFromUrl && sdkFolder.exists() && sdkFolder.isDirectory()) {
			SDKUtils.deleteFolder(sdkFolder);
		}
		sdkFolder.delete();
	}

	private SDKHeader requestRename(final SDKHeader head, String errorMessage) {
		// With no handler the header comes back unchanged, so an SDK that failed validation is
		// still imported.
		return (ch != null) ? ch.requestRename(head, errorMessage) : head;
	}

	private String requestSourceLocation(final SDKHeader head, File currentLocation) {
		return (ch != null) ? ch.requestSourceLocation(head, currentLocation) : currentLocation.toString();
	}
}
