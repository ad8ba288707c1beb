/*
 * Runs album photo requests through HttpInterfaceUri and reads each reply with
 * UserLoginHelper.reply and message. Upload, delete and status edits also update the local
 * DB_UserAlbum copy, but only after the server reports errno 0, so the local album follows the
 * server. Praise, report and unlock affect only the server.
 */
package com.obdario.model.net.entry;

import com.obdario.control.CallBack.EventArges;
import com.obdario.control.init.AppSetting;
import com.obdario.model.database.DB_UserAlbum;
import com.obdario.model.entity.DragUserAlbumInfo;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.json.OperateJson;
import com.weihua.tools.SharePreferenceHelp;

import org.json.JSONObject;

/**
 * 相册照片: 上传, 删除, 私照设置, 赞, 举报, 解锁。自己的相册同时保存在本地(DB_UserAlbum)
 */
public class UserAlbumHelper {

	/** 相册照片裁剪后的边长 */
	private static final int ALBUM_IMAGE_SIZE = 640;

	public static int getAlbumImageSize() {
		return ALBUM_IMAGE_SIZE;
	}

	/**
	 * 上传照片(forMe为私照): 成功时otherEventAges为照片信息, 失败时eventAges为提示
	 */
	public static EventArges uploadUserAlbum(String path, String desc, boolean forMe) {
		// A failed request gives a null reply, and the message then falls back to the network
		// prompt.
		JSONObject json = UserLoginHelper.reply(HttpInterfaceUri.UploadAlbumPhoto(path, desc, forMe));
		if (OperateJson.getInt(json, "errno", -1) != 0) {
			return new EventArges(false, UserLoginHelper.message(json));
		}
		JSONObject data = json.optJSONObject("data");
		DragUserAlbumInfo info = new DragUserAlbumInfo();
		// Photo fields come from the reply's data object, and m_saveName keeps the path of the
		// local file that was uploaded.
		info.m_id = data.optLong("id");
		info.m_icoNetWorkUrl = OperateJson.getString(data, "thumb");
		info.m_imageNetWorkUrl = OperateJson.getString(data, "large");
		info.status = OperateJson.getString(data, "status");
		info.m_saveName = path;
		// The row is stored under the logged-in user's id taken from preferences.
		DB_UserAlbum.AddAlbumItem(info, SharePreferenceHelp.getInstance(AppSetting.ThisApplication).getStringValue("userid"));
		return new EventArges(true, null, info);
	}

	/** 删除照片: otherEventAges为提示 */
	public static EventArges deleteUserAlbum(long id) {
		JSONObject json = UserLoginHelper.reply(HttpInterfaceUri.DeleteAlbumPhoto(id));
		boolean ok = OperateJson.getInt(json, "errno", -1) == 0;
		if (ok) {
			// The local row is removed only after the server confirms the delete.
			DB_UserAlbum.DeleteAlbumItem(id);
		}
		return new EventArges(ok, null, UserLoginHelper.message(json));
	}

	/** 设为私照或取消(status为当前状态): eventAges为新状态, otherEventAges为提示 */
	public static EventArges EditUserAlbumDesc(long id, String desc, int status) {
		JSONObject json = UserLoginHelper.reply(HttpInterfaceUri.EditAlbumPhoto(id, desc, status));
		boolean ok = OperateJson.getInt(json, "errno", -1) == 0;
		// The new status is read from the top level of the reply, not from data, and it is passed
		// back even on failure.
		String newStatus = OperateJson.getString(json, "status");
		if (ok) {
			DB_UserAlbum.SetAlbumItemStatus(id, newStatus);
		}
		return new EventArges(ok, newStatus, UserLoginHelper.message(json));
	}

	/** 赞照片(praise为赞后的数量): 失败时eventAges为提示 */
	public static EventArges EditUserAlbumPopularity(long id, long praise, long tread, boolean isPraise, String userid) {
		// The praise count is sent only when isPraise is set, and 0 is sent otherwise. For
		// example, praise 12 with isPraise false sends 0.
		JSONObject json = UserLoginHelper.reply(HttpInterfaceUri.PraiseAlbumPhoto(id, isPraise ? praise : 0, tread, userid));
		return new EventArges(OperateJson.getInt(json, "errno", -1) == 0, UserLoginHelper.message(json));
	}

	/** 举报照片: eventAges为提示 */
	public static EventArges complainUserPhonos(long id, String reason, String text, String userid) {
		JSONObject json = UserLoginHelper.reply(HttpInterfaceUri.ComplainAlbumPhoto(id, reason, text, userid));
		return new EventArges(OperateJson.getInt(json, "errno", -1) == 0, UserLoginHelper.message(json));
	}

	/** 解锁私照: eventAges为errno(Integer, 619金币不足), otherEventAges为提示 */
	public static EventArges unlockUserAlbumDesc(String userid, long id) {
		JSONObject json = UserLoginHelper.reply(HttpInterfaceUri.UnlockAlbumPhoto(userid, id));
		int errno = OperateJson.getInt(json, "errno", -1);
		// errno is boxed into eventAges so callers can tell cases apart, for example 619 versus a
		// missing errno, which reads as -1.
		return new EventArges(errno == 0, errno, UserLoginHelper.message(json));
	}
}
