/*
 * Builds the share-and-invite screen and sends the chosen share to its channel. getShareInfo takes
 * a list of ShareEntity items from ShareUtils and fills up to six slots, each with an icon, a
 * label and a prize text picked by the entity's type string. It also fills a header from two prize
 * arrays. A tap on a slot takes the entity at that slot's index and passes it to setOnclick, which
 * routes it by type: "weixin" and "weixin_moments" load an image and hand it to ShareUtils, "qq"
 * and "qzone" need a non-empty URL, "sms" opens the messaging composer, and "sina_weibo" goes
 * through share_weibo. The Weibo path uses a saved token or runs SSO authorization, whose result
 * returns through onActivityResult and AuthListener; it then loads the image, sends a
 * multi-message request, and onResponse reports code 0 through ShareUtils.uploadService.
 */
package com.obdario.more.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdario.chat.view.face.FaceGifHelper;
import com.obdario.chat.view.face.FaceUtil;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.YouMengTools;
import com.obdario.model.constant.UserConstant;
import com.obdario.more.entity.ShareEntity;
import com.obdario.more.util.NewPointUtil;
import com.obdario.more.util.ShareUtils;
import com.obdario.more.weibo.AccessTokenKeeper;
import com.obdario.view.BaseActivity;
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

import java.util.ArrayList;
import java.util.List;

import yueliao.weiling.R;

/**
 * Implements View.OnClickListener for leftButton, the six share slots and the clipboard slot
 * layout6, and IWeiboHandler.Response so that handleWeiboResponse can deliver Weibo share results
 * to onResponse.
 */
public class ShareUsActivity extends BaseActivity implements View.OnClickListener,IWeiboHandler.Response{
    /**
     * Draws the two header prize texts with face and gif images; it is created in onCreate before
     * getShareInfo, which calls setText on it.
     */
    private FaceGifHelper mFaceGifHelper;
    /**
     * Getters cached across calls: getFaceGetter and getGifFaceGetter create them on first use and
     * reconfigure them on every later call.
     */
    private FaceUtil.MyFaceImageGetter myFaceGetter;
    private FaceUtil.MyFaceImageGetter myGifFaceGetter;
    /**
     * Whole header block; getShareInfo hides it when either prize array is null.
     */
    private RelativeLayout top_tv;
    private TextView top_tv_line1_text2,top_tv_line2_text2;

    /**
     * Slot views come in six parallel sets numbered 0 to 5, and setLayoutInfo fills set i for
     * entity i.
     */
    ImageView image0,image1,image2,image3,image4,image5;
    TextView tv_share2_title,tv_share1_title;
    TextView textView0,textView1,textView2,textView3,textView4,textView5;
    /**
     * layout6 is not tied to any entity; onClick uses it to copy invite text to the clipboard.
     */
    RelativeLayout layout0,layout1,layout2,layout3,layout4,layout5,layout6;
    TextView txt00,txt11,txt22,txt33,txt44,txt55;
    /**
     * Replaced by the list from ShareUtils.getShareInfo in getShareInfo; onClick reads it by slot
     * position, so a tap on layoutN shares entities.get(N).
     */
    List<ShareEntity> entities = new ArrayList<ShareEntity>();
    /**
     * Holds the entity of a pending Weibo share so AuthListener.onComplete can repeat that share
     * once SSO authorization returns.
     */
    ShareEntity weiboShareEntity = null;

    private AuthInfo mWeiboAuth;				// 微博授权信息
    private SsoHandler mSsoHandler;				// 用于单点登录后接受微博客户端返回后的数据
    private Oauth2AccessToken mAccessToken;		// 保存的Token

    /**微博分享到新浪微博SDK*/
    IWeiboShareAPI mWeiboShareAPI;

