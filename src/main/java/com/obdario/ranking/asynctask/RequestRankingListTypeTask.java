/*
 * Fetches the ranking list type from the server on a background thread and saves it in app data
 * for later reads. It stores the value only when the HTTP call succeeds with status 200 and the
 * JSON body has errno 0.
 */
package com.obdario.ranking.asynctask;

import com.obdario.common.asynctask.SimpleAsyncTask;
import com.obdario.control.init.AppData;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 冠绝榜请求类型
 *
 */
public class RequestRankingListTypeTask extends SimpleAsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        HttpNet.RequestCallBackInfo fGk = HttpInterfaceUri.getFirstGKlist();
        // The request time is saved before the result is checked, so failed requests also refresh
        // it.
        AppData.setLongData("reqLastGkTime", System.currentTimeMillis());
        if (fGk.RequestStatus && fGk.ServerStatusCode == 200) {
            try {
                JSONObject json = new JSONObject(fGk.ServerCallBackInfo);
                // If errno is absent, the -1 default makes this check fail, so nothing is saved.
                if (json.optInt("errno", -1) == 0) {
                    AppData.setStringData("ranklist_type", json.getString("ranklist"));
                }
            } catch (JSONException e) {

            }
        }
        return null;
    }

}
