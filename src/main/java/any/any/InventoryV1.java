/*
 * Runs an external scanner executable and turns its MIF result files into collector table
 * messages. The init step (reached from start, or from executeV2 while no parser exists) loads the
 * resource bundle, reads the client id and builds table definitions from mifmap.xml through
 * tableColumnParser. It then picks the platform script directory and renames any leftover config
 * file. Each executeV2 call resets the P_ option fields and writes swsigs.txt and then
 * wscanner.cfg from the collector parameters, clearing P_ flags for disabled options along the
 * way. It runs the scanner with a platform-specific environment and parses the six MIF files. It
 * then removes duplicate file paths, fills in signature descriptions, copies the P_ settings into
 * the scan info table and deletes the output files.
 */
package any.any;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.scm.wscanner.tableColumnParser;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.ZipFile;

/**
 * Collector whose public methods getCompatibleOS, getReleaseNumber, getDescription, getParameters,
 * getTables, start and executeV2 form its outward interface; the rest are private helpers that
 * share the instance fields below.
 */
public class InventoryV1  extends CollectorV2 {
    /*
     * Description:	Wrapper to call WSCANNER, a collector that fills  CIT_ tables with
					Hardware, (Registry) Software (signatures), (Registry) Installed
					Software, Basic Files Scan, File Header Scan, Crc32, Quick signature, Md5, and NativeScan
					data, and stores the input parameters used for the scan in the scan info table.
     */
	
	// Collector versioning
	// See RELEASE and DESCRIPTION.
	// See methods getReleaseNumber() and getDescription().

	// Collector versioning.
	// 	Please increment this release number each time the collector has changed.
	private static final int RELEASE = 4;

	/**
	 * Must equal the fully qualified class name, because it is built into SCRIPT_DIR, into the jar
	 * file name searched by ReadMIFMAPfromFile and into the unsupported-platform error text.
	 */
	private static final String CLASSNAME = "any.any.InventoryV1";

	/**
	 * Read by waitForRunningInstanceToFinish, whose polling loop ends once this is true.
	 */
	private boolean stopped = false;
	/**
	 * Cached result of getTables; it stays null until a mifmap parser has been built, so getTables
	 * retries the lookup on every call until then.
	 */
	private CollectorV2.CollectorTable[] myTables = null;

	/**
	 * Loaded once by init; while it is null getDescription falls back to DESCRIPTION.
	 */
	private ResourceBundle myResources = null;

  /**
   * Relative to the process working directory; on Unix it yields
   * "./scripts/any.any.InventoryV1/CIT1.1/", and setupScriptDir appends the platform subdirectory
   * name to it.
   */
  protected final static String SCRIPT_DIR = 
              "."        // this directory
      + File.separator       // e.g. slash, backslash
      + "scripts"            // the "scripts" subdirectory
      + File.separator       // e.g. slash, backslash
      + CLASSNAME            // collector/script name
      + File.separator       // e.g. slash, backslash
      + "CIT1.1"           // supports CIT table spec 1.1
      + File.separator;      // e.g. slash, backslash
  /**
   * Executable name joined to scriptDir in executeV2; on Windows it is launched through
   * SetPriority.exe rather than directly.
   */
  protected final static String WSCANNER = "wscanner";
  /**
   * Written to the working directory; its presence is what waitForRunningInstanceToFinish waits
   * on, so each run must rename or delete it afterwards.
   */
  protected final static String WSCANNER_CFG_FILE = "wscanner.cfg";
  /**
   * Written to the working directory by buildSwsigsFile with one bare signature per line and
   * deleted again by deleteWscannerInputFiles.
   */
  protected final static String SWSIGS_TXT = "swsigs.txt";
  protected final static String KEYSIGS_TXT = "keysigs.txt";
  
  // The follow files are the result of the execution of wscanner
  protected final static String HARDWARE_RESULTS_FILE = "tivhscan.mif";
  protected final static String INSTALL_REGISTRY_RESULTS_FILE = "tivrscan.mif";
  protected final static String SWSIGS_RESULTS_FILE = "tivsscan.mif";
  protected final static String BASIC_FILE_SCAN_RESULTS_FILE = "tivfscan.mif";
  protected final static String FILE_HEADER_INFORMATION_RESULTS_FILE = "tivwscan.mif";
  protected final static String MATCHED_REGISTRY_SOFTWARE_SIGNATURES_RESULTS_FILE = "tiviscan.mif";

  /**
   * Left null until the first run whose scanner exit code is 0; until then
   * deleteWscannerOutputFiles removes only the two log files. The order of names here is the order
   * passed to tcParser.getResults.
   */
  protected String[] resultingMifFiles = null;

  /**
   * First place ReadMIFMAPfromFile looks for the mapping; the jar copies are tried only when this
   * file is absent.
   */
  protected final static String MIFMAP_XML_FILE = SCRIPT_DIR + "mifmap.xml";

  /**
   * Built from mifmap.xml; it supplies the table definitions for getTables and parses the MIF
   * results. If it is still null after init, the getResults call in executeV2 throws and the catch
   * there returns the generic exception message.
   */
  protected tableColumnParser tcParser = null;

  /**
   * setupScriptDir switches this to "\r\n" on Windows, so setupScriptDir must run before the
   * config and signature files are written.
   */
  protected String NewLine = "\n";

  /**
   * Bare signature names from the swsigs parameter, with any ":description" suffix removed; null
   * when that parameter has no values, which both omits the Match element and turns
   * handleMatchedFiles into a no-op.
   */
  private String[] swsigsSettings = null;
  /**
   * Parallel to swsigsSettings: index i holds the description split off entry i, or "" when there
   * was none.
   */
  private String[] swsigsDescriptions = null;

	// Collector versioning
	// Please update this description each time the collector changes.
private static final String DESCRIPTION =
	"Description: Runs wscanner, parses and returns the wscanner output.";	
	
	private static final String[] COMPATIBLE_OS = {
		"AIX",
		"HP-UX",
		"LINUX",
		"SUNOS",
		"Windows"
	};

  /**
   * Lowercased os.name and os.arch, used for the prefix tests in setupScriptDir and executeV2.
   */
  private String osName;
  private String architecture;
  /**
   * Taken from the first line of client.id; set to 1 when reading or parsing fails, and left
   * unchanged when the file is empty.
   */
  private int clientID;
  private String scriptDir;

