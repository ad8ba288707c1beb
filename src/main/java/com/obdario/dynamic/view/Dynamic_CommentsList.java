/*
 * Shows the comment thread of one post, lets the user post, reply to and delete comments, and
 * tells other screens about the changes through broadcasts. On creation the first page is drawn
 * from the cached response in AppData and then fetched from the server. Pull-down reloads page
 * zero and pull-up asks for the next page of 20. Every list load goes through parseCommentsList,
 * which fills the shared data list that the adapter shows; posting and deleting edit that same
 * list in place. Count changes and added or removed items are broadcast under one action string,
 * with event_tag values 1, 2 and 3 telling the cases apart.
 */
package com.obdario.dynamic.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdario.chat.view.RefreshLoadProcessBar;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomizeDialogs.IDialogsCallBack;
import com.obdario.common.dialog.CustomzieHelp.DialogPick;
import com.obdario.common.dialog.CustomzieHelp.DialogType;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.util.StringUtil;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshBase;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshBase.Mode;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshListView;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.dynamic.adapter.CommentsListAdapter;
import com.obdario.dynamic.entity.CommentsInfo;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.NetState;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.view.BaseActivity;
import com.weihua.tools.SharePreferenceHelp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yueliao.weiling.R;

/**
 * 评论列表
 *
 */
public class Dynamic_CommentsList extends BaseActivity  {

	/**
	 * Cleared in setLoadingGone and onDestroy; nothing in this class sets it to true.
	 */
	private volatile boolean isLoadingData = false;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private PullToRefreshListView lv_PullList;
	/**
	 * Number of entries in the "data" array of the last parsed response, cached or fetched.
	 * setLoadingGone uses it to choose between the list and the empty view.
	 */
	private int m_list_nums;
	private String m_my_uid;
	
	private ListView mListView;
	private LinkedList<CommentsInfo> data;
	private CommentsListAdapter pagerAdapter;

	private EditText et_input;
	private Button btn_leftButton;
	private Button btn_sendButton;
	
	private String m_headerurl;
	private String m_vip_level;
	private String m_verify;
	private String m_nickname;
	
	/**
	 * Post id from the "dy_id" extra; used as blog_id in every request and as the cache key in
	 * AppData.
	 */
	private String m_synamic_id;
	private String m_userid;
	/**
	 * Comment count as text, first from the "dy_comments" extra and then from the server's
	 * "count". It is compared as a string, so "5" and "05" count as different.
	 */
	private String m_comments;
	/**
	 * Pages loaded from the server so far; the next request asks for offset m_page_nums*20. Cached
	 * loads never raise it.
	 */
	private int m_page_nums;
	/**
	 * Reply target chosen through the adapter callback (eventModel 0). Cleared after a successful
	 * post so the next comment is not sent as a reply.
	 */
	private String m_reply_userid;
	private String m_reply_nickname;
	private ScrollView layout_comments_null;
	/**
	 * Handle of the last list request only, cancelled in onDestroy; send and delete requests are
	 * not kept.
	 */
	private Callback.Cancelable cancelable=null;
	
	/**
	 * Blocks a second send while one is in flight; cleared by the send callbacks.
	 */
	private boolean m_isSending=false;
	
	private String m_inputStr="";

