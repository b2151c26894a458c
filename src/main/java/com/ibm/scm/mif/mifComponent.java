package com.ibm.scm.mif;

import java.util.Vector;

/**
 * One component of a MIF file: its groups and tables, in file order.
 */
public class mifComponent {

	private Vector contents = new Vector();

	void add(Object groupOrTable) {
		contents.add(groupOrTable);
	}

	public Object[] getContents() {
		return contents.toArray();
	}
}
