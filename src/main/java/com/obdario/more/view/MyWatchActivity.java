/*
 * Extends the follow list so that every async reply, after the parent has handled it, also stores
 * the global user's following count under a preference key made from "MywatchNum" and the login
 * userid.
 */
package com.obdario.more.view;

import com.obdario.common.util.StringUtil;
import com.obdario.control.init.ApplicationBase;
import com.weihua.tools.SharePreferenceHelp;

import java.util.Map;

/**
 * "我"页的关注: 我关注的人(同FocusListActivity), 另把人数记入"MywatchNum"+userid, 供"我"页显示
 */
public class MyWatchActivity extends FocusListActivity {

	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> data) {
		super.doAfterAscTask(taskID, data);
		SharePreferenceHelp.getInstance(this).setIntValue("MywatchNum" + ApplicationBase.userLoginInfo.getUserid(),
				StringUtil.StringToInt(ApplicationBase.userInfo.getFollowing()));
	}
}
