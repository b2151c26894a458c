package com.ibm.scm.mif;

/**
 * One MIF attribute. An attribute with no Value line reads as "".
 */
public class mifAttribute {

	private String name ;
	private String value = "" ;
	private mifEnum valueEnum = null ;

	public String getName() {
		return name ;
	}

	void setName(String name) {
		this.name = name ;
	}

	public String getValue() {
		return value ;
	}

	void setValue(String value) {
		this.value = value ;
	}

	/** null when the attribute has no enum. */
	public mifEnum getEnum() {
		return valueEnum ;
	}

	void setEnum(mifEnum valueEnum) {
		this.valueEnum = valueEnum ;
	}
}
