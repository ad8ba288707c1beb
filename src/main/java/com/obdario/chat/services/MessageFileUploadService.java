/*
 * Starts chat-message file uploads and settles each one's message state when the upload library
 * reports back. onStartCommand starts an upload under the message id and records the id and path
 * in an in-memory map. The receiver is registered in onCreate and unregistered in onDestroy. It
 * marks a message 4 on error or a rejected response. On success it sends the message and marks it
 * 1. Each settled id leaves the map, and the service stops once the map is empty.
 */
package com.obdario.chat.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.alexbbb.uploadservice.UploadService;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.manager.ChatMessageManager;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.model.net.HttpInterfaceUri;
import com.weihua.parseJson.OperateJson;
import com.weihua.tools.SharePreferenceHelp;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息文件上传服务，通过startService传入文件路径（filePath）和消息ID（msgId）启动上传，
 * 上传完成后发送消息并更新消息状态，没有待上传的文件时自动停止。
 */
public class MessageFileUploadService extends Service {
	public static final String TAG = "MessageFileUploadService";
	/**
	 * Both extras must be non-empty or the intent is ignored; the message id is also the upload id
	 * that the receiver callbacks get back.
	 */
	public static final String KEY_MSG_ID        = "msgId";
	public static final String KEY_FILE_PATH     = "filePath";
    private ChatMessageDao mChatMessageDao;
	// key is MsgId ,value is FilePath
	private LinkedHashMap<String, String> mMsgIdFilePathMap = new LinkedHashMap<String, String>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The DAO is chosen by the user id stored under "userid", so message lookups and state
        // updates go to that user's store.
        mChatMessageDao = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
        uploadReceiver.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent!=null) {
			String filePath = intent.getStringExtra(KEY_FILE_PATH);
			String msgId = intent.getStringExtra(KEY_MSG_ID);
			if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(msgId)) {
				try {
					// The id is put in the map only after upload() returns without throwing, so a
					// failed start never leaves an entry that would keep the service running.
					HttpInterfaceUri.upload(getApplicationContext(), msgId, filePath);
					mMsgIdFilePathMap.put(msgId, filePath);
				} catch (Exception e) {
					/**
					 * 若启动上传抛出异常，则发送一个上传错误的广播
					 */
					Intent exceptionIntent = new Intent(UploadService.getActionBroadcast());
					// The error broadcast reuses the upload library's action and carries the
					// message id, status 3 and the thrown exception.
					exceptionIntent.setAction(UploadService.getActionBroadcast());//设置自定义广播Action
					exceptionIntent.putExtra("id", msgId);
					exceptionIntent.putExtra("status", 3);
					exceptionIntent.putExtra("errorException", e);
					sendBroadcast(exceptionIntent);
					// Stops only if no other upload is pending; with one earlier upload still in
					// the map, the service keeps running.
					tryStopService();
				}
			}
		}
		// Because the map lives only in memory, pending ids are lost if the process is killed, and
		// the service is not restarted afterwards.
		return Service.START_NOT_STICKY;
    }

	private void tryStopService() {
		if (mMsgIdFilePathMap.isEmpty()) {
			// 没有待上传的文件时停止服务
			stopSelf();
		}
	}
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
        uploadReceiver.unregister(this);
    }
    
    private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {
        /**
         * 可根据上传ID判断是哪一个文件上传
         */
        @Override
        public void onProgress(String uploadId, int progress) {
        	AppLogs.PrintLog("AbstractUploadServiceReceiver", "The progress of the upload with ID "+uploadId+" is: "+progress);
        }
        
        /**
         * uploadId is msgId
         */
        @Override
        public void onError(String uploadId, Exception exception) {
        	AppLogs.PrintLog("AbstractUploadServiceReceiver", "Error in upload with ID: "+uploadId+". "+exception.getLocalizedMessage());
			// An empty upload id cannot match a map key, so it is only logged.
			if (!TextUtils.isEmpty(uploadId)) {
				updateMessageState(uploadId, 4);
				mMsgIdFilePathMap.remove(uploadId);
				tryStopService();
			}
        }
        
        /**
         * uploadId is msgId
         */
        @Override
        public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
        	AppLogs.PrintLog("AbstractUploadServiceReceiver", "Upload with ID "+uploadId+" has been completed with HTTP "+serverResponseCode+". Response from server: " + serverResponseMessage);
        	if (!TextUtils.isEmpty(uploadId)) {
        		/**
        		 * 上传失败,serverResponseCode为200是请求成功
        		 */
        		if (serverResponseCode != 200) {
					updateMessageState(uploadId, 4);
        		}else {
					JSONObject jsonObject = OperateJson.ReadJsonString(serverResponseMessage, false);
					if (jsonObject != null) {
						// errno must parse as an integer; 0 means success, and any other value
						// marks the message failed.
						int errorCode = Integer.parseInt(OperateJson.getString(jsonObject, "errno"));
						/**
						 * errorCode为0时发送成功
						 */
						if (errorCode == 0) {
							AppLogs.PrintLog("UploadDebug","消息已上传成功");
							/**
							 * 成功后发送消息,并更新消息数据库
							 */
                            String mid = "";
                            try {
                                // If the response has no "mid", mid stays "" and the message body
                                // is set to that empty string.
                                mid = jsonObject.getString("mid");
                            } catch (JSONException e) {
                            }
                            ChatMessage message = null;
                            if (mChatMessageDao != null) {
                                message = mChatMessageDao.getChatMessageByMsgID(uploadId);
                            }
                            if (message == null) {
                                updateMessageState(uploadId, 4);
                            }else {
								/**
								 * 更新Body为Mid
								 */
								message.setBody(mid);
								// The message is always sent with type "Video", whatever file was
								// uploaded.
								String messageType = "Video";
								ChatMessageManager.sendMessage(messageType, ChatMessageManager.createMessageTextJson(message, messageType), message.getToUserid());
								// State 1 is written only after sendMessage returns; a message
								// missing from the DAO is marked 4 instead.
								updateMessageState(uploadId, 1);
							}
						}else {
							updateMessageState(uploadId, 4);
						}
					}else {
						updateMessageState(uploadId, 4);
					}
				}
				// Every completed upload with a non-empty id is removed here, whatever its
				// outcome, so the service can stop after the last one.
				mMsgIdFilePathMap.remove(uploadId);
				tryStopService();
        	}
        }
    };

    /**
     * 更新消息状态
     */
    private void updateMessageState(String sdate, int status) {
        if (mChatMessageDao != null) {
            mChatMessageDao.updataMessageState(sdate, status);
        }
    }
}
