/*
 * Shows a share panel that slides up from the bottom and sends one ShareEntity to WeChat Moments,
 * a WeChat friend, QQ, QQ Zone or Sina Weibo, chosen by which view is tapped. The entity comes
 * from the "blogEntity" intent extra. When that extra is absent, it is built from the stored
 * "share_conf" JSON plus the "userInfo" extra. The Weibo path can span several callbacks:
 * share_weibo either sends at once with a saved token or starts SSO authorization.
 * onActivityResult passes the result to the SsoHandler, and AuthListener saves the token and calls
 * share_weibo again. onNewIntent hands Weibo's reply to onResponse, which reports a successful
 * share.
 */
package com.obdario.dynamic.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.AppData;
import com.obdario.model.constant.UserConstant;
import com.obdario.more.entity.ShareEntity;
import com.obdario.more.util.ShareUtils;
import com.obdario.more.weibo.AccessTokenKeeper;
import com.obdario.user.model.UserInfo;
import com.obdario.view.activity.SetHelpActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.List;

import yueliao.weiling.R;

public class BlogShareView  extends Activity implements IWeiboHandler.Response{
	
	IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Filled by shareUserInfo from ShareUtils.getShareInfo; only entries whose type is "weixin"
	 * are used.
	 */
	List<ShareEntity> entities;
	/**
	 * The entity every share action reads; set in getIntentInfo or shareUserInfo before any click
	 * can occur.
	 */
	ShareEntity blogEntity = null;
	UserInfo userInfo = null; 
	LinearLayout layout_showView;
	RelativeLayout layout_cancel;//取消
	RelativeLayout laylout_baseview;
	TextView tv_weixin_friend,tv_weixin,tv_qq,tv_qq_zone,tv_sina;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_share);
		layout_showView = (LinearLayout)findViewById(R.id.layout_showView);
		laylout_baseview = (RelativeLayout)findViewById(R.id.laylout_baseview);
		// Tapping the base view outside the panel plays the slide-down animation and closes the
		// activity.
		laylout_baseview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(BlogShareView.this, R.anim.activity_up_to_down);
				layout_showView.startAnimation(animation);
				animation.setFillAfter(true);
				finish();
			}
		});
		tv_weixin_friend = (TextView)findViewById(R.id.tv_weixin_friend);
		tv_weixin = (TextView)findViewById(R.id.tv_weixin);
		tv_qq = (TextView)findViewById(R.id.tv_qq);
		tv_qq_zone = (TextView)findViewById(R.id.tv_qq_zone);
		tv_sina = (TextView)findViewById(R.id.tv_sina);
		layout_cancel = (RelativeLayout)findViewById(R.id.layout_cancel);
		layout_cancel.setOnClickListener(clickListener);
		
		tv_weixin_friend.setOnClickListener(clickListener);
		tv_weixin.setOnClickListener(clickListener);
		tv_qq.setOnClickListener(clickListener);
		tv_qq_zone.setOnClickListener(clickListener);
		tv_sina.setOnClickListener(clickListener);
		// Must run before the click handlers fire, because they all read blogEntity.
		getIntentInfo();
        // Built once here so that share_weibo can hand it to a new SsoHandler whenever no valid
        // token is stored.
        this.mWeiboAuth = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",  "http://share.example/redirect.php", "email,direct_messages_read,direct_messages_write," +
                "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        if (savedInstanceState != null && mWeiboShareAPI!=null) {
        	mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_down_to_up);
        layout_showView.startAnimation(animation);
        animation.setFillAfter(true);
	}
	private void shareUserInfo() {
		// If the stored "share_conf" string is empty, blogEntity keeps the value it had on entry.
		entities = ShareUtils.getShareInfo();
		Gson gson = new Gson();
		String share_info = AppData.getStringData("share_conf", "");
		if (!StringUtil.stringEmpty(share_info))
			blogEntity = gson.fromJson(share_info, ShareEntity.class);
		// For each non-null "weixin" entry, copies its appid and fills in user details. For
		// example, a title "{nickname} shared" with nickname "Ann" becomes "Ann shared", and user
		// id 42 is appended to the URL. If several entries match, the user id is appended once per
		// match.
		for(int i = 0;i<entities.size();i++)
		{
			ShareEntity entity = entities.get(i);
			if(entity!=null)
				if(entity.getType().equals("weixin"))
				{
					blogEntity.setAppid(entity.getAppid());
					blogEntity.setTitle(blogEntity.getTitle().replace("{nickname}", userInfo.getNickname()));
			        blogEntity.setImgurl(userInfo.getAvatar());
			        blogEntity.setUrl(blogEntity.getUrl() + userInfo.getUserid());
				}
		}
	}
    @Override
	public void finish() {
		super.finish();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_up_to_down);
        layout_showView.startAnimation(animation);
        animation.setFillAfter(true);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 微博分享完成后回到本界面
		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
	
	private void getIntentInfo() {
		Intent intent = getIntent();
		// A ready-made entity from the caller takes priority; user info is read only when this
		// extra is missing.
		blogEntity = (ShareEntity)intent.getSerializableExtra("blogEntity");
		if(blogEntity==null)
		{
			userInfo = (UserInfo)intent.getSerializableExtra("userInfo");
			shareUserInfo();
		}
	}
	
	/**
	 * 分享给QQZone
	 */
	public void shareQQZone() {
    	// An empty URL makes the tap do nothing, and unlike the WeChat paths this one does not
    	// finish the activity.
    	if (!StringUtil.stringEmpty(blogEntity.getUrl()))
    		ShareUtils.shareToQZone(this, blogEntity.getUrl(), blogEntity.getImgurl(),blogEntity.getTitle() , blogEntity.getBody());
	}
	/**
	 * 分享给QQ
	 */
	public void ShareQQ() {
		if (!StringUtil.stringEmpty(blogEntity.getUrl()))
			ShareUtils.shareToQQ(this, blogEntity.getUrl() ,blogEntity.getImgurl(), blogEntity.getTitle(), blogEntity.getBody());
	}
	
	/**
	 * 分享给朋友圈
	 * @param body
	 */
	public void shareFriendCircle2(ShareEntity body) {
		// Title and body are each passed twice. An empty title becomes a fixed default slogan, an
		// empty body becomes "", and an empty appid falls back to UserConstant.SHARE_APPID. The
		// activity then closes.
		ShareUtils.weixinShareByInvert4Item3(this,
				body.getImgurl(),
				body.getUrl(),
				StringUtil.stringEmpty(body
						.getTitle()) ? "如此之快你敢试吗？"
						: body.getTitle(),
						StringUtil.stringEmpty(body
								.getTitle()) ? "如此之快你敢试吗？"
								: body.getTitle(),
								StringUtil.stringEmpty(body
										.getBody()) ? ""
										: body.getBody(),
										StringUtil.stringEmpty(body
												.getBody()) ? ""
												: body.getBody(), "",StringUtil.stringEmpty(body.getAppid())?UserConstant.SHARE_APPID:body.getAppid());
		this.finish();
	}
	/**
	 * 分享给微信好友
	 * @param body
	 */
	public void shareFriend2(ShareEntity body) {
		// Same argument pattern as the Moments share, except that an empty body is replaced by a
		// fixed promotional sentence instead of "".
		ShareUtils.weixinShareByInvert4Item4(this,
						body.getImgurl(),
						body.getUrl(),
						StringUtil.stringEmpty(body
								.getTitle()) ? "如此之快你敢试吗？"
								: body.getTitle(),
								StringUtil.stringEmpty(body
										.getTitle()) ? "如此之快你敢试吗？"
										: body.getTitle(),
								StringUtil.stringEmpty(body
										.getBody()) ? ("最真实、最即时的语音社区APP-约聊，我都被它惊呆了！")
										: body.getBody(),
								StringUtil.stringEmpty(body
										.getBody()) ? ("最真实、最即时的语音社区APP-约聊，我都被它惊呆了！")
										: body.getBody(), "",StringUtil.stringEmpty(body.getAppid())?UserConstant.SHARE_APPID:body.getAppid());
		this.finish();
	}
	/**
	 * 分享给微博
	 * @param shareEntity
	 */
    public void share_weibo(ShareEntity shareEntity) {
		   // A new API object is created on every call, and onNewIntent later uses whichever one
		   // was created last.
		   mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
	     	// Without the Weibo app installed, SetHelpActivity opens with helpName "weibo" and
	     	// nothing is shared.
	     	if(!mWeiboShareAPI.isWeiboAppInstalled()){
	     		Intent intent = new Intent(this, SetHelpActivity.class);
	     		intent.putExtra("helpName", "weibo");
	     		startActivity(intent);
	     	}else{
	     		mAccessToken = AccessTokenKeeper.readAccessToken(this);
	     		// With a stored valid token, the app is registered and the message is sent at
	     		// once. Otherwise SSO authorization starts, and AuthListener re-enters this method
	     		// once it succeeds.
	     		if (mAccessToken!=null && mAccessToken.isSessionValid()) {
	                mWeiboShareAPI.registerApp();
	     			shareWeibo();
	     		} else {
	     			mSsoHandler = new SsoHandler(this, mWeiboAuth);
	     			mSsoHandler.authorize(new AuthListener());
	     		}
	     	}
	}
    
    public void shareWeibo() {
        // 1. 初始化微博的分享消息
        final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The ternary binds as empty ? slogan : body + url, so the URL is appended only when a
        // body exists. Body "Hi" with URL "u" gives the text "Hiu".
        weiboMessage.textObject = getTextObj(StringUtil.stringEmpty(blogEntity.getBody()) ? "[花心][花心]快快快~从未见过的即时语音社交APP-约聊，点击传送门，感受不一样的超快感[阴险]>>" : blogEntity.getBody() + blogEntity.getUrl());
        // The image loads asynchronously, and success and failure both send the request. When the
        // bitmap is null or loading fails, the message goes out with text only.
        ImageLoader.getInstance().loadImage(blogEntity.getImgurl(), new SimpleImageLoadingListener(){
        	@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
        		if (loadedImage != null) {
        			ImageObject imageObject = new ImageObject();
        			imageObject.setImageObject(loadedImage);
        			weiboMessage.imageObject = imageObject;
        		}
        		sendWeiboRequest(weiboMessage);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				sendWeiboRequest(weiboMessage);
			}
		});
    }

    private void sendWeiboRequest(WeiboMultiMessage weiboMessage) {
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(BlogShareView.this, request);
    }
    
    private AuthInfo mWeiboAuth;
    /**
     * Read from AccessTokenKeeper in share_weibo, or replaced by the parsed result in
     * AuthListener.onComplete.
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * Non-null only after an authorization has started; onActivityResult checks for this before
     * forwarding.
     */
    private SsoHandler mSsoHandler;
    
    /**
     * 完整的微博登录
     */
    class AuthListener implements WeiboAuthListener {
        
        /**
         * An invalid parsed token ends the flow silently. A valid one is saved, the current thread
         * sleeps for 500 ms, and share_weibo then runs again and finds the saved token.
         */
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(BlogShareView.this, mAccessToken);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				BlogShareView.this.share_weibo(blogEntity);
            }
        }
 
        /**
         * Cancelling authorization does nothing, so the panel stays open with nothing shared.
         */
        @Override
        public void onCancel() {
        }
 
        @Override
        public void onWeiboException(WeiboException e) {
        }
    }
    
    /**
     * 创建文本消息对象。
     * 
     * @return 文本消息对象。
     */
    public TextObject getTextObj(String body) {
        // Wraps the given string unchanged, so the caller must have already applied any default or
        // appended URL.
        TextObject textObject = new TextObject();
        textObject.text = body;
        return textObject;
    }
    
    /**
     * Returns at once with an empty ImageObject; the bitmap is set only later, when the loader's
     * completion callback runs. A throwaway ImageView is the display target, and the app icon is
     * shown while loading, for an empty URI and on failure.
     */
    public ImageObject getImageObj(String url) {
        final ImageObject imageObject = new ImageObject();
        DisplayImageOptions options = new DisplayImageOptions.Builder()  
        .cacheInMemory(true)  
        .cacheOnDisk(true)  
        .imageScaleType(ImageScaleType.NONE)  
        .showImageOnLoading(R.drawable.obdario_icon)//加载图片时的图片
        .showImageForEmptyUri(R.drawable.obdario_icon)//没有图片资源时的默认图片
        .showImageOnFail(R.drawable.obdario_icon)//加载失败时的图片 
        .build();
        ImageLoader imageLoader = 	ImageLoader.getInstance();
        imageLoader.displayImage(url, new ImageView(this), options,new SimpleImageLoadingListener(){
        	@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
        		imageObject.setImageObject(loadedImage);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}
			
		});
        return imageObject;
    }

	@Override
	public void onResponse(BaseResponse baseResp) {
		
	     // Code 0 is the Weibo SDK's success code, and only then is "sina_weibo" reported through
	     // ShareUtils.uploadService; any other code is ignored.
	     switch (baseResp.errCode) {
         case 0:
        	 ShareUtils.uploadService("sina_weibo");
        	 break;
         default:
             break;
     }
		
	}
	
	/**
	 * Dispatches on the tapped view's id. Each share target reads the current blogEntity, and
	 * cancel closes the panel with the slide-down animation.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_weixin_friend://朋友圈:
		          shareFriendCircle2(blogEntity);
				break;
			case R.id.tv_weixin://微信好友:
				shareFriend2(blogEntity);
				break;
			case R.id.tv_qq://QQ好友:
				ShareQQ();
				break;

			case R.id.tv_qq_zone://QQ空间:
				shareQQZone();
				break;

			case R.id.tv_sina://新浪微博:
				share_weibo(blogEntity);
				break;
			case R.id.layout_cancel://取消
				finish();
				break;
			}
			
		}
	};
}
