package com.elnerix.license.cll;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.util.LinkedList;

/**
 * JNI wrapper around the native CLL libraries.
 * 
 */
public class CLL implements ICLL {

	/**
	 * Static fields initialise in textual order. Both OS flags must stay above libs, because
	 * initLibList reads IS_OS_LINUX and would otherwise see false and pick the Windows list.
	 */
	private static final boolean IS_OS_WINDOWS = getOSMatchesName("Windows");
	/**
	 * The os.name test is a case-sensitive prefix match, so both spellings are checked.
	 */
	private static final boolean IS_OS_LINUX = getOSMatchesName("Linux")
			|| getOSMatchesName("LINUX");
	/**
	 * With "." the extraction path becomes tempdir/./, so the libraries land directly in the
	 * temporary directory.
	 */
	private static final String LIB_BIN = ".";
	private static final String[] libs = initLibList();

	static {
		// Throwing here fails class initialisation, so no CLL method can be used on any other
		// platform.
		if (!IS_OS_WINDOWS && !IS_OS_LINUX)
			throw new IllegalStateException(
					"Can't detect OS: " + System.getProperty("os.name"));
		// If any library is missing from java.library.path, the whole list is extracted from the
		// jar and loaded from a temporary directory instead.
		try {
			loadLibs();
		} catch (UnsatisfiedLinkError e) {
			// Fall back to the libraries bundled in the jar
			loadLibsFromJar();
		}
	}

	/**
	 * Libraries load in list order, and clljni comes last.
	 */
	private static void loadLibs() {
		for (String lib : libs) {
			System.loadLibrary(lib);
		}
	}

	/**
	 * The array order is the load order used by loadLibs and loadLibsFromJar. Only the Windows
	 * list starts with FNP_Act_Installer.
	 */
	private static String[] initLibList() {
		if (IS_OS_LINUX) {
			return new String[] { "cll_app_libFNP", "cll_app",
					"cll_svr_libFNP", "cll_svr", "FnpCommsSoap", "clljni" };
		} else {
			return new String[] { "FNP_Act_Installer", "cll_app_libFNP",
					"cll_app", "cll_svr_libFNP", "cll_svr", "FnpCommsSoap",
					"clljni" };
		}
	}

	private static boolean getOSMatchesName(String osNamePrefix) {
		return isOSNameMatch(System.getProperty("os.name"), osNamePrefix);
	}

