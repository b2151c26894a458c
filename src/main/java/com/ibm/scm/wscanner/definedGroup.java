/*
 * Holds the columns of one named MIF group and turns parsed MIF data into rows for them. addColumn
 * parses each column definition into a definedColumn. getResults then finds the matching MIF group
 * across all parsers. It reads either one row from the group's own attributes or one row per entry
 * of the MIF table that shares the group's class name, passing each text value through enum
 * mapping and SQL type conversion. A group built with the no-argument constructor skips the MIF
 * lookup and returns one row of generated values.
 */
package com.ibm.scm.wscanner;

import com.ibm.jac.CollectorV2;
import com.ibm.scm.mif.mifAttribute;
import com.ibm.scm.mif.mifComponent;
import com.ibm.scm.mif.mifEnum;
import com.ibm.scm.mif.mifGroup;
import com.ibm.scm.mif.mifParser;
import com.ibm.scm.mif.mifTable;

import java.util.Vector;

public  class definedGroup
{
	private static final String CLASSNAME = "com.ibm.scm.wscanner.definedGroup";

  private String groupName;
  private Vector columns;       // of type definedColumn
  /**
   * True only for groups made by the no-argument constructor; their single generated row does not
   * set the table's row count.
   */
  private boolean generatedData;

  protected boolean isGeneratedData()
	{
	return generatedData;
	}

  public String getName()
  {
    return groupName;
  }

  public definedGroup(String groupNameX)
  {
    groupName = groupNameX;
    columns = new Vector();
    generatedData = false;
  }

  public definedGroup()
  {
    columns = new Vector();
    generatedData = true;
  }

  // Reads the quoted value following key= in a column definition such as label="NAME"
  private String getSettingFor(String key, String s)
  {
		String rc             = null;
  	int startIndex        = s.indexOf(key);

  	if ( startIndex > 0 )
  	{
    	 char [] ch         = s.substring(startIndex).toCharArray();
			 int numberQuotes		= 0;
			 boolean inValue			= false;
			 StringBuffer buffer 	= new StringBuffer();

    	 for ( int i=0; numberQuotes < 2 && i < ch.length; i++)
    	 {
				 switch ( ch[i] )
				 {
					 case '=':    inValue = true;
					 							break;

					 case '\"':   if ( inValue )
												numberQuotes++;
												break;

					 default:
												if ( inValue )
													 buffer.append( ch[i] );
				 }
  		 }    
			 rc = buffer.toString();
	}
	return rc;
  }

  /**
   * Each key is searched for separately, so attribute order in the definition does not matter; a
   * missing setting is passed on as null.
   */
  public void addColumn(String column)
  {
     	
		String columnName     	= getSettingFor("label", column);
		String columnType     	= getSettingFor("type", column);
		String maxSize        	= getSettingFor("maxsize", column);
		String mifAttr        	= getSettingFor("mifAttr", column);
		String defaultValue     = getSettingFor("defaultValue", column);
		String optionalField    = getSettingFor("otherInfo", column);    // OPTIONAL
    boolean isGeneratedData = false;
    
		// The definedColumn constructor also sets the flag for CURRENT_TIMESTAMP and for any
		// letter case of these keywords, so this check only adds to it.
		if (  columnType != null && (columnType.equals("SCM_CLIENT_ID") || columnType.equals("CURRENT_TIME") ||  columnType.equals("NEXT_AVAIL") || columnType.equals("NEXT_AVAIL_VARCHAR")) )
      isGeneratedData = true;
    
		definedColumn newColumn = new definedColumn(columnName, columnType, maxSize, mifAttr, defaultValue, isGeneratedData, optionalField );
    columns.add(newColumn);
  }

  public int numberColumns()
  {
    return columns.size();
  }

  /**
   * Appends columns in definition order, the same order in which getResults places values in each
   * row.
   */
  public void addColumnsToCollectorTable(CollectorV2.CollectorTable collectorTable)
  {
    for (int i = 0; i < columns.size(); i++)
    {
      definedColumn column = (definedColumn) columns.elementAt(i);
      int type = column.getSQLType();
      String colName = column.getLabel();
      int maxSize = column.getMaxSize();
			String optionalInfo = column.getOtherInfo();

      collectorTable.addColumn( new CollectorV2.CollectorTable.Column(colName, type, maxSize, optionalInfo) );
    }
  }

  public String getColumnName(int index)
  {
  	if ( index < columns.size() )
    	return ((definedColumn) columns.elementAt(index)).getLabel();
  	return null;
  }

