package com.ibm.scm.mif;

import java.util.Vector;

/**
 * One MIF group. Its attributes stay in file order, which is the order of the fields in the rows
 * of the table with the same class.
 */
public class mifGroup {

	private String name ;
	private String className ;
	private Vector attributes = new Vector();

	public String getName() {
		return name ;
	}

	void setName(String name) {
		this.name = name ;
	}

	public String getClassName() {
		return className ;
	}

	void setClassName(String className) {
		this.className = className ;
	}

	void add(mifAttribute attribute) {
		attributes.add(attribute);
	}

	public Object[] getContents() {
		return attributes.toArray();
	}
}
