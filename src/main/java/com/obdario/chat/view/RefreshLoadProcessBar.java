/*
 * A compound loading bar that inflates its own layout into this LinearLayout. It exposes a text
 * label and a visibility switch for the bar's inner container. Both constructors store the context
 * and inflate right away, so the child views exist before any setter runs.
 */
package com.obdario.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.util.Function;

import yueliao.weiling.R;

/**
 * 加载进度条
 * @ClassName: RefreshLoadProcessBar
 */
public class RefreshLoadProcessBar extends LinearLayout
{
	public RefreshLoadProcessBar(Context Context)
	{
		super(Context);
		m_context = Context;
		bindLinearLayout();
	}
	
	public RefreshLoadProcessBar(Context Context, AttributeSet attrs)
	{
		super(Context, attrs);
		m_context = Context;
		bindLinearLayout();
	}
	
	public Context m_context = null;
	private RelativeLayout m_barMainLayout = null;
	private TextView m_tv_missNumText = null;		//载入条文本
	private ProgressBar m_pb_loadTimer = null;		// 载入条图片 


	void bindLinearLayout()
	{
		LayoutInflater layInflater = (LayoutInflater)this.m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated layout to this view. That is what lets the
		// findViewById calls below find the main container and then the text and progress views
		// inside it.
		layInflater.inflate(R.layout.control_refreshloadprocessbar, this,true);
		
		this.m_barMainLayout = (RelativeLayout) this.findViewById(R.id.control_refreshloadprocess_bar_main);
		this.m_tv_missNumText = (TextView) this.m_barMainLayout.findViewById(R.id.control_refreshloadprocess_bar_text);
		this.m_pb_loadTimer = (ProgressBar) this.m_barMainLayout.findViewById(R.id.control_refreshloadprocess_bar_load);
	}
	
	/**
	 * 设置加载条文本
	 * @param ResourceId	值从R类中获得
	 */
	public void setText(int ResourceId)
	{
		// The resource id is turned into a string through the shared Function helper before it is
		// shown.
		this.m_tv_missNumText.setText(Function.getResourcesString(ResourceId));
		this.updateLoadTimerHere();
	}
	
	public void setTime(String strTime) {
	}
	
	public void setTimeVisible(Boolean visible){
		
		if(visible)
		{
		}
	}
	
	public void setText(CharSequence Text)
	{
		// Takes the text exactly as given, so spans on a CharSequence are kept.
		this.m_tv_missNumText.setText(Text);
		updateLoadTimerHere();
	}
	
	void updateLoadTimerHere()
	{
		this.m_tv_missNumText.getText().length();
	}
	
	/**
	 * 
	 * @param Value		值取自于 View.GONE,View.VISIBLE等
	 */
	public void setMainVisibility(int Value)
	{
		// Changes only the inner container; this LinearLayout keeps its own visibility.
		this.m_barMainLayout.setVisibility(Value);
	}

}