  /**
   * Scans parsers and then their top-level components in order. Returns the first group whose name
   * matches groupName ignoring case, spaces, underscores and tabs, or null if none matches.
   */
  private mifGroup findMIFGroup(Vector allParsers)
  {
    mifGroup foundIt = null;
    for (int i = 0; foundIt == null && i < allParsers.size(); i++)
    {
    	mifParser parser 	= (mifParser) allParsers.elementAt(i);
    	mifComponent[] tops = parser.getComponents();
    	for (int tindex = 0; tops != null && foundIt == null && tindex < tops.length; tindex++)
			{
        Object[] allTops = tops[tindex].getContents();
  			for (int jindex = 0; allTops != null && foundIt == null && jindex < allTops.length; jindex++)
				{
        	if (allTops[jindex] instanceof mifGroup)
					{
						mifGroup mif = (mifGroup) allTops[jindex];
						if ( definedTable.equalsIgnoreCaseUnderSpace(mif.getName(), groupName) )
						{
            	foundIt = mif;
						}
          }
        }
      }
    }
    return foundIt;
  }

  /**
   * A table belongs to the group when their class names are exactly equal. The first such table
   * across all parsers is used, and null is returned when the group is null or has no class name.
   */
  private mifTable findMIFTable(Vector allParsers, mifGroup mifGroup)
  {
    mifTable foundIt 	= null;
    String className   	= (mifGroup != null) ? mifGroup.getClassName() : null;

    for (int i = 0; className != null && foundIt == null && i < allParsers.size(); i++)
    {
      mifParser parser = (mifParser) allParsers.elementAt(i);
      mifComponent[] tops = parser.getComponents();
      for (int tindex = 0; tops != null && foundIt == null && tindex < tops.length; tindex++)
     	{
        Object[] allTops = tops[tindex].getContents();
 				for (int jindex = 0; allTops != null && foundIt == null && jindex < allTops.length; jindex++)
				{
        	if (allTops[jindex] instanceof mifTable)
					{
						mifTable mif = (mifTable) allTops[jindex];
            if (className.equals(mif.getClassName()))
            {
              foundIt = mif;
            }
        	}
				}
			}
    }
    return foundIt;
  }

  /**
   * Converts MIF text to the Java object for sqlType. Strings are cut to maxSize when it is
   * positive, and integers that fail to parse become -1. REAL, DATE and TIMESTAMP text that fails
   * to parse throws out of this method.
   */
  private Object mapToSqlType(int sqlType, String s, int maxSize)
  {
    Object rc = s;

      switch (sqlType)
      {
      case java.sql.Types.VARCHAR:
      case java.sql.Types.CHAR:
        if (maxSize > 0 && s.length() > maxSize)
          rc = s.substring(0, maxSize);
        else
          rc = s;
        break;
      case java.sql.Types.INTEGER:
        try
        {
          rc = new Integer(s);
        }
        catch (Exception e1)
        {
          rc = new Integer(-1);
        }
        break;

      case java.sql.Types.REAL:
          rc = new Float(s);
          break;

      case java.sql.Types.DATE:
          rc = java.sql.Date.valueOf(s);
          break;

      case java.sql.Types.TIMESTAMP:
          // normalise separators to the yyyy-mm-dd hh:mm:ss.fff form
          StringBuffer fixedUp 	= new StringBuffer();
          char [] ch 			= s.toCharArray();
          // Only text longer than 19 characters has positions 4, 7, 10, 13, 16 and 19 overwritten,
          // so for a 23-character value only the digits must be in place; shorter text is parsed
          // as given.
          if ( ch.length > 19 )
          {
          	ch[4]       = '-';
          	ch[7]       = '-';
          	ch[10]      = ' ';
          	ch[13]      = ':';
          	ch[16]      = ':';
          	ch[19]      = '.';
          }
          for (int i = 0; i < ch.length; i++)
          	fixedUp.append( ch[i] );
     			rc = java.sql.Timestamp.valueOf(fixedUp.toString());
          break;

      default:
          rc = s;
          break;
      }
    return rc;
  }

  /**
   * Used for groups without a table. The first attribute whose name matches the column's mifAttr
   * supplies the value, translated through its enum when it has one. A column with no matching
   * attribute stays null.
   */
  private Object getDataForAttr(mifGroup mifGroup, definedColumn column)
  {
    Object rc       	= null;
    String mifAttr     	= column.getMifAttr();
    Object [] mifAttrs 	= ( mifGroup != null ) ? mifGroup.getContents() : null;
    mifAttribute attr  	= null;

    for (int i = 0; rc == null && mifAttrs != null && i < mifAttrs.length; i++)
    {
      if (mifAttrs[i] instanceof mifAttribute)
      {
        attr = (mifAttribute) mifAttrs[i];
        if (definedTable.equalsIgnoreCaseUnderSpace(mifAttr, attr.getName()))
        {
          mifEnum valueEnum = attr.getEnum();
          String mifVal = attr.getValue();
          if (valueEnum != null)
          	mifVal = valueEnum.getValueForKey(mifVal);

          rc = mapToSqlType(column.getSQLType(), mifVal, column.getMaxSize());
        }
      }
    }
    return rc;
  }

