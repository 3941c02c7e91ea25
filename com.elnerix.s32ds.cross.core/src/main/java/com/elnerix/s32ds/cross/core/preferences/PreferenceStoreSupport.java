package com.elnerix.s32ds.cross.core.preferences;

import com.elnerix.s32ds.cross.core.Activator;
import com.elnerix.s32ds.cross.core.utils.Tuple;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.List;

/**
 * PreferenceStoreSupport is a static class keeping relevant information from version 0 preferences in ArrayLists.
 */
public class PreferenceStoreSupport {
	
	/**
	 * A static list shared by all callers. Its order matches the name list saved under P_SELECT.
	 */
	private static ArrayList<Tuple> tuples = new ArrayList<Tuple>();
		
	/**
	 * Add a Tuple to the list
	 */
	public static void addTuple(Tuple t) {
		tuples.add(t);
	}

	/**
	 * parse a string into a string array based on a token
	 * @param stringList
	 * @param delim deliminator
	 * @return Parsed String Array
	 */
	protected static String[] parseString(String stringList, String delim) {
		// Each character of delim is a separate separator, and empty tokens are dropped. With ";",
		// "a;;b" gives {"a","b"} and "" gives an empty array.
		StringTokenizer st= new StringTokenizer(stringList, delim);
		
		ArrayList<String> tokens= new ArrayList<String>();
		while (st.hasMoreElements()) {
			tokens.add((String) st.nextElement());
		}
		return (String[]) tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * create a list from a string array based on a token
	 */
	protected static String createList(String[] items, String delim) {
		// An empty array gives "", which parses back to an empty array.
		if (items.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int i;
		// The delimiter goes between items only. {"a","b"} with ";" gives "a;b".
		for(i=0; i<items.length-1; i++) {
			sb = sb.append(items[i]).append(delim);
		}
		sb = sb.append(items[i]);
		return sb.toString();
	}

	/**
	 * The tuple of the name from its stored data, or null unless the data has four fields.
	 */
	private static Tuple parseTuple(String name, String data) {
		// An empty field is stored as an empty text between the "!"s, as in "!src!path!lib", and
		// is kept.
		String[] tuplearray = data.split("!", -1);
		if(tuplearray.length != 4) {
			return null;
		}
		return new Tuple(name,
				parseString(tuplearray[0],File.pathSeparator+"\n\r"),
				parseString(tuplearray[1],File.pathSeparator+"\n\r"),
				parseString(tuplearray[2],File.pathSeparator+"\n\r"),
				parseString(tuplearray[3],File.pathSeparator+"\n\r"));
	}

	/**
	 * Loads the version 0 preference data.
	 */
	public static void doLoad(List list) {
		IPreferenceStore store= Activator.getDefault().getPreferenceStore();
		String s;
		// getInt returns 0 for an unset key, so a store that was never written counts as version
		// 0.
		int version = store.getInt(PreferenceConstants.P_VERSION);
		// Only version 0 preference data is read.
		if(version != 0)
			return;
		s = store.getString(PreferenceConstants.P_SELECT);
		String[] selarray = parseString(s,File.pathSeparator+"\n\r");
		s = store.getString(PreferenceConstants.P_TUPLE);
		String[] array = parseString(s,"?");
		tuples.clear();
		for(int i=0; i<selarray.length; i++) {
			Tuple mytuple = parseTuple(selarray[i], array[i]);
			if(mytuple != null) {
				tuples.add(mytuple);
			}
		}
		// Every stored name goes into the widget, including names whose tuple data was skipped
		// above.
		if(list != null) {
			for(int i=0; i<selarray.length; i++) {
				list.add(selarray[i]);
			}
		}
		
	}


	/**
	 * Loads the default preference data.
	 */
	public static void doLoadDefault(List list) {
		IPreferenceStore store= Activator.getDefault().getPreferenceStore();
		// The names and the in-memory tuples are both reset to the defaults.
		String s = store.getDefaultString(PreferenceConstants.P_SELECT);
		String[] array = parseString(s,File.pathSeparator+"\n\r");
		String[] defaulttuples = parseString(store.getDefaultString(PreferenceConstants.P_TUPLE),"?");
		tuples.clear();
		for(int i=0; i<array.length && i<defaulttuples.length; i++) {
			Tuple mytuple = parseTuple(array[i], defaulttuples[i]);
			if(mytuple != null) {
				tuples.add(mytuple);
			}
		}
		if(list != null) {
			list.removeAll();
			for(int i=0; i<array.length; i++) {
				list.add(array[i]);
			}
		}
	}

	/**
	 * Save the version 0 preference data.
	 */
	public static void doStore() {
		IPreferenceStore store= Activator.getDefault().getPreferenceStore();
		int i = 0;
		String[] tuplearray = new String[tuples.size()];
		for (Tuple t : tuples) {
			tuplearray[i++] = t.getName();
		}
		// The whole path-separator, newline and return string goes between names. Parsing splits
		// on any one of those characters, so names survive the round trip as long as they contain
		// none of them.
		String s = createList(tuplearray,File.pathSeparator+"\n\r");
		if( s != null)
			store.setValue(PreferenceConstants.P_SELECT, s);
		i=0;
		for (Tuple t : tuples) {
			// Each tuple's four lists are joined by "!", and tuples are joined by "?". Two tuples
			// give "h!s!p!n?h2!s2!p2!n2".
			tuplearray[i++] = createList(t.getHdrlist(),File.pathSeparator+"\n\r") + "!" +
							  createList(t.getSrcslist(),File.pathSeparator+"\n\r") + "!" +
							  createList(t.getLibpathlist(),File.pathSeparator+"\n\r") + "!" +
							  createList(t.getLibnamelist(),File.pathSeparator+"\n\r");
		}
		store.setValue(PreferenceConstants.P_TUPLE, createList(tuplearray, "?"));
	}

	/**
	 * Remove a specific entry from the Tuples
	 * @param index index in the array of entries to remove
	 */
	public static void removeTuple(int index) {
		if (index < tuples.size()) {
			tuples.remove(index);
		}
	}
	
	/**
	 * Get the specific entry from the Tuples
	 * @param index index in the array of entries to fetch
	 * @return Entry
	 */
	public static Tuple getTuple(int index) {
		if(index < tuples.size()) {
			return tuples.get(index);
		}
		// Callers treat null as "no entry at this position".
		return null;
	}

	/**
	 * Update the specific entry from the Tuples
	 * @param index index in the array of entries to fetch
	 * @param t new entry
	 */
	public static void updateTuple(int index, Tuple t) {
		if(index < tuples.size()) {
			tuples.set(index, t);
		}
	}

	/**
	 * Reload the entries from the preference store
	 */
	public static void resetTuple() {
		doLoad(null);
	}

	/**
	 *  Get an array of entries as an array
	 *  @return 'TupList' Entries
	 */
	public static Tuple[] getTuples() {
		// Returns a new array, but the Tuple objects inside it are the shared ones.
		return (Tuple[])tuples.toArray(new Tuple[tuples.size()]);
	}

}
