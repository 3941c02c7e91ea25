/*
 * Holds the page-two UI strings. The static block has NLS fill each public static String field
 * from the messages bundle, matched by field name.
 */
package com.elnerix.s32ds.cross.wizard.page2;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.elnerix.s32ds.cross.wizard.page2.messages";

    
    public static String Page2AbstractManager_StudioWizardWarning;
    public static String Page2Tree_GlobalSettings;

    public static String Page2Tree_ExpandAll;

    public static String Page2Tree_CollapseAll;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Only the static fields are used, so no instances are made.
     */
    private Messages() {
    }
}
