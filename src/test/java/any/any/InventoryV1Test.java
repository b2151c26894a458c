/*
 * Runs InventoryV1 the way the host does. Each test hands in TOKEN=VALUE parameters through
 * addParameterValue, calls start(), then checks getTables, getDescription or executeV2. Results
 * come back as Message tables whose row 0 holds the column names; table() and cell() find a table
 * by name and a cell by column label. Tests write files both into the working folder (client.id, a
 * map under scripts/, wscanner.cfg.bak) and into a temporary folder. Some tests change os.name and
 * os.arch, so restore() puts them back and deletes client.id and the map on disk before the next
 * test.
 */
package any.any;

import static org.junit.Assert.*;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the collector as the runner does, with stubs/ as the working folder (see pom.xml).
 */
public class InventoryV1Test {

	/**
	 * Relative to the working folder. A map written here replaces the one on the class path, so
	 * restore() must delete it or every later test would see only the replacement.
	 */
	private static final String MAP_ON_DISK = "scripts/any.any.InventoryV1/CIT1.1/mifmap.xml";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit makes a new instance for each test, so these hold the properties as they were before
	 * that test changed them.
	 */
	private String osName = System.getProperty("os.name");
	private String osArch = System.getProperty("os.arch");

	/**
	 * Runs after each test, including one that failed, so a changed os.name or a leftover
	 * client.id cannot reach the next test.
	 */
	@After
	public void restore() {
		System.setProperty("os.name", osName);
		System.setProperty("os.arch", osArch);
		new File("client.id").delete();
		new File(MAP_ON_DISK).delete();
	}

	/**
	 * Each parm is split at its first '=', so a value may itself hold '=', as in a path. A token
	 * given twice, such as INCLUDE_DIRECTORY, keeps both values. start() comes only after every
	 * parameter is in, as the runner does it.
	 */
	private static InventoryV1 collector(String... parms) {
		InventoryV1 c = new InventoryV1();
		for (String parm : parms) {
			int idx = parm.indexOf('=');
			c.addParameterValue(parm.substring(0, idx), parm.substring(idx + 1));
		}
		c.start();
		return c;
	}

	/**
	 * Takes the first message whose table name matches. It throws AssertionError rather than
	 * returning null, so a missing table fails the test with its name.
	 */
	private static Vector table(Message[] messages, String name) {
		for (Message m : messages) {
			if (name.equals(m.getTable())) {
				return m.getDataVector();
			}
		}
		throw new AssertionError("no table " + name);
	}

	/**
	 * Row 0 is a String[] of column names. The column's index there is used to read the given row,
	 * so row 1 is the first data row. An unknown column gives index -1, which throws.
	 */
	private static Object cell(Vector table, int row, String column) {
		int k = Arrays.asList((String[]) table.elementAt(0)).indexOf(column);
		return ((Object[]) table.elementAt(row))[k];
	}

	/**
	 * Creates missing parent folders first, e.g. "sub/skip/d.txt" makes sub and sub/skip under the
	 * temporary root.
	 */
	private File file(String path, String text) throws Exception {
		File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		write(f.getPath(), text);
		return f;
	}

	/**
	 * A relative path lands in the working folder, which is how client.id and the map on disk are
	 * written.
	 */
	private static String write(String path, String text) throws Exception {
		FileWriter out = new FileWriter(path);
		out.write(text);
		out.close();
		return path;
	}

