/*
 * Lets the user pay for a recharge item, either gold coins or a VIP level, through one of up to
 * three payment channels. onCreate reads the item from the launching Intent and shows only the
 * channels named in its comma-separated pay_type extra. A tap on a channel stores the choice in
 * selectPayWay and starts GenerateOrderAsynctask under task id 10. doAfterAscTask keeps the server
 * reply in resultJson only when errno is 0, and CallPayInterface then parses that channel's
 * payload and hands it to the matching SDK. Each channel reports back on its own path (a
 * worker-thread callback, onActivityResult or onNewIntent), and every success ends in
 * toSuccessActivity.
 */
package com.obdario.more.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.obdario.chat.activity.ChatActivity;
import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.util.StringUtil;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.AppTool;
import com.obdario.model.constant.UserConstant;
import com.obdario.more.asynctask.GenerateOrderAsynctask;
import com.obdario.more.entity.VipImage;
import com.obdario.more.entity.VipInfo;
import com.obdario.more.pay.ali.Base64;
import com.obdario.more.pay.ali.Result;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.weihua.http.NetState;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import yueliao.weiling.R;

/**
 * 选择充值方式Activity
 *
 */
public class ChooseRechargeWayActivity extends BaseActivity implements
        View.OnClickListener, IAscTaskCallBack {
    // 当前购买vip
    private VipInfo vipInfo = null;
    // vip背景信息集合
    private Map<String, VipImage> vipImgMap = null;
    // 显示充值图片背景
    private ImageView iv_recharge;
    // 加载背景图片
    private DisplayImageOptions userRoundOptions2;
    /**
     * Held only while an order request is running; hideLoadingProgress dismisses it and sets it
     * back to null, so a second hide call does nothing.
     */
    private CustomizecLoadingProgress customizecLoadingProgress;
    /**
     * Raw order reply, set only when its errno is 0; doAfterAscTask resets it to null first, so
     * CallPayInterface skips a failed or unparsable reply instead of reusing an older one.
     */
    private String resultJson;
    /**
     * goldcoin, money and rId are required Intent extras; onCreate closes the screen if any is
     * empty. rId is sent as the order id and goldcoin is passed on to the coin success screen.
     */
    private String goldcoin;
    private String money;
    private String rId;
    /**
     * Must be set before the order task starts, because CallPayInterface both branches on it and
     * compares it with the paymode the server returns.
     */
    private String selectPayWay;// 用于保存选择的支付方式
    /**
     * Stays null when the pay_type extra is empty; initView then leaves every channel row as the
     * layout defines it.
     */
    private String[] pay_types = null;
    /**
     * Checked by showToasDialog; while it is true no toast is shown.
     */
    private boolean exitFlag = false;

    /**
     * Validates the launch extras before inflating the layout, so initView never runs with missing
     * data; a VIP purchase also loads a level-specific background image.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an Intent there is nothing to buy, so the screen shows the failure toast and
        // closes.
        if (null == intent) {
            showToasDialog("充值失败，请稍后再试", R.drawable.ms_failure_icon);
            finish();
        } else {
            goldcoin = intent.getStringExtra("goldcoin");
            money = intent.getStringExtra("money");
            rId = intent.getStringExtra("id");
            String pay_type = intent.getStringExtra("pay_type");
            // For example a pay_type of "alipay,wxpay" splits into ["alipay", "wxpay"]; an empty
            // or missing extra leaves pay_types null.
            if (!StringUtil.stringEmpty(pay_type)) {
                pay_types = pay_type.split(",");
            }
            // Optional: null means a gold-coin purchase, and both initView and toSuccessActivity
            // branch on it.
            vipInfo = (VipInfo) intent.getSerializableExtra("vipInfo");
            if (StringUtil.stringEmpty(rId) || StringUtil.stringEmpty(goldcoin)
                    || StringUtil.stringEmpty(money)) {
                showToasDialog("充值失败，请稍后再试", R.drawable.ms_failure_icon);
                finish();
            } else {
                // The layout must be set before initView, which looks up every view with
                // findViewById.
                setContentView(R.layout.choose_recharge_way_layout);
                initView();
                if (null != vipInfo) {
                    userRoundOptions2 = new DisplayImageOptions.Builder().cacheInMemory(true)
                            .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).build();
                    // The map is keyed by VIP level, matching the lookup with vipInfo.getLevel()
                    // below.
                    vipImgMap = new ParseServerInfo().parseVipImageMap();
                    // Clears the layout background before the image loads asynchronously, so no
                    // default shows under or instead of it.
                    iv_recharge.setBackgroundDrawable(null);
                    // 背景
                    if (null != vipImgMap && vipImgMap.size() > 0
                            && null != vipImgMap.get(vipInfo.getLevel())) {
                        ImageLoader.getInstance().displayImage(
                                vipImgMap.get(vipInfo.getLevel()).getImg_url(), iv_recharge,
                                userRoundOptions2);
                    }
                }
            }
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        // With a channel list, all three rows are first hidden (8 is View.GONE) and each listed
        // name turns its row back on (0 is View.VISIBLE). Names other than the three handled ones
        // are ignored, so "alipay,foo" shows only the first row.
        if (null != pay_types) {
            findViewById(R.id.rl_alipay).setVisibility(8);
            findViewById(R.id.rl_wechat_pay).setVisibility(8);
            findViewById(R.id.rl_uppay).setVisibility(8);
            for (int i = 0; i < pay_types.length; i++) {
                if (pay_types[i].equals("alipay")) {
                    findViewById(R.id.rl_alipay).setVisibility(0);
                }
                if (pay_types[i].equals("wxpay")) {
                    findViewById(R.id.rl_wechat_pay).setVisibility(0);
                }
                if (pay_types[i].equals("unionpay")) {
                    findViewById(R.id.rl_uppay).setVisibility(0);
                }
            }
        }
        // Assigned here because onCreate sets its background right after initView returns.
        iv_recharge = (ImageView) findViewById(R.id.iv_recharge);
        TextView recharge_name = (TextView) findViewById(R.id.recharge_name);
        TextView recharge_money = (TextView) findViewById(R.id.recharge_money);
        Button consult_tv = (Button) findViewById(R.id.consult_tv);
        String contact = getString(R.string.consult_small_secretary);
        // The placeholder word in the consult label is replaced with a variant chosen by the
        // running package name; the last branch covers any other package.
        if (AppTool.getMyPackageName().equals("com.obdario")) {
            contact = contact.replace("小秘书","陌声小秘书");
        } else if (AppTool.getMyPackageName().equals("com.liaoba")) {
            contact = contact.replace("小秘书","聊吧小秘书");
        } else {
            contact = contact.replace("小秘书","约聊小秘书");
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(contact);
        // Colors from character index 10 to the end; the label must be at least 10 characters
        // after replacement, or setSpan throws.
        ssb.setSpan(
                new ForegroundColorSpan(Color.parseColor("#3877ff")), 10,
                ssb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        consult_tv.setText(ssb);
        // Both texts come straight from the extras checked non-empty in onCreate.
        recharge_name.setText(goldcoin);
        recharge_money.setText(money);
        // VIP purchases show the amount with a currency-sign prefix, overriding the plain value
        // set just above.
        if (null != vipInfo) {
            recharge_money.setText("￥" + money);
        }
    }

    /**
     * 显示加载中dialog
     */
    private void showLoadingProgress() {
        // Creates a fresh dialog on each call and keeps the reference so hideLoadingProgress can
        // dismiss it.
        customizecLoadingProgress = new CustomizecLoadingProgress(this);
        customizecLoadingProgress.setSmallLayout();
        customizecLoadingProgress.showLoading();
    }

    /**
     * 关闭加载中dialog
     */
    private void hideLoadingProgress() {
        if (null != customizecLoadingProgress) {
            customizecLoadingProgress.dismiss();
            customizecLoadingProgress = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.leftButton:
                finish();
                break;
            // 支付宝
            case R.id.rl_alipay:
                // Each payment row follows the same order: check connectivity, record the channel,
                // show the loading dialog, then request an order for rId and that channel under
                // task id 10. The reply arrives in doAfterAscTask, which must see the same id.
                if (!NetState.checkNetConnection()) {
                    MyToast.SystemToast(this, "网络异常，请检查网络", Toast.LENGTH_LONG);
                } else {
                	selectPayWay = "alipay";
                    showLoadingProgress();
                    new GenerateOrderAsynctask(this, 10).execute(rId, "alipay");
                }
                break;
            // 微信支付
            case R.id.rl_wechat_pay:
                if (!NetState.checkNetConnection()) {
                    MyToast.SystemToast(this, "网络异常，请检查网络", Toast.LENGTH_LONG);
                } else {
                	selectPayWay = "wxpay";
                	showLoadingProgress();
                	new GenerateOrderAsynctask(this, 10).execute(rId, "wxpay");
                }
                break;
            // 银联支付
            case R.id.rl_uppay:
                if (!NetState.checkNetConnection()) {
                    MyToast.SystemToast(this, "网络异常，请检查网络", Toast.LENGTH_LONG);
                } else {
                	selectPayWay = "unionpay";
                	showLoadingProgress();
                	new GenerateOrderAsynctask(this, 10).execute(rId, "unionpay");
                }
                break;

            case R.id.consult_tv:
                // Opens the chat screen only when ApplicationBase.userInfo is non-null; otherwise
                // the tap does nothing.
                if (null != ApplicationBase.userInfo) {
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("distance", "0.01km");
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only doAfterAscTask acts on task results; the other IAscTaskCallBack methods are left empty.
     */
    @Override
    public void dobeforeAscTask(int taskID, Map<String, Object> paramsMap) {
    }

    @Override
    public void doInAscTask(int taskID, Map<String, Object> paramsMap) {

    }

    // 获取订单信息
    @Override
    public void doAfterAscTask(int taskID, Map<String, Object> paramsMap) {
        // The dialog is dismissed before anything else, so it closes whether the reply succeeds,
        // fails or cannot be parsed.
        hideLoadingProgress();
        if (taskID == 10) {
        	// Cleared first so a failed reply cannot leave an earlier order's data for
        	// CallPayInterface to pay.
        	resultJson = null;
        	try {
                String result = (String) paramsMap.get("result");
                AppLogs.PrintLog("recharge_dev", "请求支付结果为=" + result);
                if (!StringUtil.stringEmpty(result)) {
                    JSONObject jsonObj;
                    jsonObj = new JSONObject(result);
                    // A reply without errno keeps resultJson null silently; a nonzero errno also
                    // shows the failure toast. For example {"errno":0,"data":{...}} is kept, while
                    // {"errno":3} shows the toast.
                    if (null != jsonObj && jsonObj.has("errno")) {
                        int errno = jsonObj.getInt("errno");
                        if (errno == 0) {
                        	resultJson = result;
                        } else {
                            showToasDialog("充值失败，请稍后再试", R.drawable.ms_failure_icon);
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed reply is only logged; resultJson stays null and no toast appears.
                e.printStackTrace();
            }
        	// Called even after a failure; it returns at once because resultJson is null.
        	CallPayInterface();
        }
    }

    @Override
    public void doWhenCancelAscTask(int taskID, Map<String, Object> paramsMap) {
    }

    /**
     * Every branch expects resultJson's data object to carry a paymode equal to selectPayWay plus
     * that channel's payload field. A paymode mismatch or a missing field does nothing, with no
     * toast and no SDK call.
     */
    private void CallPayInterface() {
    	if (null == resultJson) {
    		return;
    	}
    	if (StringUtil.stringEmpty(selectPayWay)) {
            MyToast.SystemToast(this, "请选择支付方式", Toast.LENGTH_LONG);
        } else if ("alipay".equals(selectPayWay)) {
            if (!StringUtil.stringEmpty(resultJson)) {
                try {
                    JSONObject jsonObj1 = null;
                    JSONObject jsonObj0 = new JSONObject(resultJson);
                    if (null != jsonObj0 && jsonObj0.has("data")) {
                        jsonObj1 = jsonObj0.getJSONObject("data");
                        if (null != jsonObj1 && jsonObj1.has("paymode")) {
                            String paymode = jsonObj1.getString("paymode");
                            if (selectPayWay.equals(paymode)
                                    && jsonObj1.has("alipay_sign")) {
                                String alipay_sign = jsonObj1
                                        .getString("alipay_sign");
                                // The alipay_sign value is Base64-decoded, and the decoded bytes,
                                // turned into a String with the platform charset, become the order
                                // string for the SDK.
                                byte[] decodeBytes = Base64.decode(alipay_sign);
                                if (StringUtil.stringEmpty(alipay_sign)
                                        || null == decodeBytes) {
                                    showToasDialog("充值失败，请稍后再试",
                                            R.drawable.ms_failure_icon);
                                } else {
                                    payByAlipay(new String(decodeBytes));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if ("unionpay".equals(selectPayWay)) {
            if (!StringUtil.stringEmpty(resultJson)) {
                try {
                    JSONObject jsonObj1 = null;
                    JSONObject jsonObj0 = new JSONObject(resultJson);
                    if (null != jsonObj0 && jsonObj0.has("data")) {
                        jsonObj1 = jsonObj0.getJSONObject("data");
                        if (null != jsonObj1 && jsonObj1.has("paymode")) {
                            String paymode = jsonObj1.getString("paymode");
                            if (selectPayWay.equals(paymode)
                                    && jsonObj1.has("unionpay_tn")) {
                                String unionpay_tn = jsonObj1
                                        .getString("unionpay_tn");
                                // Decoded the same way as the alipay_sign value; the resulting
                                // string is passed to the SDK together with the mode "00".
                                byte[] decodeBytes = Base64.decode(unionpay_tn);
                                if (StringUtil.stringEmpty(unionpay_tn)
                                        || null == decodeBytes) {
                                    showToasDialog("充值失败，请稍后再试",
                                            R.drawable.ms_failure_icon);
                                } else {
                                    payByUnionpay(new String(decodeBytes), "00");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if ("wxpay".equals(selectPayWay)) {
        	if (!StringUtil.stringEmpty(resultJson)) {
                try {
                    JSONObject jsonObj1 = null;
                    JSONObject jsonObj0 = new JSONObject(resultJson);
                    if (null != jsonObj0 && jsonObj0.has("data")) {
                        jsonObj1 = jsonObj0.getJSONObject("data");
                        if (null != jsonObj1 && jsonObj1.has("paymode")) {
                            String paymode = jsonObj1.getString("paymode");
                            if (selectPayWay.equals(paymode)
                                    && jsonObj1.has("wxpay_args")) {
                                // The object's appid, partnerid, prepayid, package, noncestr,
                                // timestamp and sign fields are copied into the request; only
                                // appid is checked, so another missing field throws JSONException,
                                // which is caught below and only printed.
                                JSONObject wxpay_args = jsonObj1
                                        .getJSONObject("wxpay_args");
                                if (wxpay_args == null) {
                                    showToasDialog("充值失败，请稍后再试",
                                            R.drawable.ms_failure_icon);
                                } else {
                                    if (wxpay_args.has("appid")) {
                                        String appid = wxpay_args
                                                .getString("appid");
                                        String partnerid = wxpay_args
                                                .getString("partnerid");
                                        String prepayid = wxpay_args
                                                .getString("prepayid");
                                        String pa = wxpay_args
                                                .getString("package");
                                        String noncestr = wxpay_args
                                                .getString("noncestr");
                                        String timestamp = wxpay_args
                                                .getString("timestamp");
                                        String sign = wxpay_args
                                                .getString("sign");
                                        payByWXPay(appid, partnerid, prepayid,
                                                pa, noncestr, timestamp, sign);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /***
     * 调用支付宝接口
     * @param args
     */
    private void payByAlipay(final String args) {
		// The SDK's pay call is made on a new thread and its result is posted back with
		// runOnUiThread, because toSuccessActivity and the toast work with views and start
		// activities.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(ChooseRechargeWayActivity.this);
				// 调用支付接口，获取支付结果
				String result = payTask.pay(args);

				final Result resultObj = new Result(result);

				runOnUiThread(new Runnable() {
					public void run() {
						// Only the status "9000" leads to the success screen; every other status
						// shows the failure toast.
						if (TextUtils.equals(resultObj.resultStatus, "9000")) {
							toSuccessActivity();
						} else {
							showToasDialog("充值失败，请稍后再试",
									R.drawable.ms_failure_icon);
						}
					}
				});
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
    }
    
    /***
     * 调用银联接口
     * @param apkStr
     * @param mode
     */
    private void payByUnionpay(String apkStr, String mode) {
    	// Starts the channel's payment screen; its outcome returns through onActivityResult.
    	UPPayAssistEx.startPayByJAR(ChooseRechargeWayActivity.this,
                PayActivity.class, null, null, apkStr, mode);	
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so every result with data reaching this Activity is read as
        // a payment outcome. pay_result is compared case-insensitively with "success"; any other
        // value shows the failure toast, and a null data Intent is ignored.
        if (data != null) {
            Bundle ba = data.getExtras();
            if (ba.getString("pay_result").equalsIgnoreCase("success")) {
            	toSuccessActivity();
            } else {
            	showToasDialog("充值失败，请稍后再试", R.drawable.ms_failure_icon);
            }
        }
    }
    
    /**
     * 调用微信支付接口
     */
    private void payByWXPay(String appid, String partnerid, String prepayid, String _package, String noncestr, String timestamp, String sign) {
        // Registers with UserConstant.SHARE_APPID before sending, then sends a PayReq filled from
        // the server's wxpay_args; the outcome comes back later through onNewIntent.
        IWXAPI msgApi = WXAPIFactory
                .createWXAPI(ChooseRechargeWayActivity.this, null);
        msgApi.registerApp(UserConstant.SHARE_APPID);

        PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = partnerid;
        request.prepayId = prepayid;
        request.packageValue = _package;
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        request.sign = sign;

        msgApi.sendReq(request);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // errCode defaults to 1 when absent, which matches no case, so an Intent without it is
            // ignored. 0 goes to the success screen and -1 or -2 show the failure toast; any other
            // code is also ignored.
            int errCode = intent.getIntExtra("errCode", 1);
            switch (errCode) {
            case 0:
                toSuccessActivity();
                break;
            case -1:
            case -2:
            	showToasDialog("充值失败，请稍后再试", R.drawable.ms_failure_icon);
                break;
            }

        }
    }
    
    /**
     * Builds a centered long toast from the tos_show layout; an empty msg keeps the layout's own
     * text and a flag of 0 keeps its own icon.
     */
    private void showToasDialog(String msg, int flag) {
        if (exitFlag) {
            return;
        }
        exitFlag = false;
        LayoutInflater inflater = LayoutInflater.from(this);

        View view = inflater.inflate(R.layout.tos_show, null);

        TextView tv = (TextView) view.findViewById(R.id.tv_msg);
        ImageView iv = (ImageView) view.findViewById(R.id.Control_MyTotali_Image);

        if (!StringUtil.stringEmpty(msg)) {
            tv.setText(msg);
        }

        if (flag != 0) {
            iv.setBackgroundResource(flag);
        }

        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    
    /**
     * Picks the success screen by purchase type: without vipInfo it is a gold-coin purchase and
     * goldcoin is passed, otherwise vipInfo is passed. In both branches this screen is finished
     * before the next one starts, so back does not return here.
     */
    private void toSuccessActivity() {
    	AppLogs.PrintLog("pay_dev","支付成功");
    	if (null == vipInfo) {
    		AppLogs.PrintLog("pay_dev","支付成功分支1-购买金币");
    		ChooseRechargeWayActivity.this.finish();
			Intent intent = new Intent(ChooseRechargeWayActivity.this, ChargeSuccessActivity.class);
			intent.putExtra("goldcoin", goldcoin);
			startActivity(intent);
        } else {
        	AppLogs.PrintLog("pay_dev","支付成功分支2-购买vip");
        	finish();
        	Intent intent = new Intent(ChooseRechargeWayActivity.this, BuyVipSucActivity.class);
        	intent.putExtra("vipInfo", vipInfo);
        	startActivity(intent);
        }
    }
}
