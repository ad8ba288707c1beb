/*
 * Static helpers that read and write typed values in the app's SharedPreferences. Every helper
 * opens its store through ApplicationBase.ctx, so ApplicationBase.onCreate must have run before
 * any call. Most helpers share the private file "user_sjb". The *Add integer pair uses a file
 * named by KEY_FRIEND_ID, set_isNearby and get_isNearby open a file named after the key itself,
 * and each of the three dynamic helper pairs has its own file. Setters build one Editor, write,
 * and call commit(), which saves synchronously and returns success. Getters return the caller's
 * default when the key is absent or the preferences object is null.
 */
package com.obdario.control.init;

import android.content.SharedPreferences;

import com.obdario.control.util.StringUtil;

public class AppData {
	
	public final static String KEY_RANK_LIST_TYPE = "ranklist_type";
	
	public final static String PREFIX_KEY_RANK_LIST = "ranklist_";
	
	public final static String KEY_GIFT_LIST_TYPE = "giftlist_type_array";
	
	public final static String PREFIX_KEY_GIFT_LIST = "giftlist_";
	
	/** 最近送出礼物的数目 */
	public final static String KEY_LAST_SENDED_GIFT_NUMBER = "last_sended_gift_number";
	
	/** 最近选择的礼物列表种类 */
	public final static String KEY_LAST_CHOSEN_GIFT_LIST_TYPE = "last_chosen_giftlist_type";
	
	/**
	 * Besides being a public constant, this string names the preferences file used by
	 * setIntegerDataAdd and getIntegerDataAdd.
	 */
	public final static String KEY_FRIEND_ID = "friend_id_";
	
	/**
	 * These three strings name separate preferences files for the guest list, comment list and
	 * audio path helpers, and entries inside each file are keyed by the caller's id.
	 */
	public final static String KEY_DYNAMIC_GUESTLIST = "dynamic_guestlist_id";
	
	public final static String KEY_DYNAMIC_LIST = "dynamic_list_id";

	public final static String KEY_DYNAMIC_AUDIOPATH = "dynamic_audiopath";
	
	public final static String KEY_SMALL_VIDEO_NEW_SHOW = "small_video_new_show";
	
	public final static String KEY_SMALL_TRUTH_NEW_SHOW = "small_truth_new_show";
	
	public final static String KEY_SMALL_PRIVATE_TRUTH_NEW_SHOW = "small_private_truth_new_show";
	/**
	 * 设置添加数据
	 * @param libname_key
	 * @param newdata
	 * @return 是否写入成功
	 */
	public static boolean setIntegerDataAdd(String libname_key, int newdata){
		
		// Starts false, so if no preferences object is obtained the method reports failure;
		// otherwise it returns commit()'s result.
		boolean status = false;
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences(KEY_FRIEND_ID, 0);
		if(m_sharedata != null) {

			SharedPreferences.Editor	editor = m_sharedata.edit();
			editor.putInt(libname_key, newdata);
			// commit() writes to disk on the calling thread and returns whether the save
			// succeeded, which is why the result can be passed back; apply() would return nothing.
			status	= editor.commit();
		}
		return	status;
	}
	
	/**
	 * 获取添加数据
	 * @param libname_key
	 * @param defalutValue
	 */
	public static int getIntegerDataAdd(String libname_key, int defalutValue){
		
		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences(KEY_FRIEND_ID, 0);
		// Returns defalutValue both when the key was never written and when no preferences object
		// is available; a value of another type stored under the same key makes getInt throw
		// ClassCastException.
		return	m_sharedata != null ? m_sharedata.getInt(libname_key, defalutValue) : defalutValue;
	}
	
	/**
	 * 设置对应key的值
	 * @param key
	 * @param data
	 * @return 是否写入成功
	 */
	public static boolean setIntegerData(String key, int data){

		// Unlike setIntegerDataAdd, the status starts true, so a null preferences object yields
		// true without anything being written.
		boolean status = true;
		// The typed getters and setters down to setTimeData all share "user_sjb", so each key
		// should hold only one type across all of them.
		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences("user_sjb", 0);
		if(m_sharedata != null) {

			SharedPreferences.Editor	editor = m_sharedata.edit();
			editor.putInt(key, data);
			status	= editor.commit();
		}
		return	status;
	}
	
