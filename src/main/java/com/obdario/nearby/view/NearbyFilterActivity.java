/*
 * Lets the user pick filters for a nearby list (sex, same city or nationwide, and whether a
 * profile photo is required) or look up one user by a typed number. onCreate reads the stored
 * choices, picking preference keys by the "isNear" extra, and highlights the matching buttons. It
 * also hides the city row when the cached "nearlist" JSON holds more than one entry. Each filter
 * click marks its button, puts the choice in a result Intent with RESULT_OK and finishes. The
 * search button starts SearchUserAsynctask, and doAfterAscTask then dismisses the loading view and
 * either opens the found user's page or shows a dialog.
 */
package com.obdario.nearby.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.YouMengTools;
import com.obdario.control.util.StringUtil;
import com.obdario.model.net.NetState;
import com.obdario.nearby.asynctask.SearchUserAsynctask;
import com.obdario.nearby.entity.NearTitleEntity;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.view.BaseActivity;
import com.weihua.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.Map;

import yueliao.weiling.R;

public class NearbyFilterActivity extends BaseActivity implements IAscTaskCallBack{
    private LinearLayout city_title;
    private RelativeLayout city_button_box;
    private TextView city_title_below_line;
    private TextView sex_button_girl,sex_button_boy,sex_button_nolimit,city_button,city_button_nolimit,search_button,photo_button_all,photo_button;
    private Button leftButton;
    private EditText search_edit;
    /**
     * Loading indicator created on each search click and kept in a field so doAfterAscTask can
     * dismiss it when the result arrives.
     */
    private CustomizecLoadingProgress toast1;
    /**
     * Stored sex preference read in onCreate; here 1 highlights the boy button and 2 the girl
     * button, the reverse of the result codes, so the city handlers translate it before returning
     * it.
     */
    private int initSex = 0; //初始性别
    private int avatarstatus = 0; //初始是否需要头像
    /**
     * Task ID that doAfterAscTask compares against to recognise the search result.
     */
    public static final int ASYNC_TYPE_SEARCH = 1;//搜索用户的线程type

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_filter);
        // Chooses the preference keys read below: "0" uses "selectSex" and "avatarstatus", and any
        // other value uses the "_near" variants.
        isNear = getIntent().getStringExtra("isNear");
        city_title = (LinearLayout)findViewById(R.id.city_title);
        city_button_box = (RelativeLayout)findViewById(R.id.city_button_box);
        city_title_below_line = (TextView)findViewById(R.id.city_title_below_line);

        photo_button = (TextView)findViewById(R.id.photo_button);
        photo_button_all = (TextView)findViewById(R.id.photo_button_all);
        photo_button.setOnClickListener(onClickListener);
        photo_button_all.setOnClickListener(onClickListener);

        sex_button_girl = (TextView)findViewById(R.id.sex_button_girl);
        sex_button_girl.setOnClickListener(onClickListener);
        sex_button_boy  = (TextView)findViewById(R.id.sex_button_boy);
        sex_button_boy.setOnClickListener(onClickListener);
        sex_button_nolimit  = (TextView)findViewById(R.id.sex_button_nolimit);
        sex_button_nolimit.setOnClickListener(onClickListener);
        leftButton = (Button)findViewById(R.id.leftButton);
        leftButton.setOnClickListener(onClickListener);

        search_button = (TextView)findViewById(R.id.search_button);
        search_button.setOnClickListener(onClickListener);
        city_button  = (TextView)findViewById(R.id.city_button);
        city_button.setOnClickListener(onClickListener);
        city_button_nolimit  = (TextView)findViewById(R.id.city_button_nolimit);
        city_button_nolimit.setOnClickListener(onClickListener);
        search_edit = (EditText)findViewById(R.id.search_edit);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The search button is enabled only for input of 1 to 9 characters; an empty field
                // or 10 or more characters greys it out and disables it.
                if(search_edit.getText().toString().length() >=  1 && search_edit.getText().toString().length() <= 9){
                    search_button.setBackgroundResource(R.drawable.nearby_button_bg2);
                    search_button.setEnabled(true);
                }else{
                    search_button.setBackgroundResource(R.drawable.nearby_button_bg4);
                    search_button.setEnabled(false);
                }
            }
        });
        if(isNear.equals("0")){
            initSex = SharePreferenceHelp.getInstance(this).getIntValue("selectSex",0);//初始性别
        }else{
            initSex = SharePreferenceHelp.getInstance(this).getIntValue("selectSex_near",0);//初始性别
        }
        // Any stored value other than 0, 1 or 2 highlights the no-limit button. With 0 the default
        // is the opposite of the user's gender: a user whose gender is "1" sees the girl button
        // highlighted, and any other gender sees the boy button.
        if(initSex == 1){
            selectButton(sex_button_boy);
        }else if(initSex == 2){
            selectButton(sex_button_girl);
        }else if(initSex == 0){
            if(ApplicationBase.userInfo.getGender().equals("1")){//男默认女
                selectButton(sex_button_girl);
            }else{
                selectButton(sex_button_boy);//女默认男
            }
        }else{
            selectButton(sex_button_nolimit);
        }
        // The "onecity" key has no isNear variant; 1 highlights same city, and any other value
        // highlights nationwide.
        if(SharePreferenceHelp.getInstance(this).getIntValue("onecity") ==1){
            selectButton(city_button);
        }else{
            selectButton(city_button_nolimit);
        }

        if(isNear.equals("0")){
            avatarstatus = SharePreferenceHelp.getInstance(this).getIntValue("avatarstatus",0);//初始是否需要头像
        }else{
            avatarstatus = SharePreferenceHelp.getInstance(this).getIntValue("avatarstatus_near",0);//初始是否需要头像
        }
        // 0 means a photo is not required; any other stored value highlights the photo-required
        // button.
        if(avatarstatus == 0){
            selectButton(photo_button_all);
        }else{
            selectButton(photo_button);
        }
        // The city choice is shown only when the cached list parses to at most one entry; with two
        // or more entries the city label, its divider and its buttons are all hidden. An empty
        // cache or a null parse leaves them visible.
        String nearlist = AppData.getStringData("nearlist","");
        if(!StringUtil.stringEmpty(nearlist)){
            Gson gson = new Gson();
            ArrayList<NearTitleEntity> list = gson.fromJson(nearlist, new TypeToken<ArrayList<NearTitleEntity>>() {}.getType());
            if(list != null && list.size()>1){
                city_title.setVisibility(View.GONE);
                city_title_below_line.setVisibility(View.GONE);
                city_button_box.setVisibility(View.GONE);
            }
        }
    }
    String isNear = "0";
    /**
     * One listener serves every button. Each filter branch updates the highlighted buttons,
     * returns exactly one extra ("sex" or "avatarstatus") with RESULT_OK and closes, so only one
     * choice goes back per visit.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (v.getId() == R.id.sex_button_girl) {
                selectButton(sex_button_girl);
                unSelectButton(sex_button_boy);
                unSelectButton(sex_button_nolimit);
                Intent intent = new Intent();
                // Result codes for "sex": 1 girl, 2 boy, 3 no limit.
                intent.putExtra("sex", 1);
                setResult(BaseActivity.RESULT_OK, intent);
                finish();

            } else if (v.getId() == R.id.sex_button_boy) {
                selectButton(sex_button_boy);
                unSelectButton(sex_button_girl);
                unSelectButton(sex_button_nolimit);
                Intent intent = new Intent();
                intent.putExtra("sex", 2);
                setResult(BaseActivity.RESULT_OK, intent);
                finish();
            }
            else if (v.getId() == R.id.sex_button_nolimit) {
                selectButton(sex_button_nolimit);
                unSelectButton(sex_button_boy);
                unSelectButton(sex_button_girl);
                Intent intent = new Intent();
                intent.putExtra("sex", 3);
                setResult(BaseActivity.RESULT_OK, intent);
                finish();
            }
            else if (v.getId() == R.id.leftButton) {
                finish();
            }else if (v.getId() == R.id.search_button) {
                // Without a connection no task starts and a dialog is shown. With one, the typed
                // text goes to the search task and the activity stays open until the result
                // callback.
                if (NetState.CheckNetConnection()) {//判断网络连接状态
                    toast1 = new CustomizecLoadingProgress(NearbyFilterActivity.this);
                    toast1.setSmallLayout();
                    toast1.showLoading();
                    new SearchUserAsynctask(NearbyFilterActivity.this).execute(search_edit.getText().toString());
                }else{
                    CustomizeDialogs customizeDialogs = new CustomizeDialogs(NearbyFilterActivity.this);
                    customizeDialogs.setTitle("温馨提示");
                    customizeDialogs.setMessageIncenter("网络异常，请检查网络");
                    customizeDialogs.setButtonProperty(CustomzieHelp.DialogType.ok);
                    customizeDialogs.setButtonText("知道了" ,"","");
                    customizeDialogs.show();
                }
            }
            else if (v.getId() == R.id.city_button) {//同城
                YouMengTools.setUMeng(73);//同城
                // The city choice is stored in preferences rather than returned; the result Intent
                // carries only a "sex" extra.
                SharePreferenceHelp.getInstance(NearbyFilterActivity.this).setIntValue("onecity",1);
                selectButton(city_button);
                unSelectButton(city_button_nolimit);
                Intent intent = new Intent();
                // Converts the stored preference to a result code. Stored 1 (boy highlighted)
                // returns 2, stored 2 returns 1, and 0 or any other value returns 3 (no limit),
                // even when onCreate highlighted a gender by default.
                if(initSex == 1){
                    intent.putExtra("sex", 2);
                }else if(initSex == 2){
                    intent.putExtra("sex", 1);
                }else{
                    intent.putExtra("sex", 3);
                }
                setResult(BaseActivity.RESULT_OK, intent);
                finish();

            }else if (v.getId() == R.id.city_button_nolimit) {//全国
                SharePreferenceHelp.getInstance(NearbyFilterActivity.this).setIntValue("onecity",0);
                selectButton(city_button_nolimit);
                unSelectButton(city_button);
                Intent intent = new Intent();
                // Same conversion as the same-city branch, so the sex filter comes back unchanged
                // while "onecity" switches to 0.
                if(initSex == 1){
                    intent.putExtra("sex", 2);
                }else if(initSex == 2){
                    intent.putExtra("sex", 1);
                }else{
                    intent.putExtra("sex", 3);
                }
                setResult(BaseActivity.RESULT_OK, intent);
                finish();
            }else if (v.getId() == R.id.photo_button_all) {
                selectButton(photo_button_all);
                unSelectButton(photo_button);
                Intent intent = new Intent();
                intent.putExtra("avatarstatus", 0);
                setResult(BaseActivity.RESULT_OK, intent);
                finish();
            }else if (v.getId() == R.id.photo_button) {
                selectButton(photo_button);
                unSelectButton(photo_button_all);
                Intent intent = new Intent();
                intent.putExtra("avatarstatus", 1);
                setResult(BaseActivity.RESULT_OK, intent);
                finish();
            }
        }
    };

    /**
     * Sets white text and the selected state together; unSelectButton reverses both, using grey
     * text.
     */
    private void selectButton(TextView btn){
        btn.setTextColor(Color.parseColor("#ffffff"));
        btn.setSelected(true);
    }

    private void unSelectButton(TextView btn){
        btn.setTextColor(Color.parseColor("#343434"));
        btn.setSelected(false);
    }

    @Override
    public void dobeforeAscTask(int taskID, Map<String, Object> params) {

    }

    @Override
    public void doInAscTask(int taskID, Map<String, Object> params) {

    }

    @Override
    public void doAfterAscTask(int taskID, Map<String, Object> params) {
        // result is read by index: [0] is the found user's id, where null or "0" means no match;
        // [1] is a status code; [2] is a message. A match opens UserInfoDetailActivity with that
        // id. A "404" status shows the message from result[2]. Any other failure shows a fixed
        // not-found message. Every branch first dismisses the loading view if it is still showing.
        if (taskID == ASYNC_TYPE_SEARCH ) {//搜索
            String[] result = (String[])params.get("result");
            if(result[0] !=null && !result[0].equals("0")){
                if(toast1 != null && toast1.isShowing()){
                    toast1.dismiss();
                }
                Intent intent = new Intent(this,UserInfoDetailActivity.class);
                intent.putExtra("userid",result[0]);
                startActivity(intent);
            }else{
                if (result[1] != null && result[1].equals("404")) {//404
                    if(toast1 != null && toast1.isShowing()){
                        toast1.dismiss();
                    }
                    CustomizeDialogs customizeDialogs = new CustomizeDialogs(NearbyFilterActivity.this);
                    customizeDialogs.setTitle("温馨提示");
                    customizeDialogs.setMessageIncenter(result[2]);
                    customizeDialogs.setButtonProperty(CustomzieHelp.DialogType.ok);
                    customizeDialogs.setButtonText("知道了" ,"","");
                    customizeDialogs.show();
                }else{
                    if(toast1 != null && toast1.isShowing()){
                        toast1.dismiss();
                    }
                    CustomizeDialogs customizeDialogs = new CustomizeDialogs(NearbyFilterActivity.this);
                    customizeDialogs.setTitle("温馨提示");
                    customizeDialogs.setMessageIncenter("约聊号不存在");
                    customizeDialogs.setButtonProperty(CustomzieHelp.DialogType.ok);
                    customizeDialogs.setButtonText("知道了" ,"","");
                    customizeDialogs.show();
                }
            }
        }
    }

    @Override
    public void doWhenCancelAscTask(int taskID, Map<String, Object> params) {

    }



}