  /**
   * Counts attributes first so that the array has exactly one slot per attribute, with other
   * contents left out. Position in this array is the field position in a table row.
   */
  private String[] getMifGroupAttrNames(mifGroup group)
  {
    Object[] mifAttrs 	= group.getContents();
    int howMany       	= 0;
    int index         	= 0;

    for (int i = 0; mifAttrs != null && i < mifAttrs.length; i++)
      if (mifAttrs[i] instanceof mifAttribute)
        howMany++;

    String[] retval = new String[howMany];
    for (int i = 0; mifAttrs != null && i < mifAttrs.length; i++)
    {
      if (mifAttrs[i] instanceof mifAttribute)
      {
        mifAttribute mif = (mifAttribute) mifAttrs[i];
        retval[index++]  = mif.getName();
      }
    }
    return retval;
  }

  private String[] getMifAttrNames()     // null names become ""
  {
  	String[] retval = new String[ columns.size() ];
    for (int i = 0; i < columns.size(); i++)
    {
      retval[i] = (((definedColumn) columns.elementAt(i)).getMifAttr());
		  // equalsIgnoreCaseUnderSpace reads every character of both arguments, so a null name
		  // here would fail the later matching.
		  if ( retval[i] == null )
				retval[i] = "";
    }
    return retval;
  }

  /**
   * Returns the index of the first name equal to label ignoring case, spaces, underscores and
   * tabs, or -1.
   */
  private int getMatchedIndex(String label, String [] mifNames)
  {
    for (int i = 0; i < mifNames.length; i++)
      if (definedTable.equalsIgnoreCaseUnderSpace(label,mifNames[i]))
        return i;
    return -1;
  }

  /**
   * Picks one field from a comma-separated table row. The column's attribute name is located among
   * the group's attribute names, and that index is the field number. A column whose attribute is
   * not in the group gives null, as does an empty field.
   */
  private Object mapTableValue(String row, String columnLabel, String [] mifNames, int sqlType, int maxSize, mifGroup mifGroup)
  {
    int commaCount             	= 0;
    boolean inQuotes           	= false;
    StringBuffer stringBuffer  	= new StringBuffer();
    String base               	= "";
    int mifNamesLocation     	= getMatchedIndex(columnLabel,mifNames);

    if (mifNamesLocation == -1)
      return null;

    char [] ch 					= row.toCharArray();
    boolean foundIt          	= false;

	  // The first field is the text before the first comma, with one pair of surrounding quotes
	  // removed. A row without commas is taken whole, and "" becomes empty.
	  if (mifNamesLocation == 0)
	  {
		  int comma = row.indexOf(",");
		  if ( comma >= 0 )
	  		base = row.substring(0, comma);
      else
				base = row;
				
		  if ( base.startsWith("\"") && base.endsWith("\"") )
			{
		    if( base.equals("\"\"") )
					base = "";
		  	else
					base = base.substring(1, base.length()-1);
		 	}
		}
	  else
	  {
    	// Other fields are found by counting commas outside quotes. For the row 1,"a,b",3, field 1
    	// starts at the first comma and is copied as a,b, with the quote marks dropped and the
    	// quoted comma kept.
    	for (int i = 0; ! foundIt && i < ch.length; i++)
    	{
				switch( ch[i] )
				{
					case '\"':
						inQuotes = (inQuotes) ? false : true;
						break;

					case ',':
						if (!inQuotes)
							if ( ++commaCount == mifNamesLocation)
							{
								// Copy the value up to the next unquoted comma
    						int k 		= i + 1;
      					while (!foundIt && k < ch.length)
							  {
									switch( ch[k] )
									{
										case '\"':
												inQuotes = (inQuotes) ? false : true;
												break;

										// A comma inside quotes falls through to default and is
										// kept as text.
										case ',':
												if ( !inQuotes)
												{
													foundIt = true;
  												break;
												}

										default:
			  									stringBuffer.append(ch[k]);
									}
      					 	k++;
	  	 			  	}
        				if (stringBuffer.length() == 0)
          				base = "";
        				else
        				{
          				base = stringBuffer.toString();
        				}
      				}
      			break;
        }
      }
  	}
    Object[] mifAttrs = (mifGroup != null ) ? mifGroup.getContents() : null;
    boolean foundItAgain = false;

    // The enum is looked up by the same name used to locate the field, so an enum key in the row
    // is replaced by its value before type conversion.
    for (int i = 0; ! foundItAgain && mifAttrs != null && i < mifAttrs.length; i++)
    {
      if (mifAttrs[i] instanceof mifAttribute)
      {
        mifAttribute attr = (mifAttribute) mifAttrs[i];
        if (definedTable.equalsIgnoreCaseUnderSpace(columnLabel, attr.getName()))
        {
          foundItAgain = true;
          mifEnum valueEnum = attr.getEnum();		
          // if our enum, remap the value
          if ( valueEnum != null )
	    		base = valueEnum.getValueForKey(base);
        }
      }
    }
    // Null or empty text yields null instead of being converted, so an empty numeric field does
    // not become -1.
    return (base == null || base.equals("") ) ? null : mapToSqlType(sqlType, base, maxSize);
  }

