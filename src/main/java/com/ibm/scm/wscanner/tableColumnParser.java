/*
 * Reads a table-definition map from a file or reader into definedTable objects, then uses them to
 * describe collector tables and to turn MIF files into result messages. Parsing happens inside the
 * constructors: the file constructor opens the file in parse, and both paths run doParsing, which
 * finds the mifMap block and hands each table's opening line and the same reader to addTable.
 * addTable reads on through that table's closing tag, so the outer scan resumes after it.
 * getResults later parses each input file with mifParser and lets each definedTable add its rows.
 * Errors go to the owner, which the casts require to be a CollectorV2.
 */
package com.ibm.scm.wscanner;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.scm.mif.mifParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

public class tableColumnParser {

	private static final String CLASSNAME = "com.ibm.scm.wscanner";
	/**
	 * Holds definedTable objects in file order, so index i lines up across getTableNames,
	 * getCollectorTables and getResults.
	 */
	private Vector tableDefinitions ;
	private String definitionFileName ;
	private Object owner ;

	public String[] getTableNames() {
		String[] tableNames = new String[tableDefinitions.size()];
		for ( int i=0; i<tableDefinitions.size(); i++ ) {
			tableNames[i] = ((definedTable) tableDefinitions.elementAt(i)).getName();
		}
		return tableNames;
	}

	/**
	 * Builds one CollectorTable per definition, in the same order as getTableNames, and lets each
	 * definedTable add its own columns.
	 */
	public CollectorV2.CollectorTable[] getCollectorTables() {
		String[] tableNames = getTableNames();
		int count = tableNames.length;
		CollectorV2.CollectorTable[] ctarray = new CollectorV2.CollectorTable[count];
		for ( int i=0; i<count; i++ ) {
			definedTable dt = (definedTable) tableDefinitions.elementAt(i);
			ctarray[i] = new CollectorV2.CollectorTable(tableNames[i]);
			dt.addColumnsToCollectorTable(ctarray[i]);
		}

		return ctarray;
	}

	public tableColumnParser(String def,Object parent) {
		definitionFileName = def ;
		tableDefinitions = new Vector();
		owner = parent ;
		parse();
	}

	/**
	 * definitionFileName stays null here because the caller supplies the reader; doParsing closes
	 * that reader after reading it.
	 */
	public tableColumnParser(BufferedReader defbr,Object parent) {
		owner = parent ;
		definitionFileName = null ;
		tableDefinitions = new Vector();
		doParsing(defbr);
	}


	private void doParsing(BufferedReader br) {
		
		try {

			String line = null ;
			String tLine = null ;
			boolean inDefinition = false;
			boolean done = false ;

			// Lines before "<mifMap>" are skipped, including table starts. Once "</mifMap>" sets
			// done, reading stops.
			while (!done && ((line = br.readLine()) != null)) {
				tLine = line.trim(); 
				if ((!inDefinition) && tLine.equals("<mifMap>")) {
					inDefinition = true ;
				}

				if (inDefinition && tLine.equals("</mifMap>")) {
					done = true ;
				}

				if (inDefinition && !done && tLine.startsWith("<table id=")) {
					addTable(tLine,br);
				}
			}

			br.close();
		} catch ( Exception e ) {
			((CollectorV2) owner).stackTrace( e, this, "private void doParsing(BufferedReader)" );
		}
	}

	private void parse() {
		BufferedReader br = null ;

		try {
			br = new BufferedReader(new FileReader(new File(definitionFileName))) ;

			doParsing(br);
		} catch ( Exception e ) {
			((CollectorV2) owner).stackTrace( e, this, "private void parse()" );
		}
	}


	// Returns the text inside the first pair of double quotes that follows an '='.
	public static String getValue(String line)  {
		
		StringBuffer sb = new StringBuffer();
		boolean inQuotes = false ;
		boolean foundBeginQuote = false ;
		boolean foundEndQuote = false ;
		char[] tchars = line.toCharArray();

		// Characters between '=' and the first quote are skipped, and the loop stops at the
		// closing quote. For example, <table id="Disk" x="y"> gives Disk. A line with no '=' or no
		// opening quote gives an empty string.
		for ( int i=0; i<tchars.length && !foundEndQuote; i++ ) {
			if ( !inQuotes ) {
				if ( tchars[i] == '=' ) {
					inQuotes = true ;
				}
			} else {
				if (!foundBeginQuote) {
					if ( tchars[i] == '"' ) {
						foundBeginQuote = true ;
					}
				} else {
					if (!foundEndQuote) {
						if ( tchars[i] == '"' ) {
							foundEndQuote = true ;
						} else {
							sb.append(tchars[i]);
						}
					}
				}
			}
		}		
		return sb.toString();
	}

