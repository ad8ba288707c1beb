/*
 * Runs a phone or third-party login against the server and turns the JSON answer into a
 * UserLoginInfo. On errno 0 it stores the session: the userid, token and PhoneNum preferences, a
 * single row in tab_user_login, the isblank flag, the static ApplicationBase.userLoginInfo and,
 * when the gender is known, isGirl. It then broadcasts the SIP login. The login row lives in the
 * database of the user in the "userid" preference, which loginSuccess writes before it opens that
 * database. Also fetches WeChat profile data and the ranking types.
 */
package com.obdario.user.biz;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.obdario.common.db.DBManager;
import com.obdario.control.init.AppData;
import com.obdario.control.init.AppSetting;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.user.model.UserLoginInfo;
import com.weihua.tools.SharePreferenceHelp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import yueliao.weiling.R;

/**
 * 登录: logs in on the server, then keeps the login (tab_user_login of the user's database,
 * ApplicationBase.userLoginInfo, the "isblank" setting) and hands userid, token and PhoneNum to
 * the voice SDK's preferences, from which the SIP login reads them.
 */
public class UserLoginBiz {

    private static final String TABLE_NAME = "tab_user_login";

    /** 微信用户信息 */
    private static final String WX_USERINFO_URL = "http://api.weixin.qq.com/sns/userinfo";

    /**
     * 手机号登录. Never null: errno 0 is a login, otherwise errno and content tell why not.
     * @param isUserLogin true when the person logs in (the app then loads his data, see
     *                    BoardCastManager.loginWebSuccess); false for the silent login again
     */
    public UserLoginInfo loginForWeb(String areacode, String mobile, String pwd, boolean isUserLogin) {
        // parseLogin never returns null, so errno is checked directly. The caller's own arguments,
        // not anything from the server, are what get saved as country, name and password.
        UserLoginInfo info = parseLogin(HttpInterfaceUri.RequestLogin(areacode, mobile, pwd));
        if (info.errno == 0) {
            info.setUserCountry(areacode);
            info.setLoginUserName(mobile);
            info.setUserPassword(pwd);
            loginSuccess(info, isUserLogin);
        }
        return info;
    }

    /** 第三方登录 (type "wx", "qq", "sina"), as loginForWeb. */
    public UserLoginInfo loginForOhter(String type, String token, String openid, boolean isUserLogin) {
        UserLoginInfo info = parseLogin(HttpInterfaceUri.RequestLoginOther(type, token, openid));
        if (info.errno == 0) {
            // Empty strings replace the phone credentials, so the stored row and the PhoneNum
            // preference carry no leftover phone values.
            info.setUserCountry("");
            info.setLoginUserName("");
            info.setUserPassword("");
            loginSuccess(info, isUserLogin);
        }
        return info;
    }

    /** 当前登录用户的登录信息, null if none is stored */
    public UserLoginInfo selectUserLoginInfo() {
        UserLoginInfo info = null;
        // loginSuccess keeps a single row, but ordering by _id descending with a limit of 1 still
        // returns the newest row if more exist.
        Cursor c = loginDb().query(TABLE_NAME, null, null, null, null, null, "_id desc", "1");
        if (c.moveToFirst()) {
            info = new UserLoginInfo();
            info.setLoginUserName(c.getString(c.getColumnIndex("loginUserName")));
            info.setUserCountry(c.getString(c.getColumnIndex("userCountry")));
            info.setUserPassword(c.getString(c.getColumnIndex("userPassword")));
            info.setToken(c.getString(c.getColumnIndex("token")));
            info.setUserid(c.getString(c.getColumnIndex("userid")));
            info.setIsblank(c.getString(c.getColumnIndex("isblank")));
            info.setGender(c.getString(c.getColumnIndex("gender")));
            info.setAvatar(c.getString(c.getColumnIndex("avatar")));
            info.setUserloginTime(c.getString(c.getColumnIndex("userloginTime")));
        }
        c.close();
        return info;
    }

    public void updateUserSex(String gender) {
        update("gender", gender);
    }

    public void updateUserPwd(String pwd) {
        update("userPassword", pwd);
    }

    /** 微信用户信息 (nickname, headimgurl, sex) */
    public HttpNet.RequestCallBackInfo getInfoFromWX(String token, String openid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        params.put("openid", openid);
        // Returns the raw callback info; callers check RequestStatus and parse the body
        // themselves.
        return HttpNet.Get(WX_USERINFO_URL, params);
    }

