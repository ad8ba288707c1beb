/*
 * Shows a grid of recommended users from the intent's "recommend" extra and lets the current user
 * send one prefilled text to all of them at once. onCreate binds views and per-user DAOs first,
 * then reads the extra and fills the title, description, grid and edit box. The send button calls
 * sendMessage once per recommended user. Each call builds one chat message, sends it as
 * "LongText", stores it in the chat DAO and saves a recent-message row, and the screen then
 * finishes. lastMessageTime carries over between those calls so ids in one batch differ.
 */
package com.obdario.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.dao.RecentMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.entity.RecentMessage;
import com.obdario.chat.manager.ChatMessageManager;
import com.obdario.common.util.DensityUtil;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.entity.RecommendEntity;
import com.obdario.model.entity.RecommendList;
import com.obdario.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import yueliao.weiling.R;

public class NewRecommendations extends BaseActivity{
	
	private RecommendList recommendList;
	private GridView gv_new_recommed;
	private EditText ed_send_message;
	private Button btn_next;
	private TextView tv_recommend_desc;
	private TextView tv_title;
	private RecommendAdapter recommendAdapter;
	private Button btn_send_contact;
	private RecentMessageDao mRecentMessageDao;
	private ChatMessageDao mChatMessageDao;
	/**
	 * Time part of the last message id built here; it starts at 0, so the first send uses the
	 * clock alone.
	 */
	private long lastMessageTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_recommendations);
		// Must run before getIntentInfo, because setValue writes into the views found here.
		initUI();
		getIntentInfo();
	}
	public void getIntentInfo(){
		// Null when the extra is absent; setValue then skips the description, grid and edit box,
		// and the send button sends nothing.
		recommendList = (RecommendList) getIntent().getSerializableExtra("recommend");
		setValue();
	}
	private void initUI(){
		// Both DAOs are fetched per logged-in user id, so ApplicationBase.userInfo must be set
		// before this screen opens.
		mRecentMessageDao = RecentMessageDao.getInstance(ApplicationBase.userInfo.getUserid());
		mChatMessageDao = ChatMessageDao.getInstance(ApplicationBase.userInfo.getUserid());
		ed_send_message = (EditText) findViewById(R.id.ed_send_message);
		tv_title = (TextView)this.findViewById(R.id.public_titlebar_layou_title);
		tv_recommend_desc = (TextView)findViewById(R.id.tv_recommend_desc);
		// The title bar's right button closes the screen without sending anything.
		btn_next = (Button)findViewById(R.id.button_right);
		btn_send_contact = (Button)findViewById(R.id.btn_send_contact);
		gv_new_recommed=(GridView) this.findViewById(R.id.recommed_persons);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewRecommendations.this.finish();
			}
		});
		btn_send_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the same edit-box text once to every recommended user, then closes even if
				// the list is empty or no recommend extra came with the intent.
				for (int i = 0; recommendList != null && i < recommendList.getRecommendEntities().size(); i++) {
					sendMessage(ed_send_message.getText().toString(), recommendList.getRecommendEntities().get(i).getUserid());
				}
				NewRecommendations.this.finish();
			}
		});
		
	}
	/**
	 * Sends one text to one user and records it locally. The same ChatMessage feeds the network
	 * send, the chat DAO and the recent row, so all three share its id, body and create time.
	 */
	public void sendMessage(String message,String toUserid){
		// The nickname stays empty when no user info is loaded.
		String userName="";
		if (ApplicationBase.userInfo!=null) {
			userName=ApplicationBase.userInfo.getNickname();
		}
		if(!StringUtil.stringEmpty(ApplicationBase.userInfo.getUserid())){
			// The id is the sender's user id with the current millisecond time appended, moved one
			// past the previous id's time if it would repeat; user "52" at 1234567890123 gives
			// "521234567890123".
			long messageTime = Math.max(System.currentTimeMillis(), lastMessageTime + 1);
			lastMessageTime = messageTime;
			String messageid = ApplicationBase.userInfo.getUserid() + String.valueOf(messageTime);
			// An empty message sends and stores nothing, but lastMessageTime has still moved
			// forward.
			if(!StringUtil.stringEmpty(message)){
				ChatMessage chatMessage = ChatMessageManager.createMessage(ApplicationBase.userInfo.getUserid(), toUserid, 
						userName,
						messageid, message,
						7, "",0L,0,"send");

				// The JSON payload is built from chatMessage with the same "LongText" type passed
				// as the first argument.
				ChatMessageManager.sendMessage("LongText",
						ChatMessageManager.createMessageTextJson(
								chatMessage,
								"LongText"),
						toUserid);
				mChatMessageDao
				.add(chatMessage);

				RecentMessage recentMessage = new RecentMessage();
				recentMessage.setMsgID(chatMessage.getMsgID());
				recentMessage.setMessage(chatMessage.getBody());
				recentMessage.setUserid(toUserid);
				
				recentMessage.setNewNum(0);
				String distance="";
				if(distance==null){
					distance="0.0";
				}
				// The replace chain strips range marks and the unit before parsing, so a value
				// like ">1.5km" would become "1.5".
				recentMessage.setDistance(StringUtil
						.cDouble(distance
								.replace(">",
										"")
								.replace("<",
										"")
								.replaceAll(
										"km",
										"")));
				recentMessage
				.setCreateTime(chatMessage
						.getCreateTime());
				recentMessage
				.setCommType(chatMessage
						.getCommType());
				// Saved after the chat DAO add, so the recent row points at a message that is
				// already stored.
				mRecentMessageDao
				.save(recentMessage);
			}
			
		
		}
	}
	
	private void setValue(){
		// Gender "1" picks the first title; any other value, including "2", picks the second.
		if (ApplicationBase.userInfo.getGender().equals("1")) {
			tv_title.setText("女神在等你");
		}else {
			tv_title.setText("男神在等你");
		}
		if (recommendList!=null) {
			tv_recommend_desc.setText(recommendList.getDescription());
			// The grid gets one cell per entity in the list.
			recommendAdapter = new RecommendAdapter(recommendList.getRecommendEntities());
			gv_new_recommed.setAdapter(recommendAdapter);
			// The edit box is prefilled with the custom contact text, which the send button sends
			// unless the user edits it.
			ed_send_message.setText(recommendList.getCustom_contact());	
		}
	}
	private class RecommendAdapter extends BaseAdapter{
		/**
		 * Holds the caller's list itself, not a copy, so later changes to that list show in the
		 * grid after a refresh.
		 */
		ArrayList<RecommendEntity> arrayList = null;
		public RecommendAdapter(ArrayList<RecommendEntity> arrayList){
			this.arrayList = arrayList;
			// Builds one options set for this adapter: a square default header while loading and
			// on failure, memory and disk caching, exact scaling, and corners rounded by 7 dp
			// converted to pixels.
			if (userRoundOptions == null) {
				userRoundOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_common_def_header_square)
				.showImageOnFail(R.drawable.ms_common_def_header_square)
				 .cacheInMemory(true)
				 .displayer(new RoundedBitmapDisplayer(DensityUtil
				 .dip2px(ApplicationBase.ctx, 7.0F)))
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.build();
			}
		}
		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the position, since entities carry no numeric id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates only when no recycled view is offered; the holder in the view's tag saves
			// repeat findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(NewRecommendations.this).inflate(R.layout.layout_recommend_listitem, parent, false);
				holder.recommend_head = (ImageView) convertView
						.findViewById(R.id.recommend_head);
				holder.recommend_name = (TextView) convertView
						.findViewById(R.id.recommend_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RecommendEntity recommendEntity = ((RecommendEntity)getItem(position));
			// A null entry leaves the cell as inflated or as last bound.
			if (recommendEntity != null) {
				ImageLoader.getInstance().displayImage(recommendEntity.getAvatar(), holder.recommend_head, userRoundOptions);
				holder.recommend_name.setText(recommendEntity.getNickname());
			}

			return convertView;
		}

	    public DisplayImageOptions userRoundOptions = null;

		
		public class ViewHolder {
			private ImageView recommend_head;
			private TextView recommend_name;
		}
	}

}
