/*
 * Holds one call charge option whose fields stay empty strings until set; equality and hashing use
 * only cid.
 */
package com.obdario.more.entity;

/**
 * 通话收费设置项(cid "0"为免费), selected "0"/"1"/"2"
 */
public class CallChargeSet {
	private String cid = "";
	private String name = "";
	private String desc = "";
	private String extdesc = "";
	private String selected = "";

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getExtdesc() {
		return extdesc;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	/** 按cid比较, 列表里可用只含cid的对象查找 */
	@Override
	public boolean equals(Object o) {
		// String.valueOf turns a null cid into the text "null", so two options whose cid was set
		// to null still compare equal instead of throwing.
		return o instanceof CallChargeSet && String.valueOf(cid).equals(((CallChargeSet) o).cid);
	}

	@Override
	public int hashCode() {
		return String.valueOf(cid).hashCode();
	}
}
