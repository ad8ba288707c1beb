/*
 * Serializable question-and-answer message holding an id, a type, one question and its answers,
 * and extending ParserBase. The fields are filled by the setters or by the four-argument
 * constructor, and toString lists all four.
 */
package com.obdario.model.entity;

import com.obdario.model.net.parser.ParserBase;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 问题列表消息实体
 *
 */
public class QuestionMessageEntity extends ParserBase implements Serializable {
	private static final long serialVersionUID = 1L;

	
	private String qaid = "";
	
	private String type = "";
	
	private QuestionEntity question = null;
	
	/**
	 * Starts as an empty list, but the constructor and setAnswer store whatever list is passed,
	 * including null.
	 */
	private ArrayList<AnswerEntity> answer = new ArrayList<AnswerEntity>();
	
	public QuestionMessageEntity() {}
	
	public QuestionMessageEntity(String qaid, String type, QuestionEntity question,
			ArrayList<AnswerEntity> answer) {
		super();
		this.qaid = qaid;
		this.type = type;
		this.question = question;
		this.answer = answer;
	}

	public String getQaid() {
		return qaid;
	}

	public void setQaid(String qaid) {
		this.qaid = qaid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public QuestionEntity getQuestion() {
		return question;
	}

	public void setQuestion(QuestionEntity question) {
		this.question = question;
	}

	/**
	 * Returns the held list, so a caller adding answers changes this entity.
	 */
	public ArrayList<AnswerEntity> getAnswer() {
		return answer;
	}

	public void setAnswer(ArrayList<AnswerEntity> answer) {
		this.answer = answer;
	}

	@Override
	public String toString() {
		// The question and the answers print through their own toString, and a null field shows as
		// "null".
		return "QuestionMessageEntity [qaid=" + qaid + ", type=" + type
				+ ", question=" + question + ", answer=" + answer + "]";
	}
}
