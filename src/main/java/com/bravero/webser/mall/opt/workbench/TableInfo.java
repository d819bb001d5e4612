/*
 * Holds five String attributes describing one table column, each exposed by a plain getter and
 * setter with no conversion.
 */
package com.bravero.webser.mall.opt.workbench;

public class TableInfo {
	private String Field;
	private String Comment;
	private String Type;
	private String Null;
	private String Default;
	public String getField() {
		return Field;
	}
	public void setField(String field) {
		Field = field;
	}
	public String getComment() {
		return Comment;
	}
	public void setComment(String comment) {
		Comment = comment;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getNull() {
		return Null;
	}
	/**
	 * The fields start with a capital letter, so setters assign them without this; the parameters
	 * are named null1 and default1 because null and default are Java keywords.
	 */
	public void setNull(String null1) {
		Null = null1;
	}
	public String getDefault() {
		return Default;
	}
	public void setDefault(String default1) {
		Default = default1;
	}

}