	/**
	 * 获取对应key的值
	 */
	public static int getIntegerData(String key, int defalutValue){

		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences("user_sjb", 0);
		return	m_sharedata != null ? m_sharedata.getInt(key, defalutValue) : defalutValue;
	}
	
	/**
	 * 设置对应key的值
	 * @param key
	 * @param status
	 * @return 是否写入成功
	 */
	public static boolean setBooleanData(String key, boolean status){

		boolean result = true;
		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences("user_sjb", 0);
		if(m_sharedata != null) {

			SharedPreferences.Editor	editor = m_sharedata.edit();
			editor.putBoolean(key, status);
			result	= editor.commit();
		}
		return	result;
	}
	
	/**
	 * 获取对应key的值
	 * @param key
	 * @param defalutValue
	 */
	public static boolean getBooleanData(String key, boolean defalutValue){

		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences("user_sjb", 0);
		return	m_sharedata != null ? m_sharedata.getBoolean(key, defalutValue) : defalutValue;
	}
	
	/**
	 * 获取对应key的值
	 * @param key
	 * @param defalutValue
	 */
	public static String getStringData(String key, String defalutValue){

		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences("user_sjb", 0);
		return	m_sharedata != null ? m_sharedata.getString(key, defalutValue) : defalutValue;
	}
	
	/**
	 * 设置对应的key的值
	 * @param key
	 * @param status
	 * @return 是否写入成功
	 */
	public static boolean setStringData(String key, String status)
	{
		boolean		results = true;
		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences("user_sjb", 0);
		if(m_sharedata != null) {

			SharedPreferences.Editor	editor = m_sharedata.edit();
			editor.putString(key, status);
			results	= editor.commit();
		}
		return	results;
	}
	
	/**
	 * Writes key1 in every case, and writes key2 only when StringUtil.StringEmpty says key2 is not
	 * empty. Both puts go into one Editor, so a single commit saves them together. For example,
	 * setStringData("a", "1", "", "x") stores only a=1.
	 */
	public static boolean setStringData(String key1, String status1, String key2, String status2)
	{
		boolean		results = true;
		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences("user_sjb", 0);
		if(m_sharedata != null) {

			SharedPreferences.Editor	editor = m_sharedata.edit();
			editor.putString(key1, status1);
			if(!StringUtil.StringEmpty(key2))
				editor.putString(key2, status2);
			results	= editor.commit();
		}
		return	results;
	}
	
	/**
	 * 设置对应key的值
	 * @param key
	 * @param data
	 * @return 是否写入成功
	 */
	public static boolean setLongData(String key, long data){

		boolean status = true;
		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences("user_sjb", 0);
		if(m_sharedata != null) {

			SharedPreferences.Editor	editor = m_sharedata.edit();
			editor.putLong(key, data);
			status	= editor.commit();
		}
		return	status;
	}
	
	/**
	 * Delegates with key2 "" and data2 0, so the data2 > 0 test fails and only key is written.
	 */
	public static boolean setFloatData(String key, float data){
		return setFloatData(key, data,"",0);
	}

	/**
	 * 设置对应key的值，data2大于0且key2非空时一并写入
	 * @param key1
	 * @param data1
	 * @param key2
	 * @param data2
	 * @return 是否写入成功
	 */
	public static boolean setFloatData(String key1, float data1,String key2, float data2){

		boolean status = true;
		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences("user_sjb", 0);
		if(m_sharedata != null) {

			SharedPreferences.Editor	editor = m_sharedata.edit();
			editor.putFloat(key1, data1);
			// Both conditions must hold, so a second value of 0 or below is skipped even with a
			// valid key2; for example, data2 = -1.5 is never stored.
			if(data2 > 0 && !StringUtil.StringEmpty(key2))
				editor.putFloat(key2, data2);
			status	= editor.commit();
		}
		return	status;
	}
	/**
	 * 获取对应key的值
	 * @param key
	 * @param defalutValue
	 */
	public static long getLongData(String key, long defalutValue){

		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences("user_sjb", 0);
		return	m_sharedata != null ? m_sharedata.getLong(key, defalutValue) : defalutValue;
	}
	
