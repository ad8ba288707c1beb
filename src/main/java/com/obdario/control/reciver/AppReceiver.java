/*
 * Single receiver for system and app broadcasts. Boot starts IICallService, and storage broadcasts
 * tell MediaManager whether the SD card is usable. Screen on and off update SCREEN_STATU, and a
 * custom action triggers SIP login. Actions not listed fall through with no effect.
 */
package com.obdario.control.reciver;

import android.content.Context;
import android.content.Intent;

import com.calmevik.sip.SipManager;
import com.obdario.control.tools.MediaManager;
import com.obdario.model.service.IICallService;

/**
 * @ClassName: AppReceiver
 * @Description: App 全局广播监听器
 */
public class AppReceiver extends ReceiverBase{
	
	
	// 屏幕状态
	public static  int SCREEN_STATU=0;
	
	
	/**
	 * 30 * 1000 = 30,000 ms, that is 30 seconds.
	 */
	private static final long LockPowerTimer=1000*30;
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, one hour.
	 */
	private static final long LockPowerAlterTimer=1000*60*60;
	
	public static  Object NetChangeCallLock = false;
				
	public static int IsBootRunAppModel=0;
			

	@Override
	public void onReceive(Context context, Intent intent) {
		String Action = intent.getAction();
		if(Intent.ACTION_BOOT_COMPLETED.equals(Action)){
			Intent fuGuIntent = new Intent(context, IICallService.class);
			context.startService(fuGuIntent);
		}else if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())){
			// 不做处理
		}else if(Intent.ACTION_MEDIA_MOUNTED.equals(Action)){
			MediaManager.SdCardStatus(true);
		}else if(Intent.ACTION_MEDIA_EJECT.equals(Action)||Intent.ACTION_MEDIA_UNMOUNTED.equals(Action)||Intent.ACTION_MEDIA_REMOVED.equals(Action)||Intent.ACTION_MEDIA_CHECKING.equals(Action)||Intent.ACTION_MEDIA_UNMOUNTABLE.equals(Action)||Intent.ACTION_MEDIA_SHARED.equals(Action)||Intent.ACTION_MEDIA_BAD_REMOVAL.equals(Action)||Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(Action)||Intent.ACTION_MEDIA_NOFS.equals(Action)||Intent.ACTION_MEDIA_SCANNER_STARTED.equals(Action)){
			MediaManager.SdCardStatus(false);
		}else if(Intent.ACTION_SCREEN_ON.equals(Action)){// 屏幕亮了
			// 0 means the screen is on and 1 means it is off.
			SCREEN_STATU=0;
		}else if(Intent.ACTION_SCREEN_OFF.equals(Action)){// 屏幕灭了
			SCREEN_STATU=1;
		}else if("yueliao.weiling.loginsip.action".equals(Action)){// 登录成功后注册SIP
			SipManager.getInstance().loginSip();
		}
	}
	
	
}
