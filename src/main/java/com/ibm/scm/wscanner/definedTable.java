/*
 * Combines several definedGroup objects into one output table whose columns are all the group
 * columns in group order. Column names, collector columns and result rows are each built by
 * walking the groups and their columns in that same order, so each value lands under its own name.
 * addResultsToVector merges each group's rows into full-width rows and keeps only the rows that
 * carry some value.
 */
package com.ibm.scm.wscanner;

import com.ibm.jac.CollectorV2;

import java.util.Vector;

public  class definedTable
{
	private static final String CLASSNAME = "com.ibm.scm.wscanner.definedTable";
	private static final String NullStr = "";
	private String tableName;
	private Vector groups;

	public definedTable(String tableNameX)
	{
		tableName = tableNameX;
		groups = new Vector();
	}

	public void addGroup(definedGroup dc)
	{
		groups.add(dc);
	}

	public Vector getGroups()
	{
		return groups;
	}

	public String getName()
	{
		return tableName;
	}

	/**
	 * Sum of every group's column count; this is the width of every row built by
	 * addResultsToVector.
	 */
	public int numberColumns()
	{
		int i;
		int sum = 0;
		for ( i=0; i < groups.size(); i++ )
		{
			sum = sum + ((definedGroup) groups.elementAt(i)).numberColumns();
		}
		return sum;
	}

	public String[] getColumnNames()
	{
		int howMany = numberColumns();
		String[] retval = new String[howMany];
		int cell = 0;
		for (int i = 0; i < groups.size(); i++)
		{
			definedGroup group = (definedGroup) groups.elementAt(i);
			for (int j = 0; j < group.numberColumns(); j++)
			{
				retval[cell] = group.getColumnName(j);
				cell++;
			}
		}
		return retval;
	}

	public void addColumnsToCollectorTable(CollectorV2.CollectorTable collectorTable)
	{
		for (int i = 0; i < groups.size(); i++)
		{
			definedGroup dgroup = (definedGroup) groups.elementAt(i);
			dgroup.addColumnsToCollectorTable(collectorTable);
		}
	}

	/**
	 * Normalises a name for matching by dropping spaces, underscores and tabs and lowercasing the
	 * rest, so "Disk_Drive" and "disk drive" both give "diskdrive"; s must not be null.
	 */
	public static String withoutSpacesUnderscores(String s)
	{
		StringBuffer retval = new StringBuffer();
		char[] ch = s.toCharArray();
		for (int i = 0; i < ch.length; i++)
			switch (ch[i])
			{
			case ' ':
			case '_':
			case '\t':
				break;

			default:  retval.append(ch[i]);
			break;
			}
		return retval.toString().toLowerCase();
	}

	public static boolean equalsIgnoreCaseUnderSpace(String a, String b)
	{
		return withoutSpacesUnderscores(a).equals(withoutSpacesUnderscores(b));
	}

	/**
	 * Returns the number of rows appended, or 0 when no MIF data was given. The row count is the
	 * longest result among non-generated groups. A 3-row table group beside a one-row attribute
	 * group and a generated group gives 3 rows, each repeating the shorter groups' first row.
	 */
	public int addResultsToVector(Vector mydata, Vector mifs, int genNumericID)
	{
		if (mifs.size() == 0) return 0;

		int numColumns      = numberColumns();   // total for all groups
		int howManyRows     = 0;

		int rowsAdded				= 0;
		Vector groupsRows = new Vector();   // cache all of the data as we can use it multiple times
		for (int gin = 0; gin < groups.size(); gin++)
		{
			definedGroup definedGroup = (definedGroup) groups.elementAt(gin);
			Object[][] groupRows = definedGroup.getResults(mifs, genNumericID); // column values
			// generated groups do not determine the row count
			if ( !definedGroup.isGeneratedData() && groupRows != null )
				if ( groupRows.length > howManyRows )    // get longest so far
					howManyRows = groupRows.length;
			groupsRows.add(groupRows);
		}
		Object[] newRow = null;
		for (int n = 0; n < howManyRows; n++)      // over number of rows
		{
			int cell = 0;
			newRow = new Object[numColumns];
			Object colVal = null;
			boolean atLeastOne = false;
			for (int i = 0; i < groupsRows.size(); i++)
			{
				Object[][] groupRows = (Object[][]) groupsRows.elementAt(i);
				if (groupRows != null && groupRows.length > n)
				{
					for (int j = 0; j < groupRows[n].length; j++)
					{
			colVal = groupRows[n][j];
			// atLeastOne decides whether this row is appended; once it is set, later cells are
			// only copied.
			if ( ! atLeastOne )
			{       	  // an empty string does not count as a value
			if ( colVal != null )
			{
				if ( colVal instanceof String )
					{
					if ( ! NullStr.equals(colVal.toString() ) )
						atLeastOne = true;
					}
				else
					atLeastOne = true;
			}
			}
			newRow[cell++] = colVal;
					}
				}
				else
				{  	// shorter groups repeat their first row
					// Skipping the group's width keeps later groups' values in their own columns.
					if (groupRows == null || groupRows[0] == null)
						cell += ((definedGroup) groups.elementAt(i)).numberColumns();   // its cells stay null
	else
	{
		for (int j = 0; j < groupRows[0].length; j++)
		{
			colVal = groupRows[0][j];
			if ( ! atLeastOne )
					{
			if ( colVal != null )
					{
			if ( colVal instanceof String )
			{
					if ( ! NullStr.equals(colVal.toString() ) )
				atLeastOne = true;
				}
					else
				atLeastOne = true;
					}
					}
						newRow[cell++] = colVal;
		}
		}
				}
			}
			// A row in which every group found nothing is not appended, so rowsAdded can be lower
			// than howManyRows.
			if ( atLeastOne )
			{
				rowsAdded++;
				mydata.addElement(newRow);
				newRow = null;
			}
		}
		return rowsAdded;
	}
}