	public static float  getFloatData(String key, float defalutValue){

		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences("user_sjb", 0);
		return	m_sharedata != null ? m_sharedata.getFloat(key, defalutValue) : defalutValue;
	}
	/**
	 * 获取对应key保存的时间
	 * @param key
	 */
	public static String getTimeData(String key) {
		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences("user_sjb", 0);
		String data = "";
		if (m_sharedata != null) {
			data = m_sharedata.getString(key, "");
		}
		return data;
	}

	/**
	 * 设置对应key的值
	 * @param key
	 * @param result
	 * @return 是否写入成功
	 */
	public static boolean setTimeData(String key, String result) {
		// Writes exactly as setStringData(key, result) does, so getTimeData can read values stored
		// by either method.
		boolean status = true;
		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences("user_sjb", 0);
		if (m_sharedata != null) {
			SharedPreferences.Editor editor = m_sharedata.edit();
			editor.putString(key, result);
			status = editor.commit();
		}
		return status;
	}
	/**
	 * 设置是否附近的人时间
	 * @param key
	 * @param rTime
	 */
	public static void set_isNearby(String key, String rTime){
		// The key serves as both the file name and the entry name, so each key lives in its own
		// preferences file; commit()'s result is discarded.
		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences(key, 0);
		if(m_sharedata != null) {
			SharedPreferences.Editor	editor = m_sharedata.edit();
			editor.putString(key, rTime);
			editor.commit();
		}
	}
	/**
	 * 获取是否附近的人时间
	 * @param key
	 */
	public static String get_isNearby(String key){
		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences(key, 0);
		// Falls back to the string "0" rather than "" when nothing was saved.
		return	m_sharedata != null ? m_sharedata.getString(key, "0") : "0";
	}
	/**
	 * 存访客列表信息
	 * @param id
	 * @param data
	 */
	public static void set_dynamic_GuestList(String id , String data){
		// Entries are keyed by id in the KEY_DYNAMIC_GUESTLIST file, and a later call with the
		// same id replaces the earlier data.
		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences(KEY_DYNAMIC_GUESTLIST, 0);
		if(m_sharedata != null) {
			SharedPreferences.Editor	editor = m_sharedata.edit();
			editor.putString(id, data);
			editor.commit();
		}
	}
	/**
	 * 获取访客列表信息
	 * @param id
	 */
	public static String get_dynamic_GuestList(String id){
		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences(KEY_DYNAMIC_GUESTLIST, 0);
		return	m_sharedata != null ? m_sharedata.getString(id, "") : "";
	}
	/**
	 * 存本地留言信息
	 * @param id
	 * @param data
	 */
	public static void set_dynamic_CommentsList(String id , String data){
		// Same pattern as the guest list, but in the KEY_DYNAMIC_LIST file, so the same id used in
		// both files never collides.
		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences(KEY_DYNAMIC_LIST, 0);
		if(m_sharedata != null) {
			SharedPreferences.Editor	editor = m_sharedata.edit();
			editor.putString(id, data);
			editor.commit();
		}
	}
	/**
	 * 获取本地留言信息
	 * @param id
	 */
	public static String get_dynamic_CommentsList(String id){
		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences(KEY_DYNAMIC_LIST, 0);
		return	m_sharedata != null ? m_sharedata.getString(id, "") : "";
	}
	/**
	 * 保存语音留言的地址
	 * @param id
	 * @param data
	 */
	public static void set_dynamic_AudioPath(String id , String data){
		// Stores into the KEY_DYNAMIC_AUDIOPATH file keyed by id; as with the other dynamic
		// setters, the commit result is not returned.
		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences(KEY_DYNAMIC_AUDIOPATH, 0);
		if(m_sharedata != null) {
			SharedPreferences.Editor	editor = m_sharedata.edit();
			editor.putString(id, data);
			editor.commit();
		}
	}
	
	/**
	 * 获取语音留言的地址
	 * @param id
	 */
	public static String get_dynamic_AudioPath(String id){
		// Returns "" when no path was saved for this id, so callers should test for an empty
		// string before using the result.
		SharedPreferences m_sharedata = ApplicationBase.ctx.getSharedPreferences(KEY_DYNAMIC_AUDIOPATH, 0);
		return	m_sharedata != null ? m_sharedata.getString(id, "") : "";
	}
}