	/**
	 * No map exists on disk here because restore() deleted it, so this is the class-path map. Each
	 * table name is followed by ':' and each column name by a space.
	 */
	@Test
	public void getTablesReadsTheMapOnTheClassPath() {
		StringBuilder tables = new StringBuilder();
		for (CollectorV2.CollectorTable t : collector().getTables()) {
			tables.append(t.getName()).append(':');
			for (Object column : t.getColumns()) {
				tables.append(((CollectorV2.CollectorTable.Column) column).getName()).append(' ');
			}
		}
		assertEquals("CIT_SCAN_INFO_V1:CLIENT_ID SCAN_TIME P_COMPONENTID P_SCAN_INFO P_REGIONAL P_PROCESSOR P_MEMORY"
			+ " P_OPERATING_SYSTEM P_STORAGE P_IP_ADDRESS P_NETWORK_ADAPTER P_PARTITION P_SYSTEM_PARAMS P_PCI_DEVICE"
			+ " P_POINTING_DEVICE P_KEYBOARD P_IPX_ADDRESS P_VIDEO P_PRINTER P_USB_DEVICE P_LPAR P_MODEM P_MEMORY_MODULES"
			+ " P_SMBIOS P_FILE_SCAN P_CRC32 P_QUICK P_MD5 P_NATIVE_SCAN P_BASIC P_EXEC P_HEADER P_REGISTRY"
			+ " P_INCLUDE_DIRECTORY P_EXCLUDE_DIRECTORY P_INCLUDE_FILE_TYPES P_EXCLUDE_FILE_TYPES P_SWSIGS START_TIME "
			+ "CIT_PROCESSOR_V1:PROCESSOR_NUM PROCESSOR_MODEL PROCESSOR_SPEED CIT_MEMORY_V1:TOTAL_PHYS_KB FREE_PHYS_KB "
			+ "CIT_OS_V1:OS_NAME OS_TYPE OS_RELEASE HOST_NAME CIT_FILE_V1:FILE_NAME PATH FILE_SIZE CRC32 MD5 "
			+ "CIT_FILE_PATH_V1:PATH CIT_MATCHED_SWARE_V1:SIGNATURE DESCRIPTION FILE_PATH "
			+ "CIT_INSTALLED_SWARE_V1:PACKAGE_NAME PACKAGE_VERSION ", tables.toString());
	}

	/**
	 * The disk map lists one table, and getTables returns only that one, so the class-path map is
	 * not merged in.
	 */
	@Test
	public void aMapOnDiskComesBeforeTheOneOnTheClassPath() throws Exception {
		write(MAP_ON_DISK, "<mifMap>\n<table id=\"CIT_DISK\">\n<mifGroup id=\"Disk\">\n"
			+ "<column label=\"SIZE\" type=\"INTEGER\" mifAttr=\"Size\"/>\n</mifGroup>\n</table>\n</mifMap>\n");
		CollectorV2.CollectorTable[] tables = collector().getTables();
		assertEquals(1, tables.length);
		assertEquals("CIT_DISK", tables[0].getName());
	}

	@Test
	public void descriptionComesFromTheBundle() {
		assertEquals(ResourceBundle.getBundle("any.any.InventoryV1Messages").getString("description"),
			collector().getDescription());
	}

	/**
	 * "> 1" means the header row plus at least one data row. In the second run, PROCESSOR=false
	 * must leave Processor out of the scanner config that was kept as wscanner.cfg.bak. The
	 * processor table then holds only its header, and the scan-info flags read F for processor but
	 * still T for memory.
	 */
	@Test
	public void hardwareScan() throws Exception {
		Message[] results = collector().executeV2();
		assertTrue(table(results, "CIT_PROCESSOR_V1").size() > 1);
		assertTrue((Integer) cell(table(results, "CIT_MEMORY_V1"), 1, "TOTAL_PHYS_KB") > 0);
		assertEquals(osName, cell(table(results, "CIT_OS_V1"), 1, "OS_TYPE"));

		results = collector("PROCESSOR=false").executeV2();
		assertFalse(new String(Files.readAllBytes(new File("wscanner.cfg.bak").toPath())).contains("Processor"));
		assertEquals(1, table(results, "CIT_PROCESSOR_V1").size());
		assertEquals("F", cell(table(results, "CIT_SCAN_INFO_V1"), 1, "P_PROCESSOR"));
		assertEquals("T", cell(table(results, "CIT_SCAN_INFO_V1"), 1, "P_MEMORY"));
	}

