/*
 * Stand-in for the voice SDK's SIP server entry (com.weihua, outside code): one server of the list
 * that GetVoipBiz fetches.
 */
package com.weihua.entity;

public class SipServerInfo {
	private String sipIp;
	private String sipPort;
	private String sipProto;
	private boolean tls;

	public SipServerInfo(String sipIp, String sipPort, String sipProto, boolean tls) {
		this.sipIp = sipIp;
		this.sipPort = sipPort;
		this.sipProto = sipProto;
		this.tls = tls;
	}

	public String getSipIp() {
		return sipIp;
	}

	public String getSipPort() {
		return sipPort;
	}
}
