/*
 * Names the screens a container can build; valueOfDefault maps a string extra to a constant by its
 * exact name and gives NONE for null.
 */
package com.obdario.view;

/**
 *  界面标识
 */
public enum ViewEventTag
{
	NONE,// view->notAvilible no
	LoginActivity,

	RegisLoginActivity,
	FindPasswodActivity,
	// 聊天 图片查看
	View_Chating_ImageLook,

	// 更新子进程
	Activity_UpdateChild,
	// 找回密码登陆窗体
	FindPasLoginActivity,
	View_Pay_LiaoDou,
	View_Pay_YiDong_LiangTong,
	View_pay_select,
	View_Pay_Privilege,
	View_Chating,
	Activity_Calling,
	// 特权单品
	View_Pay_Privilege_Commodity,
	// 立即完善资料
	View_UserPhoto;
	
	public static ViewEventTag valueOfDefault(String name)
	{
		return name != null ? valueOf(name) != null ? valueOf(name) : NONE : NONE;
	}
}