  /**
   * Each P_ flag records whether an option was in effect for the current run; all start true, are
   * cleared by parmIsFalse or addRegistryCfg while the config file is written, and are reported as
   * T or F by setParameterValues.
   */
  private boolean P_ComponentID        = true;
  private boolean P_Scan_Info          = true;
  private boolean P_Regional           = true;
  private boolean P_Processor          = true;
  private boolean P_Memory             = true;
  private boolean P_Operating_System   = true;
  private boolean P_Storage            = true;
  private boolean P_IP_Address         = true;
  private boolean P_Network_Adapter    = true;
  private boolean P_Partition          = true;
  private boolean P_System_Params      = true;
  private boolean P_PCI_Device         = true;
  private boolean P_Pointing_Device         = true;
  private boolean P_Keyboard         = true;
  private boolean P_IPX_Address         = true;
  private boolean P_Video         = true;
  private boolean P_Printer         = true;
  private boolean P_USB_Device         = true;
  private boolean P_Lpar         = true;
  private boolean P_Modem         = true;
  private boolean P_Memory_Modules         = true;
  private boolean P_SMBIOS         = true;

  private boolean P_File_Scan          = true;
  private boolean P_CRC32_scan         = true;
  private boolean P_Q32_scan           = true;
  private boolean P_MD5_scan           = true;
  private boolean P_Native_Scan        = true;
  private boolean P_Basic              = true;
  private boolean P_Exec               = true;
  private boolean P_Header             = true;
  /**
   * These list fields hold comma-joined parameter values built by saveParm, kept to at most 512
   * characters, for the scan info table.
   */
  private String P_Include_Directory  = "";
  private String P_Exclude_Directory  = "";
  private String P_Include_File_Types = "";
  private String P_Exclude_File_Types = "";

  private boolean P_Registry           = true;

  private String P_swsigs           = "";

  private static final String meth_fileExists = "private boolean fileExists(String)";
  private static final String meth_exec3 = "private int exec(String[],String[],String)";
  private static final String meth_exec1 = "private int exec(String[])";
  
  /**
   * Called at the start of every executeV2 so each run starts with all options on and all lists
   * empty; without it a cleared flag would persist into later runs and saveParm would keep
   * appending to the previous run's lists.
   */
  private void defaultSavedParmValues() {
    P_ComponentID        = true;
    P_Scan_Info          = true;
    P_Regional           = true;
    P_Processor          = true;
    P_Memory             = true;
    P_Operating_System   = true;
    P_Storage            = true;
    P_IP_Address         = true;
    P_Network_Adapter    = true;
    P_Partition          = true;
    P_System_Params      = true;
    P_PCI_Device         = true;
    P_Pointing_Device         = true;
    P_Keyboard         = true;
    P_IPX_Address         = true;
    P_Video         = true;
    P_Printer        = true;
    P_USB_Device        = true;
    P_Lpar        = true;
    P_Modem        = true;
    P_Memory_Modules        = true;
    P_SMBIOS        = true;

    P_File_Scan          = true;
    P_CRC32_scan         = true;
    P_Q32_scan           = true;
    P_MD5_scan           = true;
    P_Native_Scan        = true;
    P_Basic              = true;
    P_Exec               = true;
    P_Header             = true;
    P_Include_Directory  = "";
    P_Exclude_Directory  = "";
    P_Include_File_Types = "";
    P_Exclude_File_Types = "";

    P_Registry           = true;

    P_swsigs           = "";
     
  }

  /**
   * Maps a display parameter name to its P_ flag and clears it; the names are those in
   * hardwareParmNames, softwareBooleanParmNames and "Registry", and any other name is ignored.
   */
  private void parmIsFalse(String parmName) {
    if (parmName.equals("ComponentID")) {
      P_ComponentID = false;
      return;
    }
    if (parmName.equals("Scan Info")) {
      P_Scan_Info = false;
      return;
    }
    if (parmName.equals("Regional")) {
      P_Regional = false;
      return;
    }
    if (parmName.equals("Processor")) {
      P_Processor = false;
      return;
    }
    if (parmName.equals("Memory")) {
      P_Memory = false;
      return;
    }
    if (parmName.equals("Operating System")) {
      P_Operating_System = false;
      return;
    }
    if (parmName.equals("Storage")) {
      P_Storage = false;
      return;
    }
    if (parmName.equals("IP Address")) {
      P_IP_Address = false;
      return;
    }
    if (parmName.equals("Network Adapter")) {
      P_Network_Adapter = false;
      return;
    }
    if (parmName.equals("Partition")) {
      P_Partition = false;
      return;
    }
    if (parmName.equals("PCI Device")) {
      P_PCI_Device = false;
      return;
    }
    
    if (parmName.equals("Pointing Device")) {
        P_Pointing_Device = false;
        return;
    }
    if (parmName.equals("Keyboard")) {
        P_Keyboard = false;
        return;
    }
    if (parmName.equals("IPX Address")) {
        P_IPX_Address = false;
        return;
    }
    if (parmName.equals("Video")) {
        P_Video = false;
        return;
    }
    if (parmName.equals("Printer")) {
        P_Printer = false;
        return;
    }
    if (parmName.equals("USB Device")) {
        P_USB_Device = false;
        return;
    }
    if (parmName.equals("Lpar")) {
        P_Lpar = false;
        return;
    }
    if (parmName.equals("Modem")) {
        P_Modem = false;
        return;
    }
    if (parmName.equals("Memory Modules")) {
        P_Memory_Modules = false;
        return;
    }
    if (parmName.equals("SMBIOS")) {
        P_SMBIOS = false;
        return;
    }
    if (parmName.equals("System Params")) {
      P_System_Params = false;
      return;
    }

    if (parmName.equals("File Scan")) {
      P_File_Scan = false;
      return;
    }
    if (parmName.equals("Crc32")) {
      P_CRC32_scan = false;
      return;
    }
    if (parmName.equals("Quick")) {
      P_Q32_scan = false;
      return;
    }
    if (parmName.equals("Md5")) {
      P_MD5_scan = false;
      return;
    }
    if (parmName.equals("Native Scan")) {
      P_Native_Scan = false;
      return;
    }
    if (parmName.equals("Basic")) {
      P_Basic = false;
      return;
    }
    if (parmName.equals("Exec")) {
      P_Exec = false;
      return;
    }
    if (parmName.equals("Header")) {
      P_Header = false;
      return;
    }
    if (parmName.equals("Registry")) {
      P_Registry = false;
      return;
    }

  }


	/**
	 *	Get the operating systems on which this collector should be run.
	 */
	public String[] getCompatibleOS()
	{
		return(COMPATIBLE_OS);
	}

	/**
	 *	Increment this number each new release of the collector script to
	 *	verify that both the server version and the agent version are at the
	 *	same level.
	 */
	public int getReleaseNumber()
	{
		return(RELEASE);
	}

