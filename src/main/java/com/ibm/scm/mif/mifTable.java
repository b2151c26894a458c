package com.ibm.scm.mif;

import java.util.Vector;

/**
 * One MIF table: the rows of the group with the same class, each the text between its braces.
 */
public class mifTable {

	private String className ;
	private Vector rows = new Vector();

	public String getClassName() {
		return className ;
	}

	void setClassName(String className) {
		this.className = className ;
	}

	void addRow(String row) {
		rows.add(row);
	}

	public Object[] getContents() {
		return rows.toArray();
	}
}
