/*
 * Runs a logic listener on a new thread and a UI listener on the main thread. Each gets an
 * EventArges that points back to this agent, so the logic side can set UI arguments and call
 * executeEvent_UI_Thread to hand results over.
 */
package com.obdario.control.CallBack;

import android.os.Handler;
import android.os.Looper;

/**
 * 先在工作线程执行逻辑回调, 再由逻辑回调把结果交给UI线程的回调
 */
public class DelegateAgent {
	/**
	 * One static handler on the main looper serves all agents.
	 */
	private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
	private CallBackListener m_logicListener;
	private CallBackListener m_uiListener;
	private EventArges m_logicArges;
	private EventArges m_uiArges;

	public void SetLogic_EventArges(EventArges arges) {
		m_logicArges = arges;
	}

	public void SetUI_EventArges(EventArges arges) {
		m_uiArges = arges;
	}

	public void SetListener_Logic_Thread(CallBackListener logic) {
		m_logicListener = logic;
	}

	public void SetThreadListener(CallBackListener logic, CallBackListener ui) {
		m_logicListener = logic;
		m_uiListener = ui;
	}

	public void executeEvent_Logic_Thread() {
		// Without preset arguments an empty EventArges is used; preset arguments are the same
		// object on every call.
		final EventArges arges = m_logicArges != null ? m_logicArges : new EventArges();
		arges.IsUiDelegateCallBack = false;
		arges.m_uiDelegateAgent = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the thread runs, not when execute was called.
				if (m_logicListener != null) {
					m_logicListener.EventActivated(arges);
				}
			}
		}).start();
	}

	public void executeEvent_UI_Thread() {
		final EventArges arges = m_uiArges != null ? m_uiArges : new EventArges();
		arges.IsUiDelegateCallBack = true;
		arges.m_uiDelegateAgent = this;
		UI_HANDLER.post(new Runnable() {
			@Override
			public void run() {
				if (m_uiListener != null) {
					m_uiListener.EventActivated(arges);
				}
			}
		});
	}
}