	/**
	 *	Get the description of this Collector, which can be defined
	 *	in the resources file. 
	 *
	 *	@see #init()
	 */
	public String getDescription()
	{
		if (myResources != null)
		{
			// Checking containsKey first avoids the MissingResourceException that
			// ResourceBundle.getString throws for an absent key; an empty description also falls
			// through to DESCRIPTION.
			String description = myResources.containsKey("description") ? myResources.getString("description") : null;

			if (description != null)
			{
				if (!description.equals(""))
					return(description);
			}
		}
		
		return(DESCRIPTION);
	}

	/**
	 * Looks up a parameter by the same token form that getParameters reports, e.g. "Include File
	 * Types" becomes "INCLUDE_FILE_TYPES". An empty value list is returned as null rather than an
	 * empty array, and callers test for null.
	 */
	private String[] getParmSettings(String parmName) {

      Vector parmValues = getParameterValues(parmName.toUpperCase().replace(' ','_'));

      if (!parmValues.isEmpty()) {
        int len = parmValues.size();
        String[] rtn_array = new String[len];
        for (int i=0 ; i<len ; i++) {
          rtn_array[i] = (String)parmValues.elementAt(i);
        }
        return rtn_array;
      }
      return null;
    }

    /**
     * Software technologies default to false, so a technology is written only when its parameter
     * is explicitly true; e.g. an absent "Md5" parameter writes nothing and sets P_MD5_scan to
     * false.
     */
    private void addSoftwareBooleanCfg(FileWriter out,String parmName) {
      try {
        if (parmIsTrue(parmName,false)) {
          out.write("<Technology Name=\"" + parmName + "\"/>" + NewLine);
        } else {
          parmIsFalse(parmName);
        }
      } catch (Exception e) {
        stackTrace(e, this, "private void addSoftwareBooleanCfg(FileWriter,String)");
      }

    }

    /**
     * Appends the values to old as a comma-separated list, then trims until the result is at most
     * 512 characters. Example: old "" with values {"a","b"} gives "a,b". Each trimming pass cuts
     * back to the last comma and adds "..."; since "..." holds no comma, the next pass cuts back
     * one more item. With no comma left, the result is 509 characters plus "...", i.e. exactly
     * 512.
     */
    private String saveParm(String old,String[] values) {

      String newParm = old;

      // When old is already 512 characters or longer, the new values are dropped and old is
      // returned unchanged.
      if (newParm.length() < 512 ) {

        if (!newParm.equals("")) {
          newParm += ",";
        }

        for (int i=0 ; i<values.length ; i++) {
          if (i > 0) {
             newParm += ",";
          }
          newParm += values[i];
        }

        while (newParm.length() > 512 ) {
          int idx = newParm.lastIndexOf(",");
          if (idx >= 0) {
            newParm = newParm.substring(0,idx) + "...";
          } else {
            newParm = newParm.substring(0,509) + "...";
          }
        }
      }

      return newParm;
    }

    private void addSoftwareCfg(FileWriter out,String parmName) {

      try {
        // Callers pass only the four softwareParmNames, so any name that is neither file-type
        // parameter nor "Include Directory" is handled as "Exclude Directory".
        String[] parmValues = getParmSettings(parmName);

        if (parmValues != null && parmValues.length > 0) {

          // For file types, one Mask Type element is written before the masks; e.g. Include File
          // Types {"*.exe","*.dll"} writes Mask Type Include and then two File Mask lines, and
          // P_Include_File_Types becomes "*.exe,*.dll".
          if (parmName.equals("Include File Types") || parmName.equals("Exclude File Types")) {
            if (parmName.equals("Include File Types")) {
              out.write( "<Technology Name=\"Mask Type\" Value=\"Include\"/>" + NewLine);
              P_Include_File_Types = saveParm(P_Include_File_Types,parmValues);
            } else {
              out.write( "<Technology Name=\"Mask Type\" Value=\"Exclude\"/>" + NewLine);
              P_Exclude_File_Types = saveParm(P_Exclude_File_Types,parmValues);
            }
            for (int i=0 ; i<parmValues.length ; i++) {
              out.write( "<Technology Name=\"File Mask\" Value=\"" + parmValues[i] + "\"/>" + NewLine);
            }
          } else {
            String element;
            if (parmName.equals("Include Directory")) {
              element = "<Technology Name=\"Include Directory\" Value=\"";
              P_Include_Directory = saveParm(P_Include_Directory,parmValues);
            } else {
              element = "<Technology Name=\"Exclude Directory\" Value=\"";
              P_Exclude_Directory = saveParm(P_Exclude_Directory,parmValues);
            }
            for (int i=0 ; i<parmValues.length ; i++) {
              out.write(element + parmValues[i] + "\"/>" + NewLine);
            }
          }

        }
      } catch (Exception e) {
        stackTrace(e, this , "private void addSoftwareCfg(FileWriter,String)");
      }
    }

    /**
     * Registry matching defaults to off: a Type element is written only for an explicit true
     * value, and otherwise P_Registry is cleared directly, which has the same effect as
     * parmIsFalse("Registry").
     */
    private void addRegistryCfg(FileWriter out,String parmName) {
      try {
        if (parmIsTrue(parmName,false)) {
          out.write("<Type Name=\"" + parmName + "\"/>" + NewLine);
        } else {
          P_Registry = false;
        }
      } catch (Exception e) {
        stackTrace(e, this, "addRegistryCfg");
      }
    }


    /**
     * Accepts "true" and "yes" in any case and the exact string "1"; null or "" returns
     * defaultValue, and any other text, e.g. "0" or "on", returns false.
     */
    private boolean isTrue(String attr, boolean defaultValue) {
      if (attr == null || attr.equals("")) {
        return defaultValue;
      }
      if ("true".equalsIgnoreCase(attr) || "1".equals(attr) || "yes".equalsIgnoreCase(attr)) {
        return true;
      }
      return false;
    }

    /**
     * Only the first value of a multi-valued parameter is considered; with no values the default
     * applies.
     */
    private boolean parmIsTrue(String parmName, boolean defaultValue) {
      String[] parmValues = getParmSettings(parmName);
      if (parmValues != null) {
        return isTrue(parmValues[0],defaultValue);
      }
      return defaultValue;
    }

    /**
     * Polls every 500 ms for the config file left by a run in progress. There is no time limit, so
     * the loop ends only when the file is removed or stopped becomes true.
     */
    private void waitForRunningInstanceToFinish() {

      File            file  = null;


      try {
        // If the config file exists, then someone must be running.
        // Wait until wscanner is processed the existing config file
        // before creating a new one.
        while ( ((file = new File(WSCANNER_CFG_FILE)) != null) && 
                file.exists() && 
                !stopped ) {
          try {Thread.sleep(500);} catch (Exception ie) {;}
        }

      } catch (Exception e) {
        stackTrace(e, this, "private void waitForRunningInstanceToFinish()");
      }
    }

