/*
 * Base receiver whose static helpers stamp outgoing intents with the application object's hashCode
 * under "receiver_uuid" and later compare it. This lets a receiver tell whether an intent went
 * through SendBroadcast from this application instance.
 */
package com.obdario.control.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdario.control.init.AppSetting;

/**
 * @ClassName: ReceiverBase
 * @Description: APP 广播基类
 */
public class ReceiverBase extends BroadcastReceiver{
	
	public static void setIntentAuthentication(Intent intnet){
		if(intnet!=null)
			intnet.putExtra("receiver_uuid", AppSetting.ThisApplication.hashCode());
	}
	

	public static void SendBroadcast(Context context,Intent intnet){
		if(intnet==null)
			intnet=new Intent();
		setIntentAuthentication(intnet);
		context.sendBroadcast(intnet);
	}
	
	public static boolean CheckBroadcastAuthentication(Intent intnet){
		if(intnet==null)
			return false;
		// An intent without the extra reads as 0.
		int uuid = intnet.getIntExtra("receiver_uuid", 0);
		if(uuid==AppSetting.ThisApplication.hashCode())
			return true;
		return false;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
	}
	
	
	
}
