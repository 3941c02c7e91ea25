/*
 * Tests importing SDK folders into a destination, numbering the SDKs that MCAL configuration
 * imports generate, and cloning an SDK from a Git repository. folder builds temporary trees whose
 * files each hold their own path in a C comment. headers lists the file names of an SDK's headers.
 * The SDK registry outlives a test and even a run in the same workspace, so tests remove or forget
 * SDKs of their names before importing. Ids take the form name_version_PATH; for example,
 * CopiedSDK at version 1.0 becomes CopiedSDK_1.0_PATH.
 */
package com.elnerix.s32ds.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.AbstractSDK;
import com.elnerix.s32ds.cross.sdk.internal.GitSDK;
import com.elnerix.s32ds.cross.sdk.internal.ImportSDK;
import com.elnerix.s32ds.cross.sdk.ui.internal.handler.SDKImportUICallbackHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.ImportMcalSdkHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.SDKImportHandler;

/**
 * The clone of a Git SDK, as the Clone from Git button of the SDK page runs it once a folder is
 * chosen; and the rules of an SDK folder imported into a destination, and the numbering and modules
 * of the SDKs that successive MCAL imports generate.
 */
public class SdkImportTest {

	/** A folder holding the files, each with its path as content. */
	public static Path folder(String... files) throws Exception {
		// A fresh directory per call, so trees from different calls never overlap. With no
		// arguments it returns an empty directory, which the Git test uses for its descriptor.
		Path dir = Files.createTempDirectory("sdk");
		for (String file : files) {
			// Creates the parent directories of nested paths such as "Adc/inc/Adc.h". For a
			// top-level file the parent is dir itself, which already exists.
			Files.createDirectories(dir.resolve(file).getParent());
			Files.writeString(dir.resolve(file), "/* " + file + " */\n");
		}
		return dir;
	}

	public static List<String> headers(String sdkId) {
		// The lookup result is used unchecked, so an unknown id fails with an exception instead of
		// returning an empty list.
		return Arrays.stream(SDKUtils.getSDKbyID(sdkId).getHeaders(null)).map(h -> h.lastSegment()).collect(Collectors.toList());
	}

	@Test
	void folderImportedIntoADestinationBringsItsFiles() throws Exception {
		Path from = folder("inc/copied.h");
		// basePath names the source folder, so the header folder inc resolves against it.
		Files.writeString(from.resolve("sources.xml"), "<sdks><sdk name=\"CopiedSDK\" version=\"1.0\" basePath=\"" + from + "\">"
				+ "<headerFolder path=\"inc\" copy=\"false\"/></sdk></sdks>");
		// The destination is named after the SDK and does not exist yet; only its parent temporary
		// directory does.
		Path into = Files.createTempDirectory("into").resolve("CopiedSDK");
		// stored by an earlier run in the same workspace
		SDKUtils.remove(sdk -> sdk.getName().equals("CopiedSDK"));

		// Destination first, then the folder holding sources.xml.
		List<ISDK> imported = new SDKImportHandler().importSDK(into.toString(), from.toString());

		assertEquals(List.of("CopiedSDK_1.0_PATH"), imported.stream().map(ISDK::getId).collect(Collectors.toList()));
		assertTrue(Files.isRegularFile(into.resolve("inc/copied.h")));
		// After the import, the SDK's environment variable points at the destination rather than
		// at the source folder.
		assertEquals(into.toString(), imported.get(0).getEnv().getValue());
	}

	@Test
	void aDeclinedSdkOfAFolderLeavesTheFilesOfTheOthers() throws Exception {
		Path from = folder("inc/kept.h");
		// Two SDKs in one descriptor; the second one's name is taken by the registration below.
		Files.writeString(from.resolve("sources.xml"), "<sdks><sdk id=\"kept\" name=\"KeptSDK\" version=\"1.0\" basePath=\"" + from + "\">"
				+ "<headerFolder path=\"inc\" copy=\"false\"/></sdk><sdk id=\"taken\" name=\"TakenSDK\" version=\"1.0\" basePath=\"" + from + "\"/></sdks>");
		// Registers a TakenSDK with the same name and version, so importing the folder's TakenSDK
		// runs into a taken name.
		AbstractSDK.parseSDKsString("<sdks><sdk name=\"TakenSDK\" version=\"1.0\" basePath=\"" + from + "\"/></sdks>", null, ISDK.ORIGIN_EXT);
		SDKUtils.remove(sdk -> sdk.getName().equals("KeptSDK"));
		Path into = Files.createTempDirectory("into").resolve("KeptSDK");
		SDKImportHandler handler = new SDKImportHandler();
		// the user declines to rename the SDK whose name is taken, and keeps the folder of the other
		handler.setSDKImportUICallbackHandler(new SDKImportUICallbackHandler(null) {
			@Override
			public SDKHeader requestRename(SDKHeader oldHeader, String initialMessage) {
				// Returning null declines the rename, so the clashing SDK is dropped from the
				// import.
				return null;
			}

			@Override
			public String requestSourceLocation(SDKHeader sdkHeader, File defaultLocation) {
				// Accepts the default source location without asking.
				return defaultLocation.toString();
			}
		});

		List<ISDK> imported = handler.importSDK(into.toString(), from.toString());

		// Only the non-clashing SDK comes back, and its files are still copied into the
		// destination.
		assertEquals(List.of("KeptSDK_1.0_PATH"), imported.stream().map(ISDK::getId).collect(Collectors.toList()));
		assertTrue(Files.isRegularFile(into.resolve("inc/kept.h")));
	}

