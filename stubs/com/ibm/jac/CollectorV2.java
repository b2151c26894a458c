// Stand-in for the collector host's API: the program that loads collectors can't be had, so this
// holds only the members that the collector and the runner call. The host's message bundles and
// its logging are not rebuilt: messages carry the given text, and traces go to standard error.
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

public abstract class CollectorV2 implements Collector {

	public static class CollectorTable {

		public static class Column {

			private String name;
			private int sqlType;
			private int maxSize;

			public Column(String name, int sqlType, int maxSize, String otherInfo) {
				this.name = name;
				this.sqlType = sqlType;
				this.maxSize = maxSize;
			}

			public String getName() {
				return name;
			}

			public int getType() {
				return sqlType;
			}

			public int getMaxSize() {
				return maxSize;
			}
		}

		private String name;
		private Vector columns = new Vector();

		public CollectorTable(String name) {
			this.name = name;
		}

		public void addColumn(Column column) {
			columns.add(column);
		}

		public String getName() {
			return name;
		}

		public Vector getColumns() {
			return columns;
		}
	}

	private Hashtable parameters = new Hashtable();

	public abstract CollectorTable[] getTables();

	public abstract Message[] executeV2();

	/** The runner hands in one value of a parameter token; a token given twice keeps both. */
	public void addParameterValue(String token, String value) {
		getParameterValues(token).add(value);
	}

	public Vector getParameterValues(String token) {
		Vector values = (Vector) parameters.get(token);
		if (values == null) {
			values = new Vector();
			parameters.put(token, values);
		}
		return values;
	}

	public Message errorMessage(String id, String bundle, String text, Object[] parms) {
		return new Message(id, MessageFormat.format(text, parms));
	}

	public void stackTrace(Exception e, Object where, String signature) {
		System.err.println("stackTrace: " + where.getClass().getName() + " " + signature + ": " + e);
	}

	public void entry(Object where, String signature) {
		System.err.println("entry: " + where.getClass().getName() + " " + signature);
	}

	public void exit(Object where, String signature) {
		System.err.println("exit: " + where.getClass().getName() + " " + signature);
	}
}
