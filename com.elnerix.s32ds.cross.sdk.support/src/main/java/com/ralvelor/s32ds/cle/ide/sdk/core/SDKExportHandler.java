package com.ralvelor.s32ds.cle.ide.sdk.core;

import com.elnerix.s32ds.cross.sdk.IExternalSDK;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.internal.AbstractSDK;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * SDKExportHandler is the handler that provides the capability to export sdk in zip archive format.<br>
 */
public class SDKExportHandler {

	/**
	 * Exports the specified SDK as zip archive. Errors are logged.
	 *
	 * @param path
	 *            - location of the target zip.
	 * @param sdk
	 *            - SDK to be exported
	 * @param isExportDescriptorOnly
	 *            - if <code>true</code>, only the SDK descriptor is written to the archive
	 * @param pm
	 *            - progress monitor
	 */
	public void exportSDK(String path, final IExternalSDK sdk, boolean isExportDescriptorOnly, IProgressMonitor pm) {
		// Total work is unknown, so worked(500) per file only animates the progress bar.
		pm.beginTask(String.format(Messages.SDKExportHandler_creating_archive_message, path), IProgressMonitor.UNKNOWN);
		// Any existing file at path is overwritten. Failures are logged rather than thrown, and
		// the monitor is always closed.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
			// Add SDK descriptor
			final String descriptorContent = AbstractSDK.getSDKsString(Arrays.asList(new ISDK[] { sdk }));
			// The descriptor is written as the first entry. The folder's own top-level sources.xml
			// is skipped later, so the archive holds only one.
			ZipEntry descriptorEntry = new ZipEntry("sources.xml");
			zip.putNextEntry(descriptorEntry);
			// Encoded with the platform default charset.
			zip.write(descriptorContent.getBytes());
			zip.closeEntry();
			// Add content
			if (!isExportDescriptorOnly) {
				// The environment value is the SDK folder. Variable references in it are resolved
				// in compressContent.
				compressContent(zip, Paths.get(sdk.getEnv().getValue()), sdk.getEnv().getName(), path, pm);
			}
		} catch (Exception ex) {
			SDKSupportPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", Messages.AbstractSDK_exception_store, ex));
		} finally {
			pm.done();
		}
	}

	/**
	 * Compresses the content of {@code sdkPathIn} into the specified zip stream.
	 *
	 * @param zip
	 *            - {@link ZipOutputStream} the zip stream that will be written
	 * @param sdkPathIn
	 *            - location of the SDK folder
	 * @param envName
	 *            - SDK Environment name in string format
	 * @param zipPath
	 *            - location of the target zip.
	 * @param pm
	 *            - progress monitor, may be <code>null</code>
	 * @throws IOException
	 *             - if an error occurs while writing in the zip stream
	 */
	private void compressContent(ZipOutputStream zip, final Path sdkPathIn, String envName, String zipPath, IProgressMonitor pm) throws IOException {
		// Resolves variable references in the stored path before walking it.
		String path = SDKSupportPlugin.performStringSubstitution(sdkPathIn.toString(), envName);
		final Path sdkPath = new File(path).toPath();
		// Only regular files get entries, so empty directories are not archived. Symbolic links to
		// directories are not followed.
		Files.walkFileTree(sdkPath, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				if (pm != null) {
					pm.worked(500);
					pm.subTask(String.format(Messages.SDKExportHandler_processing_message, file.getFileName()));
				}
				Path f = sdkPath.relativize(file);
				// Only the top-level sources.xml is skipped, nested ones are kept. The target zip
				// is also skipped if it lies inside the SDK folder, otherwise it would be archived
				// while still being written.
				if (f.toString().equals("sources.xml") ||
					zipPath.equals(file.toFile().getPath())) { // filter SDK sources xml and zip file if added in the source folder
					return FileVisitResult.CONTINUE;
				}
				try (BufferedInputStream origin = new BufferedInputStream(new FileInputStream(file.toFile()), 2048)) {
					// Entry names are paths relative to the SDK root, so the archive has no
					// leading folder.
					ZipEntry entry = new ZipEntry(f.toString());
					zip.putNextEntry(entry);
					byte data[] = new byte[2048];
					int count;
					while ((count = origin.read(data, 0, 2048)) != -1) {
						zip.write(data, 0, count);
					}
					zip.closeEntry();
				}
				return FileVisitResult.CONTINUE;
			};
		});
	}
}
