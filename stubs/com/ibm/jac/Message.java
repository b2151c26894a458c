// Stand-in for the collector host's API: one table of results (row 0 the column names), or an
// error message with its id and text.
package com.ibm.jac;

import java.util.Vector;

public class Message {

	private String table;
	private Vector dataVector = new Vector();
	private String id = null;
	private String text = null;

	public Message(String table) {
		this.table = table;
	}

	Message(String id, String text) {
		this("");
		this.id = id;
		this.text = text;
	}

	public String getTable() {
		return table;
	}

	public Vector getDataVector() {
		return dataVector;
	}

	public void setDataVector(Vector dataVector) {
		this.dataVector = dataVector;
	}

	/** The message id, or null for a table of results. */
	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
