/*
 * Lists the kinds of panel, each tied to a fixed integer code that is passed to click callbacks
 * and can be mapped back with valueOfDefault.
 */
package com.obdario.chat.view.viewflow;

public enum MyViewFlowsType {
	
	NONE(-1),			// 无数据类型
	
	DefaultFace(1),			// 默认系统大表情
	BigFace1(2),			// 大表情库3
	BigFace2(3),			// 大表情库4
	
	DefaultGift(4),			// 礼物列表 
	
	ChatMenu_Full(5),			// 完整聊天菜单(特殊菜单)
	ChatMenu_Base(6),			// 基本聊天菜单
	ChatMenu_CutGift(7),		// 阉割礼物菜单
	ChatMenu_CutVideo_Voice(8),	// 阉割视频，语音菜单
	ChatMenu_CutVideoOnly(9),	// 阉割视频菜单
	
	AlbumInfo(10),		// 用户所有相册列表
	DefaultGifFace(11),
	DefaultFace2(12),
	DefaultGifFace2(13),
	
	WXFace(14);	//微信表情
	
	private int code = -1;
	
	private MyViewFlowsType(int c){
		this.code = c;
	}
	public int getCode(){
		return code;
	}
	
	/**
	 * Checks every constant in turn; a code that matches none returns NONE instead of null or an
	 * exception.
	 */
	public static MyViewFlowsType valueOfDefault(int value){
		for(MyViewFlowsType type : MyViewFlowsType.values()){
			if(type.getCode() == value){
				return type;
			}
		}
		return MyViewFlowsType.NONE;
	}
}