    /**
     * Writes the scanner's XML input: a Hardware section, a Software section (technologies, an
     * optional Match element and include/exclude lists) and a RegistryMatching section. Exceptions
     * are logged rather than rethrown, so executeV2 goes on to run the scanner even after a write
     * failure.
     */
    private void buildWscannerCfgFile() {

      waitForRunningInstanceToFinish();

      try {
        File          file = new File(WSCANNER_CFG_FILE);
        FileWriter    out  = new FileWriter(file);
        
        out.write(
          "<Tivoli>" + NewLine +
          "<Inventory>" + NewLine);

        out.write("<Hardware>" + NewLine);
        for (int i=0 ; i< hardwareParmNames.length ; i++) {
          // Hardware groups default to true, so a group whose parameter is absent is still
          // scanned.
          if (parmIsTrue(hardwareParmNames[i],true)) {
            // The single "System Params" option expands into two groups in the config file but is
            // tracked by one flag.
            if (hardwareParmNames[i].equals("System Params")) {
              out.write(
                "<Group Name=\"PC System Params\"/>" + NewLine + 
                "<Group Name=\"UNIX System Params\"/>" + NewLine);
            } else {
              out.write("<Group Name=\"" + hardwareParmNames[i] + "\"/>" + NewLine);
            }
          } else {
            parmIsFalse(hardwareParmNames[i]);
          }
        }
        out.write("</Hardware>" + NewLine);

        out.write("<Software>" + NewLine);
        for (int i=0 ; i< softwareBooleanParmNames.length ; i++) {
          addSoftwareBooleanCfg(out,softwareBooleanParmNames[i]);
        }

        // If swsigs exists, then the Match keyword must be present.
        if ( swsigsSettings != null ) {
           out.write("<Technology Name=\"Match\"/>" + NewLine);
        }

        for (int i=0 ; i< softwareParmNames.length ; i++) {
          addSoftwareCfg(out,softwareParmNames[i]);
        }
        out.write("</Software>" + NewLine);

        out.write("<RegistryMatching>" + NewLine);
        for (int i=0 ; i< registryParmNames.length ; i++) {
          addRegistryCfg(out,registryParmNames[i]);
        }
        out.write("</RegistryMatching>" + NewLine);

        out.write(
          "</Inventory>" + NewLine +
          "</Tivoli>" + NewLine);

        out.flush();
        out.close();

      } catch (Exception e) {
        stackTrace(e, this, "private void buildWscannerCfgFile()");
      }
    }

    /**
     * Each swsigs value may take the form "signature:description" and is split at the first colon;
     * e.g. "ABC1:My App" writes "ABC1" and stores "My App". A colon at index 0, as in ":x", is not
     * treated as a separator, so ":x" is kept whole with an empty description.
     */
    private void buildSwsigsFile() {

      swsigsSettings = getParmSettings(swsigsParmNames[0]);

      if (swsigsSettings != null) {

        swsigsDescriptions = new String[swsigsSettings.length];

        try {
          File          file = new File(SWSIGS_TXT);
          FileWriter    out  = new FileWriter(file);

          for (int i=0 ; i<swsigsSettings.length ; i++ ) {

            String swsig = null;

            int idx = swsigsSettings[i].indexOf(":");

            if (idx > 0) {
              swsig = swsigsSettings[i].substring(0,idx);
              swsigsDescriptions[i] = swsigsSettings[i].substring(idx+1);
            } else {
              swsig = swsigsSettings[i];
              swsigsDescriptions[i] = "";
            }

            // Overwrites the entry in place with the bare signature, so that handleMatchedFiles
            // compares scanner output against signatures without descriptions.
            swsigsSettings[i] = swsig;

            out.write(swsig + NewLine);
          }

          out.flush();
          out.close();

          // Records only the bare signatures for the scan info table; descriptions are not
          // included.
          P_swsigs = saveParm(P_swsigs,swsigsSettings);

        } catch (Exception e) {
          stackTrace(e, this, "private void buildSwsigsFile()");
        }

      }
    }

    /**
     * A missing file is ignored, and the result of delete is not checked.
     */
    private void deleteFile(String fileName) {

      try {
        File            file;
        if ((file = new File(fileName)) != null) {
          if (file.exists()) {
            file.delete();
          }
        }
        file = null;
      } catch (Exception e) {
        stackTrace(e, this, "private void deleteFile(String)");
      }
    }

 
    /**
     * Keeps a single .bak copy; the previous backup is removed first because File.renameTo may
     * fail when the target already exists.
     */
    private void backupFile(String fileName) {
      String newName = fileName + ".bak";
      deleteFile(newName);
      File target = new File(fileName);
      File newFile= new File(newName);
      try {
          // A rename that fails leaves the file, and the next run would wait on it forever
          if (!target.renameTo(newFile)) {
              deleteFile(fileName);
          }
      } catch (Exception e) {
          // If backup fails with exception, we need to delete existing file
          deleteFile(fileName);
      }
    }
    
    /**
     * The config file is renamed to .bak while swsigs.txt is deleted outright; moving the config
     * file out of the way is what lets the next run's wait loop proceed.
     */
    private void deleteWscannerInputFiles() {

      backupFile(WSCANNER_CFG_FILE);
      deleteFile(SWSIGS_TXT);

    }

    private void deleteWscannerOutputFiles() {

      int i=0;

      while ( ((resultingMifFiles != null) && (i < resultingMifFiles.length)) ) {
        deleteFile( resultingMifFiles[i] );
        i++;
      }

      deleteFile("libInvHW.log");     // remove the log from hardware execution
      deleteFile("libInvReg.log");   // remove the log from installed software execution

    }

    /**
     * Order matters: buildSwsigsFile sets swsigsSettings, which buildWscannerCfgFile tests to
     * decide whether to write the Match element.
     */
    private void buildWscannerInputFiles() {

      buildSwsigsFile();
      buildWscannerCfgFile();

    }
 

	/**
	 * Any exception while checking is logged and reported as false.
	 */
	private boolean fileExists( String filePath ) {
		try {
			File f = new File(filePath);
			boolean exists = f.exists();
			f = null;
			return exists;
		} catch ( Exception e) {
			stackTrace(e, this, "private boolean fileExists(String)");
		}
		return false;
	}

