/*
 * A View subclass that acts as a base for helper views. It keeps an inflated layout (Super_View)
 * that is separate from anything it draws, along with the owning Activity, its context, a lazily
 * created Paint and a DelegateAgent. setViewLayout fills Super_View, and hosts read it through
 * getSuperView. LoadData registers a logic callback and a UI callback on the shared delegate and
 * starts its logic thread. The RunPostDraw variants request redraws with postInvalidate, which can
 * be called off the UI thread. getDrawCenterHorizontal_Y reads paint, so createPaint must run
 * before it.
 */
package com.obdario.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdario.control.CallBack.CallBackListener;
import com.obdario.control.CallBack.DelegateAgent;
import com.obdario.control.util.Function;

public class HelperBaseView extends View {

	protected View Super_View;// 本控件自身的视图（自己填充进来，跟绘画无关）
	protected Context Super_Context = null;
	protected Activity HelperActivity = null;
	protected int ViewTitleId = 0;
	protected String ViewTitle = "";
	public boolean ViewCenterHorizontal = false;// 绘笔是否垂直居中
	/**
	 * -1 is a sentinel meaning the baseline is computed again on every call to
	 * getDrawCenterHorizontal_Y.
	 */
	public float VewCenterHorizontal_Y = -1;// 绘笔 Y 坐标，为 -1 时自动计算

	public Paint paint = null;

	protected DelegateAgent delegate = null;

	public HelperBaseView(Context context) {
		super(context);
		Super_Context = context;
	}

	public HelperBaseView(Context context, Activity baseWindows) {
		super(context);
		setActivity(baseWindows);
		Super_Context = context;
	}

	public HelperBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Super_Context = context;
	}
	
	/**
	 * 初始画笔工具
	 */
	public void createPaint() {
		// Created once; later calls keep the existing Paint and any settings already applied to
		// it.
		if (paint == null) {
			paint = new Paint();
		}
	}

	/**
	 * 设置当前控件所属的主窗体
	 * 
	 * @param baseWindows
	 */
	public void setActivity(Activity baseWindows) {
		HelperActivity = baseWindows;
	}

	/**
	 * 返回当前控件所属的主窗体
	 * 
	 * @return
	 */
	public Activity getActivity() {
		return HelperActivity != null ? HelperActivity : null;
	}

	/**
	 * 获取本控件自身的视图
	 * 
	 * @return View
	 */
	public View getSuperView() {
		return Super_View;
	}

	/**
	 * 返回本体的上下文
	 * 
	 * @return
	 */
	public Context getSuperContext() {
		return Super_Context;
	}

	/**
	 * 加载资源布局
	 * 
	 * @param LayoutID
	 * @return
	 */
	public Boolean setViewLayout(int LayoutID) {
		// Returns false when there is no context or inflater; Super_View is then null.
		Super_View = getLayoutInflaterView(LayoutID);
		return Super_View != null ? true : false;
	}

	/**
	 * 设置布局视图
	 * 
	 * @param view
	 * @return
	 */
	public Boolean setViewLayout(View view) {
		Super_View = view;
		return Super_View != null ? true : false;
	}

	/**
	 * 获取LayoutInflater Layout视图
	 * 
	 * @param LayoutID
	 * @return
	 */
	public View getLayoutInflaterView(int LayoutID) {
		View view = null;
		if (Super_Context != null) {
			LayoutInflater mInflater = (LayoutInflater) Super_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (mInflater != null) {
				// A non-null root attaches the inflated layout to it; when findViewById finds no
				// child with that id, the root is null and the layout is returned unattached.
				view = mInflater.inflate(LayoutID, (ViewGroup) HelperBaseView.this.findViewById(LayoutID));
			}
		}
		return view;
	}

	public DelegateAgent getDelegateAgent() {
		// Lazily created and reused, so every LoadData call replaces the listeners on the same
		// agent.
		if (delegate == null) {
			delegate = new DelegateAgent();
		}
		return delegate;
	}

	public void RunPostDraw() {
		postInvalidate();
	}

	public void RunPostDraw(Rect rect) {
		// A null rect falls back to invalidating the whole view.
		if (rect == null)
			RunPostDraw();
		else {
			postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
		}
	}

	public void LoadData(CallBackListener logic, CallBackListener ui) {
		getDelegateAgent().SetThreadListener(logic, ui);
		getDelegateAgent().executeEvent_Logic_Thread();
	}

	public void RunPostDraw(int left, int top, int right, int bottom) {
		postInvalidate(left, top, right, bottom);
	}

	public void RestVewCenterHorizontal_Y() {
		VewCenterHorizontal_Y = -1;
	}

	/**
	 * 获取绘笔 Y 动态
	 * 
	 * @return
	 */
	public float getDrawCenterHorizontal_Y() {
		// Without centering, the baseline is the top padding minus the font ascent; for example,
		// padding 10 and ascent -24 give 34. With centering, Function.getViewCenterVertical_Y
		// decides the value.
		return VewCenterHorizontal_Y == -1 ? (ViewCenterHorizontal ? Function.getViewCenterVertical_Y(this, paint)
				: (getPaddingTop() - paint.ascent())) : VewCenterHorizontal_Y;
	}
	/**
	 * 使控件获取焦点
	 * @param view
	 */
	public void SetViewFocus(View view)
	{
		// The view is made focusable first, because requestFocus does nothing on a view that is
		// not focusable.
		view.setFocusableInTouchMode(true);
		view.setFocusable(true);
		view.requestFocus();
	}
}
