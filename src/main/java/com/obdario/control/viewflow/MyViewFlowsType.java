/*
 * Lists the kinds of page a flowing chat panel can show, each tied to an integer code that is sent
 * with click callbacks and can be mapped back to its type with valueOfDefault.
 */
package com.obdario.control.viewflow;

// 横向流动表情列表的类型

public enum MyViewFlowsType {

	NONE(-1),				 // 默认类型
	DefaultFace(1),    		 // 创建消息盒子默认大表情
	BigFace1(2),       		 // 创建消息盒子大表情1
	BigFace2(3),       		 // 创建消息盒子大表情2
	DefaultGift(4),    		 // 创建消息盒子默认礼物列表
	ChatMenu_Full(5),           // 创建消息盒子总菜单
	ChatMenu_Base(6),           // 创建消息盒子默认菜单
	ChatMenu_CutGift(7),        // 创建消息盒子无礼物菜单
	ChatMenu_CutVideo_Voice(8), // 创建消息盒子无视频、语音菜单
	ChatMenu_CutVideoOnly(9),   // 创建消息盒子无语音菜单
	AlbumInfo(10),           // 创建语音界面相册菜单
	DefaultGifFace(11);  	 // 创建消息盒子默认GIF表情列表

	private int code = -1; 
	
	private MyViewFlowsType(int c) { 
		code = c; 
	} 
	
	public int getCode() { 
		return code; 
	} 
	
	/**
	 * Scans values() in order; any code with no match, such as 0 or 12, returns NONE, and so does
	 * -1 itself.
	 */
	public static MyViewFlowsType valueOfDefault(int code){
		MyViewFlowsType[] types = values();
		for (MyViewFlowsType type:types){
			if (type.getCode() == code){
				return type;
			}
		}
		return MyViewFlowsType.NONE;
	}
}