	/**
	 * Runs the command with envp as its environment, which under Runtime.exec replaces the
	 * inherited environment entirely. It returns the exit code, or -1 when launching or waiting
	 * throws. Output is read one character at a time from both streams so that the child cannot
	 * block on a full pipe.
	 */
	private int exec(String cmdArray[],String envp[],String workingDir) {

		int rc  = 0;

		try {

			rc=-1;

			StringBuffer stdout = new StringBuffer();
			StringBuffer stderr = new StringBuffer();

			Process process = Runtime.getRuntime().exec(cmdArray,envp);

			int i;

			BufferedReader  i_stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader  i_stderr = new BufferedReader(new InputStreamReader(process.getErrorStream()));

			// gather the process output until the process has ended and nothing is left to read
			try {
				// The loop keeps going after the process has ended for as long as either stream
				// still has buffered data, so trailing output is read as well.
				while ( ( process.isAlive() || i_stdout.ready() || i_stderr.ready() ) ) {

					// The 50 ms sleep is taken only when neither stream has data, so the loop does
					// not spin while the child is quiet.
					if ( !i_stdout.ready() && !i_stderr.ready() ) {
						try {Thread.sleep(50);} catch (Exception ie) {;}
					}

					// get the stdout stream
					i = i_stdout.ready() ? i_stdout.read() : 0 ;
					if ( i > 0 ) {
						stdout.append((char)i);
					}

					// get the stderr stream
					i = i_stderr.ready() ? i_stderr.read() : 0 ;
					if ( i > 0 ) {
						stderr.append((char)i);
					}
				}

			} catch (Exception e) {
				stackTrace(e,this, "private int exec(String[],String[],String)");
			}

			// waitFor makes sure the process has ended, because exitValue throws
			// IllegalThreadStateException for a process that is still running.
			process.waitFor();
			rc = process.exitValue();

			// get the stderr stream
			while ( i_stderr.ready() ) { i = i_stderr.read(); if ( i > 0 ) { stderr.append((char)i); } }

			i_stdout.close();
			i_stderr.close();

		} catch (Exception e) {
			stackTrace(e,this, "private int exec(String[],String[],String)");
			rc=-1;
		}

		return rc;
	}

	/**
	 * Used for the chmod, mkdir and ln setup commands, which inherit the current environment;
	 * stdout is drained before waitFor so the child cannot stall, and read errors are ignored.
	 */
	private int exec(String cmdArray[]) {

		int rc  = 0;

		try {

			rc=-1;

			Process process = Runtime.getRuntime().exec(cmdArray);

			BufferedReader  i_stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));

			// drain the process output
			try {
				while ( ( i_stdout.read() > 0 ) );

			} catch (Exception e) {
				;
			}

			process.waitFor();
			rc = process.exitValue();

			i_stdout.close();
			process.getErrorStream().close();

		} catch (Exception e) {
			stackTrace(e,this, "private int exec(String[])");
			rc=-1;
		}

		return rc;
	}

  /**
   * Chooses the platform subdirectory from the os.name prefix, and for other systems from os.arch;
   * e.g. "Linux" on "amd64" gives linux-ix86 and on "ppc64" gives linux-ppc. On Windows it also
   * sets NewLine to CRLF.
   */
  private void setupScriptDir() {

    boolean windows = false;

    osName       = System.getProperty("os.name").toLowerCase();
    architecture = System.getProperty("os.arch").toLowerCase();

    if (osName.startsWith("win")) {
      scriptDir = SCRIPT_DIR + "w32-ix86";
      windows = true;
      NewLine = "\r\n";
    } else if (osName.startsWith("sun")) {
      scriptDir = SCRIPT_DIR + "solaris2";
    } else if (osName.startsWith("aix")) {
      scriptDir = SCRIPT_DIR + "aix4-r1";
    } else if (osName.startsWith("hp")) {
      scriptDir = SCRIPT_DIR + "hpux10";
    } else if (architecture.startsWith("s390")) {
      scriptDir = SCRIPT_DIR + "linux-s390";
    } else if (architecture.startsWith("ppc")) {
      scriptDir = SCRIPT_DIR + "linux-ppc";
    } else {
      scriptDir = SCRIPT_DIR + "linux-ix86";
    }

    // 
    // Make sure all scripts are executable, and locate the
    // codeset directory.
    //
    // Do this only once...

	if (!windows && !fileExists(SCRIPT_DIR + "/data")) {
		File[] scripts = new File(scriptDir).listFiles();
		for (int i=0 ; scripts != null && i<scripts.length ; i++) {
			String cmd[] = { "chmod", "+x", scripts[i].getPath() };
			exec(cmd);
		}

    // Create the data directory and link the codeset directory into it.

		String cmd2[] = { "mkdir", "-p", scriptDir + "/../data" };
		exec(cmd2);

		// A relative symlink target resolves from the link's own directory,
		// ./scripts/any.any.InventoryV1/CIT1.1/data; five levels up is the parent of the working
		// directory, so the link points at a codeset directory beside the working directory.
		String cmd3[] = { "ln", "-s", "../../../../../codeset", scriptDir + "/../data/codeset" };
		exec(cmd3);
	}

  }

  /**
   * Order here sets the order of Group elements in the config file. Each name must match a branch
   * of parmIsFalse and, in upper case with underscores, a P_ column handled in setParameterValues.
   */
  private final static String[] hardwareParmNames = {
    "ComponentID",
    "Scan Info",
    "Regional",
    "Processor",
    "Memory",
    "Operating System",
    "Storage",
    "IP Address",
    "Network Adapter",
    "Partition",
    "System Params",
    "PCI Device",
    "Pointing Device",
    "Keyboard",
    "IPX Address",
    "Video",
    "Printer",
    "USB Device",
    "Lpar",
    "Modem",
    "Memory Modules",
    "SMBIOS"
  };

  /**
   * Boolean software options, all defaulting to false in addSoftwareBooleanCfg.
   */
  private final static String[] softwareBooleanParmNames = {
    "File Scan",
    "Crc32",
    "Quick",
    "Md5",
    "Native Scan",
    "Basic",
    "Exec",
    "Header"
  }; 

  /**
   * List-valued options handled by addSoftwareCfg; their values are both written to the config
   * file and saved for the scan info table.
   */
  private final static String[] softwareParmNames = {
    "Include Directory",
    "Exclude Directory",
    "Include File Types",
    "Exclude File Types"
  };

  private final static String[] registryParmNames = { "Registry" };
  private final static String[] swsigsParmNames   = { "swsigs" };

static final String meth_getTables = "public CollectorTable[] getTables()";

