/*
 * Owns the comment input bar under a blog list. editTextBodyVisible stores the target post, row
 * position, comment type and users, toggles the bar and keyboard, and scrolls the post above the
 * bar. The send button reads those stored fields at click time and reports them through the stored
 * callback. The text is not passed along; it is read separately with getEditTextString.
 */
package com.obdario.dynamic.circle;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.util.AppTool;
import com.obdario.dynamic.entity.BlogEntity;
import com.obdario.dynamic.view.MyBlogActivity;
import com.obdario.user.model.UserInfo;

/**
 * 动态列表的评论输入框: 打开时记下评论的动态及回复对象, 把该动态滚到输入框上方;
 * 点发送时回调107(动态, {列表位置, 类型 0评论/1回复}, {评论者, 被回复人})
 */
public class CirclePublicCommentContral {

	private final MyBlogActivity mActivity;
	private final LinearLayout mEditTextBody;
	private final EditText mEditText;
	private ListView mListView;

	private FastCallBack mCallBack;
	private BlogEntity mBlogEntity;
	private int mCirclePosition;
	private int mCommentType;
	private UserInfo mUser;
	private UserInfo mReplyUser;

	public CirclePublicCommentContral(MyBlogActivity activity, LinearLayout editTextBody, EditText editText, Button sendBt) {
		mActivity = activity;
		mEditTextBody = editTextBody;
		mEditText = editText;
		// Nothing happens on send until editTextBodyVisible has supplied a callback.
		sendBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallBack != null) {
					mCallBack.callback(107, mBlogEntity, new int[] { mCirclePosition, mCommentType },
							new UserInfo[] { mUser, mReplyUser });
				}
			}
		});
	}

	public void setmListView(ListView listView) {
		mListView = listView;
	}

	/**
	 * 显示或隐藏输入框
	 * @param commentType 0评论动态 1回复评论(提示"回复 昵称:")
	 * @param commentPosition 被回复评论在动态评论中的位置
	 */
	public void editTextBodyVisible(int visibility, FastCallBack callBack, BlogEntity blogEntity, int circlePosition,
			int commentType, UserInfo user, UserInfo replyUser, int commentPosition) {
		// The fields are overwritten even when hiding, so a later send uses whatever was passed
		// last.
		mCallBack = callBack;
		mBlogEntity = blogEntity;
		mCirclePosition = circlePosition;
		mCommentType = commentType;
		mUser = user;
		mReplyUser = replyUser;
		mEditTextBody.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			// The reply hint needs both type 1 and a reply user; otherwise the plain comment hint
			// is used.
			mEditText.setHint(commentType == 1 && replyUser != null ? "回复 " + replyUser.getNickname() + ":" : "评论");
			AppTool.openKeyBordInput(mActivity, mEditText, true);
			handleListViewScroll();
		} else {
			AppTool.openKeyBordInput(mActivity, mEditText, false);
		}
	}

	/** 输入框显示时, 把评论的动态滚到输入框上方 */
	public void handleListViewScroll() {
		if (mListView == null || mEditTextBody.getVisibility() != View.VISIBLE) {
			return;
		}
		// ListView positions count header views before adapter rows, so the header count is added
		// to reach the post's row.
		int listPosition = mCirclePosition + mListView.getHeaderViewsCount();
		View row = mListView.getChildAt(listPosition - mListView.getFirstVisiblePosition());
		// getChildAt is null for an off-screen row, which leaves height 0, so the row's top, not
		// its bottom, is aligned to the bar.
		int rowHeight = row == null ? 0 : row.getHeight();
		// Puts the row's bottom at the bar's top; e.g. list 1000, bar 200 and row 300 place the
		// row's top at 500.
		mListView.setSelectionFromTop(listPosition, mListView.getHeight() - mActivity.getEditTextBodyHeight() - rowHeight);
	}

	public String getEditTextString() {
		return mEditText.getText().toString().trim();
	}

	/** 评论发出后清空并收起输入框 */
	public void clearEditText() {
		mEditText.setText("");
		// The stored target fields and callback are kept after hiding.
		mEditTextBody.setVisibility(View.GONE);
		AppTool.openKeyBordInput(mActivity, mEditText, false);
	}
}
