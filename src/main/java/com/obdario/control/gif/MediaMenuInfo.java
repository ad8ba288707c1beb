/*
 * Plain data holder for a media menu entry: an image resource ID, a title, a numeric ID and
 * whether the entry is showing.
 */
package com.obdario.control.gif;

public class MediaMenuInfo {
	public	int 	m_resourceID = -1;		//默认的图片ID
	public	String	m_MediaName = "";		//显示的标题
	public	int 	m_MidiaId = 0;
	public	boolean	m_IsShow = false;		//是否正在显示

public	MediaMenuInfo (){
}
public	MediaMenuInfo (int resID,String resName,int mediaid,boolean isshow){
	m_resourceID = resID;
	m_MediaName = resName;
	m_MidiaId = mediaid;
	m_IsShow = isshow;
}
/**
 * Leaves m_resourceID at -1 and m_IsShow at false.
 */
public	MediaMenuInfo(String resName, int mediaid){
	m_MediaName = resName;
	m_MidiaId = mediaid;
}
}
