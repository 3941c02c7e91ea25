package com.ralvelor.s32ds.cle.ide.sdk.core;

import com.elnerix.s32ds.cross.core.model.IModelSDK;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.AbstractSDK;
import com.elnerix.s32ds.cross.sdk.internal.ContributedExternalSdk;
import com.elnerix.s32ds.cross.sdk.internal.ContributedSDK;
import com.elnerix.s32ds.cross.sdk.internal.ImportSDK;
import com.elnerix.s32ds.cross.sdk.internal.SDKLoadException;
import com.ralvelor.s32ds.cle.ide.sdk.core.modules.SdkModule;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Static entry points that register SDKs from plug-in contributions, from persisted preferences
 * and from descriptor files, and that write the external SDK list back to the configuration
 * preferences.
 */
public class ContributedSdkHandler {

    private static final String CONTRIBUTED_EXTERNAL_SDKS_PREF_KEY = 
            "com.ralvelor.s32ds.cle.runtime.sdk.contributed.sdks"; //$NON-NLS-1$

    // XML descriptor
    private static final String SDKS_ELEMENT                = "sdks";           //$NON-NLS-1$
    private static final String SDK_ELEMENT                 = "sdk";            //$NON-NLS-1$
    private static final String SDK_ID_ATTRIBUTE            = "id";             //$NON-NLS-1$
    private static final String SDK_DESCRIPTOR_PATH_ATTRIBUTE 
    													    = "descriptorPath";  //$NON-NLS-1$

    private static final String EXTERNAL_SDK_DESCRIPTORS_DIR    = "S32DS_EXTERNAL_SDK_DESCRIPTORS_DIR"; //$NON-NLS-1$
    
    public static void loadContributedSdks() {
        // Internal contributions are loaded before the external ones.
        loadContributedInternalSdks();
        loadContributedExternalSdks();
    }
    
    public static void loadContributedInternalSdks() {
        // Delegate.
        ContributedSDK.loadContributedSDKs();
    }

    public static void loadContributedExternalSdks() {
        // Load the persisted contributed external sdks
        loadPersistedContributedExternalSdks();

        // Load from the Path Variable Descriptors directory
        loadFromDescriptorsDirectory();
    }
    
    public static Map<IStatus, List<ISDK>> loadFromDescriptorFile(String sdkDescriptorFilePath, boolean isPersistToPrefs) {
        // LinkedHashMap keeps the statuses in the order they were first produced.
        Map<IStatus, List<ISDK>> result = new LinkedHashMap<>();
        String resolvedPathToSdkManifest = null;
        try {
            IStringVariableManager svm = VariablesPlugin.getDefault().getStringVariableManager();
            resolvedPathToSdkManifest = svm.performStringSubstitution(sdkDescriptorFilePath, true);
            // loadSdks never throws. A read or parse failure comes back as an ERROR status mapped
            // to an empty list.
            result = loadSdks(resolvedPathToSdkManifest, isPersistToPrefs);
        } catch (CoreException ce) {
            // The variable could not be resolved. The unresolved path is reported, and the result
            // holds only this error.
            result.put(reportSdkLoadingError(sdkDescriptorFilePath, ce), Collections.emptyList());
        }
        return result;
    }
    
    public static Map<IStatus, List<String>> loadFromDescriptorFile(String sdkDescriptorFilePath) {
        Map<IStatus, List<String>> result = new LinkedHashMap<>();
        // This overload always persists the external SDK list after a successful load.
        Map<IStatus, List<ISDK>> status2SdksMap = loadFromDescriptorFile(sdkDescriptorFilePath, true);
        for (Map.Entry<IStatus, List<ISDK>> entry : status2SdksMap.entrySet()) {
            // Same status keys in the same order, with each SDK replaced by its id.
            result.put(entry.getKey(), entry.getValue().stream().map(IModelSDK::getId).collect(Collectors.toList()));
        }
        return result;
    }

