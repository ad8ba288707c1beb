/*
 * Opens a full-screen pager over the image messages exchanged with one friend, starting at the
 * tapped image. It loads that conversation from the current user's ChatMessageDao and turns each
 * image message into a displayable URI. It records the tapped message's position and hands the
 * list and start index to ImagePagerFragment.
 */
package com.obdario.chat.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.fragment.ImagePagerFragment;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.net.HttpInterfaceUri;
import com.weihua.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.LinkedList;

import yueliao.weiling.R;

public class ChatImagePagerActivity extends FragmentActivity {

	private String fromUserid = "";
	private String toUserid = "";
	private String msgID = "";
	private int index = 0;
	private FragmentManager fragmentManager;
	private ArrayList<String> imageUrlList;
	private ChatMessageDao mChatMessageDao = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_image_pager_layout);

		fromUserid = getIntent().getStringExtra("friendId");
		msgID = getIntent().getStringExtra("msgID");

		String userid = SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid");
		// With no stored user id nothing is loaded, and the fragment receives a null list with
		// index 0.
		if(!StringUtil.stringEmpty(userid)){
			mChatMessageDao = ChatMessageDao.getInstance(userid);
			LinkedList<ChatMessage> tempList = mChatMessageDao.getImageChatMessageByUserid(fromUserid);
			if(tempList!=null){
				imageUrlList = new ArrayList<>();
				for (int i = 0; i < tempList.size(); i++) {
					ChatMessage cm = tempList.get(i);

					if(cm.getCommType()==1){
						if ("send".equals(cm.getMsgSendType()) && !StringUtil.stringEmpty(cm.getLocalFileName())) {
							imageUrlList.add("file://" + cm.getLocalFileName());
						} else if(!StringUtil.stringEmpty(cm.getBody())){
							imageUrlList.add(HttpInterfaceUri.downChatImage(cm.getBody()));
						}
						// Taken right after the add, so it points at this message's entry; if the
						// tapped message is the third image added, index becomes 2.
						if(!StringUtil.stringEmpty(msgID)&&msgID.equals(cm.getMsgID())){
							index = imageUrlList.size() -1;
						}
					}
				}
			}
		}

		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		ImagePagerFragment ipf = new ImagePagerFragment();
		ipf.setImageUrlList(imageUrlList);
		ipf.setIndex(index);
		ipf.setArguments(getIntent().getExtras());
		transaction.replace(R.id.imagepager_fragment, ipf);
		transaction.commit();
	}

}
