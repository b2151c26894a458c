/*
 * Describes one output column parsed from a column definition: its label, the SQL type derived
 * from a type keyword, a size limit, the MIF attribute it reads and whether its value is produced
 * rather than read. The constructor turns the keyword into a java.sql.Types code and flags the
 * keywords whose values generateValue produces. The getters feed the group that builds table
 * columns and converts values.
 */
package com.ibm.scm.wscanner;

import java.sql.Timestamp;

public  class definedColumn
{
	private static final String CLASSNAME = "com.ibm.scm.wscanner.definedColumn";

  private String label;
  private int type;
  private String typeAsString;
  private int maxSize;
  private String mifAttr;
  private boolean isGenerated;
  private String defaultValue;
  private String otherInfo;

  public String getLabel()
  {
    return label;
  }

  public int getSQLType()
  {
    return type;
  }

  public int getMaxSize()
  {
    return maxSize;
  }

  public String getMifAttr()
  {
    return mifAttr;
  }

  public boolean getIsGenerated()
  {
    return isGenerated;
  }

  public String getDefaultValue()
  {
    return defaultValue == null ? "" : defaultValue;
  }

  public String getTypeAsString()
  {
    return typeAsString;
  }

  public String getOtherInfo()
  {
    return otherInfo;
  }

  /**
   * A null or unknown type keyword leaves the type as VARCHAR. The generated keywords force
   * isGenerated on whatever the caller passed, matched ignoring case.
   */
  public definedColumn(String labelX, String typeAsStringX, String maxSizeX, String mifAttrX, String defaultValueX, boolean isGeneratedX, String optionalField )
  {
    label = labelX;
    typeAsString = typeAsStringX;
    type = java.sql.Types.VARCHAR;
    defaultValue = defaultValueX;
    isGenerated = isGeneratedX;
    mifAttr = mifAttrX;
    otherInfo = optionalField;

    if (typeAsString != null)
    {
      if (typeAsString.equalsIgnoreCase("VARCHAR"))
        type = java.sql.Types.VARCHAR;
      if (typeAsString.equalsIgnoreCase("CHAR") )
        type = java.sql.Types.CHAR;
      if (typeAsString.equalsIgnoreCase("INTEGER"))
        type = java.sql.Types.INTEGER;
      if (typeAsString.equalsIgnoreCase("TIMESTAMP"))
        type = java.sql.Types.TIMESTAMP;
      if (typeAsString.equalsIgnoreCase("DATE"))
        type = java.sql.Types.DATE;
      if (typeAsString.equalsIgnoreCase("REAL"))
        type = java.sql.Types.REAL;
      if (typeAsString.equalsIgnoreCase("CURRENT_TIME") || typeAsString.equalsIgnoreCase("CURRENT_TIMESTAMP"))
      {
        type = java.sql.Types.TIMESTAMP;
        isGenerated = true;
      }

      if (typeAsString.equalsIgnoreCase("SCM_CLIENT_ID"))
      {
        type = java.sql.Types.INTEGER;
        isGenerated = true;
      }
      // NEXT_AVAIL_VARCHAR keeps the VARCHAR default type, so it also gets the 32-character
      // default size below.
      if (typeAsString.equalsIgnoreCase("NEXT_AVAIL_VARCHAR"))
      {
        isGenerated = true;
      }
      if (typeAsString.equalsIgnoreCase("NEXT_AVAIL"))
      {
        type = java.sql.Types.INTEGER;
        isGenerated = true;
      }
    }
    // An empty, missing or non-numeric size gives 0, which later means no truncation. VARCHAR
    // columns get 32 instead, so a size of "abc" leaves a VARCHAR column at 32 but a CHAR column
    // at 0.
    try
    {
      maxSize = (maxSizeX != null && !maxSizeX.equals("")) ? Integer.parseInt(maxSizeX) :0;
    }
    catch(Exception e)
    {
      maxSize = 0;
    }
    if (type == java.sql.Types.VARCHAR && maxSize == 0)
      maxSize = 32;
  }

  /**
   * Columns that are not generated give null. SCM_CLIENT_ID yields the offset itself and
   * NEXT_AVAIL its negation, so an offset of 7 gives 7 and -7. The time keywords give the current
   * time.
   */
  public Object generateValue(int offset)
  {
    Object rc = null;
  
    if (!isGenerated)
      return null;

    if (typeAsString.equalsIgnoreCase("SCM_CLIENT_ID"))
    {
      rc = new Integer(offset);
    }
    else if (typeAsString.equalsIgnoreCase("CURRENT_TIMESTAMP") || typeAsString.equalsIgnoreCase("CURRENT_TIME"))
    {
      rc = new Timestamp(System.currentTimeMillis());
	}      
   	else if (typeAsString.equalsIgnoreCase("NEXT_AVAIL_VARCHAR")) 
	{
	  rc = "<<Wrong - definedColumn.java>>";
	}
	else if (typeAsString.equalsIgnoreCase("NEXT_AVAIL"))
	{
		rc = new Integer(offset*-1);
	}
    return rc;
  }
}
