package com.ibm.scm.mif;

import java.util.Hashtable;

/**
 * The enum of a MIF attribute: the text for each key.
 */
public class mifEnum {

	private Hashtable entries = new Hashtable();

	void addEntry(String key, String text) {
		entries.put(key, text);
	}

	/** A key that the enum does not list comes back unchanged. */
	public String getValueForKey(String key) {
		String text = (String) entries.get(key);
		return (text != null) ? text : key ;
	}
}
