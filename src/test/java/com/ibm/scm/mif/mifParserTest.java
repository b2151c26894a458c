/*
 * Writes MIF text to a temporary file, parses it with mifParser and checks the tree of components,
 * groups, attributes, enums and table rows it builds. Malformed files are also checked: their
 * error messages must start with the file's path and give the right line.
 */
package com.ibm.scm.mif;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class mifParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each call writes a new file under the temporary root, which is why error messages must start
	 * with that root's path.
	 */
	private mifParser parse(String text) throws Exception {
		File f = tmp.newFile();
		FileWriter out = new FileWriter(f);
		out.write(text);
		out.close();
		mifParser mif = new mifParser(f.getPath());
		mif.parse();
		return mif;
	}

	/**
	 * Keywords come in mixed case. ID and Type = Integer set nothing. Rows keep the commas and '='
	 * inside them, trimmed only at the ends: "  { 1 , \"a,b\" }  " gives 1 , "a,b". Label has no
	 * Value line, so it reads "" and has no enum.
	 */
	@Test
	public void nestsGroupsTablesAndAttributesInFileOrder() throws Exception {
		mifComponent[] components = parse(
			"// a comment\n\nSTART COMPONENT\n  Name = \"Hardware\"\n"
			+ "start group\nName = \"Disk\"\nClass = \"DMTF|Disk\"\nID = 3\n"
			+ "Start Attribute\nName = \"Size\"\nType = Integer\nValue = 42\nEnd Attribute\n"
			+ "Start Attribute\nName = \"Label\"\nType = String(64)\nEnd Attribute\n"
			+ "End Group\n"
			+ "Start Table\nClass = \"DMTF|Disk\"\n  { 1 , \"a,b\" }  \n{2,\"x = y\"}\nEnd Table\n"
			+ "End Component\nStart Component\nStart Group\nName = \"Other\"\nEnd Group\nEnd Component\n").getComponents();

		assertEquals(2, components.length);
		Object[] contents = components[0].getContents();
		assertEquals(2, contents.length);
		mifGroup group = (mifGroup) contents[0];
		assertEquals("Disk", group.getName());
		assertEquals("DMTF|Disk", group.getClassName());
		Object[] attrs = group.getContents();
		assertEquals("Size", ((mifAttribute) attrs[0]).getName());
		assertEquals("42", ((mifAttribute) attrs[0]).getValue());
		assertEquals("Label", ((mifAttribute) attrs[1]).getName());
		assertEquals("", ((mifAttribute) attrs[1]).getValue());
		assertNull(((mifAttribute) attrs[1]).getEnum());

		mifTable table = (mifTable) contents[1];
		assertEquals("DMTF|Disk", table.getClassName());
		assertArrayEquals(new Object[] {"1 , \"a,b\"", "2,\"x = y\""}, table.getContents());
		assertEquals("Other", ((mifGroup) components[1].getContents()[0]).getName());
	}

	/**
	 * The quoted key "2" is unquoted to 2, so Value 2 finds AIX. 7 is not listed and comes back as
	 * it is.
	 */
	@Test
	public void enumGivesTheTextForAKeyAndKeepsAnUnknownKey() throws Exception {
		mifComponent[] components = parse("Start Component\nStart Group\nStart Attribute\nName = \"Type\"\n"
			+ "Type = Start ENUM\n1 = \"Linux\"\n\"2\" = \"AIX\"\nEnd ENUM\nValue = 2\nEnd Attribute\nEnd Group\nEnd Component\n")
			.getComponents();
		mifAttribute attr = (mifAttribute) ((mifGroup) components[0].getContents()[0]).getContents()[0];
		mifEnum valueEnum = attr.getEnum();

		assertEquals("AIX", valueEnum.getValueForKey(attr.getValue()));
		assertEquals("Linux", valueEnum.getValueForKey("1"));
		assertEquals("7", valueEnum.getValueForKey("7"));
	}

	@Test
	public void malformedFilesThrowNamingFileAndLine() throws Exception {
		String[] bad = {
			"Start Component\nStart Group\nEnd Group\n",
			"Start Component\nStart Group\nEnd Component\n",
			"End Group\n",
			"Start Component\n{1,2}\nEnd Component\n"
		};
		String[] line = {", line 3: ", ", line 3: ", ", line 1: ", ", line 2: "};
		for (int i = 0; i < bad.length; i++) {
			try {
				parse(bad[i]);
				fail("no error for: " + bad[i]);
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(tmp.getRoot().getPath()));
				assertTrue(e.getMessage(), e.getMessage().contains(line[i]));
			}
		}
	}
}