    /**
     * Load all SDKs from the provided SDK Descriptors XML
     * 
     * @param sdkDescriptorXml The SDK Descriptors XML
     * @return The loaded SDKs grouped by the status of their registration
     * @throws SDKLoadException If nothing was loaded
     */
    public static Map<IStatus, List<ISDK>> loadFromDescriptorsXml(String sdkDescriptorXml)
            throws SDKLoadException {
        Map<IStatus, List<ISDK>> result = new LinkedHashMap<>();

        // Load SDKs
        List<ISDK> loadedSdks = new SDKDescriptorParser().loadSDKs(sdkDescriptorXml, 7);
        // Callers rely on this exception: loadSdks turns it into an error entry, and the
        // persisted-preferences load logs it.
        if (loadedSdks.isEmpty()) {
            throw new SDKLoadException("Error: no sdk loaded."); //$NON-NLS-1$
        }

        /*
         * Check if SDKs include other SDKs as dependencies
         * and register them in the proper order
         */
        List<ISDK> aggregatedSdks = loadedSdks.stream().filter(sdk -> {
            return !sdk.getModules().getRefModules().isEmpty();
        }).collect(Collectors.toList());
        // From here on loadedSdks holds only SDKs with no referenced modules. Aggregated SDKs are
        // registered in the loop below, together with their dependencies.
        loadedSdks.removeAll(aggregatedSdks);

        // register all aggregated SDKs and their dependencies
        for (ISDK aggregatedSdk : aggregatedSdks) {
            Set<SdkModule> refModules = aggregatedSdk.getModules().getRefModules();
            for (SdkModule refModule : refModules) {
                // find the dependency SDK in the list of loaded SDKs
                ISDK refSdk = loadedSdks.stream()
                        .filter(loadedSdk -> loadedSdk.getId().equals(refModule.getSdkId())).findFirst().orElse(null);
                if (refSdk != null) {
                    // register the dependency SDK as first (without rewrite)
                    registerSdk(refSdk, false, result);
                    // Removed so that a later aggregate or the final loop does not register it a
                    // second time.
                    loadedSdks.remove(refSdk);
                }
            }
            // register the aggregated SDK (with rewrite)
            registerSdk(aggregatedSdk, true, result);
        }

        // register remaining SDKs (with rewrite)
        loadedSdks.forEach(loadedSdk -> registerSdk(loadedSdk, true, result));

        return result;
    }

    public static void updatePersistedContributedExternalSdks() {
        // Persist it
        try {
            IEclipsePreferences prefs = ConfigurationScope.INSTANCE
                    .getNode(SDKSupportPlugin.getUniqueIdentifier());
            // Replaces the whole stored value. Any failure, including the flush, is logged and not
            // rethrown.
            prefs.put(CONTRIBUTED_EXTERNAL_SDKS_PREF_KEY, getSdkDescriptorsXml());
            prefs.flush();
        } catch (Exception e) {
            SDKSupportPlugin.error(e);
        }
    }

    private static void loadPersistedContributedExternalSdks() {
        String sdkDescriptorsXml = ConfigurationScope.INSTANCE
                .getNode(SDKSupportPlugin.getUniqueIdentifier())
                .get(CONTRIBUTED_EXTERNAL_SDKS_PREF_KEY, "");
        // An unset key gives "", and then nothing is loaded.
        if (sdkDescriptorsXml != null && !sdkDescriptorsXml.isEmpty()) {
            try {
                loadFromDescriptorsXml(sdkDescriptorsXml);
            } catch (Exception e) {
                SDKSupportPlugin.error(e);
            }
        }
    }

    private static Map<IStatus, List<ISDK>> loadSdks (String resolvedPath, boolean isPersistToPrefs) {
        Map<IStatus, List<ISDK>> result = new LinkedHashMap<>();
        try(BufferedReader br = Files.newBufferedReader(Paths.get(resolvedPath))){
            StringBuilder sb = new StringBuilder();
            br.lines().forEach(line -> sb.append(line).append('\n'));
            result = loadFromDescriptorsXml(sb.toString());
            // Persisting happens only after a successful load. It stores every registered SDK that
            // passes the external SDK filter, not only the ones from this file; a Git one is kept
            // with the imported SDKs.
            if (isPersistToPrefs) {
                updatePersistedContributedExternalSdks();
                ImportSDK.storeImportSDKs();
            }
        } catch (Exception e) {
            result.put(reportSdkLoadingError(resolvedPath, e), Collections.emptyList());
        }
        return result;
    }

    private static void loadFromDescriptorsDirectory() {
        IStringVariableManager svm = VariablesPlugin.getDefault().getStringVariableManager();
        IValueVariable vv = svm.getValueVariable(EXTERNAL_SDK_DESCRIPTORS_DIR);
        // If path variable is not set, nothing to do.
        if (vv == null) {
            return;
        }
        String sdkDescriptorsDirectoryName = vv.getValue();
        if (sdkDescriptorsDirectoryName == null || sdkDescriptorsDirectoryName.isEmpty()) {
            return;
        }
        Path sdkDescriptorsDirectoryPath = Paths.get(sdkDescriptorsDirectoryName);
        File sdkDescriptorsDirectoryFile = sdkDescriptorsDirectoryPath.toFile();
        if (!sdkDescriptorsDirectoryFile.exists() || !sdkDescriptorsDirectoryFile.isDirectory()) {
            return;
        }
        // Only the top level of the directory is listed, with no recursion. Each regular file is
        // loaded on its own with persist off, so a bad file only adds an error status and the
        // other files are still read.
        try (Stream<Path> fileList = Files.list(sdkDescriptorsDirectoryPath)) {
            fileList
                .map(Path::toFile)
                .filter(File::isFile)
                .map(File::getAbsolutePath)
                .forEach(path->loadFromDescriptorFile(path, false));
        } catch (IOException e) {
            SDKSupportPlugin.error(e);
        }
    }