    /**
     * 冠绝榜: fetches the ranking types into AppData "ranklist_type".
     * @return the number of types, 0 when none came
     */
    public static int getFirstGKcount() {
        HttpNet.RequestCallBackInfo back = HttpInterfaceUri.getFirstGKlist();
        // The time of the attempt is recorded before the result is checked, so a failed fetch
        // counts as a fetch too.
        AppData.setLongData("reqLastGkTime", System.currentTimeMillis());
        // A failed request or a status other than 200 skips parsing. A missing errno counts as -1,
        // which is treated as failure.
        JSONObject json = back.RequestStatus && back.ServerStatusCode == 200
                ? OperateJson.ReadJsonString(back.ServerCallBackInfo, false) : null;
        if (json != null && json.optInt("errno", -1) == 0) {
            try {
                // A missing ranklist throws JSONException and returns 0, leaving the previous
                // ranklist_type value untouched.
                JSONArray ranklist = json.getJSONArray("ranklist");
                AppData.setStringData("ranklist_type", ranklist.toString());
                return ranklist.length();
            } catch (JSONException e) {
            }
        }
        return 0;
    }

    private UserLoginInfo parseLogin(HttpNet.RequestCallBackInfo back) {
        UserLoginInfo info = new UserLoginInfo();
        // Only a transport failure or an unparseable body gives the network message. A non-200
        // reply that is still JSON goes through, and its errno decides the outcome.
        JSONObject json = back.RequestStatus ? OperateJson.ReadJsonString(back.ServerCallBackInfo, false) : null;
        if (json == null) {
            info.setContent(AppSetting.ThisApplication.getString(R.string.http_network_response));
            return info;
        }
        // errno becomes -1 when it is absent, so a body without it counts as a failure.
        info.errno = OperateJson.getInt(json, "errno", -1);
        info.setContent(OperateJson.getString(json, "content"));
        info.setUserid(OperateJson.getString(json, "userid"));
        info.setToken(OperateJson.getString(json, "token"));
        info.setGender(OperateJson.getString(json, "gender"));
        info.setAvatar(OperateJson.getString(json, "avatar"));
        info.setIsblank(OperateJson.getString(json, "isblank"));
        return info;
    }

    private void loginSuccess(UserLoginInfo info, boolean isUserLogin) {
        // The login time is stored as epoch milliseconds, in string form.
        info.setUserloginTime(String.valueOf(System.currentTimeMillis()));
        SharePreferenceHelp help = SharePreferenceHelp.getInstance(AppSetting.ThisApplication);
        // Preferences are written first because loginDb below picks the database from "userid".
        // That way the row is written to the newly logged-in user's database.
        help.setStringValue("userid", info.getUserid());
        help.setStringValue("token", info.getToken());
        help.setStringValue("PhoneNum", info.getLoginUserName());

        ContentValues cv = new ContentValues();
        cv.put("loginUserName", info.getLoginUserName());
        cv.put("userCountry", info.getUserCountry());
        cv.put("userPassword", info.getUserPassword());
        cv.put("token", info.getToken());
        cv.put("userid", info.getUserid());
        cv.put("isblank", info.getIsblank());
        cv.put("gender", info.getGender());
        cv.put("avatar", info.getAvatar());
        cv.put("userloginTime", info.getUserloginTime());
        SQLiteDatabase db = loginDb();
        // Deleting and then inserting keeps exactly one login row, replacing any earlier session.
        db.delete(TABLE_NAME, null, null);
        db.insert(TABLE_NAME, null, cv);

        // 资料未完善 ("1") sends the user to the profile form after login.
        PreferenceManager.getDefaultSharedPreferences(AppSetting.ThisApplication).edit()
                .putInt("isblank", "1".equals(info.getIsblank()) ? 1 : 0).commit();
        // The shared session object is set only after the stored copy is in place.
        ApplicationBase.userLoginInfo = info;
        // 性别已定时 (1 男, 2 女) 记下, 匹配页按 "isGirl" 选择, as UserDetailActivity does
        if ("1".equals(info.getGender()) || "2".equals(info.getGender()))
            AppData.setBooleanData("isGirl", !"1".equals(info.getGender()));
        // 新的token: SIP重新注册
        BoardCastManager.loginSip();
        // Order of broadcasts: SIP login always comes first, then post-login loading only on an
        // explicit login.
        if (isUserLogin) {
            BoardCastManager.loginWebSuccess();
        }
    }

    /** The logged-in user's database (the user in the preference "userid"). */
    private SQLiteDatabase loginDb() {
        // Resolved again on every call, not cached, so it always follows the current "userid"
        // preference.
        return DBManager.getInstant().getUserDb(
                SharePreferenceHelp.getInstance(AppSetting.ThisApplication).getStringValue("userid"));
    }

    private void update(String column, String value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        // With no where clause, every row of tab_user_login changes; that is the single current
        // row that loginSuccess keeps.
        loginDb().update(TABLE_NAME, cv, null, null);
    }
}
