/*
 * Serializable holder of a question's text, read-only and empty by default.
 */
package com.obdario.model.entity;

import java.io.Serializable;

/**
 * 真心话问题
 */
public class QuestionEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String qcontent = "";

	public String getQcontent() {
		return qcontent;
	}
}