	/**
	 * Copies every library out of the jar, then loads them, then registers a shutdown hook that
	 * deletes the copies and the folder.
	 */
	private static void loadLibsFromJar() {
		final LinkedList<File> deleteFiles = new LinkedList<>();
		String outputFolder;
		try {
			outputFolder = Files.createTempDirectory("s32dsCLLlibs").toString()
					+ File.separator + LIB_BIN + File.separator;
		} catch (IOException e) {
			throw new RuntimeException("Failed to create folder for required DLLs", e);
		}
		// The folder entries are added first, and each copied file is added at the front. Files
		// are therefore deleted before the directories, which File.delete removes only when empty.
		deleteFiles.add(new File(outputFolder));
		deleteFiles.add(new File(outputFolder).getParentFile());

		for (String lib : libs) {
			String libOSName;

			try {
				// System.mapLibraryName would give libFnpCommsSoap.so on Linux, but the bundled
				// file has no lib prefix.
				if (IS_OS_LINUX && "FnpCommsSoap".equals(lib))
					libOSName = "FnpCommsSoap.so";
				else
					libOSName = System.mapLibraryName(lib);

				InputStream in = CLL.class
						.getResourceAsStream("/" + libOSName);
				final String libPath = outputFolder + libOSName;
				final File fileOut = new File(libPath);
				fileOut.getParentFile().mkdirs();
				ReadableByteChannel rbc = Channels.newChannel(in);

				FileOutputStream fos = new FileOutputStream(fileOut);
				// Long.MAX_VALUE as the count means the whole resource is copied, whatever its
				// size.
				fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
				fos.close();
				deleteFiles.addFirst(fileOut);
			} catch (Exception e) {
				// Any failure while copying one library aborts the whole fallback with that
				// library's name.
				throw new RuntimeException("Failed to load required DLL: " + lib, e);
			}
		}

		// Loading is a separate pass, so every library is already on disk before the first
		// System.load.
		for (String lib : libs) {
			String libOSName;
			if (IS_OS_LINUX && "FnpCommsSoap".equals(lib))
				libOSName = "FnpCommsSoap.so";
			else
				libOSName = System.mapLibraryName(lib);

			final String libPath = outputFolder + libOSName;

			// On Linux only clljni is loaded by absolute path. The other extracted libraries are
			// not passed to System.load here.
			if (IS_OS_LINUX) {
				if ("clljni".equals(lib))
					System.load(libPath);
			} else {
				System.load(libPath);
			}
		}

		// Deletion waits for JVM exit. A false return from File.delete is ignored.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				for (File f : deleteFiles) {
					f.delete();
				}
			}
		});
	}

	/**
	 * A null os.name matches nothing, which makes the static initialiser throw.
	 */
	private static boolean isOSNameMatch(String osName, String osNamePrefix) {
		if (osName == null) {
			return false;
		}
		return osName.startsWith(osNamePrefix);
	}

	/**
	 * Installs the local license service.
	 * 
	 * @param productName
	 *            the product name.
	 * @return CLL Reason object.
	 */
	public CLLReason installService(String productName) {
		return cllInstallService(productName);
	}

	/**
	 * Installs the local license service.
	 * 
	 * @param productName
	 *            the product name.
	 * @return CLL Reason object.
	 */
	private native static CLLReason cllInstallService(String productName);

	/**
	 * Uninstalls the local license service.
	 * 
	 * @param productName
	 *            the product name.
	 * @return CLL Reason object.
	 */
	public CLLReason uninstallService(String productName) {
		return cllUninstallService(productName);
	}

	/**
	 * Uninstalls the local license service.
	 * 
	 * @param productName
	 *            the product name.
	 * @return CLL Reason object.
	 */
	private static native CLLReason cllUninstallService(String productName);

	/**
	 * Verifies that feature is available to use.
	 */
	public CLLReason verifyLicenseAvailability(String productName,
			String featureName, String version) {
		return cllVerifyLicenseAvailability(productName, featureName,
				version);
	}

	/**
	 * Verifies that feature is available to use.
	 */
	private native static CLLReason cllVerifyLicenseAvailability(
			String productName, String featureName, String version);

	/**
	 * Collects information about activated features
	 */
	public CLLFeatureDetail listActivatedFeatures(String activationID,
			CLLReason ppReason) {
		return cllListActivatedFeatures(activationID, ppReason);
	}

	/**
	 * Collects information about activated features
	 */
	private native static CLLFeatureDetail cllListActivatedFeatures(
			String activationID, CLLReason ppReason);

	/**
	 * Loads information about features from an ASR file.
	 */
	public CLLReason loadASR(String ASRFileName) {
		return cllLoadASR(ASRFileName);
	}

	/**
	 * Loads information about features from an ASR file.
	 */
	private native static CLLReason cllLoadASR(String ASRFileName);

	/**
	 * Sets the license location: a directory or a license server.
	 */
	public CLLReason setLicenseLocation(String directory,
			String serverNameOrIP, int serverPort) {
		return cllSetLicenseLocation(directory, serverNameOrIP, serverPort);
	}

	/**
	 * Sets the license location: a directory or a license server.
	 */
	private native static CLLReason cllSetLicenseLocation(
			String directory, String serverNameOrIP, int serverPort);

	/**
	 * Configures a proxy which will be used for communication with Activation
	 * services
	 */
	public CLLReason configureProxy(String proxyHost, int proxyPort,
			String proxyUser, String proxyPassword) {
		return cllConfigureProxy(proxyHost, proxyPort, proxyUser,
				proxyPassword);
	}

	/**
	 * Configures a proxy which will be used for communication with Activation
	 * services
	 */
	private native static CLLReason cllConfigureProxy(String proxyHost,
			int proxyPort, String proxyUser, String proxyPassword);

	/**
	 * Activates license.
	 */
	public CLLReason activateLicense(String activationID,
			CLLActivationType activationType, String saveFileName,
			Long duration, Long quantity) {
		// duration and quantity are unboxed for the native call, so null throws
		// NullPointerException before any native code runs.
		return cllActivateLicense(activationID, activationType, saveFileName,
				duration, quantity);
	}

	/**
	 * Activates license.
	 */
	private native static CLLReason cllActivateLicense(String activationID,
			CLLActivationType activationType, String saveFileName,
			long duration, long quantity);

	/**
	 * Processes response for Offline activation.
	 */
	public CLLReason processOfflineResponse(String responseFileName) {
		return cllProcessOfflineResponse(responseFileName);
	}

	/**
	 * Processes response for Offline activation.
	 */
	private native static CLLReason cllProcessOfflineResponse(
			String responseFileName);

	/**
	 * Repairs previously activated license.
	 */
	public CLLReason repairLicense(String activationID, boolean bOfflineFNO,
			String saveFileName) {
		return cllRepairLicense(activationID, bOfflineFNO, saveFileName);
	}

	/**
	 * Repairs previously activated license.
	 */
	private native static CLLReason cllRepairLicense(String activationID,
			boolean bOfflineFNO, String saveFileName);

	/**
	 * Returns activated license.
	 */
	public CLLReason returnLicense(String activationID, boolean bOfflineFNO,
			String saveFileName) {
		return cllReturnLicense(activationID, bOfflineFNO, saveFileName);
	}

	/**
	 * Returns activated license.
	 */
	private native static CLLReason cllReturnLicense(String activationID,
			boolean bOfflineFNO, String saveFileName);

	/**
	 * Returns detailed list of features.
	 */
	public CLLFeatureDetail listFeatures(String productName,
			String featureName, String version, CLLReason ppReason) {
		return cllListFeatures(productName, featureName, version, ppReason);
	}

	/**
	 * Returns detailed list of features.
	 */
	private native static CLLFeatureDetail cllListFeatures(
			String productName, String featureName, String version,
			CLLReason ppReason);

	/**
	 * Checks out a feature.
	 */
	public CLLReason checkoutFeature(String productName, String featureName,
			String version, CLLFeatureDetail ppFeatureDetail, boolean bTest) {
		return cllCheckoutFeature(productName, featureName, version,
				ppFeatureDetail, bTest);
	}

	/**
	 * Checks out a feature.
	 */
	private native static CLLReason cllCheckoutFeature(String productName,
			String featureName, String version,
			CLLFeatureDetail ppFeatureDetail, boolean bTest);

	/**
	 * Refreshes activation information of a license.
	 */
	public CLLReason refreshLicense(String activationID, boolean bOfflineFNO,
			String saveFileName, long duration, long quantity) {
		return cllRefreshLicense(activationID, bOfflineFNO, saveFileName,
				duration, quantity);
	}

	/**
	 * Refreshes activation information of a license.
	 */
	private native static CLLReason cllRefreshLicense(
			String activationID, boolean bOfflineFNO, String saveFileName,
			long duration, long quantity);

	/**
	 * Checkin already retrieved feature.
	 * 
	 * @param featureName
	 *            the name of the feature which has to be checked in.
	 */
	public void checkinFeature(String featureName) {
		cllCheckinFeature(featureName);
	}

	/**
	 * Checkin already retrieved feature.
	 * 
	 * @param featureName
	 *            the name of the feature which has to be checked in.
	 */
	private native static void cllCheckinFeature(String featureName);

	/**
	 * Selects the test server for FNO operations (default is Production
	 * server)
	 */
	public void setFNOUrlForTesting(boolean bUseTestUrl) {
		cllSetFNOUrlForTesting(bUseTestUrl);
	}

	/**
	 * Selects the test server for FNO operations (default is Production
	 * server)
	 */
	private native static void cllSetFNOUrlForTesting(boolean bUseTestUrl);
}
