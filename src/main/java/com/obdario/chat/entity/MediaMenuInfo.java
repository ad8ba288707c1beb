/*
 * Holds one media menu entry in public fields (resource ID, name, media ID and visibility),
 * defaulting to -1, an empty name, 0 and false.
 */
package com.obdario.chat.entity;

public class MediaMenuInfo {

	public int m_resourceID = -1;
	public String m_MediaName = "";
	public int m_MidiaId = 0;
	public boolean m_IsShow = false;
	
	public MediaMenuInfo() {
	}
	
	public MediaMenuInfo(int resID, String resName, int mediaid, boolean isshow) {
		this.m_resourceID = resID;
		this.m_MediaName = resName;
		this.m_MidiaId = mediaid;
		this.m_IsShow = isshow;
	}
	public MediaMenuInfo(String resName, int mediaid) {
		this.m_MediaName = resName;
		this.m_MidiaId = mediaid;
	}
}
