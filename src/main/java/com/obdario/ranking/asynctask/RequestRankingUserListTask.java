/*
 * Fetches one page of a ranking's users in the background over HTTP GET and gives the parsed
 * response to the task's callback.
 */
package com.obdario.ranking.asynctask;

import com.obdario.common.asynctask.SimpleAsyncTask;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求一个榜单的一页用户: 参数(类型名, offset, limit)。回应 errno 0, data[用户, 按榜单排序];
 * 回调得到回应的JSON, 请求失败或不是JSON时为null
 */
public class RequestRankingUserListTask extends SimpleAsyncTask<String, Void, JSONObject> {

    @Override
    protected JSONObject doInBackground(String... params) {
        // params must hold at least three strings, in the order type, offset, limit; with fewer,
        // indexing them throws on the background thread.
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", params[0]);
        map.put("offset", params[1]);
        map.put("limit", params[2]);
        HttpNet.RequestCallBackInfo info = HttpNet.Get(HttpInterfaceUri.RANK_HOST + "/ranklist.php", map);
        // Only a completed request with status 200 is parsed. A body that is not a JSON object
        // falls through to null, so the callback itself must check errno in a non-null result.
        if (info.RequestStatus && info.ServerStatusCode == 200) {
            try {
                return new JSONObject(info.ServerCallBackInfo);
            } catch (JSONException e) {
            }
        }
        return null;
    }
}
