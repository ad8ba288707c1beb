/*
 * Hosts one view object, chosen by the "EventChildTag" string extra, and passes activity lifecycle
 * events on to it. onCreate and updateContentView both map the extra to a ViewEventTag, ask
 * ViewInstance to build the view, and then bind it: the view's own layout becomes the content and
 * its onCreateView runs. Replacing a view tears down the current one first. Resume, restart,
 * pause, new-intent and finish calls are forwarded to the hosted view only when it is a BaseView.
 */
package com.obdario.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.obdario.control.tools.AppLogs;

public class Container_Activity extends BaseActivity
{
	private boolean									SendDestoryCode				= false;
	private Object									MainView					= null;                        // 主界面
	public ViewEventTag								ContainerViewTag			= ViewEventTag.NONE;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, false, true);
		ContainerViewTag = ViewEventTag.valueOfDefault(getIntent().getStringExtra("EventChildTag"));
		MainView = ViewInstance.CreateView(ContainerViewTag, this, getIntent());
		setViewBindContainer();
	}

	public void updateContentView(Intent newViewIntent)
	{
		if (MainView != null && MainView instanceof BaseView)
		{
			// The outgoing view is destroyed before the tag and view are replaced, so only one
			// hosted view is live at a time.
			setContentView(((BaseView) MainView).getSuperView());
			((BaseView) MainView).onDestroyView(null);
		}
		ContainerViewTag = ViewEventTag.valueOfDefault(newViewIntent.getStringExtra("EventChildTag"));
		MainView = ViewInstance.CreateView(ContainerViewTag, this, newViewIntent);
		setViewBindContainer();
	}

	@Override
	public void setContentView(View view)
	{
		// SetActivityBackBound(null) runs on every content change, even for a null view; a null
		// view leaves the current content in place.
		SetActivityBackBound(null);
		if (view != null)
			super.setContentView(view);
	}

	/**
	 * view绑定到容器
	 */
	private void setViewBindContainer()
	{
		if (MainView != null && MainView instanceof BaseView)
		{
			setContentView(((BaseView) MainView).getSuperView());
			((BaseView) MainView).onCreateView(null);
		}
	}

	public Object GetMainView()
	{
		return MainView == null ? null : (View) MainView;
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// Does the same teardown as updateContentView; any exception from teardown or Dispose
			// is logged, so super.onDestroy still runs.
			if (!SendDestoryCode && MainView != null && MainView instanceof BaseView)
			{
				setContentView(((BaseView) MainView).getSuperView());
				((BaseView) MainView).onDestroyView(null);
			}
			Dispose();
		}
		catch (Exception e)
		{
			AppLogs.PrintException(e);
		}
		super.onDestroy();
	}

	@Override
	public void finish()
	{
		// The hosted view is finished before the activity itself.
		if (MainView != null && MainView instanceof BaseView)
			((BaseView) MainView).finish();
		super.finish();

	}

	@Override
	protected void onNewIntent(Intent paramIntent)
	{
		if (MainView != null && MainView instanceof BaseView)
			((BaseView) MainView).onNewIntent(paramIntent);
		super.onNewIntent(paramIntent);
	}

	@Override
	protected void onResume()
	{
		if (MainView != null && MainView instanceof BaseView)
			((BaseView) MainView).onResume();
		super.onResume();
	}

	@Override
	protected void onRestart()
	{
		if (MainView != null && MainView instanceof BaseView)
			((BaseView) MainView).onRestart();
		super.onRestart();
	}

	@Override
	protected void onPause()
	{
		if (MainView != null && MainView instanceof BaseView)
			((BaseView) MainView).onPause();
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

}
