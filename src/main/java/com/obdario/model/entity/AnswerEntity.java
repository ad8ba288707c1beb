/*
 * Serializable answer option holding its id and text; both are read-only and default to empty
 * strings.
 */
package com.obdario.model.entity;

import java.io.Serializable;

/**
 * 真心话问题的一个回答
 */
public class AnswerEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String aid = "";
	private String acontent = "";

	public String getAid() {
		return aid;
	}

	public String getAcontent() {
		return acontent;
	}
}