    // 获取Token多方面信息在这个类中
    class AuthListener implements WeiboAuthListener {
        /**
         * Builds the token from the authorization bundle. Only a valid session is saved through
         * AccessTokenKeeper and followed by a retry of the share; with an invalid token the flow
         * ends here without any message.
         */
        @Override
        public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(ShareUsActivity.this, mAccessToken);   // 保存Token
                try {// 睡眠0.5秒
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // share_weibo creates mWeiboShareAPI again and reads the token that was just
                // written, so this time it takes the direct-share branch.
                share_weibo(weiboShareEntity);
            }
        }

        /**
         * Cancel and error callbacks do nothing; weiboShareEntity keeps the pending entity until
         * the next Weibo tap replaces it.
         */
        @Override
        public void onCancel() {

        }

        @Override
        public void onWeiboException(WeiboException e) {

        }

    }

    /**
     * Every view is bound before getShareInfo runs, because getShareInfo and setLayoutInfo write
     * into these fields. mWeiboAuth is built here, before any tap can reach share_weibo, which
     * passes it to SsoHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_promotion_obdario);
        top_tv_line1_text2 = (TextView) findViewById(R.id.top_tv_line1_text2);
        top_tv_line2_text2 = (TextView) findViewById(R.id.top_tv_line2_text2);
        image0 = (ImageView) findViewById(R.id.img0);
        image1 = (ImageView) findViewById(R.id.img1);
        image2 = (ImageView) findViewById(R.id.img2);
        image3 = (ImageView) findViewById(R.id.img3);
        image4 = (ImageView) findViewById(R.id.img4);
        image5 = (ImageView) findViewById(R.id.img5);

        tv_share2_title = (TextView) findViewById(R.id.tv_share2_title);
        tv_share1_title = (TextView) findViewById(R.id.tv_share1_title);

        textView0 = (TextView)findViewById(R.id.txt0);
        textView1 = (TextView)findViewById(R.id.txt1);
        textView2 = (TextView)findViewById(R.id.txt2);
        textView3 = (TextView)findViewById(R.id.txt3);
        textView4 = (TextView)findViewById(R.id.txt4);
        textView5 = (TextView)findViewById(R.id.txt5);

        top_tv = (RelativeLayout) findViewById(R.id.top_tv);
        txt00 = (TextView)findViewById(R.id.txt00);
        txt11 = (TextView)findViewById(R.id.txt11);
        txt22 = (TextView)findViewById(R.id.txt22);
        txt33 = (TextView)findViewById(R.id.txt33);
        txt44 = (TextView)findViewById(R.id.txt44);
        txt55 = (TextView)findViewById(R.id.txt55);

        layout0 = (RelativeLayout)findViewById(R.id.layout0);
        layout1 = (RelativeLayout)findViewById(R.id.layout1);
        layout2 = (RelativeLayout)findViewById(R.id.layout2);
        layout3 = (RelativeLayout)findViewById(R.id.layout3);
        layout4 = (RelativeLayout)findViewById(R.id.layout4);
        layout5 = (RelativeLayout)findViewById(R.id.layout5);
        layout6 = (RelativeLayout)findViewById(R.id.layout6);


        // Must exist before getShareInfo, which uses it to draw the header lines.
        mFaceGifHelper = new FaceGifHelper(this);
        getShareInfo();



        // 创建微博授权信息
        mWeiboAuth = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://share.example/redirect.php",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        /**新浪分享SDK 恢复初始状态 */
        if (savedInstanceState != null) {

            if(mWeiboShareAPI!=null){
                mWeiboShareAPI.handleWeiboResponse(getIntent(), ShareUsActivity.this);//当前应用唤起微博分享后，返回当前应用
            }
        }

    }

    /**
     * After a Weibo share the activity receives a new intent, and handleWeiboResponse turns it
     * into an onResponse call. The null check is needed because mWeiboShareAPI is only created
     * inside share_weibo, so it is null until the first Weibo tap.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {

            if(mWeiboShareAPI!=null){
                mWeiboShareAPI.handleWeiboResponse(intent, ShareUsActivity.this); //当前应用唤起微博分享后，返回当前应用
            }

        }
    }

    /**
     * Fills the slots in list order: entity 0 goes to slot 0, entity 1 to slot 1, and so on.
     * setLayoutInfo ignores indexes above 5, so with 8 entities only the first 6 appear. Slots
     * without an entity are not touched here.
     */
    public void getShareInfo() {
        entities = ShareUtils.getShareInfo();

        for (int i = 0; i < entities.size(); i++) {
            setLayoutInfo(i,entities.get(i));
        }

        // Each prize array is read as [0] for the section title and [1] for the header line; both
        // must be non-null for either to be used.
        String [] onetimePrize =  ShareUtils.getOnetimePrizeContent();
        String [] regPrize = ShareUtils.getRegPrizeContent();

        if (onetimePrize != null && regPrize != null) {

            // setText draws the [1] text with face and gif images from the two cached getters.
            // LinkMovementMethod is set afterwards so that links in the drawn text respond to
            // taps.
            mFaceGifHelper.setText(System.currentTimeMillis()+"", top_tv_line1_text2,
                    onetimePrize[1], getFaceGetter(FaceUtil.FaceType.DefaultFace),
                    getGifFaceGetter(FaceUtil.FaceType.DefaultGifFace), true);
            top_tv_line1_text2.setMovementMethod(LinkMovementMethod.getInstance());

            mFaceGifHelper.setText(System.currentTimeMillis()+"", top_tv_line2_text2,
                    regPrize[1], getFaceGetter(FaceUtil.FaceType.DefaultFace),
                    getGifFaceGetter(FaceUtil.FaceType.DefaultGifFace), true);
            top_tv_line2_text2.setMovementMethod(LinkMovementMethod.getInstance());

            tv_share1_title.setText(onetimePrize[0]);

            tv_share2_title.setText(regPrize[0]);
        } else {
            // When either array is null the header is hidden, and both section titles keep their
            // layout text.
            top_tv.setVisibility(View.GONE);
        }

    }

    /**
     * Maps an index to its slot views and makes that slot visible. For example, option 2 shows
     * layout2 and fills image2, textView2 and txt22. Any other index, such as 6, changes nothing.
     */
    public void setLayoutInfo(int option,ShareEntity entity){
        switch(option){
            case 0:
                layout0.setVisibility(View.VISIBLE);
                setImageResource(image0,textView0,txt00,entity);
                break;
            case 1:
                layout1.setVisibility(View.VISIBLE);
                setImageResource(image1, textView1, txt11,entity);
                break;
            case 2:
                layout2.setVisibility(View.VISIBLE);
                setImageResource(image2,textView2,txt22,entity);
                break;
            case 3:
                layout3.setVisibility(View.VISIBLE);
                setImageResource(image3,textView3,txt33,entity);
                break;
            case 4:
                layout4.setVisibility(View.VISIBLE);
                setImageResource(image4,textView4, txt44,entity);
                break;
            case 5:
                layout5.setVisibility(View.VISIBLE);
                setImageResource(image5,textView5,txt55,entity);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the prize text for every entity. The icon background and the label are set only for
     * the six known type strings, so an unknown type keeps the layout's own icon and label.
     * getType() must not be null, because equals is called on it.
     */
    public void setImageResource(ImageView imageView,TextView textView,TextView text,ShareEntity shareEntity){
        text.setText(shareEntity.getPrize());
        if(shareEntity.getType().equals("weixin")){
            imageView.setBackgroundResource(R.drawable.ms_share_weixin_friends_icon);
            textView.setText("微信群");
        }else if(shareEntity.getType().equals("weixin_moments")){
            imageView.setBackgroundResource(R.drawable.ms_share_weixin_icon);
            textView.setText("微信朋友圈");
        }else if(shareEntity.getType().equals("qq")){
            imageView.setBackgroundResource(R.drawable.ms_share_tencent_icon);
            textView.setText("QQ好友");
        }else if(shareEntity.getType().equals("sms")){
            imageView.setBackgroundResource(R.drawable.ms_share_message_icon);
            textView.setText("短信邀请");
        }else if(shareEntity.getType().equals("sina_weibo")){
            imageView.setBackgroundResource(R.drawable.ms_share_sina_icon);
            textView.setText("新浪微博");
        }else if(shareEntity.getType().equals("qzone")){
            imageView.setBackgroundResource(R.drawable.ms_share_tencent_space_icon);
            textView.setText("QQ空间");
        }
    }

    /**
     * 分享到不同渠道
     */
    public void setOnclick(ShareEntity shareEntity){
        // The share point is set through NewPointUtil before the type is checked, so it is set on
        // every call, including unknown types and "qq" or "qzone" entities that are skipped for an
        // empty URL.
        NewPointUtil newPointUtil = new  NewPointUtil();
        newPointUtil.setSharePoint(true);
        if(shareEntity.getType().equals("weixin")){
            shareFriend2(shareEntity);
        }else if(shareEntity.getType().equals("weixin_moments")){
            shareFriendCircle2(shareEntity);
        }else if(shareEntity.getType().equals("qq")){
            // "qq" and "qzone" shares happen only when the URL is non-empty; the image URL, title
            // and body are passed on unchecked.
            if(!StringUtil.stringEmpty(shareEntity.getUrl()))
            ShareUtils.shareToQQ(ShareUsActivity.this, shareEntity.getUrl(), shareEntity.getImgurl(), shareEntity.getTitle(), shareEntity.getBody());
        }else if(shareEntity.getType().equals("sms")){
            // The SMS text is the body with the URL appended and no separator, so body "ab" and
            // url "cd" give "abcd".
            String sendMessageeBody = shareEntity.getBody()+shareEntity.getUrl();
            // An empty address with the mms-sms MIME type opens the messaging composer with the
            // text already filled in.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("address", "");
            intent.putExtra("sms_body", sendMessageeBody);
            intent.setType("vnd.android-dir/mms-sms");
            startMyActivity(intent);
            // Reported as soon as the composer is started, whether or not a message is actually
            // sent.
            ShareUtils.uploadService("sms");
        }else if(shareEntity.getType().equals("sina_weibo")){
            // Stored before the call so that, if authorization is needed, AuthListener can repeat
            // the share with the same entity.
            weiboShareEntity = shareEntity;
            share_weibo(weiboShareEntity);
        }else if(shareEntity.getType().equals("qzone")){
            if(!StringUtil.stringEmpty(shareEntity.getUrl()))
            ShareUtils.shareToQZone(ShareUsActivity.this, shareEntity.getUrl(), shareEntity.getImgurl(), shareEntity.getTitle(), shareEntity.getBody());
        }
    }

    /**
     * 微博分享
     */
    public void share_weibo(final ShareEntity shareEntity){
        /**新浪微博分享SDK注册 **/
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(ShareUsActivity.this, "YOUR_WEIBO_APP_KEY");
        // Without the Weibo client installed, SetHelpActivity opens with helpName "weibo" and
        // nothing is shared.
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            Intent intent = new Intent(ShareUsActivity.this, SetHelpActivity.class);
            intent.putExtra("helpName", "weibo");
            startActivity(intent);
        }else{
            // 获取保存好的Token
            mAccessToken = AccessTokenKeeper.readAccessToken(this);
            // With a saved, still-valid token the share goes out at once after registerApp.
            // Otherwise SSO authorization starts and the share resumes in AuthListener.onComplete.
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                // 分享操作
                mWeiboShareAPI.registerApp();
                shareWeibo(shareEntity);
            } else { // 初始化微博，创建SsoHandler对象
                // Kept in a field because onActivityResult must pass the authorization result to
                // this handler.
                mSsoHandler = new SsoHandler(ShareUsActivity.this, mWeiboAuth);
                // 单点登录
                mSsoHandler.authorize(new AuthListener());
            }
        }
    }


    /**
     * Each share slot first logs a YouMengTools event with its own code (44, 43, 45, 46, 47, 48
     * for slots 0 to 5), then shares the entity at the slot's index. When the list is empty, a new
     * blank ShareEntity is passed instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
            case R.id.layout0:
                YouMengTools.setUMeng(44);
                ShareEntity mshareEntity6 = new ShareEntity();
                if (entities.size() > 0) mshareEntity6 = entities.get(0);
                setOnclick(mshareEntity6);
                break;
            case R.id.layout1:
                YouMengTools.setUMeng(43);
                ShareEntity mshareEntity5 = new ShareEntity();
                if(entities.size()>0) mshareEntity5 = entities.get(1);
                setOnclick(mshareEntity5);
                break;
            case R.id.layout2:
                YouMengTools.setUMeng(45);
                ShareEntity mshareEntity4 = new ShareEntity();
                if(entities.size()>0) mshareEntity4 = entities.get(2);
                setOnclick(mshareEntity4);
                break;
            case R.id.layout3:
                YouMengTools.setUMeng(46);
                ShareEntity mshareEntity3 =new ShareEntity();
                if(entities.size()>0) mshareEntity3 = entities.get(3);
                setOnclick(mshareEntity3);
                break;
            case R.id.layout4:
                YouMengTools.setUMeng(47);
                ShareEntity mshareEntity2 = new ShareEntity();
                if(entities.size()>0) mshareEntity2 = entities.get(4);
                setOnclick(mshareEntity2);
                break;
            case R.id.layout5:
                YouMengTools.setUMeng(48);
                ShareEntity mshareEntity1 = new ShareEntity();
                if(entities.size()>0) mshareEntity1 = entities.get(5);
                setOnclick(mshareEntity1);
                break;
            case R.id.layout6:
                // layout6 does not use an entity: it copies ShareUtils.getInvite_urlContent to the
                // system clipboard and confirms with a short toast.
                String content = ShareUtils.getInvite_urlContent();
                //获取剪贴板管理器：
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
                cmb.setText(content);
                Toast.makeText(this, "复制成功，你可以把它粘贴到贴吧、论坛等社交媒体，也可以得到提成。",
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

    }

    /**
     * 分享到朋友圈
     */
    public void shareFriendCircle2(final ShareEntity body) {
        // The options show obdario_icon while loading, for an empty URI and on failure. They cache
        // in memory and on disk, so sharing the same image URL again can be served from the cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnLoading(R.drawable.obdario_icon)
                .showImageForEmptyUri(R.drawable.obdario_icon)
                .showImageOnFail(R.drawable.obdario_icon).build();
        // The image is loaded into a new ImageView that is never added to the layout; it only
        // gives the failure callback a view whose drawable can be read.
        ImageLoader.getInstance().displayImage(body.getImgurl(),
                new ImageView(this), options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {

                        // On success the loaded bitmap is passed in, and the title and the body
                        // are each passed twice. An empty title becomes the default slogan, an
                        // empty body becomes "", and an empty appid falls back to
                        // UserConstant.SHARE_APPID.
                        ShareUtils.weixinShareByInvert4Item2(
                                ShareUsActivity.this, loadedImage, body.getUrl(),
                                StringUtil
                                        .stringEmpty(body.getTitle()) ? "如此之快你敢试吗？"
                                        : body.getTitle(),
                                StringUtil
                                        .stringEmpty(body.getTitle()) ? "如此之快你敢试吗？"
                                        : body.getTitle(),

                                StringUtil
                                        .stringEmpty(body.getBody()) ? ""
                                        : body.getBody(), StringUtil
                                .stringEmpty(body.getBody()) ? ""
                                : body.getBody(), "", StringUtil
                                .stringEmpty(body.getAppid()) ? UserConstant.SHARE_APPID
                                : body.getAppid());

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // On failure the bitmap is taken from the view, which the options set to
                        // obdario_icon. The share still carries an image, provided that drawable
                        // is a BitmapDrawable as the cast requires.
                        ShareUtils.weixinShareByInvert4Item2(
                                ShareUsActivity.this,
                                ((BitmapDrawable) ((ImageView) view).getDrawable())
                                        .getBitmap(), body.getUrl(),
                                StringUtil
                                        .stringEmpty(body.getTitle()) ? "如此之快你敢试吗？"
                                        : body.getTitle(),
                                StringUtil
                                        .stringEmpty(body.getTitle()) ? "如此之快你敢试吗？"
                                        : body.getTitle(),

                                StringUtil
                                        .stringEmpty(body.getBody()) ? ""
                                        : body.getBody(), StringUtil
                                .stringEmpty(body.getBody()) ? ""
                                : body.getBody(), "", StringUtil
                                .stringEmpty(body.getAppid()) ? UserConstant.SHARE_APPID
                                : body.getAppid());
                    }
                });
    }

    /**
     * 分享到微信
     */
    public static void shareFriend2(final ShareEntity body) {
        // Static, so ApplicationBase.ctx stands in for the activity, both for the hidden ImageView
        // and for the share call. Unlike shareFriendCircle2, it calls weixinShareByInvert4Item1,
        // and an empty body falls back to a default slogan instead of "".
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnLoading(R.drawable.obdario_icon)
                .showImageForEmptyUri(R.drawable.obdario_icon)
                .showImageOnFail(R.drawable.obdario_icon).build();
        ImageLoader.getInstance().displayImage(body.getImgurl(),
                new ImageView(ApplicationBase.ctx), options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {

                        // Takes the bitmap from the view's drawable rather than from loadedImage,
                        // so it relies on the loader having put the image on the view, and that
                        // drawable must be a BitmapDrawable for the cast.
                        ShareUtils.weixinShareByInvert4Item1(
                                ApplicationBase.ctx,
                                ((BitmapDrawable) ((ImageView) view).getDrawable())
                                        .getBitmap(), body.getUrl(),

                                StringUtil
                                        .stringEmpty(body.getTitle()) ? "如此之快你敢试吗？"
                                        : body.getTitle(),
                                StringUtil
                                        .stringEmpty(body.getTitle()) ? "如此之快你敢试吗？"
                                        : body.getTitle(),
                                StringUtil
                                        .stringEmpty(body.getBody()) ? "最真实、最即时的语音社区APP-约聊，我都被它惊呆了！"
                                        : body.getBody(), StringUtil
                                .stringEmpty(body.getBody()) ? "最真实、最即时的语音社区APP-约聊，我都被它惊呆了！"
                                : body.getBody(), "", StringUtil
                                .stringEmpty(body.getAppid()) ? UserConstant.SHARE_APPID
                                : body.getAppid());


                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // Same call as on success; here the drawable is the obdario_icon failure
                        // image set by the options.
                        ShareUtils.weixinShareByInvert4Item1(
                                ApplicationBase.ctx,
                                ((BitmapDrawable) ((ImageView) view).getDrawable())
                                        .getBitmap(), body.getUrl(),
                                StringUtil
                                        .stringEmpty(body.getTitle()) ? "如此之快你敢试吗？"
                                        : body.getTitle(),
                                StringUtil
                                        .stringEmpty(body.getTitle()) ? "如此之快你敢试吗？"
                                        : body.getTitle(),

                                StringUtil
                                        .stringEmpty(body.getBody()) ? "最真实、最即时的语音社区APP-约聊，我都被它惊呆了！"
                                        : body.getBody(), StringUtil
                                .stringEmpty(body.getBody()) ? "最真实、最即时的语音社区APP-约聊，我都被它惊呆了！"
                                : body.getBody(), "", StringUtil
                                .stringEmpty(body.getAppid()) ? UserConstant.SHARE_APPID
                                : body.getAppid());
                    }
                });
    }

    /**
     * Passes the result to mSsoHandler, which then calls AuthListener. The handler is null until
     * share_weibo starts authorization, and in that case only super handles the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    /**
     * 设置新浪分享信息
     */
    public void shareWeibo(final ShareEntity shareEntity){

        // Declared final so the image callbacks can attach the image later. The text is the
        // default slogan when the body is empty; otherwise it is the body with the URL appended
        // directly.
        final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        // 设置分享的内容(文字)
        weiboMessage.textObject=getTextObj(StringUtil.stringEmpty(shareEntity.getBody())?"[花心][花心]快快快~从未见过的即时语音社交APP-约聊，点击传送门，感受不一样的超快感[阴险]>>":(shareEntity.getBody()+shareEntity.getUrl()));
        // 设置分享的内容(图片)
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnLoading(R.drawable.obdario_icon)
                .showImageForEmptyUri(R.drawable.obdario_icon)
                .showImageOnFail(R.drawable.obdario_icon).build();
        // loadImage works without a view. Both callbacks send the message, so it goes out as text
        // only if the load fails or returns a null bitmap. The send happens in the callback, after
        // shareWeibo has already returned.
        ImageLoader.getInstance().loadImage(shareEntity.getImgurl(), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                if (loadedImage != null) {
                    ImageObject imageObject = new ImageObject();
                    imageObject.setImageObject(loadedImage);
                    weiboMessage.imageObject = imageObject;
                }
                sendWeiboMessage(weiboMessage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                sendWeiboMessage(weiboMessage);
            }
        });
    }

    /**
     * Relies on mWeiboShareAPI, which share_weibo must have created first.
     */
    private void sendWeiboMessage(WeiboMultiMessage weiboMessage) {
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction id is the current time in milliseconds as a string, so a value of
        // 123456789 becomes "123456789"; requests made in the same millisecond get the same id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(this, request);    // 发送请求消息到微博，唤起微博分享界面
    }

    /*** 新浪发送分享文字  */
    public TextObject getTextObj(String body) {
        // Wraps the given string, unchanged, as the Weibo text part.
        TextObject textObject = new TextObject();
        textObject.text = body;
        return textObject;
    }



    /*** * 发送分享新浪图片  */
    public ImageObject getImageObj(String url) {
        // Returns the ImageObject at once. setImageObject runs only later, when the loader
        // finishes, and a failed load leaves the object without an image.
        final ImageObject imageObject = new ImageObject();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnLoading(R.drawable.obdario_icon)
                .showImageForEmptyUri(R.drawable.obdario_icon)
                .showImageOnFail(R.drawable.obdario_icon).build();
        // Uses the same fallback and cache options as the other loads, and a new ImageView that is
        // never shown.
        ImageLoader.getInstance().displayImage(url, new ImageView(this),options, new SimpleImageLoadingListener() {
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


    /**
     * 新浪微博分享回调接口
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
            // Only errCode 0 is reported through ShareUtils.uploadService("sina_weibo"); every
            // other code is ignored.
            switch (baseResp.errCode) {
                case 0:
                    ShareUtils.uploadService("sina_weibo");
                    break;
                default:
                    break;
            }
    }

    /**
     * Creates the getter once and reconfigures it on each call. The 25x25 size is set only for
     * DefaultFace, so any other type keeps whatever size was set before. Both header lines in
     * getShareInfo use this one instance.
     */
    private FaceUtil.MyFaceImageGetter getFaceGetter(FaceUtil.FaceType type) {

        if (myFaceGetter == null) {
            myFaceGetter = new FaceUtil.MyFaceImageGetter(false);
        }
        myFaceGetter.setFaceType(type, true);
        if (type == FaceUtil.FaceType.DefaultFace) {
            myFaceGetter.setImageSize(25, 25);
        }
        return myFaceGetter;
    }

    /**
     * Same pattern as getFaceGetter with its own instance: the 27x27 size is set only for
     * DefaultGifFace, and other types keep their earlier size.
     */
    private FaceUtil.MyFaceImageGetter getGifFaceGetter(FaceUtil.FaceType type) {

        if (myGifFaceGetter == null) {
            myGifFaceGetter = new FaceUtil.MyFaceImageGetter(false);
        }
        myGifFaceGetter.setFaceType(type, true);
        if (type == FaceUtil.FaceType.DefaultGifFace) {
            myGifFaceGetter.setImageSize(27, 27);
        }
        return myGifFaceGetter;
    }
}
