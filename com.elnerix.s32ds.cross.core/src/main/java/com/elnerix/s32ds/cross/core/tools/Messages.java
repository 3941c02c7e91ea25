package com.elnerix.s32ds.cross.core.tools;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the file tools and the rename dialog: fields for the keys that are names, getString for the keys
 * with dots.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.elnerix.s32ds.cross.core.tools.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String PreprocessorPreprocessing_files;
	public static String RenameDialog_title;
	public static String RenameDialog_new_name;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

	/** The text of the key with {0}, {1}... replaced by the arguments. */
	public static String getString(String key, Object... args) {
		return MessageFormat.format(RESOURCE_BUNDLE.getString(key), args);
	}
}
