/*
 * Wraps an Android pull parser over a UTF-8 stream. Callers loop on next() and read the name,
 * attributes or text of the current event.
 */
package com.obdario.model.net;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * 顺序读取XML。事件类型同XmlPullParser: 2开始标签, 3结束标签, 4文本
 */
public class XmlReader {

	private final XmlPullParser m_parser = Xml.newPullParser();

	public XmlReader(InputStream in) {
		try {
			m_parser.setInput(in, "UTF-8");
		} catch (XmlPullParserException e) {
			// Bad input is raised as an unchecked exception, so creating a reader needs no try
			// block.
			throw new IllegalArgumentException(e);
		}
	}

	/** 读到下一个事件, 返回它的类型 */
	public int next() throws IOException {
		try {
			return m_parser.next();
		} catch (XmlPullParserException e) {
			// Parser errors are rethrown as IOException, so callers catch one checked type for
			// both I/O failures and malformed XML.
			throw new IOException(e);
		}
	}

	public int getType() {
		try {
			return m_parser.getEventType();
		} catch (XmlPullParserException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 标签名, 文本时为null */
	public String getName() {
		return m_parser.getName();
	}

	public String getAttribute(String name) {
		// A null namespace matches plain attributes, and a missing attribute gives null.
		return m_parser.getAttributeValue(null, name);
	}

	public String getText() {
		return m_parser.getText();
	}
}
