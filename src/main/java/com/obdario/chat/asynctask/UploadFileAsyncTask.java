/*
 * Uploads a chat media file in the background and hands the server response to a FastCallBack on
 * the UI thread. The execute arguments must be, in order, file path, media type and message id.
 * Before uploading, that message's state is set to 4 in the DAO of the user id read from
 * preferences.
 */
package com.obdario.chat.asynctask;

import android.os.AsyncTask;

import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.weihua.tools.SharePreferenceHelp;

/**
 * UploadFileAsyncTask.java
 */
public class UploadFileAsyncTask extends AsyncTask<String, Integer, HttpNet.RequestCallBackInfo> {

	private ChatMessageDao mChatMessageDao;
	
	private String msgId = "";
	
	private FastCallBack callback;
	public UploadFileAsyncTask(FastCallBack callback){
		this.callback = callback;
		mChatMessageDao = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
	}
	
	@Override
	protected HttpNet.RequestCallBackInfo doInBackground(String... arg0) {
		String aFilePath = arg0[0];
		String mediatype = arg0[1];
		msgId = arg0[2];
		mChatMessageDao.updataMessageState(msgId, 4);
		return HttpInterfaceUri.UpLoadChatImage(aFilePath,mediatype);
	}
	
	@Override
	protected void onPostExecute(HttpNet.RequestCallBackInfo result) {
		if(callback!=null){
			// The callback gets code 1 with the result, whatever its status; with a null callback
			// the result is dropped.
			this.callback.callback(1,result);
		}		
		
		super.onPostExecute(result);
	}
}