	/**
	 * The 60 s limit makes a run that blocks on a full standard-error pipe (the second half of
	 * this test) fail instead of hanging the build.
	 */
	@Test(timeout = 60000)
	public void fileScan() throws Exception {
		// Only a.txt, e.txt (empty) and sub/b.txt should be listed. c.log fails the *.txt filter,
		// and d.txt sits under the excluded folder.
		File a = file("a.txt", "hello");
		file("e.txt", "");
		File b = file("sub/b.txt", "world\n");
		file("sub/c.log", "not a text file");
		file("sub/skip/d.txt", "excluded");
		String root = tmp.getRoot().getPath();

		Message[] results = collector("FILE_SCAN=true", "MD5=true", "CRC32=true", "INCLUDE_DIRECTORY=" + root,
			"EXCLUDE_DIRECTORY=" + root + "/sub/skip", "INCLUDE_FILE_TYPES=*.txt").executeV2();

		Vector files = table(results, "CIT_FILE_V1");
		// Four rows: the header plus a.txt, e.txt and sub/b.txt.
		assertEquals(4, files.size());
		// Row order is not fixed, so each expected row is searched for among all data rows.
		for (File f : new File[] {a, b}) {
			byte[] data = Files.readAllBytes(f.toPath());
			CRC32 crc = new CRC32();
			crc.update(data);
			StringBuilder md5 = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
				md5.append(String.format("%02x", x));
			}
			// CRC32 is 8 lower-case hex digits with zero padding, and MD5 is 32. data.length
			// autoboxes to Integer, so FILE_SIZE must be an Integer to compare equal; "hello"
			// gives 5.
			Object[] expected = {f.getName(), f.getParent(), data.length, String.format("%08x", crc.getValue()), md5.toString()};
			boolean found = false;
			for (int i = 1; i < files.size(); i++) {
				found |= Arrays.equals(expected, (Object[]) files.elementAt(i));
			}
			assertTrue(Arrays.toString(expected), found);
		}
		Vector paths = table(results, "CIT_FILE_PATH_V1");
		// The header plus one row for each folder with a listed file: the root and root/sub. The
		// excluded folder gives none.
		assertEquals(3, paths.size());
		assertNotEquals(cell(paths, 1, "PATH"), cell(paths, 2, "PATH"));

