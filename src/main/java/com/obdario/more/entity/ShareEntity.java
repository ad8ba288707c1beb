/*
 * Carries one share channel's content with fields starting as empty strings; url, imgurl, title
 * and appid have setters so a caller can replace the received values before sharing, while type,
 * prize and body keep whatever was filled in.
 */
package com.obdario.more.entity;

import java.io.Serializable;

/**
 * 分享内容: type为渠道(weixin, weixin_moments, qq, qzone, sms, sina_weibo), prize为该渠道分享的奖励说明,
 * url为邀请链接, imgurl为分享图片, appid为微信的appid(空时用UserConstant.SHARE_APPID)
 */
public class ShareEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String type = "";
	private String prize = "";
	private String url = "";
	private String imgurl = "";
	private String title = "";
	private String body = "";
	/**
	 * Kept empty unless set; this class applies no fallback itself.
	 */
	private String appid = "";

	public String getType() {
		return type;
	}

	public String getPrize() {
		return prize;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
}