	private RefreshLoadProcessBar m_loadProcessBar=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments_list);
		getIntentValues();
		this.initView();	
		// Runs after getIntentValues and initView, because parsing needs m_synamic_id and the
		// adapter built in initList.
		setDate();
	}

	@Override
    protected void onResume() {
		super.onResume();
	}

	public void getIntentValues(){

		Intent intent=this.getIntent();
		
		// The extras are read before initView, because initList passes m_userid to the adapter.
		this.m_synamic_id=intent.getStringExtra("dy_id");
		this.m_comments=intent.getStringExtra("dy_comments");
		this.m_userid=intent.getStringExtra("dy_uid");
		
		this.m_my_uid=SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid");
		if(ApplicationBase.userInfo!=null){
			m_nickname=ApplicationBase.userInfo.getNickname();
			m_headerurl=ApplicationBase.userInfo.getAvatar();
			m_verify=ApplicationBase.userInfo.getAvatar_verify();
			m_vip_level=ApplicationBase.userInfo.getVip_level();
		}
	}

	public void setDate() {
		// The null result makes parseCommentsList fall back to the cached page for this post, with
		// istoast 0, so the count is not rebroadcast and the page counter stays at zero.
		parseCommentsList(null, null, 0);
		if(NetState.CheckNetConnection()){
			// Passing 0 resets the page counter, so this fetch replaces the cached rows.
			this.getServerInfo(0);
		}
	}
		
	private void initView() {
		((TextView) this.findViewById(R.id.titleTextView)).setText(R.string.dynampic_comments);
		btn_leftButton=(Button) findViewById(R.id.leftButton);
		btn_sendButton=(Button) findViewById(R.id.sendbutton);
		// Send starts disabled; the TextWatcher below turns it on when the box holds any character
		// and off when it is empty.
		this.btn_sendButton.setClickable(false);
		this.btn_sendButton.setPressed(false);
		this.btn_sendButton.setBackgroundResource(R.drawable.ms_dynamic_comment_button01);

		this.btn_leftButton.setOnClickListener(onClickListen);
		this.btn_sendButton.setOnClickListener(onClickListen);
		et_input = (EditText) findViewById(R.id.et_input_text);
		this.layout_comments_null = (ScrollView) findViewById(R.id.ll_null_layout);
		this.layout_comments_null.setVisibility(View.GONE);
		// Tapping the empty view retries the first page.
		this.layout_comments_null.setOnClickListener(onClickListen);
		
		et_input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s!=null && s.length()>0){
					// 有文字输入，发送按钮颜色改变，并且可以点击
					btn_sendButton.setClickable(true);
					btn_sendButton.setPressed(true);
					btn_sendButton.setBackgroundResource(R.drawable.btn_dynamic_comment_send_bg);
				}else{
					btn_sendButton.setClickable(false);
					btn_sendButton.setPressed(false);
					btn_sendButton.setBackgroundResource(R.drawable.ms_dynamic_comment_button01);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

		this.m_loadProcessBar = (RefreshLoadProcessBar) this.findViewById(R.id.rlp_progress_bar);
        this.m_loadProcessBar.setVisibility(View.VISIBLE);
        this.m_loadProcessBar.setText("正在加载...");

        initList();

        mListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any drag on the list hides the keyboard. Returning false leaves the event to the
				// list, so scrolling still works.
				if(event.getAction()== MotionEvent.ACTION_MOVE){
					setSoftInputHide(et_input);
				}
				return false;
			}
		});
	}
	
	private void initList(){
		lv_PullList = (PullToRefreshListView) this.findViewById(R.id.lv_comments_list);
		mListView = lv_PullList.getRefreshableView();
		lv_PullList.setShowIndicator(false);
		lv_PullList.setOnRefreshListener(listener2);
		// BOTH enables pull-down (reload page zero) and pull-up (next page) through listener2.
		lv_PullList.setMode(Mode.BOTH);
		
		data=new LinkedList<CommentsInfo>();
		
		// The adapter keeps the same LinkedList that this activity changes, so every change is
		// followed by resetData or a handler message.
		pagerAdapter=new CommentsListAdapter(this, m_userid, data, callBack);
		mListView.setAdapter(pagerAdapter);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setDivider(null);
	}
	
	PullToRefreshBase.OnRefreshListener2<ListView> listener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			lv_PullList.setRefreshing(true);
			// 0 resets the page counter to zero before the request.
			getServerInfo(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			lv_PullList.setRefreshing(true);
			// 1 keeps the counter, so the request continues at offset m_page_nums*20.
			getServerInfo(1);
		}
	};
	
	private FastCallBack callBack=new FastCallBack() {
		
		@Override
		public void callback(int eventModel, Object obj, Object obj2, Object obj3) {
			
		}
		
		@Override
		public void callback(int eventModel, Object obj) {
			// Adapter events: 0 starts a reply, 1 opens the commenter's profile, 2 opens the
			// replied-to user's profile, 3 asks to delete the comment.
			if(eventModel==0){
				CommentsInfo cif=(CommentsInfo)obj;
				if(cif!=null){
					
					m_reply_userid=cif.userid;
					m_reply_nickname=cif.nickname;
					
					// Prefills the box as "@nickname:" with the caret at the end. For nickname
					// "Tom" the box reads "@Tom:", and sendComment strips that prefix again before
					// sending.
					String inputStr="@".concat(m_reply_nickname).concat(":");
					et_input.setText(inputStr);
					et_input.setSelection(inputStr.length());
				}
				
			}else if(eventModel==1){
				CommentsInfo cif=(CommentsInfo)obj;
				if(cif!=null && StringUtil.stringNotEmpty(cif.userid)){
					Intent intent = new Intent(Dynamic_CommentsList.this, UserInfoDetailActivity.class);
					intent.putExtra("userid", cif.userid);
					startMyActivity(intent);
				}
			}else if(eventModel==2){
				CommentsInfo cif=(CommentsInfo)obj;
				if(cif!=null && StringUtil.stringNotEmpty(cif.replyto_userid)){
					Intent intent = new Intent(Dynamic_CommentsList.this, UserInfoDetailActivity.class);
					intent.putExtra("userid", cif.replyto_userid);
					startMyActivity(intent);
				}
			}else if(eventModel==3){
				CommentsInfo cif=(CommentsInfo)obj;
				if(cif!=null){
					showDel(cif.getId());
				}
			}
		}
	};
	
	private OnClickListener onClickListen = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.leftButton:
				Dynamic_CommentsList.this.finish();
				break;
			case R.id.sendbutton:
				sendComment();
				break;
			case R.id.ll_null_layout:
				if(lv_PullList!=null){
					lv_PullList.setRefreshing(true);
				}
				
				getServerInfo(0);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 确认删除
	 */
	private void showDel(final String delid){
		final CustomizeDialogs customizeDialogs=new CustomizeDialogs(this);
		customizeDialogs.setTitle("温馨提醒");
		customizeDialogs.setMessage("确定删除此条评论吗？");
		customizeDialogs.setCancelable(true);
		customizeDialogs.setButtonText("确定", "取消", null);
		// Only the OK choice sends the delete; cancel just closes the dialog.
		customizeDialogs.setButtonProperty(DialogType.ok_cancel,  new IDialogsCallBack() {
			
			@Override
			public void EventActivated(DialogPick pickType, CustomizeDialogs thisDialogs,Object Tag1,Object Tag2){
				if(DialogPick.ok.equals(pickType)){
					delComment(delid);
				}
			}
		});
		customizeDialogs.show();	
	}
	/**
	 * 隐藏输入框
	 * @param v
	 */
	private void setSoftInputHide(View v){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
	}
	
	/**
	 * Created on the thread that builds the activity, so message 1 refreshes the adapter from the
	 * shared list on that thread's next turn instead of inside the parse loop.
	 */
	Handler MyHandler=new Handler(){
		public void handleMessage(Message message){
			switch (message.what) {
				case 1:
					if(pagerAdapter!=null) pagerAdapter.resetData(data);
					break;
			}
		}
	};
	
	/**
	 * Called from every list-request callback, so each step must be safe to repeat. The empty view
	 * is switched here only for istoast 1 on page zero, which only onError passes: after a failed
	 * first load it shows the empty view if the last parse found no rows.
	 */
	private void setLoadingGone(int istoast){
		this.isLoadingData=false;
		if(m_loadProcessBar!=null) m_loadProcessBar.setVisibility(View.GONE);
		
		setListViewLastUpdateTime();
		if(this.m_page_nums==0 && istoast==1){
			this.setListVisiable((m_list_nums==0)?1:0);
		}
		
	}
	
	/**
	 * 更新时间
	 */
	private void setListViewLastUpdateTime() {
		if (lv_PullList != null) {
			String label = formatDateTime(System.currentTimeMillis());
			// 保存上次更新的时间
			lv_PullList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Ends the pull spinner started by setRefreshing(true).
			lv_PullList.onRefreshComplete();
		}
	}
	
	/**
	 * 格式时间
	 */
	private String formatDateTime(long time) {
		// A zero time yields an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	
	private void getServerInfo(int istoast){
		
		RequestParams params = new RequestParams ("http://blog.app.example/comment_list.php");
		HttpNet.setXutilsParmes(params);
		params.addBodyParameter("blog_id", this.m_synamic_id);
		// Any istoast other than 0 keeps the current page. For example, after two successful pages
		// m_page_nums is 2, so a pull-up asks for offset 40, limit 20.
		if(istoast==0) this.m_page_nums=istoast;
		params.addBodyParameter("offset", String.valueOf(this.m_page_nums*20));
		params.addBodyParameter("limit", "20");
		
		cancelable=x.http().post(params,new CommonCallback<String>(){

			@Override
			public void onCancelled(CancelledException cex) {
				// suc is a static field of PullToRefreshListView; this class sets it to 2 only for
				// a response with errno 0 and to 1 for every other path.
				PullToRefreshListView.suc=1;
				setLoadingGone(0);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				setLoadingGone(1);	
				PullToRefreshListView.suc=1;
				HttpNet.setXutilsErrorHttpcode(ex);
				
			}

			@Override
			public void onFinished() {
				PullToRefreshListView.suc=1;
				setLoadingGone(0);	
			}

			@Override
			public void onSuccess(String result) {
				if(StringUtil.stringNotEmpty(result)){
					
					JSONObject resultdoc=OperateJson.ReadJsonString(result, false);
					if(resultdoc!=null){
						
						int errno=resultdoc.optInt("errno");
						if(errno==0){
							
							PullToRefreshListView.suc=2;
							
							// Only page zero is cached, and it must be stored before
							// parseCommentsList, because that call raises m_page_nums to 1 when
							// the page has rows.
							if(m_page_nums==0) AppData.set_dynamic_CommentsList(m_synamic_id, result);
							parseCommentsList(result,resultdoc,1);
							
						}else {
							
							PullToRefreshListView.suc=1;
						}
					}else {
						PullToRefreshListView.suc=1;
					}
				}else {
					PullToRefreshListView.suc=1;
				}
				
				setLoadingGone(0);
			}
		});
	}
	
	/**
	 * result and doc come from the server when istoast is 1. With a null result on page zero the
	 * cached page is used instead, and with istoast 0 the count is not updated and the page
	 * counter does not move.
	 */
	private void parseCommentsList(String result,JSONObject doc,int istoast){
		
		if(StringUtil.stringEmpty(result) && this.m_page_nums==0){
			result=AppData.get_dynamic_CommentsList(m_synamic_id);
		}
		
		if(!StringUtil.stringEmpty(result)){
			
			boolean isFromNet=false;
			// Despite its name, this flag only means page zero; it decides whether the list is
			// cleared before rows are added, so a cached load is later replaced by the first
			// server page instead of being appended to.
			if(this.m_page_nums==0) isFromNet=true;
			
			if(doc==null) doc = OperateJson.ReadJsonString(result,false);
				
			// Only fetched data updates m_comments; when the server count differs from it, the new
			// count is broadcast with event_tag 1.
			if(istoast==1){
				String tempcomments=doc.optString("count");
				if(StringUtil.stringNotEmpty(tempcomments) && !tempcomments.equals(m_comments)){
					m_comments=tempcomments;
					sendBoardToDetails(String.valueOf(m_comments));
				}
			}
	
			JSONArray commenlist = doc.optJSONArray("data");
			
			if(commenlist!=null){
				
				m_list_nums = commenlist.length();
				if(m_list_nums > 0){
					
					// The counter moves only for non-empty fetched pages, so an empty pull-up
					// leaves the next request at the same offset.
					if(istoast==1) this.m_page_nums++;
					
					if(isFromNet){
						
						if(this.data!=null){
							try {
								this.data.clear();
							} catch (Exception e) {
							}
							
						}
						
					}
					
					for (int i = 0; i < m_list_nums; i++) {
						JSONObject Json = commenlist.optJSONObject(i);
						if(Json!=null){
							
							CommentsInfo cif=new CommentsInfo();
							
							cif.id = Json.optString("id");
							// Rows without an id are skipped, but m_list_nums still counts them.
							if(StringUtil.stringNotEmpty(cif.id)){
								
								cif.content = Json.optString("content");
								cif.userid = Json.optString("userid");
								cif.avatar = Json.optString("avatar");
								cif.nickname = Json.optString("nickname");
								cif.avatar_verify = Json.optString("avatar_verify");
								cif.vip_level = Json.optString("vip_level");
								cif.replyto_userid = Json.optString("replyto_userid");
								cif.replyto_nickname = Json.optString("replyto_nickname");
								cif.dateline = Json.optString("dateline");
								cif.blog_id=m_synamic_id;
								
								this.data.add(cif);					
							}
						}

					}
					
					//设置列表显示
					this.setListVisiable(0);
					this.MyHandler.sendEmptyMessage(1);
					
				}else {
					
					// An empty later page changes nothing. An empty page zero shows the empty
					// view; if it was fetched it also clears any cached rows.
					if(this.m_page_nums==0){
						
						if(istoast==1){
							
							if(isFromNet && this.data!=null){
								try {
									this.data.clear();
								} catch (Exception e) {
								}
							}
							this.MyHandler.sendEmptyMessage(1);
						}
						
						this.setListVisiable(1);
					}
				}
			}
		}
	}
	
	/**
	 * 发布评论
	 */
	private void sendComment(){

		String input=et_input.getText().toString();
		if(StringUtil.stringNotEmpty(input) && !this.m_isSending){
			
			this.m_isSending=true;
			this.m_inputStr="";
			// 去掉回复前缀后请求服务器
			if(StringUtil.stringNotEmpty(this.m_reply_nickname) && input.indexOf("@".concat(m_reply_nickname).concat(":"))>-1){
				this.m_inputStr=input.replace("@".concat(m_reply_nickname).concat(":"), "");
			}else if(StringUtil.stringNotEmpty(this.m_reply_nickname) && input.indexOf("@".concat(m_reply_nickname))>-1){
				this.m_inputStr=input.replace("@".concat(m_reply_nickname), "");
			}
			// If stripping leaves nothing (input was just "@Tom:"), the original text is sent
			// unchanged.
			if(StringUtil.stringEmpty(this.m_inputStr)) this.m_inputStr=input;
			
			RequestParams params = new RequestParams ("http://blog.app.example/comment_publish.php");
			HttpNet.setXutilsParmes(params);
			params.addBodyParameter("blog_id", this.m_synamic_id);
			
			params.addBodyParameter("content", this.m_inputStr);
			// Sent even when no reply target was chosen; the field then holds null before the
			// first post and "" after one.
			params.addBodyParameter("replyto_userid", this.m_reply_userid);
			
			x.http().post(params, new CommonCallback<String>(){

				@Override
				public void onCancelled(CancelledException cex) {
					m_isSending=false;
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// m_isSending is not cleared here; that is left to onFinished.
					HttpNet.setXutilsErrorHttpcode(ex);
					GetToast(true).SetShowLocationOnButtom(true);
					GetToast(true).SetShowText("发送失败(1)").Show(3);
				}

				@Override
				public void onFinished() {
					m_isSending=false;
				}

				@Override
				public void onSuccess(String result) {
					
					m_isSending=false;
					
					if(StringUtil.stringNotEmpty(result)){
						
						JSONObject docsss=OperateJson.ReadJsonString(result, false);
						// A response that is not JSON, or has no errno, gives -1 and falls into
						// the failure toast.
						int code=OperateJson.getInt(docsss, "errno", -1);
						String errmsg=OperateJson.getString(docsss, "content");
						
						if(code==0){// 发布成功
									
							String idString=OperateJson.getString(docsss, "comment_id");
							String time=OperateJson.getString(docsss, "dateline");
							
							// Adds the comment locally with the id and time from the server
							// instead of reloading the list.
							addItemToList(idString, time);
							
							Dynamic_CommentsList.this.sendBroadcast(new Intent("yueliao.weiling.seng.blog.gift.action"));
							
						}else {
							if(StringUtil.stringNotEmpty(errmsg)){
								GetToast(true).SetShowLocationOnButtom(true);
								GetToast(true).SetShowText("发送失败:(".concat(errmsg).concat(")")).Show(3);
							}else {
								GetToast(true).SetShowLocationOnButtom(true);
								GetToast(true).SetShowText("发送失败(2)").Show(3);
							}
						}
					}
				}
			});
		}
		
		
	}
	
	/**
	 * 设置列表是否显示
	 * @param flag  0显示正文  1显示空
	 */
	private void setListVisiable(int flag){
		
		// 0 hides the empty view; any other value shows it.
		if(this.layout_comments_null!=null)
			this.layout_comments_null.setVisibility((flag==0)? View.GONE:View.VISIBLE);
	}
	
	/**
	 * 删除评论
	 * @param delid
	 */
	private void delComment(final String delid){
		
		if(StringUtil.stringNotEmpty(delid)){
			
			RequestParams params = new RequestParams ("http://blog.app.example/comment_delete.php");
			HttpNet.setXutilsParmes(params);
			params.addBodyParameter("comment_id", delid);
			
			// Unlike the other two requests this one is sent as GET.
			x.http().get(params, new CommonCallback<String>(){

				@Override
				public void onCancelled(CancelledException cex) {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					HttpNet.setXutilsErrorHttpcode(ex);
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String result) {
					if(StringUtil.stringNotEmpty(result)){
						
						JSONObject docsss=OperateJson.ReadJsonString(result, false);
						int code=OperateJson.getInt(docsss, "errno", -1);
						
						if(code==0){// 删除成功
							
							delItemToList(delid);
							
						}
					}
					
				}
			});
		}
	}
	
	/**
	 * 删除本地评论
	 * @param cid
	 */
	private void delItemToList(String cid){
		
		// Removes the first item whose id matches. The count broadcast afterwards is the local
		// list size, not the server total: deleting one of five loaded comments broadcasts "4".
		if(this.data!=null && data.size()>0){
			
			int size=data.size();
			
			CommentsInfo cift=null;
			
			for (int i = 0; i < size; i++) {
				cift=data.get(i);
				if(cift!=null && cift.getId().equals(cid)){
					try {
						data.remove(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
			
			//更新动态,并发送广播
			
			String temp=String.valueOf(data.size());
			
			if(!m_comments.equals(temp)){
				m_comments=temp;
				sendBoardToDetails(String.valueOf(m_comments));
			}
			// Broadcasts event_tag 3 with the loop's last visited item as blog_info.
			this.sendBoardToList(cift,3);
			
			if(this.pagerAdapter!=null) this.pagerAdapter.resetData(data);
			
			// Removing the last loaded comment shows the empty view.
			if(data.size()==0){
				
				this.setListVisiable(1);
			}
		}
		
	}
	
	/**
	 * 评论成功，更新到列表
	 * @param id
	 * @param time
	 */
	private void addItemToList(String id,String time){
		CommentsInfo cif=new CommentsInfo();
		
		cif.id = id;
		cif.content = this.m_inputStr;
		cif.userid = this.m_my_uid;
		cif.nickname = this.m_nickname;
		cif.avatar = this.m_headerurl;
		cif.avatar_verify = this.m_verify;
		cif.vip_level = this.m_vip_level;
		cif.replyto_userid = this.m_reply_userid;
		cif.replyto_nickname = this.m_reply_nickname;
		cif.dateline = time;
		cif.blog_id=this.m_synamic_id;
		
		// New comments go to the top, matching the order of the list from the server.
		this.data.add(0,cif);
		et_input.setText("");
		
		//更新动态界面和广播
		int temp_com=0;
		// A missing or non-numeric count starts from 0, so the broadcast count is then 1.
		try {
			temp_com=Integer.valueOf(this.m_comments);
		} catch (Exception e) {}
		temp_com++;
			
		// Only the incremented count is broadcast; m_comments itself is left unchanged here.
		this.sendBoardToDetails(String.valueOf(temp_com));
		this.sendBoardToList(cif,2);
		
		pagerAdapter.resetData(data);
		// Resetting the reply target after building the item keeps the next comment from going out
		// as a reply.
		m_reply_nickname="";
		m_reply_userid="";
		m_inputStr="";
		
		// The first comment on an empty post must hide the empty view.
		this.setListVisiable(0);
	}

	/**
	 * 发送给评论删除列表
	 * @param cinfo
	 * @param flag 2刚添加到列表，3从列表删除
	 */
	private void sendBoardToList(CommentsInfo cinfo,int flag){
		// Broadcast under the same action as sendBoardToDetails; the receiver tells them apart by
		// event_tag (2 for added, 3 for removed) and gets the item as blog_info.
		if(cinfo!=null){
			Intent intent = new Intent("yueliao.weiling.dynamic.details.action");
			intent.putExtra("event_tag", flag);
			intent.putExtra("blog_info",cinfo);
			this.sendBroadcast(intent);
		}
	}
	
	private void sendBoardToDetails(String temp_com){
		//更新动态界面和广播
		Intent intent = new Intent("yueliao.weiling.dynamic.details.action");
		// event_tag 1 carries only the new comment count, as text under dynamic_nums.
		intent.putExtra("event_tag", 1);
		intent.putExtra("dynamic_nums", temp_com);
		this.sendBroadcast(intent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The first Back press finishes the activity; returning false means the event is not
		// reported as handled.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Dynamic_CommentsList.this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		m_synamic_id=null;
		
		et_input=null;
		btn_leftButton=null;
		btn_sendButton=null;

		m_page_nums=0;
		
		mListView=null;
		pagerAdapter=null;
		lv_PullList = null;
		isLoadingData=false;
		data=null;
		this.m_inputStr=null;
		this.m_loadProcessBar=null;
		
		// Only the list request is cancelled; a send or delete still running can call back after
		// the fields below are cleared.
		if(cancelable!=null && !cancelable.isCancelled()) cancelable.cancel();
		cancelable=null;
	}


}
