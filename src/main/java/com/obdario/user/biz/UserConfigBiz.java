package com.obdario.user.biz;

import com.obdario.control.init.AppSetting;
import com.obdario.user.dao.UserConfigDao;
import com.weihua.tools.SharePreferenceHelp;

import java.util.Map;

/**
 * 用户消息解锁配置
 */
public class UserConfigBiz {

    /**
     * The chat partner's unlock config {islock, unlockNum}; a partner without one gets the default
     * (locked, nothing unlocked), as the existing contacts were given.
     */
    public Map<String, String> checkUserUnlockConfig(String friendId) {
        UserConfigDao dao = UserConfigDao.getInstance(
                SharePreferenceHelp.getInstance(AppSetting.ThisApplication).getStringValue("userid"));
        Map<String, String> config = dao.getUserMsgUnlockConfig(friendId);
        if (config == null) {
            dao.addUserMsgUnlockConfig(friendId, "true", "0");
            config = dao.getUserMsgUnlockConfig(friendId);
        }
        return config;
    }
}
