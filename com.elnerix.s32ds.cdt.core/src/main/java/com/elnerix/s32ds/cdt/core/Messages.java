/*
 * Binds localized strings from the message bundle to the public static fields below, by field
 * name, when the class loads.
 */
package com.elnerix.s32ds.cdt.core;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.elnerix.s32ds.cdt.core.epl.messages"; //$NON-NLS-1$

    private Messages() {
    }

    public static String EclipseUtils_already_exists;

    public static String EclipseUtils_bad_symbols;

    public static String EclipseUtils_dir;

    public static String EclipseUtils_Directory;

    public static String EclipseUtils_file;

    public static String EclipseUtils_first_letter;

    public static String EclipseUtils_name_empty;

    public static String EclipseUtils_name_equal;

    public static String EclipseUtils_name_similar;

    public static String EclipseUtils_Project;

    public static String EclipseUtils_too_large;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Declared after the static block but still filled by it: fields without initializers are not
     * reset, so the values NLS sets remain.
     */
    public static String FSLErrorParserExtensionManagerUtils_CanNotCreateClassError;
    public static String FSLErrorParserExtensionManagerUtils_CannotLoadErrorParserExtension;
    public static String FSLErrorParserExtensionManager_CantLoadPreferencesFrom;
    public static String FSLErrorParserExtensionManager_FailedSerializingToFile;
	public static String FSLErrorParserExtensionManagerUtils_ErrorCreatingErrorParser;

}
