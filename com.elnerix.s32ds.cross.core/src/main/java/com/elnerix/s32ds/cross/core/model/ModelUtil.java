/*
 * Static helpers that turn extension-registry attribute strings into typed values and create
 * extension class instances. The parsers fall back to defaults and log warnings through Activator
 * instead of throwing. parseLong accepts K/M/G suffixes, hex prefixes and decimal fractions for
 * memory sizes. The parse*Extension-style methods all go through createExecutableExtension, which
 * returns null when the attribute is absent or creation fails.
 */
package com.elnerix.s32ds.cross.core.model;

import com.elnerix.s32ds.cross.core.Activator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class ModelUtil {
		
	/**
	 * If any of these letters appears anywhere in the upper-cased input, parseLong switches to
	 * radix 16.
	 */
	private static final char[] hexChars = {'A','B','C','D','E','F'};
	
	/**
	 * Returns "" for null or whitespace-only input; any other string comes back unchanged and is
	 * not trimmed.
	 */
	public static String parseString(String s) {
		if(s == null || s.trim().length() == 0) {
			return "";
		}
		return s;
	}
	
	public static String parseString(String attributeName, String defaultValue, IConfigurationElement ce) {
		if(ce != null) {
			String value = ce.getAttribute(attributeName);
			if(value != null) {
				return value;
			}
		}
		return defaultValue;
	}
	
	public static boolean parseBoolean(String s) {
		return parseBoolean(s, false);
	}
	
	/**
	 * Only null or empty input yields defaultValue. Boolean.parseBoolean does not throw, so any
	 * text other than a case-insensitive "true" gives false.
	 */
	public static boolean parseBoolean(String s, boolean		defaultValue) {
		if(s == null || s.isEmpty()) {
			return defaultValue;
		}
		try {
			return Boolean.parseBoolean(s);
		} catch(Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * Null or non-numeric input is logged and yields 0.
	 */
	public static int parseInteger(String s) {
		try {
			return Integer.parseInt(s);
		} catch(Exception e) {
			Activator.logWarning("Illegal int value "+s+"!");
			return 0;
		}
	}
	
	
	public static long parseLong(String s) {
		return parseLong(s, 10);
	}
	
	/**
	 * Returns -1 for null, blank or unparsable input.
	 */
	public static long parseLong(String s, int radix) {
		if(s == null || s.trim().length() == 0) {
			return -1;
		}
		String old = s;
		int n = s.length()-1;
		int koef = 1;
		String us = s.toUpperCase();
		// The cases fall through with no break, so G multiplies by 1024 three times, M twice and K
		// once; each case sets radix to 10, and only the last one strips the suffix. Example: "4K"
		// gives koef 1024 and s "4", so the result is 4096.
		switch(us.charAt(n)) {
			case 'G' :	koef *= 1024; radix = 10;
			case 'M' :	koef *= 1024; radix = 10;
			case 'K' :	koef *= 1024; radix = 10;
						s = s.substring(0, n);			 
		}
		// The prefix test uses us, which still carries the suffix, but only the leading characters
		// matter. Example: "0x20K" becomes s "20" with radix 16, so 32 * 1024 = 32768.
		if(us.startsWith("0X")) {
			s = s.substring(2);
			radix = 16;
		} else if(us.startsWith("X")) {
			s = s.substring(1);
			radix = 16;
		}
		// Any hex letter forces radix 16 even without a prefix, so "1F" parses as 31. The suffix
		// letters K, M and G are not in hexChars.
		if(radix != 16) {
			for(char c : hexChars) {
				if(us.indexOf(c) >= 0 ) {
					radix = 16;
					break;
				}
			}
		}
		try {
			// The suffix factor applies before rounding, so "2.4M" gives 2.4 * 1048576 rounded.
			// A comma is accepted as the decimal mark.
			if(s.contains(".") || s.contains(",") ) {
				return Math.round(Double.parseDouble(s.replace(',', '.')) * koef);
			}
			return Long.parseLong(s, radix) * koef;
		} catch(NumberFormatException e) {
			Activator.log(e, "Bad memory size: "+old+" -> "+s);
			return -1;
		}
	}
	
	/**
	 * A Long becomes lowercase hex with no "0x" prefix, e.g. 4096L gives "1000". Any other type
	 * uses toString, and null gives "".
	 */
	public static String convertToString(Object v) {
		if(v == null) {
			return "";
		} else if(v instanceof Long) {
			return Long.toString(((Long) v).longValue(), 16);
		} else {
			return v.toString();
		}
	}
	
	/**
	 * Groups the hex digits in fours from the right, separated by spaces. The array allows one
	 * extra slot per group of four, and trim removes the spare leading space. Example: 0x12345678
	 * gives "1234 5678", and 0x12345 gives "1 2345".
	 */
	public static String toHexString(long n) {
		char[] c = Long.toHexString(n).toCharArray();
		char[] res =  new char[c.length + c.length/4];
		int l1 = c.length-1;
		int l2 = res.length-1;
		int j = 0;
		for(int i = 0; i< c.length; i++) {
			res[l2-j++] = c[l1-i];
			if(i% 4 == 3) {
				res[l2-j++] = ' ';
			}
		}
		return new String(res).trim();
	}

	/**
	 * valueOf is case-sensitive. Null or an unknown name yields ALL, and the unknown case also
	 * logs a warning.
	 */
	public static AffectType parseAffectType(String attributeValue) {
		if(attributeValue == null) {
			return AffectType.ALL;
		}
		try {
			return AffectType.valueOf(attributeValue);
		} catch(Exception e) {
			Activator.logWarning("Unsupported affectType "+attributeValue);
			return AffectType.ALL;			
		}
	}
	
	/**
	 * Null or an unknown name yields DEFAULT, following the same rule as parseAffectType.
	 */
	public static ContextStyle parseContextStyle(String attributeValue) {
		if(attributeValue == null) {
			return ContextStyle.DEFAULT;
		}
		try {
			return ContextStyle.valueOf(attributeValue);
		} catch(Exception e) {
			Activator.logWarning("Unsupported context style "+attributeValue);
			return ContextStyle.DEFAULT;			
		}
	}

	public static IParameterHandler parseParameterHandler(IConfigurationElement ce) {
		IParameterHandler h = (IParameterHandler)createExecutableExtension("handler", ce, false);
		return h != null? h:null;
	}

	public static IEditorFactory parseEditorFactory(IConfigurationElement ce) {
		return (IEditorFactory)createExecutableExtension("editorFactory", ce, false);
	}
	
	public static IDataInitilyzer parseDataInitialyzer(IConfigurationElement ce) {
		return (IDataInitilyzer)createExecutableExtension("initialyzer", ce, false);
	}
	
	public static ITemplateVariableProvider parseTemplateVariableProvider(IConfigurationElement ce) {
		return (ITemplateVariableProvider)createExecutableExtension("variableProvider", ce, false);
	}
		
	/**
	 * Falls back to DefaultWizardValueProvider, so this method never returns null.
	 */
	public static IWizardValueProvider parseWizardValueProvider(IConfigurationElement ce) {
		IWizardValueProvider vp = (IWizardValueProvider)createExecutableExtension("valueProvider", ce, false);
		return vp != null?vp:new DefaultWizardValueProvider();
	}
	
	/**
	 * Creation is attempted only when classAttribute is present. A CoreException is logged
	 * together with the element name and turned into null, so callers must handle a null result.
	 */
	protected static Object createExecutableExtension(String classAttribute,
													IConfigurationElement ce,
													boolean printWarning) {
		if(ce.getAttribute(classAttribute) != null) {
			try {
				return ce.createExecutableExtension(classAttribute);
			} catch (CoreException e) {
				Activator.logWarning(classAttribute+" initialization problem "+ ce.getName()+ " "+ e.getMessage());
			} 
		}
		return null;
	}
}