  /**
   * Each column is resolved independently against the whole row string, so the row is rescanned
   * once per column.
   */
  private Object[] mapTableValues(String row, String[] columnLabels, String[] mifNames, int[] sqlTypes, int[] maxSizes, mifGroup mifGroup)
  {
    int howMany         		= columnLabels.length;
    Object[] returnRow  		= new Object[howMany];

    for (int i = 0; i < columnLabels.length; i++)
    {
			returnRow[i] = mapTableValue(row, columnLabels[i], mifNames, sqlTypes[i], maxSizes[i], mifGroup);
    }
    return returnRow;
  }

  private int[] getExpectedTypes()
  {
    int howMany         	= columns.size();
    int[] sqlTypes      	= new int[howMany];

    for (int i = 0; i < columns.size(); i++)
    {
      definedColumn column = (definedColumn) columns.elementAt(i);
      sqlTypes[i] = column.getSQLType();
    }
    return sqlTypes;
  }

  private int[] getMaxLens()
  {
    int howMany       = columns.size();
    int[] maxLens     = new int[howMany];

    for (int i = 0; i < columns.size(); i++)
    {
      definedColumn column = (definedColumn) columns.elementAt(i);
      maxLens[i] = column.getMaxSize();
    }

    return maxLens;
  }

  /**
   * genNumericID is used only by generated groups. Every path returns at least one row: a missing
   * MIF group or an empty table gives one row of nulls, a group without a table gives one row from
   * its attributes, and a table gives one row per entry.
   */
  public Object[][] getResults(Vector mifs, int genNumericID)
  {
    Object[][] retval 		= null;
    int numberColumns 		= numberColumns();
    int i 					= 0;

    int [] expectedTypes      = null;

    if (generatedData)
    {
    	retval               	 = new Object[1][numberColumns];    // 1 row of Object[][numberColumns]
		  for (i = 0; i < numberColumns; i++)
    	{
      		definedColumn col = (definedColumn) columns.elementAt(i);
      		retval[0][i]      = col.generateValue(genNumericID);
    	}
      return retval;
    }

    mifGroup mifGroup 		= findMIFGroup(mifs);   

		// An all-null row keeps this group's columns in place in the combined table row.
		if ( mifGroup == null)
		{
  		 retval            = new Object[1][numberColumns];        // each value is null
  		 for (i = 0; i < numberColumns; i++)
     		retval[0][i] = null;
     	 return retval;
		}

    mifTable matchedTable = findMIFTable(mifs, mifGroup);     // only return first match

    expectedTypes         = getExpectedTypes();
	
	if ( matchedTable != null)
	{
    	Object[] rows = matchedTable.getContents();	
	
		if ( rows != null && rows.length > 0)
		{
   		 retval     = new Object[rows.length][numberColumns];
   		 // Columns map to fields by their mifAttr names, and the group's attribute order sets the
   		 // field positions in each row string.
   		 String[] mifLabelNames = getMifAttrNames();       
   		 String[] mifGroupLabelNames = getMifGroupAttrNames(mifGroup);
   		 int[] maxSizes = getMaxLens();
   		 for (int j = 0; j < rows.length; j++)        // over number of rows
			{
    	  	// Table contents are treated as row strings; any other element type fails this cast.
    	  	String row = (String) rows[j]; // 1 per row
    	  	retval[j] = mapTableValues(row, mifLabelNames, mifGroupLabelNames, expectedTypes, maxSizes, mifGroup);
   		 }
   		 return retval;
  		 }
		else  
  		{
     		 retval = new Object[1][numberColumns];        // each value is null
     		 for (i = 0; i < numberColumns; i++)
       		 retval[0][i] = null;
        	}
	}
	else 		// a group with no table
	{
		retval = new Object[1][numberColumns];
		for (i = 0; i < numberColumns; i++)
		{
  		retval[0][i] = getDataForAttr(mifGroup, (definedColumn) columns.elementAt(i) );
		}
		return retval;
	}
    return retval;
  }
  
}
