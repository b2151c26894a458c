// Stand-in for the collector host: does its part and no more. It loads a collector, hands in the
// parameters, starts it and prints what it describes and returns.
//   java com.ibm.jac.Runner <collector class> [TOKEN=VALUE ...]
package com.ibm.jac;

import java.util.Arrays;
import java.util.Vector;

public class Runner {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: java com.ibm.jac.Runner <collector class> [TOKEN=VALUE ...]");
			System.exit(2);
		}
		CollectorV2 collector = (CollectorV2) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		for (int i = 1; i < args.length; i++) {
			int idx = args[i].indexOf('=');
			if (idx <= 0) {
				System.err.println("not TOKEN=VALUE: " + args[i]);
				System.exit(2);
			}
			collector.addParameterValue(args[i].substring(0, idx), args[i].substring(idx + 1));
		}

		collector.start();
		System.out.println("Description: " + collector.getDescription());
		System.out.println("Release: " + collector.getReleaseNumber());
		System.out.println("Compatible OS: " + Arrays.asList(collector.getCompatibleOS()));
		System.out.println("Parameters: " + collector.getParameters());

		CollectorV2.CollectorTable[] tables = collector.getTables();
		System.out.println("Tables:" + (tables == null ? " none" : ""));
		for (int i = 0; tables != null && i < tables.length; i++) {
			System.out.println("  " + tables[i].getName());
			Vector columns = tables[i].getColumns();
			for (int j = 0; j < columns.size(); j++) {
				CollectorV2.CollectorTable.Column column = (CollectorV2.CollectorTable.Column) columns.elementAt(j);
				System.out.println("    " + column.getName() + " type=" + column.getType() + " size=" + column.getMaxSize());
			}
		}

		Message[] messages = collector.executeV2();
		for (int i = 0; i < messages.length; i++) {
			if (messages[i].getId() != null) {
				System.out.println("Message " + messages[i].getId() + ": " + messages[i].getText());
				continue;
			}
			System.out.println("Table " + messages[i].getTable() + ":");
			Vector rows = messages[i].getDataVector();
			for (int j = 0; j < rows.size(); j++) {
				System.out.println("  " + Arrays.asList((Object[]) rows.elementAt(j)));
			}
		}
	}
}
