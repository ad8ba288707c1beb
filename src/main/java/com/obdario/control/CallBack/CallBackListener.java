/*
 * Single callback that receives an EventArges; DelegateAgent uses it on both threads.
 */
package com.obdario.control.CallBack;

/**
 * 事件回调
 */
public interface CallBackListener {
	void EventActivated(EventArges eventObject);
}