	private void addTable(String l,BufferedReader br) {
		

		try {
			String tableName = getValue(l);
			definedTable dt = new definedTable(tableName);

			String line ;
			String tline ;

			boolean doneReadingTable = false ;
			boolean doneReadingGroup = false ;
			definedGroup dg = null ;

			while (!doneReadingTable && ((line = br.readLine()) != null)) {
				tline = line.trim();

				if (tline.equals("</table>") ) {
					doneReadingTable = true ;
					continue ;
				}

				// "<generatedColumns>" starts an unnamed group and "<mifGroup id=" a named one.
				// Any other line outside a group is ignored.
				if (tline.equals("<generatedColumns>")) {
					dg = new definedGroup();
				} else {
					if ( tline.startsWith("<mifGroup id=") ) {
						String group = getValue(tline);
						dg = new definedGroup(group);
					} 
				} 

				if ( dg != null ) {

					doneReadingGroup = false ;
					// Gathers "<column" lines until either closing tag, so either tag ends either
					// kind of group. The group is then stored and dg is cleared for the next one.
					while (!doneReadingGroup && ((line = br.readLine()) != null)) {
						tline = line.trim();
						if (tline.startsWith("<column")) {
							dg.addColumn(tline);
						} else {
							if ( tline.equals("</mifGroup>") ) {
								doneReadingGroup = true ;
							} else {
								if ( tline.equals("</generatedColumns>") ) {
									doneReadingGroup = true ;
								}
							}
						}
					}	
					dt.addGroup(dg);
					dg = null ;

				}
			}

			// Reached also when the stream ends before "</table>", so a truncated table is still
			// kept. An exception skips it.
			tableDefinitions.add(dt);
			
		} catch ( Exception e ) {
			((CollectorV2) owner).stackTrace( e, this, "private void addTable(String,BufferedReader)" );
		}
	}

	private boolean fileExists(String path) {
		File f = new File(path);
		boolean exists = f.exists();
		f = null ;
		return exists ;
	}

	private boolean fileNotEmpty(String path) {
		File f = new File(path); 
		boolean notEmpty = false ; 
		if ( f.exists() ) {
			// A file of exactly one byte counts as empty.
			if ( f.length() > 1 ) {
				notEmpty = true ;
			}
		}
		return notEmpty ;
	}
	
	private long combinedFileSize(String[] files) {
		File f ;
		long size = 0 ;
		for ( int i=0; (files != null) && (i<files.length); i++ ) {
			f = new File(files[i]);
			// File.length gives 0 for a missing file, so such paths add nothing.
			size += f.length();
			f = null ;
		}
		return size ;
	}
	
	private boolean tooBigForJVM(long size) {
		// Assumes parsing needs twice the raw size and compares that with current free heap, not
		// the maximum heap. For example, 300 MB of files needs at least 600 MB free.
		long heap = 2*size ;
		if ( heap >= Runtime.getRuntime().freeMemory() ) {
			return true ;
		} else {
			return false ;
		}
		
	}

	public Message[] getResults(String[] files,int genNumericID ) {
		Message[] results = new Message[tableDefinitions.size()];
		mifParser mif = null ;
		Vector parsers = new Vector(files.length);

		// Checked before any parsing. When the check fails, the result is a single error message
		// rather than one message per table.
		if ( tooBigForJVM(combinedFileSize(files)) ) {
			Message[] returnMessage = new Message[1] ;
			returnMessage[0] = ((CollectorV2) owner).errorMessage("HCVNA0050E",
				"com.ibm.jac.msg.any.any.InventoryV1Messages",
                "The amount of data returned by the any.any.InventoryV1 collector exceeds the maximum that can be processed.", 
		 		null);
		 	return returnMessage ;
		}


		// Missing or empty files are skipped. A file whose parse throws is logged and left out, so
		// tables are filled from the remaining parsers.
		for ( int i=0; i<files.length; i++ ) {
			if ( fileNotEmpty(files[i]) ) {
				mif = new mifParser(files[i]);

				try {
					mif.parse();
					parsers.add(mif);
				} catch ( Exception e ) {
					((CollectorV2) owner).stackTrace( e, this, "public Message[] getResults(String [],int)" );
				}
			}
		}

		for ( int i = 0 ; i<tableDefinitions.size(); i++ ) {
			definedTable dt = (definedTable) tableDefinitions.elementAt(i);
			results[i] = new Message(dt.getName());
			Vector results_tmp = results[i].getDataVector();
			// The first data element is the column-name row, and the rows from all parsers follow
			// it.
			results_tmp.addElement(dt.getColumnNames());
			dt.addResultsToVector(results_tmp,parsers,genNumericID);
		}
		
		return results ;
	}

}
