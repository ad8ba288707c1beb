/*
 * A feedback form with an optional contact field and a required description. The send button
 * checks the description and the network state, shows a loading dialog and runs
 * CommitFeedBackAsynctask with the contact and description. That task reports back through the
 * IAscTaskCallBack methods, and doAfterAscTask hides the dialog and reads the server's JSON reply.
 * A reply with errno 0 and a content message shows that message and closes the screen.
 */
package com.obdario.view.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.control.CallBack.CallBackListener;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.YouMengTools;
import com.obdario.control.util.MyToastUtil;
import com.obdario.control.util.StringUtil;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.NetState;
import com.obdario.model.net.json.OperateJson;
import com.obdario.more.asynctask.CommitFeedBackAsynctask;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.view.BaseActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import yueliao.weiling.R;

public class SetFanngkActivity extends BaseActivity implements IAscTaskCallBack {

	private EditText m_et_contact, m_et_description;
	private Button view_fangkuei_button_return, view_fangkuei_button_send;

	/** 任务ID */
	public static final int ASYNC_FEEDBACK = 1;

	Object m_postServerState = false;

	/**
	 * A two-phase handler. Its first call, with IsUiDelegateCallBack false, sends the feedback,
	 * packs the outcome into a new EventArges and re-dispatches it through the UI delegate. The
	 * second call shows the resulting message.
	 */
	private CallBackListener submitListener = new CallBackListener() {

		@Override
		public void EventActivated(EventArges eventObject) {
			if (!eventObject.IsUiDelegateCallBack) {
				EventArges backArges = new EventArges(false);

				HttpNet.RequestCallBackInfo callBackInfo = HttpInterfaceUri.setFeedBack(m_et_contact.getText().toString(),
						m_et_description.getText().toString());

				if (callBackInfo.RequestStatus) {
					HttpNet.ExplainRequestInfo expInfo = HttpNet.ExplainRequestInfo.Explain(callBackInfo.ServerCallBackInfo, 0);
					// On errno 0, sender true marks success and the args carry the raw reply;
					// otherwise the args carry the explained message, or the raw failure info when
					// the request itself failed.
					if (expInfo.m_resultValue == 0) {
						backArges.setSender(true);
						backArges.setEventAges(callBackInfo.ServerCallBackInfo);
					} else {
						backArges.setEventAges(expInfo.m_msg);
					}
				} else {
					backArges.setEventAges(callBackInfo.ServerCallBackInfo);
				}
				eventObject.getUI_DelegateAgent().SetUI_EventArges(backArges);
				eventObject.getUI_DelegateAgent().executeEvent_UI_Thread();
			} else {
				try {
					// On success the fields are cleared, the reply's content is shown, and the
					// screen closes after a one-second pause.
					if (eventObject.getSender().equals(true) && eventObject.getEventAges() != null) {
						m_et_contact.setText("");
						m_et_description.setText("");
						String err = OperateJson.getString(OperateJson.ReadJsonString((String) eventObject.getEventAges(), false), "content");
						MyToastUtil.getInstance().showToastOnButtom(err);
						SystemClock.sleep(1000);
						finish();
					} else {
						if (eventObject.getSender() != null && eventObject.getEventAges() != null) {

							String err = OperateJson.getString(OperateJson.ReadJsonString((String) eventObject.getEventAges(), false), "content");
							// Falls back to a fixed failure message when the reply has no content.
							if (StringUtil.StringEmpty(err)) {
								err = "反馈失败！";
							}
							MyToastUtil.getInstance().showToastOnButtom(err);
						}
					}

					m_postServerState = false;
				} catch (Exception e) {
					AppLogs.PrintException(e);
				}
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_fangkuei);
		init();
		initListeren();

	}

	private void init() {
		view_fangkuei_button_return = (Button) findViewById(R.id.view_fangkuei_button_return);
		view_fangkuei_button_send = (Button) findViewById(R.id.view_fangkuei_button_send);
		m_et_contact = (EditText) findViewById(R.id.editText_contact);
		m_et_description = (EditText) findViewById(R.id.editText_description);

	}

	private void initListeren() {
		view_fangkuei_button_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the description is required; the contact may be empty.
				if (StringUtil.StringEmpty(m_et_description.getText().toString())) {
					MyToastUtil.getInstance().showToastOnButtom("请输入反馈内容");
				} else if (!NetState.CheckNetConnection()) {
					MyToastUtil.getInstance().showToastOnButtom("网络异常，请检查网络");
				} else {
					YouMengTools.setUMeng(50);
					showLoadingProgress();
					new CommitFeedBackAsynctask(SetFanngkActivity.this).execute(m_et_contact.getText().toString(), m_et_description.getText().toString());
				}

			}
		});

		view_fangkuei_button_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> data) {

	}

	@Override
	public void doInAscTask(int taskID, Map<String, Object> data) {

	}

	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> data) {
		// The dialog is hidden first, so it closes whatever the outcome.
		hideLoadingProgress();

		switch (taskID) {
		case ASYNC_FEEDBACK:
			String result = (String) data.get("result");
			// An empty result is reported as a network problem.
			if (!StringUtil.stringEmpty(result)) {
				try {
					JSONObject jsonObj = null;
					jsonObj = new JSONObject(result);

					if (jsonObj != null) {

						if (jsonObj.has("errno")) {
							int errno = jsonObj.getInt("errno");
							// With errno 0 the screen closes only if the reply has a content
							// message to show. A non-zero errno gives a fixed parameter-error
							// toast, and a reply without errno shows nothing.
							if (errno == 0) {
								if (jsonObj.has("content")) {
									String content = jsonObj.getString("content");
									MyToast.SystemToast(SetFanngkActivity.this, content, 0);
									finish();
								}
							} else {
								MyToast.SystemToast(SetFanngkActivity.this, "参数错误", 0);
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				MyToastUtil.getInstance().showToastOnButtom("网络异常，请检查网络");
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> data) {

	}

	private CustomizecLoadingProgress customizecLoadingProgress;

	private void showLoadingProgress() {
		// A new dialog is created for every send; hideLoadingProgress clears the reference, so
		// repeated hide calls do nothing.
		customizecLoadingProgress = new CustomizecLoadingProgress(this);
		customizecLoadingProgress.setSmallLayout();
		customizecLoadingProgress.showLoading();
	}

	private void hideLoadingProgress() {
		if (customizecLoadingProgress != null) {
			customizecLoadingProgress.dismiss();
			customizecLoadingProgress = null;
		}
	}

}
