/*
 * Makes a span of text, such as a user name, clickable: a tap opens UserInfoDetailActivity for the
 * user id given to the constructor. The span is drawn bold, without underline or shadow, in the
 * app's comment highlight color.
 */
package com.obdario.dynamic.circle.spannable;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obdario.common.util.Function;
import com.obdario.nearby.view.UserInfoDetailActivity;

import yueliao.weiling.R;

public class NameClickable extends ClickableSpan implements View.OnClickListener {
    private String muid = null;
    private Context mcontext;
    private int mPosition;
    public NameClickable(Context c,int position,String uid)
    {
        mcontext = c;
        mPosition = position;
        muid = uid;
    }
    
    /**
     * 用户开始点击信息的时候会触发这个方法
     */
    @Override
    public void onClick(View widget) {
        // The activity is started from the Context passed to the constructor, and the user id
        // travels as the "userid" extra.
        Intent intent=new Intent(mcontext,UserInfoDetailActivity.class);
        intent.putExtra("userid", muid);
        mcontext.startActivity(intent);
    }
    
    /**
     * 这里就是修改字体颜色使用的
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        // The super call applies the default link color and underline first, so the lines below
        // must come after it or they would be overwritten.
        super.updateDrawState(ds);
        // 设置文字的颜色.
        ds.setColor(Function.getResourcesColor(R.color.comment_special_color));
        // 去掉下划线.
        ds.setUnderlineText(false);
        // 设置文字加粗.
        ds.setFakeBoldText(true);
        // Removes any shadow the view's paint carries, so the span is drawn flat.
        ds.clearShadowLayer();
    }
}
