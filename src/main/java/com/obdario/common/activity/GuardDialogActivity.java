/*
 * Shows a full-screen, dialog-style screen about who guards a user, and lets the viewer take over,
 * drop, or end that guard relationship. onCreate reads the viewed UserInfo, an optional
 * UserGuardInfo and a gold amount, then initView binds the views and calls setValue, which builds
 * the texts from those three values. Each later block in setValue can overwrite texts set by an
 * earlier one, so the last matching case wins. The first button opens the gift shop, the second
 * closes the screen, and the middle one confirms and then starts a reject or dissolve async task.
 * That task's result comes back through doAfterAscTask as one of the UI_CALLBACK_* ids.
 */
package com.obdario.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdario.chat.activity.GiftShopActivity;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.display.CircleBitmapDisplayer;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.more.view.MyInfoActivity;
import com.obdario.nearby.asynctask.DissolveWatchAsynctask;
import com.obdario.nearby.asynctask.RejectWatchAsynctask;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.user.model.UserGuardInfo;
import com.obdario.user.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Map;

import yueliao.weiling.R;

/**
 * 守护天使弹窗
 */
public class GuardDialogActivity extends Activity implements IAscTaskCallBack {

    private TextView txt_gruard_name, txt_gurad_contact, txt_gurad_btn_two, txt_gurad_btn_one, txt_gurad_btn_1_2;
    private ImageView img_guard_head, img_my_guard_head;
    private LinearLayout layout_btn1, layout_btn2, layout_btn_1_2;
    private RelativeLayout relative_my_guard;

    /**
     * Task ids that doAfterAscTask compares against to tell a dissolve result from a reject
     * result.
     */
    public static final int UI_CALLBACK_DISSOLVE_WATCH = 1;
    public static final int UI_CALLBACK_REJECT_WATCH = 2;

