package com.obdario.chat.view.viewflow;

/**
 * MyViewFlows 每页附带的显示参数。
 */
public class MyViewFlowsAttedInfo {
	/** 是否显示大图 */
	public boolean m_showBigImage = false;
	/** 每页条目数 */
	public int m_pageNums = 0;
}