    private static String getSdkDescriptorsXml() {
        return AbstractSDK.getSDKsString(SDKUtils.filter(ContributedExternalSdk.getSdkFilter()));
    }

    /**
     * Stores this sdk path into an XML
     * If the XML cannot be built, an empty string is returned
     * @param sdkDescriptorPaths The sdk ids mapped to their descriptor paths
     * @return a non null XML as String representing sdk paths
     */
    private static String convertSdkDescriptorPathsToXml(Map<String, String> sdkDescriptorPaths) {
        try {
            DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dfactory.newDocumentBuilder();
            Document document = docBuilder.newDocument();

            Element rootElement = document.createElement(SDKS_ELEMENT);
            document.appendChild(rootElement);

            for (Map.Entry<String, String> entry : sdkDescriptorPaths.entrySet()) {
                Element sdkElement = document.createElement(SDK_ELEMENT);
                sdkElement.setAttribute(SDK_ID_ATTRIBUTE, entry.getKey());
                sdkElement.setAttribute(SDK_DESCRIPTOR_PATH_ATTRIBUTE, entry.getValue());

                rootElement.appendChild(sdkElement);
            }

            ByteArrayOutputStream s = new ByteArrayOutputStream();

            // Use a Transformer for output
            TransformerFactory factory = TransformerFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
            transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$

            DOMSource source = new DOMSource(document);
            StreamResult outputTarget = new StreamResult(s);
            transformer.transform(source, outputTarget);

            return s.toString("UTF8"); //$NON-NLS-1$
        } catch (IOException | ParserConfigurationException | TransformerException e) {
            SDKSupportPlugin.error(Messages.AbstractSDK_exception_store, e);
        }
        // Reached only after the failure has been logged, so callers always get a non-null string.
        return "";
    }

    private static Map<String, String> parseSdkDescriptorPathsXml(String sourceXml) throws SDKLoadException {
        Map<String, String> result = new LinkedHashMap<>();
        // Null or empty input gives an empty map, not an exception.
        if(sourceXml == null || sourceXml.length() == 0)
            return result;

        Element root = null;
        // find the contributed sdks, get all the sdk nodes
        try {
            InputStream stream = new ByteArrayInputStream(sourceXml.getBytes("UTF-8")); //$NON-NLS-1$
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // no DTDs, so no external entities are resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
            DocumentBuilder parser = factory.newDocumentBuilder();
            parser.setErrorHandler(new DefaultHandler()); // do not print errors on the console
            root = parser.parse(stream).getDocumentElement();
        } catch (Exception e) {
            throw new SDKLoadException(Messages.AbstractSDK_bad_format, e);
        }

        // Any root element other than "sdks" is rejected as bad format.
        if (!root.getNodeName().equals(SDKS_ELEMENT)) {
            throw new SDKLoadException(Messages.AbstractSDK_bad_format);
        }

        // Matches "sdk" elements at any depth under the root, not only its direct children.
        NodeList sdkNodes = root.getElementsByTagName(SDK_ELEMENT);

        // process sdk elements
        for (int i = 0; i < sdkNodes.getLength(); i++) {
            Element sdkElement = (Element) sdkNodes.item(i);

            // A missing attribute comes back as an empty string, not null.
            String id = sdkElement.getAttribute(SDK_ID_ATTRIBUTE);
            String descriptorPath = sdkElement.getAttribute(SDK_DESCRIPTOR_PATH_ATTRIBUTE);

            // For a duplicate id the later path wins, but the entry keeps the position of its
            // first occurrence.
            result.put(id, descriptorPath);
        }
        return result;
    }

    /**
     * Register SDK in the Model<br>
     * Add its status in the result and report the added status
     * @param sdk The SDK to register, ignored if null
     * @param isRewrite Whether an already registered SDK may be replaced
     * @param result The map collecting the SDKs by their registration status
     */
    private static void registerSdk(ISDK sdk, boolean isRewrite, Map<IStatus, List<ISDK>> result) {
        if (sdk == null) {
            return;
        }

        // register the sdk
        IStatus addStatus = SDKUtils.addVerbose(sdk, isRewrite, false);
        // A non-OK status is logged, and the SDK is still added to the result under that status.
        if(!addStatus.isOK())
            SDKSupportPlugin.log(addStatus);
        result.computeIfAbsent(addStatus, s-> new ArrayList<>()).add(sdk);
    }

    /**
     * Log a proper ERROR and return the built Status
     * @param sdkDescriptorFilePath The SDK descriptor file path for which the SDK was being loaded
     * @param e The thrown exception
     * @return The logged error status
     */
    private static Status reportSdkLoadingError(String sdkDescriptorFilePath, Exception e) {
        Status status = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
                NLS.bind(Messages.ContributedExternalSdk_load_sdk_error, sdkDescriptorFilePath), e);
        SDKSupportPlugin.log(status);
        return status;
    }

}
