/*
 * Looks up a chat partner's message unlock settings through the shared UserConfigDao, for
 * whichever user the "userid" preference names at call time, so each call follows the current
 * login.
 */
package com.obdario.user.biz;

import com.obdario.control.init.AppSetting;
import com.obdario.user.dao.UserConfigDao;
import com.weihua.tools.SharePreferenceHelp;

import java.util.Map;

/**
 * 用户消息解锁配置
 */
public class UserConfigBiz {

    /** The chat partner's unlock config {islock, unlockNum}, null if none is stored. */
    public Map<String, String> checkUserUnlockConfig(String friendId) {
        return UserConfigDao.getInstance(
                SharePreferenceHelp.getInstance(AppSetting.ThisApplication).getStringValue("userid"))
                .getUserMsgUnlockConfig(friendId);
    }
}
