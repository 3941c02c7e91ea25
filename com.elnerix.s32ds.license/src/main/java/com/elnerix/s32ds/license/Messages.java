/*
 * Looks up localized texts in the messages resource bundle and fills their placeholders with
 * MessageFormat when arguments are given.
 */
package com.elnerix.s32ds.license;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.elnerix.s32ds.license.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getString(String key,Object[] args)
	{
		try
		{
			String str = RESOURCE_BUNDLE.getString(key);
			MessageFormat	formatter = new MessageFormat(str);
			if(args==null)
			{
				// With null args the raw pattern is returned unformatted, so quotes and braces in
				// it stay as written.
				return str;	
			}else
			{
				return formatter.format(args);
			}
		}
		catch (MissingResourceException e)
		{
			// A missing key returns the key wrapped in exclamation marks, such as
			// "!Extension_activated!", instead of throwing.
			return '!' + key + '!';
		}
	}

	private Messages()
	{
	}
}
