/*
 * Serializable holder for a server image id together with its thumbnail and full-size URLs.
 */
package com.obdario.model.net.entry;

import java.io.Serializable;

/**
 * 网络图片: 服务器上的id, 小图和大图地址
 */
public class NetWorkImageInfoBase implements Serializable {
	private static final long serialVersionUID = 1L;

	public long m_id = 0;
	/** 小图地址 */
	public String m_icoNetWorkUrl = null;
	/** 大图地址 */
	public String m_imageNetWorkUrl = null;
}
