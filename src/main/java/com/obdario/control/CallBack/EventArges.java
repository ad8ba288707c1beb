/*
 * Carries a sender and two payload objects between callbacks; DelegateAgent also stores itself
 * here and marks which thread delivers the callback.
 */
package com.obdario.control.CallBack;

/**
 * 事件参数: 发送者, 参数, 其他参数
 */
public class EventArges {
	/**
	 * True when delivered by executeEvent_UI_Thread, false when delivered by
	 * executeEvent_Logic_Thread.
	 */
	public boolean IsUiDelegateCallBack = false;
	private Object m_sender;
	private Object m_eventAges;
	private Object m_otherEventAges;
	/**
	 * Set only by DelegateAgent, so it stays null on arguments that never passed through an agent.
	 */
	DelegateAgent m_uiDelegateAgent;

	public EventArges() {
	}

	public EventArges(Object sender) {
		m_sender = sender;
	}

	public EventArges(Object sender, Object eventAges) {
		this(sender);
		m_eventAges = eventAges;
	}

	public EventArges(Object sender, Object eventAges, Object otherEventAges) {
		this(sender, eventAges);
		m_otherEventAges = otherEventAges;
	}

	public Object getSender() {
		return m_sender;
	}

	public void setSender(Object sender) {
		m_sender = sender;
	}

	public Object getEventAges() {
		return m_eventAges;
	}

	public void setEventAges(Object eventAges) {
		m_eventAges = eventAges;
	}

	public Object getOtherEventAges() {
		return m_otherEventAges;
	}

	public void setOtherEventAges(Object otherEventAges) {
		m_otherEventAges = otherEventAges;
	}

	/** 逻辑线程里用它把结果交回UI线程 */
	public DelegateAgent getUI_DelegateAgent() {
		return m_uiDelegateAgent;
	}
}