		// find names each missing folder on standard error, more than a pipe holds.
		String[] missing = new String[401];
		// 400 folders, each ending in a 200-digit zero-padded number, e.g. i=1 gives 199 zeros
		// then 1. None exist, so the file table must hold only its header.
		missing[0] = "FILE_SCAN=true";
		for (int i = 1; i < missing.length; i++) {
			missing[i] = "INCLUDE_DIRECTORY=" + root + "/missing/" + String.format("%0200d", i);
		}
		assertEquals(1, table(collector(missing).executeV2(), "CIT_FILE_V1").size());
	}

	/**
	 * A SWSIGS value is a file name, optionally followed by ':' and a description. other.exe has
	 * no file here, so the matched table is the header plus app.exe. P_SWSIGS lists only the
	 * names, joined by commas.
	 */
	@Test
	public void signatures() throws Exception {
		File app = file("bin/app.exe", "x");
		Message[] results = collector("INCLUDE_DIRECTORY=" + tmp.getRoot(), "SWSIGS=app.exe:My App", "SWSIGS=other.exe")
			.executeV2();
		Vector matched = table(results, "CIT_MATCHED_SWARE_V1");
		assertEquals(2, matched.size());
		assertArrayEquals(new Object[] {"app.exe", "My App", app.getPath()}, (Object[]) matched.elementAt(1));
		assertEquals("app.exe,other.exe", cell(table(results, "CIT_SCAN_INFO_V1"), 1, "P_SWSIGS"));
	}

	/**
	 * Installed software is listed only with REGISTRY=true. Without it, the table is just the
	 * header and P_REGISTRY reads F.
	 */
	@Test
	public void installedSoftware() {
		Vector packages = table(collector("REGISTRY=true").executeV2(), "CIT_INSTALLED_SWARE_V1");
		assertTrue(packages.size() > 1);
		assertNotNull(cell(packages, 1, "PACKAGE_NAME"));

		Message[] results = collector().executeV2();
		assertEquals(1, table(results, "CIT_INSTALLED_SWARE_V1").size());
		assertEquals("F", cell(table(results, "CIT_SCAN_INFO_V1"), 1, "P_REGISTRY"));
	}

	/**
	 * client.id holding 42 must come back as Integer 42. "yes" and "1" read as T, but "maybe"
	 * reads as F. Each exclude folder is 301 characters; three of them are expected back as the
	 * first one followed by "...".
	 */
	@Test
	public void scanInfo() throws Exception {
		write("client.id", "42\n");
		char[] longName = new char[300];
		Arrays.fill(longName, 'x');
		String dir = "/" + new String(longName);
		Vector info = table(collector("FILE_SCAN=yes", "MD5=maybe", "CRC32=1", "INCLUDE_DIRECTORY=/a", "INCLUDE_DIRECTORY=/b",
			"EXCLUDE_DIRECTORY=" + dir, "EXCLUDE_DIRECTORY=" + dir + "y", "EXCLUDE_DIRECTORY=" + dir + "z").executeV2(),
			"CIT_SCAN_INFO_V1");

		assertEquals(2, info.size());
		assertEquals(42, cell(info, 1, "CLIENT_ID"));
		assertNotNull(cell(info, 1, "SCAN_TIME"));
		assertEquals("T", cell(info, 1, "P_FILE_SCAN"));
		assertEquals("F", cell(info, 1, "P_MD5"));
		assertEquals("T", cell(info, 1, "P_CRC32"));
		assertEquals("/a,/b", cell(info, 1, "P_INCLUDE_DIRECTORY"));
		assertEquals(dir + "...", cell(info, 1, "P_EXCLUDE_DIRECTORY"));
	}

	/**
	 * The first collector starts under the real OS and sees the changed os.name only in executeV2,
	 * which then gives a single error message. The second starts with os.arch set to s390x, and
	 * its message text must end with the linux-s390 scanner path and rc=-1.
	 */
	@Test
	public void errors() {
		InventoryV1 c = collector();
		System.setProperty("os.name", "Windows NT");
		Message[] results = c.executeV2();
		assertEquals(1, results.length);
		assertEquals("HCVCA0012E", results[0].getId());

		System.setProperty("os.name", osName);
		System.setProperty("os.arch", "s390x");
		results = collector().executeV2();
		assertEquals(1, results.length);
		assertEquals("HCVHC0012E", results[0].getId());
		assertTrue(results[0].getText(), results[0].getText().endsWith("linux-s390/wscanner rc=-1"));
	}

	/**
	 * The data folder is deleted and the scanner's execute bit cleared for all users. The OS table
	 * must still have one data row, so the run has to restore both. The finally block sets the bit
	 * back so later tests can still run if this one fails.
	 */
	@Test
	public void theFirstRunMakesTheScannerExecutable() throws Exception {
		File data = new File("scripts/any.any.InventoryV1/CIT1.1/data");
		File scanner = new File("scripts/any.any.InventoryV1/CIT1.1/linux-ix86/wscanner");
		new File(data, "codeset").delete();
		data.delete();
		scanner.setExecutable(false, false);
		try {
			assertEquals(2, table(collector().executeV2(), "CIT_OS_V1").size());
		} finally {
			scanner.setExecutable(true, false);
		}
	}

	/**
	 * A non-empty folder named wscanner.cfg.bak makes moving the config there fail. The run must
	 * still remove wscanner.cfg. The cleanup deletes the inner folder first because File.delete
	 * cannot remove a non-empty folder.
	 */
	@Test
	public void aConfigThatCannotBeMovedToTheBackupIsRemoved() throws Exception {
		File backup = new File("wscanner.cfg.bak");
		backup.delete();
		new File(backup, "in-the-way").mkdirs();
		try {
			collector().executeV2();
			assertFalse(new File("wscanner.cfg").exists());
		} finally {
			new File("wscanner.cfg").delete();
			new File(backup, "in-the-way").delete();
			backup.delete();
		}
	}

	/**
	 * The same collector is run twice, and tables are compared position by position. Scan-info
	 * data rows are skipped and only their header is compared. Afterwards the working folder must
	 * hold no config, signature list or .mif file.
	 */
	@Test
	public void aSecondRunGivesTheSameTablesAndLeavesNoFiles() throws Exception {
		file("a.txt", "hello");
		// Free memory, processor speed and the scan's times change between runs.
		InventoryV1 c = collector("MEMORY=false", "PROCESSOR=false", "FILE_SCAN=true", "INCLUDE_DIRECTORY=" + tmp.getRoot(),
			"SWSIGS=a.txt:A");
		Message[] first = c.executeV2();
		Message[] second = c.executeV2();

		assertEquals(first.length, second.length);
		for (int i = 0; i < first.length; i++) {
			// The row count comes from the first run, so a second run with fewer rows throws;
			// extra rows go unchecked.
			for (int j = 0; j < first[i].getDataVector().size(); j++) {
				Object[] row = (Object[]) first[i].getDataVector().elementAt(j);
				Object[] again = (Object[]) second[i].getDataVector().elementAt(j);
				if (!first[i].getTable().equals("CIT_SCAN_INFO_V1") || j == 0) {
					assertArrayEquals(row, again);
				}
			}
		}
		for (String name : new File(".").list()) {
			assertFalse(name, name.equals("wscanner.cfg") || name.equals("swsigs.txt") || name.endsWith(".mif"));
		}
	}
}
