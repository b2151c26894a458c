package com.ibm.scm.mif;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

/**
 * Reads one MIF file, as wscanner writes it, into components that hold groups and tables. Groups
 * hold attributes, an attribute may hold an enum, and a table holds its rows as strings.
 */
public class mifParser {

	private static final String CLASSNAME = "com.ibm.scm.mif.mifParser";
	private String fileName ;
	private Vector components ;

	public mifParser(String fileName) {
		this.fileName = fileName ;
		components = new Vector();
	}

	public mifComponent[] getComponents() {
		mifComponent[] rtn = new mifComponent[components.size()];
		components.copyInto(rtn);
		return rtn ;
	}

	// Drops one pair of surrounding double quotes, e.g. "Disk" gives Disk and 42 stays 42.
	private static String unquote(String s) {
		s = s.trim();
		if ( s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ) {
			return s.substring(1, s.length()-1);
		}
		return s ;
	}

	private Exception error(int lineNumber, String what) {
		return new Exception(fileName + ", line " + lineNumber + ": " + what);
	}

	/**
	 * One statement a line: "Start <block>", "End <block>", "Key = value" or a table row in braces.
	 * Keywords match in any case; blank lines and lines starting with // are skipped. Key lines
	 * that no block uses, and blocks this reader has no class for, are read and ignored.
	 */
	public void parse() throws Exception {

		BufferedReader br = new BufferedReader(new FileReader(new File(fileName)));
		Vector blocks = new Vector();    // open blocks, innermost last
		Vector kinds = new Vector();     // their kinds, lower case: component, group, ...
		int lineNumber = 0 ;

		try {
			String line = null ;
			while ((line = br.readLine()) != null) {
				lineNumber++;
				String tLine = line.trim();
				Object top = blocks.isEmpty() ? null : blocks.lastElement();

				if ( tLine.equals("") || tLine.startsWith("//") ) {
					continue ;
				}

				// A row is the text between the outer braces, trimmed.
				if ( tLine.startsWith("{") ) {
					if ( !(top instanceof mifTable) ) {
						throw error(lineNumber, "a row outside a table");
					}
					int end = tLine.lastIndexOf('}');
					((mifTable) top).addRow(tLine.substring(1, (end > 0) ? end : tLine.length()).trim());
					continue ;
				}

				String[] words = tLine.split("\\s+");
				String key = null ;
				String value = null ;
				int idx = tLine.indexOf('=');
				if ( idx > 0 ) {
					key = unquote(tLine.substring(0, idx));
					value = unquote(tLine.substring(idx+1));
				}

				if ( top instanceof mifEnum && key != null ) {
					((mifEnum) top).addEntry(key, value);
					continue ;
				}

				// "Type = Start ENUM" opens an enum inside an attribute.
				if ( key != null && key.equalsIgnoreCase("Type") ) {
					words = value.split("\\s+");
				}

				if ( words.length == 2 && words[0].equalsIgnoreCase("Start") ) {
					String kind = words[1].toLowerCase();
					Object block = new Object();
					if ( kind.equals("component") ) {
						block = new mifComponent();
						components.add(block);
					} else if ( kind.equals("group") || kind.equals("table") ) {
						block = kind.equals("group") ? (Object) new mifGroup() : (Object) new mifTable();
						if ( top instanceof mifComponent ) {
							((mifComponent) top).add(block);
						}
					} else if ( kind.equals("attribute") ) {
						block = new mifAttribute();
						if ( top instanceof mifGroup ) {
							((mifGroup) top).add((mifAttribute) block);
						}
					} else if ( kind.equals("enum") ) {
						block = new mifEnum();
						if ( top instanceof mifAttribute ) {
							((mifAttribute) top).setEnum((mifEnum) block);
						}
					}
					blocks.add(block);
					kinds.add(kind);
					continue ;
				}

				if ( words.length == 2 && words[0].equalsIgnoreCase("End") ) {
					if ( kinds.isEmpty() || !words[1].equalsIgnoreCase((String) kinds.lastElement()) ) {
						throw error(lineNumber, tLine + " closes no open block");
					}
					blocks.removeElementAt(blocks.size()-1);
					kinds.removeElementAt(kinds.size()-1);
					continue ;
				}

				if ( key == null ) {
					continue ;
				}
				if ( key.equalsIgnoreCase("Name") ) {
					if ( top instanceof mifGroup ) {
						((mifGroup) top).setName(value);
					} else if ( top instanceof mifAttribute ) {
						((mifAttribute) top).setName(value);
					}
				} else if ( key.equalsIgnoreCase("Class") ) {
					if ( top instanceof mifGroup ) {
						((mifGroup) top).setClassName(value);
					} else if ( top instanceof mifTable ) {
						((mifTable) top).setClassName(value);
					}
				} else if ( key.equalsIgnoreCase("Value") && top instanceof mifAttribute ) {
					((mifAttribute) top).setValue(value);
				}
			}
		} finally {
			br.close();
		}

		if ( !kinds.isEmpty() ) {
			throw error(lineNumber, "the file ends inside Start " + kinds.lastElement());
		}
	}
}