    private UserInfo info = null;
    private UserGuardInfo guardInfo = null;
    /**
     * Circular avatar options used for both heads: the default header drawable is shown while
     * loading and on failure, and images are cached in memory and on disc.
     */
    private DisplayImageOptions userRoundOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ms_common_def_header)
            .showImageOnFail(R.drawable.ms_common_def_header)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .displayer(new CircleBitmapDisplayer())
            .imageScaleType(ImageScaleType.EXACTLY).build();
    /**
     * Gold amount spliced into the hint text. It stays empty when the static map is null or empty,
     * which sends setValue into its plain-text branch.
     */
    private String need_gold = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.guard_dialog_layout);
        // Intent values must be read before initView, because initView ends by calling setValue,
        // which reads info, guardInfo and need_gold.
        getIntentValue();
        initView();
    }

    /**
     * 获取intent参数
     */
    public void getIntentValue() {
        info = (UserInfo) getIntent().getSerializableExtra("userinfo");
        guardInfo = (UserGuardInfo) getIntent().getSerializableExtra("guardInfo");
        if (UserConstants.userGuradGoldmap != null && UserConstants.userGuradGoldmap.size() > 0) {
            // The map is keyed by the viewed user's id, so each user can have their own gold
            // threshold.
            need_gold = UserConstants.userGuradGoldmap.get(info.getUserid());
        }
    }

    /**
     * 给控件赋值
     */
    public void setValue() {

        if (info != null) {
            txt_gruard_name.setText(info.getNickname());
            ImageLoader.getInstance().displayImage(info.getAvatar(), img_guard_head, userRoundOptions);
        }

        // Every branch below assigns builder, so it is non-null by the time the highlight span is
        // set.
        SpannableStringBuilder builder = null;
        if (guardInfo != null) {
            ImageLoader.getInstance().displayImage(guardInfo.getAvatar(), img_my_guard_head, userRoundOptions);
            Drawable gold = getResources()
                    .getDrawable(R.drawable.ms_guardian_hint_icon);
            gold.setBounds(0, 0, gold.getMinimumWidth(), gold.getMinimumHeight());
            txt_gurad_btn_one.setCompoundDrawables(gold, null, null, null);
            // The guard's gender picks which pronoun the take-over button and the squeeze-out hint
            // use.
            if (guardInfo.getGender().equals("1"))
            {
                txt_gurad_btn_one.setText("我要取代他，就这么任性");
                builder = new SpannableStringBuilder("赠送" + need_gold + "金币以上的礼物，就能把他挤走");
            }
            else
            {
                txt_gurad_btn_one.setText("我要取代她，就这么任性");
                builder = new SpannableStringBuilder("赠送" + need_gold + "金币以上的礼物，就能把她挤走");
            }
            txt_gurad_btn_two.setText("对方太强，我选择放弃");
            // When the viewed user is the logged-in user, the middle button is shown with the kick
            // label, so the owner can remove the guard.
            if (info.getUserid().equals(ApplicationBase.userLoginInfo.getUserid())) {
                txt_gurad_btn_1_2.setText("踢除守护");
                layout_btn_1_2.setVisibility(View.VISIBLE);
            }
        } else {
            // With no guard there is no second head to show, so the guard block is removed from
            // the layout.
            relative_my_guard.setVisibility(View.GONE);
            if (info.getGender().equals("1"))
            {
                txt_gurad_btn_one.setText("守护他");
                builder = new SpannableStringBuilder("赠送" + need_gold + "金币以上的礼物，就能成为他的守护天使");
            }
            else
            {
                txt_gurad_btn_one.setText("守护她");
                builder = new SpannableStringBuilder("赠送" + need_gold + "金币以上的礼物，就能成为她的守护天使");
            }
            txt_gurad_btn_two.setText("默默离开");
        }

        // Without a gold amount the hint can't name a price, so a generic hint replaces the
        // spannable text and builder goes unused.
        if (StringUtil.stringEmpty(need_gold))
        {
            if (info.getGender().equals("1"))
            {
                txt_gurad_contact.setText("想成为他的守护天使，给她送礼物吧");
                txt_gurad_btn_one.setText("守护他");
            }
            else
            {
                txt_gurad_contact.setText("想成为她的守护天使，给她送礼物吧");
                txt_gurad_btn_one.setText("守护她");
            }
            txt_gurad_btn_two.setText("默默离开");
        }
        else
        {
            // 设置高亮样式
            ForegroundColorSpan lightSpan = new ForegroundColorSpan(Color.parseColor("#FF6418"));
            // The highlight covers only the amount: the text starts with the two characters 赠送, so
            // the number begins at index 2. For example, need_gold "520" gives the span [2, 5),
            // which covers the three digits.
            builder.setSpan(lightSpan, 2, need_gold.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt_gurad_contact.setText(builder);
        }

        // This runs last, so when the logged-in user is the guard it overrides every text set
        // above with the raise-intimacy wording.
        if (guardInfo != null && guardInfo.getUserid().equals(ApplicationBase.userLoginInfo.getUserid())) {
            layout_btn_1_2.setVisibility(View.VISIBLE);
            txt_gurad_contact.setText("送礼物可以继续提升亲密度喔！亲密度越高守护时间越长。");
            txt_gurad_btn_one.setText("提升亲密度");

            // Kick when the viewer is also the guarded user, dissolve otherwise. The confirm
            // dialog later picks its task by this exact label.
            if (info.getUserid().equals(ApplicationBase.userLoginInfo.getUserid())) {
                txt_gurad_btn_1_2.setText("踢除守护");
            } else {
                txt_gurad_btn_1_2.setText("解除守护");
            }
            txt_gurad_btn_two.setText("知道了");
        }
    }

    /**
     * 绑定控件
     */
    public void initView() {
        txt_gruard_name = (TextView) findViewById(R.id.txt_gruard_name);
        txt_gurad_contact = (TextView) findViewById(R.id.txt_gurad_contact);
        txt_gurad_btn_two = (TextView) findViewById(R.id.txt_gurad_btn_two);
        txt_gurad_btn_one = (TextView) findViewById(R.id.txt_gurad_btn_one);
        img_guard_head = (ImageView) findViewById(R.id.img_guard_head);
        img_my_guard_head = (ImageView) findViewById(R.id.img_my_guard_head);
        layout_btn1 = (LinearLayout) findViewById(R.id.layout_btn1);
        layout_btn2 = (LinearLayout) findViewById(R.id.layout_btn2);
        layout_btn_1_2 = (LinearLayout) findViewById(R.id.layout_btn_1_2);
        txt_gurad_btn_1_2 = (TextView) findViewById(R.id.txt_gurad_btn_1_2);
        relative_my_guard = (RelativeLayout) findViewById(R.id.relative_my_guard);

        layout_btn1.setOnClickListener(clickListener);
        layout_btn2.setOnClickListener(clickListener);
        layout_btn_1_2.setOnClickListener(clickListener);
        setValue();
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_btn1:
                    Intent intent = new Intent(GuardDialogActivity.this, GiftShopActivity.class);
                    // The gift shop gets the viewed user's id as its recipient, and this dialog
                    // closes behind it.
                    intent.putExtra("userId", info.getUserid());
                    startActivity(intent);
                    finish();
                    break;
                case R.id.layout_btn_1_2:
                    CustomizeDialogs customizeDialogs = new CustomizeDialogs(GuardDialogActivity.this);
                    customizeDialogs.setTitle("温馨提示");
                    customizeDialogs.setMessage(ParseServerInfo.tipsMessage);
                    customizeDialogs.setCancelable(true);
                    customizeDialogs.setButtonText("确认", "取消", null);
                    customizeDialogs.setButtonProperty(CustomzieHelp.DialogType.ok_cancel,
                            new CustomizeDialogs.IDialogsCallBack() {
                                @Override
                                public void EventActivated(CustomzieHelp.DialogPick pickType, CustomizeDialogs thisDialogs,
                                                           Object Tag1, Object Tag2) {
                                    if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
                                        // The action is chosen by comparing the button's current
                                        // label with the same literals setValue writes, so the two
                                        // must change together. If neither matches, confirming
                                        // does nothing. Reject sends the guard's id and dissolve
                                        // sends the viewed user's id.
                                        if (txt_gurad_btn_1_2.getText().equals("踢除守护")) {
                                            new RejectWatchAsynctask(GuardDialogActivity.this)
                                                    .execute(guardInfo.getUserid());
                                        } else if (txt_gurad_btn_1_2.getText().equals("解除守护")) {
                                            new DissolveWatchAsynctask(GuardDialogActivity.this)
                                                    .execute(info.getUserid());
                                        }
                                    }
                                }
                            });
                    customizeDialogs.show();
                    break;
                case R.id.layout_btn2:
                    // Only this button sets the static needReGet flags of both profile activities
                    // to false before closing.
                    MyInfoActivity.needReGet = false;
                    UserInfoDetailActivity.needReGet = false;
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void dobeforeAscTask(int taskID, Map<String, Object> data) {

    }

    @Override
    public void doInAscTask(int taskID, Map<String, Object> data) {

    }

    /**
     * The data map must hold an Integer under "errno", because the cast unboxes it. A non-empty
     * "content" is toasted whatever the result, and errno 0 closes the dialog.
     */
    @Override
    public void doAfterAscTask(int taskID, Map<String, Object> data) {
        if (taskID == UI_CALLBACK_DISSOLVE_WATCH) {
            int errno = (Integer) data.get("errno");
            String content = (String) data.get("content");
            if (!StringUtil.stringEmpty(content)) {
                Toast.makeText(GuardDialogActivity.this, content, Toast.LENGTH_SHORT).show();
            }
            if (errno == 0) {
                finish();
            }
        } else if (taskID == UI_CALLBACK_REJECT_WATCH) {
            int errno = (Integer) data.get("errno");
            String content = (String) data.get("content");
            if (!StringUtil.stringEmpty(content)) {
                Toast.makeText(GuardDialogActivity.this, content, Toast.LENGTH_SHORT).show();
            }
            if (errno == 0) {
                finish();
            } else if (errno == 502) {
                Intent intent2 = new Intent(GuardDialogActivity.this, AlertDialogActivity.class);
                intent2.putExtra("from", "guardDialog");
                intent2.putExtra("title", "温馨提示");
                intent2.putExtra("content", content);
                intent2.putExtra("ok_text", "去充值");
                intent2.putExtra("cancel_text", "取消");
                startActivity(intent2);
                finish();
            }
        }
    }

    @Override
    public void doWhenCancelAscTask(int taskID, Map<String, Object> data) {

    }

}
