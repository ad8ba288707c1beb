/*
 * Stand-in for the voice SDK's message status callback (com.weihua, outside code): SipManager
 * passes each sent message's SIP status to it.
 */
package com.weihua.interfaces;

public interface RecevierMessageInterface {
	void getMessgeContact(String callId, String to, String body, int status, int scode);
}
