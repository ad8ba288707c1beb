/*
 * Holds the Sina Weibo app key, the OAuth 2.0 redirect page for access-token login, and the
 * comma-separated permission scopes requested during authorization.
 */
package com.obdario.more.weibo;

public interface SinaWeiboConstants {
	/**
	 * 新浪总帐号的 App Key。
	 */
	public static final String APP_KEY = "YOUR_SINA_APP_KEY";
	/**
	 * 新浪应用的回调页，通过OAuth2.0的access_token的方式。
	 */
	public static final String REDIRECT_URL = "http://share.example/redirect.php";
	/**
	 * 对回调页的权限。
	 */
	String SCOPE = "email,"
	+ "direct_messages_read,direct_messages_write,"
	+ "friendships_groups_read,friendships_groups_write,"
	+ "statuses_to_me_read,follow_app_official_microblog,"
	+ "invitation_write";

}
