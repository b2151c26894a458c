/*
 * Builds a column map XML and MIF files by hand and feeds them to a tableColumnParser made with a
 * new InventoryV1. It then checks the column types from getCollectorTables and the rows from
 * getResults. The expected rows show value conversion, enum lookup, cutting to maxsize, generated
 * columns, skipped files and a table with no data.
 */
package com.ibm.scm.wscanner;

import static org.junit.Assert.*;

import any.any.InventoryV1;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class tableColumnParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns the path of a new file under the temporary root.
	 */
	private String write(String text) throws Exception {
		File f = tmp.newFile();
		FileWriter out = new FileWriter(f);
		out.write(text);
		out.close();
		return f.getPath();
	}

	/**
	 * Row 0 is the header, so data starts at row 1.
	 */
	private static Object[] row(Message m, int i) {
		return (Object[]) m.getDataVector().elementAt(i);
	}

	/**
	 * The map's group id Thing_Info is expected to match the MIF group named "Thing Info".
	 */
	@Test
	public void getResultsMapsMifGroupsOntoTheTables() throws Exception {
		String map = write("<mifMap>\n<table id=\"T_ROWS\">\n<mifGroup id=\"Thing_Info\">\n"
			+ "<column label=\"NUM\" type=\"INTEGER\" mifAttr=\"Num\"/>\n"
			+ "<column label=\"TEXT\" type=\"VARCHAR\" maxsize=\"4\" mifAttr=\"Text\"/>\n"
			+ "<column label=\"KIND\" type=\"VARCHAR\" maxsize=\"8\" mifAttr=\"Kind\"/>\n"
			+ "<column label=\"WHEN\" type=\"TIMESTAMP\" mifAttr=\"When\"/>\n</mifGroup>\n</table>\n"
			+ "<table id=\"T_SINGLE\">\n<generatedColumns>\n<column label=\"ID\" type=\"SCM_CLIENT_ID\"/>\n<column label=\"AT\" type=\"CURRENT_TIMESTAMP\"/>\n</generatedColumns>\n"
			+ "<mifGroup id=\"Single\">\n<column label=\"VALUE\" type=\"VARCHAR\" maxsize=\"16\" mifAttr=\"Value Attr\"/>\n</mifGroup>\n</table>\n"
			+ "<table id=\"T_MISSING\">\n<mifGroup id=\"Nowhere\">\n<column label=\"X\" type=\"VARCHAR\" mifAttr=\"X\"/>\n</mifGroup>\n</table>\n"
			+ "</mifMap>\n");
		// Fields follow attribute order Num, Text, Kind, When. Row one: x gives -1 for the
		// INTEGER, "abcdef" is cut to its maxsize of 4, Kind 1 becomes One, and the dotted time
		// becomes a Timestamp. The all-empty second row is expected to give no row, since only
		// three data rows come back. In the third row "a,b" stays one field, and an empty When
		// becomes null.
		String rows = write("Start Component\nStart Group\nName = \"Thing Info\"\nClass = \"T\"\n"
			+ "Start Attribute\nName = \"Num\"\nEnd Attribute\nStart Attribute\nName = \"Text\"\nEnd Attribute\n"
			+ "Start Attribute\nName = \"Kind\"\nType = Start ENUM\n1 = \"One\"\n2 = \"Two\"\nEnd ENUM\nEnd Attribute\n"
			+ "Start Attribute\nName = \"When\"\nEnd Attribute\nEnd Group\nStart Table\nClass = \"T\"\n"
			+ "{x,\"abcdef\",1,\"2026.12.17-10.20.30.123456\"}\n{\"\",\"\",,\"\"}\n{7,\"a,b\",2,\"\"}\n{,\"b\",1,}\nEnd Table\nEnd Component\n");
		String single = "Start Component\nStart Group\nName = \"Single\"\nStart Attribute\nName = \"Value Attr\"\nValue = \"%s\"\n"
			+ "End Attribute\nEnd Group\nEnd Component\n";
		// The first file is left out: it ends inside Start Component. The second is not there.
		String[] files = {write(String.format(single, "broken").replace("End Component\n", "")),
			tmp.getRoot() + "/none.mif", write(String.format(single, "hello")), rows};

		// T_SINGLE's generated columns are ID, filled from getResults' second argument (9), and
		// AT, typed TIMESTAMP and filled with a Timestamp.
		tableColumnParser parser = new tableColumnParser(map, new InventoryV1());
		CollectorV2.CollectorTable.Column at = (CollectorV2.CollectorTable.Column) parser.getCollectorTables()[1].getColumns().elementAt(1);
		assertEquals(Types.TIMESTAMP, at.getType());
		Message[] results = parser.getResults(files, 9);

		// One message for each map table, in map order. T_SINGLE has one data row, from the
		// "hello" file. T_MISSING's group appears in no file, so it keeps only its header.
		assertEquals(3, results.length);
		assertEquals("T_ROWS", results[0].getTable());
		assertArrayEquals(new String[] {"NUM", "TEXT", "KIND", "WHEN"}, row(results[0], 0));
		assertEquals(4, results[0].getDataVector().size());
		assertArrayEquals(new Object[] {-1, "abcd", "One", Timestamp.valueOf("2026-12-17 10:20:30.123456")}, row(results[0], 1));
		assertArrayEquals(new Object[] {7, "a,b", "Two", null}, row(results[0], 2));
		assertArrayEquals(new Object[] {null, "b", "One", null}, row(results[0], 3));

		assertEquals(2, results[1].getDataVector().size());
		assertEquals(9, row(results[1], 1)[0]);
		assertTrue(row(results[1], 1)[1] instanceof Timestamp);
		assertEquals("hello", row(results[1], 1)[2]);

		assertEquals("T_MISSING", results[2].getTable());
		assertEquals(1, results[2].getDataVector().size());
	}
}
