/*
 * Builds one TextView row per comment for a list view, turning each nickname into a NameClickable
 * span that carries the row position and the user id. A recycled row keeps its styling, but each
 * getView call rebuilds its text and click listener. A tap on the row outside a name reaches the
 * ICommentItemClickListener with that comment's position. setDatasource does not redraw the list,
 * so the owning list still has to be notified after it.
 */
package com.obdario.dynamic.circle;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdario.common.util.DensityUtil;
import com.obdario.common.util.Function;
import com.obdario.common.util.StringUtil;
import com.obdario.dynamic.circle.spannable.NameClickable;
import com.obdario.dynamic.entity.CommentsInfo;

import java.util.ArrayList;
import java.util.List;

import yueliao.weiling.R;

/**
 * 动态下的评论: 每行"昵称: 内容", 回复为"昵称 回复 被回复人: 内容"; 点昵称看用户资料, 点一行回复该评论
 */
public class CommentAdapter extends BaseAdapter {

	/**
	 * Receives the position, in the current data source, of the row that was tapped outside any
	 * name.
	 */
	public interface ICommentItemClickListener {
		void onItemClick(int commentPosition);
	}

	private final Context mContext;
	/**
	 * Never null: setDatasource swaps a null list for an empty one, so getCount returns 0 instead
	 * of throwing.
	 */
	private List<CommentsInfo> mDatas = new ArrayList<CommentsInfo>();
	private ICommentItemClickListener mListener;

	public CommentAdapter(Context context) {
		mContext = context;
	}

	public void setDatasource(List<CommentsInfo> datas) {
		mDatas = datas == null ? new ArrayList<CommentsInfo>() : datas;
	}

	public void setCommentClickListener(ICommentItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public CommentsInfo getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside the current list.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot rather than the comment when
		// the data changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is always a TextView built below, so the cast holds. Padding, size,
		// colour and movement method are set only once, on a new row.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			int pad = DensityUtil.dip2px(mContext, 4);
			tv.setPadding(pad * 2, pad, pad * 2, pad);
			tv.setTextSize(13);
			tv.setTextColor(Function.getResourcesColor(R.color.screen_text));
			// LinkMovementMethod is what routes taps on the name spans to their ClickableSpan.
			// Without it the names would not respond to taps.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
		CommentsInfo item = getItem(position);
		SpannableStringBuilder text = new SpannableStringBuilder();
		appendName(text, item.nickname, item.userid, position);
		// The reply form needs both the replied-to id and the nickname. For example, A replying to
		// B gives "A 回复 B: text", and anything else gives "A: text".
		if (StringUtil.stringNotEmpty(item.replyto_userid) && StringUtil.stringNotEmpty(item.replyto_nickname)) {
			text.append(" 回复 ");
			appendName(text, item.replyto_nickname, item.replyto_userid, position);
		}
		text.append(": ").append(item.content);
		tv.setText(text);
		// The listener is replaced on every bind so that the captured position matches the item
		// now shown in a recycled row.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView row = (TextView) v;
				// A selection start or end other than -1 is taken as a tap that landed on a name
				// span, which LinkMovementMethod has already handled, so the row callback does not
				// fire.
				if (row.getSelectionStart() != -1 || row.getSelectionEnd() != -1) {
					return;
				}
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
		return tv;
	}

	private void appendName(SpannableStringBuilder text, String name, String uid, int position) {
		// The span covers exactly the appended name. For example, at length 0 the name "Amy" spans
		// 0 to 3. EXCLUSIVE_EXCLUSIVE keeps later appends, such as " 回复 " or ": ", outside the
		// span.
		int start = text.length();
		text.append(name);
		text.setSpan(new NameClickable(mContext, position, uid), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
