package com.obdario.model.net.parser;

import java.io.Serializable;

/**
 * 服务器数据解析出的实体的基类
 */
public class ParserBase implements Serializable {
	private static final long serialVersionUID = 1L;
}
