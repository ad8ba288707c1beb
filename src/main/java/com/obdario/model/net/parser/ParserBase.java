/*
 * Serializable base holding the server's errno and message text. content starts as "" rather than
 * null, and the fixed serialVersionUID keeps the serialized form stable while the fields stay the
 * same.
 */
package com.obdario.model.net.parser;

import java.io.Serializable;

/**
 * 服务器数据解析出的实体的基类
 */
public class ParserBase implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 服务器返回的 errno, 0 为成功 */
	private int errno;
	/** 服务器返回的提示 */
	private String content = "";

	public int getErrno() {
		return errno;
	}

	public String getContent() {
		return content;
	}
}