	@Test
	void mcalImportsNumberAfterTheHighestAndTakeOnlyTheirOwnModules() throws Exception {
		Path mcal = folder("Adc/inc/Adc.h", "Can/inc/Can.h");
		// Maps each configuration header to its module. The file is named after the SDK it
		// configures.
		Files.writeString(mcal.resolve("NumSDK_config.xml"), "<mcal_config><config name=\"Adc_Cfg.h\" module=\"Adc\"/>"
				+ "<config name=\"Can_Cfg.h\" module=\"Can\"/></mcal_config>");
		// NumSDK_GEN_9 and NumSDK_GEN_10 already exist, so the next generated SDK should be
		// numbered 11. That is one past the highest number, not one past the count.
		AbstractSDK.parseSDKsString("<sdks><sdk name=\"NumSDK\" version=\"1.0\" tags=\"mcal\" basePath=\"" + mcal + "\">"
				+ "<headerFile path=\"Adc/inc/Adc.h\" copy=\"false\"/><headerFile path=\"Can/inc/Can.h\" copy=\"false\"/></sdk>"
				+ "<sdk name=\"NumSDK_GEN_9\" version=\"1.0\" basePath=\"" + mcal + "\"/>"
				+ "<sdk name=\"NumSDK_GEN_10\" version=\"1.0\" basePath=\"" + mcal + "\"/></sdks>", null, ISDK.ORIGIN_EXT);
		ISDK sdk = SDKUtils.getSDKbyID("NumSDK_1.0_PATH");

		// The Adc import's configuration folder holds only Adc_Cfg.h, so it should take only the
		// Adc module.
		assertTrue(ImportMcalSdkHandler.performImportMcalSdkByConfiguration(sdk,
				folder("include/Adc_Cfg.h", "src/Adc_Cfg.c").toString(), "NumAdc", "1.0").isOK());
		assertTrue(ImportMcalSdkHandler.performImportMcalSdkByConfiguration(sdk,
				folder("include/Can_Cfg.h", "src/Can_Cfg.c").toString(), "NumCan", "1.0").isOK());

		// The two imports are numbered 11 and 12, in call order, and each has only the header of
		// its own module.
		assertEquals(List.of("Adc.h"), headers("NumSDK_GEN_11_1.0_PATH"));
		assertEquals(List.of("Can.h"), headers("NumSDK_GEN_12_1.0_PATH"));
		// The configuration SDK refers to its generated SDK first and then to a CONFIG SDK
		// numbered 1.
		assertEquals(List.of("NumSDK_GEN_12_1.0_PATH", "NumSDK_CONFIG_1_1.0_PATH"),
				SDKUtils.getSDKbyID("NumCan_1.0_PATH").getModules().getRefModulesSdksIds());
	}

	/** Drops the Git SDK from the list alone, as a restart does; the page's Remove does not take it. */
	static void forgetGitSdk() {
		ISDK sdk = SDKUtils.getSDKbyID("GitSDK_1.0_PATH");
		// Does nothing when the SDK is not registered, so it can run before the first import.
		if (sdk != null) {
			SDKUtils.remove(sdk, null, false);
		}
	}

	@Test
	void gitSdkIsClonedIntoAFolderAndTakesItsFiles() throws Exception {
		Path repository = folder("inc/git.h");
		// basePath "." makes the header path relative to wherever the repository is cloned.
		Files.writeString(repository.resolve("sources.xml"), "<sdks><sdk name=\"GitSDK\" version=\"1.0\" basePath=\".\">"
				+ "<headerFile path=\"inc/git.h\" copy=\"false\"/></sdk></sdks>");
		try (Git git = Git.init().setDirectory(repository.toFile()).call()) {
			git.add().addFilepattern(".").call();
			// A fixed author and committer, so the commit does not depend on the machine's Git
			// identity settings.
			git.commit().setMessage("SDK").setAuthor("test", "test@localhost").setCommitter("test", "test@localhost").call();
		}
		Path descriptor = folder();
		// The descriptor sits in its own folder and points at the repository through a file URI in
		// gitPath.
		Files.writeString(descriptor.resolve("sources.xml"), "<sdks><sdk name=\"GitSDK\" version=\"1.0\" basePath=\".\" gitPath=\""
				+ repository.toUri() + "\"/></sdks>");
		// Clears a GitSDK left over from an earlier run before importing.
		forgetGitSdk();
		new SDKImportHandler().importSDK(descriptor.toString());
		// imported but not cloned, and loaded again as at the next start
		forgetGitSdk();
		ImportSDK.loadImportSDKs();
		// The reloaded descriptor is expected to yield a GitSDK that has not been cloned yet.
		GitSDK sdk = (GitSDK) SDKUtils.getSDKbyID("GitSDK_1.0_PATH");
		Path clone = Files.createTempDirectory("clone");

		// Clones into a fresh, empty directory.
		GitSDK.importFromGit(sdk, clone.toFile(), new NullProgressMonitor(), null);

		// After the clone the SDK is READY, and its header resolves inside the clone.
		assertEquals(ISDK.STATUS.READY, sdk.getStatus());
		assertTrue(Files.isRegularFile(clone.resolve("inc/git.h")));
		assertEquals(List.of("git.h"), headers(sdk.getId()));
		// and loaded again, as at the next start
		forgetGitSdk();
		// Reloading must restore the READY status and the headers, which shows that the clone
		// location was stored.
		ImportSDK.loadImportSDKs();
		assertEquals(ISDK.STATUS.READY, SDKUtils.getSDKbyID("GitSDK_1.0_PATH").getStatus());
		assertEquals(List.of("git.h"), headers("GitSDK_1.0_PATH"));
	}
}