private static final String meth_executeV2 = "public Message[] executeV2()";

  /**
   * Reports all 36 parameters (22 hardware, 8 software boolean, 4 list, registry and swsigs) in
   * token form. The transformation must stay the same as the one in getParmSettings, or lookups
   * would find no values; the initial capacity leaves out the last two arrays, and the Vector
   * grows as needed.
   */
  public Vector getParameters() {

    Vector parmNames = new Vector( hardwareParmNames.length + softwareBooleanParmNames.length + softwareParmNames.length );

    parmNames.addAll( Arrays.asList( hardwareParmNames        ) );
    parmNames.addAll( Arrays.asList( softwareBooleanParmNames ) );
    parmNames.addAll( Arrays.asList( softwareParmNames        ) );
    parmNames.addAll( Arrays.asList( registryParmNames        ) );
    parmNames.addAll( Arrays.asList( swsigsParmNames          ) );

    Vector parmTokens = new Vector( parmNames.size() );

    for (int i=0 ; i<parmNames.size() ; i++) {
      parmTokens.add(((String)parmNames.elementAt(i)).toUpperCase().replace(' ','_'));
    }

    return parmTokens;
  }

	/**
	 * Fallback that reads CIT1.1/mifmap.xml through the class loader; if any step yields null,
	 * tcParser stays null.
	 */
	private void ReadMIFMAPfromJar() {

		if ( tcParser == null) {
			try {
				InputStream in = null;
				InputStreamReader inr = null;
				BufferedReader br = null;
				Class classObj; 
				ClassLoader loader = null;

			   	if ((classObj = this.getClass()) != null) {
					loader = classObj.getClassLoader();
				}

				if ( loader != null ) {
					in = loader.getResourceAsStream("CIT1.1/mifmap.xml");
				}

				if ( in != null ) {
					inr = new InputStreamReader(in);
				}

				if ( inr != null ) {
					br = new BufferedReader(inr);
				}

				if ( br != null ) {
					tcParser = new tableColumnParser(br,this);
				}

			} catch ( Exception e ) {
				stackTrace(e,this, "private void ReadMIFMAPfromJar()");
			}
		}
	}

  /**
   * Looks for the mapping on disk first; failing that, it looks for the collector jar in the
   * working directory, then under collectors, and copies the jar entry byte by byte into a
   * temporary file. The temporary file is deleted once the parser has been constructed. If
   * extraction fails, mifmapxml still names the missing disk file, so no parser is built and
   * getTables moves on to ReadMIFMAPfromJar.
   */
  private void ReadMIFMAPfromFile() {

    if ( tcParser == null) {
      try {

        String mifmapxml    = null;

        mifmapxml = MIFMAP_XML_FILE;
        File tmpFile = null;

        // If mifmap.xml is not on disk, extract it from the collector jar
        // into a temporary file.
        if ( !fileExists(mifmapxml) ) {
          try {
            String jarFileName = CLASSNAME + ".jar";
            if ( ! fileExists(jarFileName) ) {  
              // If no jar file in the current directory, then
              //     look in the collectors directory
              jarFileName = "collectors" 
                + File.separator
                + CLASSNAME + ".jar";
            }
            if ( fileExists(jarFileName) ) {
              ZipFile zip = new ZipFile(jarFileName);
              InputStream zstream = zip.getInputStream(zip.getEntry("CIT1.1/mifmap.xml"));
              tmpFile = File.createTempFile("MifMap",".xml" );
              BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tmpFile) );
              int ch = 0;
              while ( (ch = zstream.read()) != -1 ) {
                out.write(ch);
              }
              out.close();
              zstream.close();
              zip.close();
              mifmapxml = tmpFile.getAbsolutePath();
            }
          } catch ( Exception e ) {
            stackTrace(e,this, "private void ReadMIFMAPfromFile()");
          }
        }
        try {
          if ( fileExists(mifmapxml) ) {
            tcParser = new tableColumnParser(mifmapxml,this);
          }
        } catch ( Exception e ) {
          stackTrace(e,this, "private void ReadMIFMAPfromFile()");
        }
       
        if ( tmpFile != null ) {
          tmpFile.delete();
        }
      } catch ( Exception e) {
        stackTrace(e, this, "private void ReadMIFMAPfromFile()");
      }
    }
  }


  /**
   * Returns null while no mapping could be found anywhere; once tables are obtained they are
   * cached in myTables and never rebuilt.
   */
  public CollectorV2.CollectorTable[] getTables() {

    if (myTables == null) {

      // First try to create via getting the mifmap.xml file
      if (tcParser == null) {
        // Look for it on disk.
        ReadMIFMAPfromFile();
      } 
      
      if ( tcParser == null) {
        // Look for it in the jar file.
        ReadMIFMAPfromJar();
      }

      // See if found in either place...
      if ( tcParser != null) {
        myTables = tcParser.getCollectorTables();
      }
    }

    return(myTables);
  }

	/**
	 *	This method defines the entry point where execution of this
	 *	Collector begins.  Please include initialization code called only
	 *	once in init().
	 *
	 *	@see #init()
	 */
  public void start() {
    init();
  }

  /**
   * The order here is needed: setupScriptDir fixes scriptDir and NewLine before any run writes
   * files, and the final deleteWscannerInputFiles renames a leftover config file so the first
   * run's wait loop does not block.
   */
  private void init() {
    if (myResources == null) {
      try {
        // Bundle base name is the class name plus "Messages", i.e. any.any.InventoryV1Messages; a
        // failure is logged and getDescription then uses DESCRIPTION.
        myResources = ResourceBundle.getBundle(
          getClass().getName() + "Messages",
          Locale.getDefault());
      } catch (Exception e) {
        stackTrace(e, this, "private void init()");
      }
    }

    try {
      String path = "client.id";
      BufferedReader in = new BufferedReader(new FileReader(new File(path)));
      String str = in.readLine();
      in.close();
      if (str != null) {
        clientID = (Integer.parseInt(str.trim()));
      }
    } catch (Exception e) {
      clientID = 1;
    }

    getTables();
    setupScriptDir();
    deleteWscannerInputFiles();
  }


  /**
   * Fills descriptions into the first CIT_MATCHED_SWARE_V1 message. Row 0 of the data vector holds
   * the column names, so data starts at 1. Column 0 is taken as the signature and column 1
   * receives the description from the same index in swsigsDescriptions. Rows whose signature is
   * not among the settings keep their original value.
   */
  private void handleMatchedFiles(Message[] outputMessages) {

    if (swsigsSettings != null) {

      boolean found = false;

      Message swareMsg = null;

      for (int i=0 ; !found && i<outputMessages.length ; i++ ) {
        swareMsg = outputMessages[i];    

        String tableName = swareMsg.getTable();

        if (tableName.equals("CIT_MATCHED_SWARE_V1")) {

          found = true;

          Vector dataVector = swareMsg.getDataVector();

          for (int j=1 ; j<dataVector.size() ; j++) {

            Object[] tblData = (Object[]) dataVector.elementAt(j);

            String swsig = (String)tblData[0];

            boolean found2 = false;
            for (int k=0 ; !found2 && k<swsigsSettings.length ; k++) {
              if (swsig.equals(swsigsSettings[k])) {
                found2 = true;
                tblData[1] = swsigsDescriptions[k];
              }
            }
          }

        }
      }
    }
  }

  /**
   * Exact, case-sensitive comparison by a linear scan of v.
   */
  private boolean AlreadyIn(String fileName, Vector v) {
    for (int i=0 ; i< v.size() ; i++) {
      if ( ((String)v.elementAt(i)).equals(fileName) ) {
        return true;
      }
    }
    return false;
  }

  private String trueFalse(boolean trueFalse) {
    if (trueFalse) {
      return "T";
    } else {
      return "F";
    }
  }


  /**
   * Writes the run's option settings into every data row of the first CIT_SCAN_INFO_V1 message,
   * matching cells by column name. Some column names differ from the parameter names, e.g. "Md5"
   * maps to P_MD5 and "Quick" to P_QUICK. A message holding only the header row is left untouched.
   */
  private void setParameterValues(Message[] outputMessages) {
 
    Message msg = null;

    boolean found = false;

    for (int i=0 ; !found && i<outputMessages.length ; i++ ) {
      msg = outputMessages[i]; 
      String tableName = msg.getTable();
      if (tableName.equals("CIT_SCAN_INFO_V1")) {

        found = true;

        Vector dataVector = msg.getDataVector();

        if (dataVector.size() >= 2) {
          String[] colNames = (String[])dataVector.elementAt(0);
      
          for (int j=1 ; j<dataVector.size() ; j++) {
            Object[] rowData = (Object[])dataVector.elementAt(j);
            
            for (int k=0 ; k<colNames.length ; k++) {
              if (colNames[k].equals("P_COMPONENTID"       )) { rowData[k] = trueFalse(P_ComponentID        ); }
              if (colNames[k].equals("P_SCAN_INFO"  )) { rowData[k] = trueFalse(P_Scan_Info  ); }
              if (colNames[k].equals("P_REGIONAL"  )) { rowData[k] = trueFalse(P_Regional  ); }
              if (colNames[k].equals("P_PROCESSOR"  )) { rowData[k] = trueFalse(P_Processor  ); }
              if (colNames[k].equals("P_MEMORY"  )) { rowData[k] = trueFalse(P_Memory  ); }
              if (colNames[k].equals("P_OPERATING_SYSTEM"  )) { rowData[k] = trueFalse(P_Operating_System  ); }
              if (colNames[k].equals("P_STORAGE"  )) { rowData[k] = trueFalse(P_Storage  ); }
              if (colNames[k].equals("P_IP_ADDRESS"  )) { rowData[k] = trueFalse(P_IP_Address  ); }
              if (colNames[k].equals("P_NETWORK_ADAPTER"  )) { rowData[k] = trueFalse(P_Network_Adapter  ); }
              if (colNames[k].equals("P_PARTITION"  )) { rowData[k] = trueFalse(P_Partition  ); }
              if (colNames[k].equals("P_SYSTEM_PARAMS"  )) { rowData[k] = trueFalse(P_System_Params  ); }
              if (colNames[k].equals("P_PCI_DEVICE"  )) { rowData[k] = trueFalse(P_PCI_Device  ); }
              if (colNames[k].equals("P_POINTING_DEVICE"  )) { rowData[k] = trueFalse(P_Pointing_Device  ); }
              if (colNames[k].equals("P_KEYBOARD"  )) { rowData[k] = trueFalse(P_Keyboard  ); }
              if (colNames[k].equals("P_IPX_ADDRESS"  )) { rowData[k] = trueFalse(P_IPX_Address  ); }
              if (colNames[k].equals("P_VIDEO"  )) { rowData[k] = trueFalse(P_Video  ); }
              if (colNames[k].equals("P_PRINTER"  )) { rowData[k] = trueFalse(P_Printer  ); }
              if (colNames[k].equals("P_USB_DEVICE"  )) { rowData[k] = trueFalse(P_USB_Device  ); }
              if (colNames[k].equals("P_LPAR"  )) { rowData[k] = trueFalse(P_Lpar  ); }
              if (colNames[k].equals("P_MEMORY_MODULES"  )) { rowData[k] = trueFalse(P_Memory_Modules  ); }
              if (colNames[k].equals("P_MODEM"  )) { rowData[k] = trueFalse(P_Modem  ); }
              if (colNames[k].equals("P_SMBIOS"  )) { rowData[k] = trueFalse(P_SMBIOS  ); }

              if (colNames[k].equals("P_FILE_SCAN"  )) { rowData[k] = trueFalse(P_File_Scan  ); }
              if (colNames[k].equals("P_MD5"  )) { rowData[k] = trueFalse(P_MD5_scan  ); }
              if (colNames[k].equals("P_CRC32"  )) { rowData[k] = trueFalse(P_CRC32_scan  ); }
              if (colNames[k].equals("P_QUICK"  )) { rowData[k] = trueFalse(P_Q32_scan  ); }
              if (colNames[k].equals("P_NATIVE_SCAN"  )) { rowData[k] = trueFalse(P_Native_Scan  ); }
              if (colNames[k].equals("P_BASIC"  )) { rowData[k] = trueFalse(P_Basic  ); }
              if (colNames[k].equals("P_EXEC"  )) { rowData[k] = trueFalse(P_Exec  ); }
              if (colNames[k].equals("P_HEADER"  )) { rowData[k] = trueFalse(P_Header  ); }
              
              if (colNames[k].equals("P_REGISTRY"  )) { rowData[k] = trueFalse(P_Registry  ); }

              if (colNames[k].equals("P_EXCLUDE_DIRECTORY"  )) { rowData[k] = P_Exclude_Directory; }
              if (colNames[k].equals("P_INCLUDE_DIRECTORY"  )) { rowData[k] = P_Include_Directory; }
              if (colNames[k].equals("P_EXCLUDE_FILE_TYPES"  )) { rowData[k] = P_Exclude_File_Types; }
              if (colNames[k].equals("P_INCLUDE_FILE_TYPES"  )) { rowData[k] = P_Include_File_Types; }

              if (colNames[k].equals("P_SWSIGS"  )) { rowData[k] = P_swsigs; }
            }
          }
        }
      }
    }
  }

  /**
   * In the first table whose name contains CIT_FILE_PATH, keeps only the first row for each
   * column-0 value and drops rows with a null first cell; e.g. rows [a,1],[b,2],[a,3] become
   * [a,1],[b,2], still headed by the column-name row.
   */
  private void removeDuplicatePathIds(Message[] outputMessages) {

    Message msg = null;

    boolean found = false;

    Vector fileList = new Vector();

    for (int i=0 ; !found && i<outputMessages.length ; i++ ) {
      msg = outputMessages[i]; 
      String tableName = msg.getTable();
      if (tableName.indexOf("CIT_FILE_PATH") >= 0 ) {

        found = true;

        Vector dataVector = msg.getDataVector();

        int len = dataVector.size();

        Vector newVector = new Vector(len);

        newVector.add(dataVector.elementAt(0));   // Column Names

        for (int j=1 ; j<len ; j++) {
          Object[] rowData = (Object[])dataVector.elementAt(j);
          if (rowData != null && rowData[0] != null) {
            String fileName = (String)rowData[0];
            if (!AlreadyIn(fileName,fileList)) {
              fileList.add(fileName);
              newVector.add(rowData);
            }
          }
        }

        msg.setDataVector(newVector);
      }
    }
  }

	public Message[] executeV2() {

    entry(this, "public Message[] executeV2()");

    osName = System.getProperty("os.name").toLowerCase();

    // Platform checks use lowercased os.name; Windows NT, 95 and 98 are rejected before any files
    // are written.
    boolean windows = osName.startsWith("win");

    // Return error message for unsupported Windows platforms

    if (windows && 
        (osName.startsWith("windows nt") ||
         (-1 != osName.indexOf("95"    )) ||
         (-1 != osName.indexOf("98"    ))  )) {
      return new Message[] {
        errorMessage("HCVCA0012E", "com.ibm.jac.msg.ClientMessages", 
                            "The {0} collector does not run on the {1} operating system platform.",
                            new Object[] {CLASSNAME,System.getProperty("os.name")})
      };
    }

    // Covers callers that never invoked start, and retries setup when a previous init found no
    // mapping file.
    if (tcParser == null) {
      init();
    }

    // Must come before buildWscannerInputFiles, which clears flags and appends to the list fields
    // for this run.
    defaultSavedParmValues();

    try {

      buildWscannerInputFiles();

      String[] osEnv = null;

      int rc = -1;

      String[] command = null;

        if (windows) {

          // On Windows the scanner is launched through SetPriority.exe with -normal, so command[0]
          // is SetPriority.exe.
          String[] cmd = { scriptDir + File.separator + "SetPriority.exe",  
                           "-normal",
                           scriptDir + File.separator + WSCANNER,
                           "-i",
                           "." + File.separator + WSCANNER_CFG_FILE
                         };
  
          command = cmd;

          // The child's environment is replaced by this one entry, so PATH holds only the platform
          // script directory and the current directory.
          String[] env = {
            "PATH=" + scriptDir + ";."
          };

          osEnv = env;

        } else {

          String[] cmd  = {
            scriptDir + File.separator + WSCANNER,
            "-i" , "." + File.separator + WSCANNER_CFG_FILE
          };

          command = cmd;

          if (osName.startsWith("aix")) {

            // Each platform gets its own shared-library search variable: LIBPATH on AIX,
            // SHLIB_PATH on HP-UX and LD_LIBRARY_PATH otherwise, each pointing at the current
            // directory and scriptDir.
            String[] env = {
              "LIBPATH=.:" + scriptDir,
              "ODMDIR=/etc/objrepos",
              "LANG=C",
              "PATH=.:" + scriptDir + ":/bin:/usr/bin:/usr/sbin"
            };

            osEnv = env;
          } else {

            String[] env = new String[3];

            if (osName.startsWith("hp")) {
              env[0]="SHLIB_PATH=.:" + scriptDir;
            } else {
              env[0]="LD_LIBRARY_PATH=.:" + scriptDir;
            }

            env[1]="LANG=C";
            env[2]="PATH=.:" + scriptDir + ":/bin:/usr/bin:/usr/sbin";

            osEnv = env;
          }

        }

        rc = exec(command,osEnv,scriptDir);

        // Done before the exit code is checked, so a failed run also renames the config file and
        // the next run does not wait on it.
        deleteWscannerInputFiles();

        if ( rc != 0 ) {
          // Reports the launched program and its exit code, e.g. ".../linux-ix86/wscanner rc=3"; a
          // launch failure inside exec shows up here as rc=-1.
          Object[] parms = {command[0] + " rc=" + rc};
          return new Message[] { 
            errorMessage("HCVHC0012E","com.ibm.jac.msg.CollectorMessages", 
                            "An error occurred attempting to run the following executable: {0}", 
                            parms)
          };
        }

        // Set once and reused on later runs; the order must stay in line with what
        // tcParser.getResults expects.
        if (resultingMifFiles == null) {
          resultingMifFiles = new String[6];
          resultingMifFiles[0] = HARDWARE_RESULTS_FILE;
          resultingMifFiles[1] = INSTALL_REGISTRY_RESULTS_FILE;
          resultingMifFiles[2] = SWSIGS_RESULTS_FILE;
          resultingMifFiles[3] = BASIC_FILE_SCAN_RESULTS_FILE;
          resultingMifFiles[4] = FILE_HEADER_INFORMATION_RESULTS_FILE ;
          resultingMifFiles[5] = MATCHED_REGISTRY_SOFTWARE_SIGNATURES_RESULTS_FILE;
        }

        Message[] outputMessages =  tcParser.getResults( resultingMifFiles,clientID);

        // Post-processing runs in place on the returned messages, and each step touches at most
        // one table: file paths, matched software, then scan info.
        removeDuplicatePathIds(outputMessages);

        handleMatchedFiles(outputMessages);

        setParameterValues(outputMessages);
        
        deleteWscannerOutputFiles();

        exit(this, "public Message[] executeV2()");

        return outputMessages;

    } catch (Exception e) {
      // Cleanup has its own try so a failure there is logged without hiding the original
      // exception, which is logged next.
      try {
        deleteWscannerInputFiles();
        deleteWscannerOutputFiles();
      } catch (Exception e1) {
        stackTrace(e1, this, "public Message[] executeV2()");
      }

      stackTrace(e, this, "public Message[] executeV2()");
      exit(this, "public Message[] executeV2()");

      // Message tokens, e.g. {"any.any.InventoryV1", "public Message[] executeV2()",
      // "java.io.IOException"}, fill the {0}, {1} and {2} placeholders.
      Object[] tokens = {getClass().getName(), "public Message[] executeV2()", e.getClass().getName()};
        return new Message[] {
        errorMessage("HCVHC0000E", "com.ibm.jac.msg.CollectorMessages", 
                  "The {0} collector encountered an exception in the {1} method.  The exception that was not handled: {2}",
                            tokens)
      };
    }

	}


}
