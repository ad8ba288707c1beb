/*
 * Header row for a nearby-users list that shows a title and the number of people waiting, and
 * forwards taps on its bottom area to a callback. The constructor inflates the layout at a fixed
 * height of 89 passed through AppTool.dip2px. switchToMatchingUI shows a "matching" message with a
 * spinning icon. resetMactchNumber replaces that with the count text and hides and stops the icon,
 * so the two calls toggle between a waiting state and a result state.
 */
package com.obdario.match.view;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.util.AppTool;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.AppData;

import yueliao.weiling.R;

public class NearByUserHeadView extends LinearLayout  implements View.OnClickListener {
	private Context mContext;
	private TextView matching_number_tv,tv_match_title;
	private View rootView;
	private LinearLayout clickbottom;
	private ILayoutCallback iLayoutCallback;
	private ImageView matching_ico;


	public NearByUserHeadView(Context context ,ILayoutCallback iLayoutCallback) {
		super(context);
		this.mContext = context;
		this.iLayoutCallback = iLayoutCallback;
		initUI();
	}

	public void initUI(){
		rootView =  LayoutInflater.from(mContext).inflate(R.layout.layout_nearbyhead,null);
		// The height is fixed here regardless of content, so a taller layout would be clipped.
		addView(rootView,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,AppTool.dip2px(mContext, 89)));;
		matching_number_tv =(TextView )rootView.findViewById(R.id.matching_number_tv);
		tv_match_title =(TextView )rootView.findViewById(R.id.tv_match_title);
		clickbottom = (LinearLayout)rootView.findViewById(R.id.clickbottom);
		matching_ico = (ImageView)rootView.findViewById(R.id.matching_ico);
		clickbottom.setOnClickListener(this);
	}

	/**
	 * 用返回数据刷新UI
	 * @param number
	 */
	public void resetMactchNumber(int number,String title,String content){

		// An empty title leaves the previous title on screen.
		if(!StringUtil.stringEmpty(title)) {
			tv_match_title.setText(title);
		}

		if(!StringUtil.stringEmpty(content)) {
			// The index is taken on the template before replacement. For "有{num}位" and number 12,
			// start is 1, the text becomes "有12位", and the span covers 1 to 3. Only the first
			// placeholder is styled, though replace swaps every occurrence.
			int start = content.indexOf("{num}");
			String countStr = content.replace("{num}",String.valueOf(number));
			SpannableStringBuilder sb = new SpannableStringBuilder(countStr);
			TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(mContext, R.style.Text_Match);
			if (start >= 0) {
				sb.setSpan(textAppearanceSpan, start, start+String.valueOf(number).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			matching_number_tv.setText(sb);
		} else {
			// isGirl defaults to true when unset, which selects the first wording.
			String sex = AppData.getBooleanData("isGirl",true) ? "男神" : "女神";
			matching_number_tv.setText(Html.fromHtml("有<font color='#fa426c'><big>"+number+"</big></font>位"+sex+"正在等待你.."));
		}

		// The animation is cleared as well as the icon hidden, so it stops running until
		// switchToMatchingUI starts it again.
		matching_ico.clearAnimation();
		matching_ico.setVisibility(View.GONE);
	}

	public void switchToMatchingUI () {
		matching_number_tv.setText("缘分速配中...");
		matching_ico.setVisibility(View.VISIBLE);
		matching_ico.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.wait_animation2));
	}

	@Override
	public void onClick(View v) {
		if(v.getId()== R.id.clickbottom){
			// Action code 2 with no data; iLayoutCallback must be non-null here.
			iLayoutCallback.doUIAction(2,null);
		}
	}
}
