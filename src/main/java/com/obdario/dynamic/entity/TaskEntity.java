/*
 * Plain serializable holder for one task record, with a getter and setter per field and a toString
 * that prints all nine fields. The seven-argument constructor fills every field except localPath
 * and blogStartTime, so those keep their defaults ("" and "0") until their setters are called.
 * Every field starts at 0 or a non-null string, so a record built with the no-argument constructor
 * never returns null from a getter.
 */
package com.obdario.dynamic.entity;

import com.obdario.model.net.parser.ParserBase;

import java.io.Serializable;

public class TaskEntity extends ParserBase implements Serializable{
	  
	/**
	 * Set by the constructor or setTaskId; defaults to 0 when the no-argument constructor is used.
	 */
	private int taskId = 0;
	private String taskType = "";
	private String taskUploadPath = "";
	private String localPath = "";
	private int taskUploadCount = 0;
	/**
	 * Held as an int rather than a boolean; the class itself puts no limit on which values are
	 * stored.
	 */
	private int isSoundTask = 0;
	private String soundTime = "";
	private int isFirstBlog = 0;
	/**
	 * Defaults to the string "0", not empty like the other string fields, and no constructor
	 * argument sets it.
	 */
	private String blogStartTime = "0" ;

	public TaskEntity(){
	}
	public TaskEntity(int taskId, String taskType, String taskUploadPath, int taskUploadCount, int isSoundTask, String soundTime,int isFirstBlog) {
		this.taskId = taskId;
		this.taskType = taskType;
		this.taskUploadPath = taskUploadPath;
		this.taskUploadCount = taskUploadCount;
		this.isSoundTask = isSoundTask;
		this.soundTime = soundTime;
		this.isFirstBlog = isFirstBlog;
	}	  
	
	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTaskUploadPath() {
		return taskUploadPath;
	}

	public void setTaskUploadPath(String taskUploadPath) {
		this.taskUploadPath = taskUploadPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getTaskUploadCount() {
		return taskUploadCount;
	}
	public void setTaskUploadCount(int taskUploadCount) {
		this.taskUploadCount = taskUploadCount;
	}
	public int getIsSoundTask() {
		return isSoundTask;
	}
	public void setIsSoundTask(int isSoundTask) {
		this.isSoundTask = isSoundTask;
	}
	public String getSoundTime() {
		return soundTime;
	}
	public void setSoundTime(String soundTime) {
		this.soundTime = soundTime;
	}
	public int getIsFirstBlog() {
		return isFirstBlog;
	}
	public void setIsFirstBlog(int isFirstBlog) {
		this.isFirstBlog = isFirstBlog;
	}

	public String getBlogStartTime() {
		return blogStartTime;
	}

	public void setBlogStartTime(String blogStartTime) {
		this.blogStartTime = blogStartTime;
	}

	/**
	 * Prints the fields in declaration order, including the two that the constructor leaves at
	 * their defaults.
	 */
	@Override
	public String toString() {
		return "TaskEntity [taskId=" + taskId + ", taskType=" + taskType
				+ ", taskUploadPath=" + taskUploadPath + ", localPath="
				+ localPath + ", taskUploadCount=" + taskUploadCount
				+ ", isSoundTask=" + isSoundTask + ", soundTime=" + soundTime
				+ ", isFirstBlog=" + isFirstBlog + ", blogStartTime="
				+ blogStartTime + "]";
	}
}
