/*
 * Friend utilities: takes the uppercase first pinyin letter of a name, and sends a remark-name
 * change request whose JSON reply is turned into an EventArges result. The pinyin converter is
 * created on first use and then shared through a static field.
 */
package com.obdario.model.net.entry;

import com.obdario.control.CallBack.EventArges;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.ToPY;
import com.obdario.control.util.Function;
import com.obdario.control.util.StringUtil;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;

import org.json.JSONObject;

import yueliao.weiling.R;

public class FriendHelper {


	public static ToPY toPY;
	public static String getPY(String input) {
		if(toPY == null) {
			toPY = new ToPY();
		}
		// Returns the uppercase first letter of the pinyin. An empty pinyin result gives an empty
		// string.
		String py = toPY.getFirstPY(input).toUpperCase();
		return py.length() > 0 ? py.substring(0, 1) : py;
	}
	
	/**修改好友备注
	 * @param friendid<br>	好友userid
	 * @param alia<br>	备注名
	 * @return
	 */
	public static EventArges editNoteName(long friendid, String alia){
		EventArges resultArges = new EventArges();
		
		HttpNet.RequestCallBackInfo hcb = HttpInterfaceUri.RequestFriendremark(friendid, alia);//调用HTTP接口
		if (hcb.RequestStatus && hcb.ServerStatusCode == 200) {
			try {
				String Result = hcb.ServerCallBackInfo;
				if (!StringUtil.StringEmpty(Result)) {//返回数据不为空
					JSONObject doc = OperateJson.ReadJsonString(Result, false);
							
					// A missing "errno" reads as -1 and therefore counts as a failure.
					if(OperateJson.getInt(doc, "errno", -1) == 0){
						resultArges.setSender(true);
					}else{
						resultArges.setSender(false);
					}
					resultArges.setEventAges(OperateJson.getString(doc, "content"));
				} else {//返回数据为空
					resultArges.setSender(false);
					resultArges.setEventAges(Function.GetResourcesString( R.string.http_network_response));
				} 
			} catch (Exception e) {
				// On a parse error the exception is only logged, and the result is returned
				// without a sender or message being set.
				AppLogs.PrintException(e);
			}
		} else {
			resultArges.setSender(false);
			resultArges.setEventAges(Function.GetResourcesString( R.string.http_network_response));
		}
				
		
		return resultArges;
	}
}
