/*
 * Picks device-specific helper implementations at run time. Each getter compares Config.g_version
 * with a threshold, loads a fixed class name through reflection and casts it to one of the nested
 * interfaces. It returns null when the threshold is not met or loading fails, so callers must
 * handle null. Only the PhonePlatform helper is kept in a static field; the other getters build a
 * new instance on each call.
 */
package com.obdario.control.phone;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.Camera;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;

import com.obdario.control.init.Config;
import com.obdario.control.util.Function;

import yueliao.weiling.R;

public class SystemPlatform {
	
	
	/**
	 * Cached result of GetPhonePlatformInstance. It stays null after a failed load, so the next
	 * call tries the reflection again.
	 */
	static PhonePlatform AppContactHelper = null;
	
	
	public static String GetEmptyUserName(){
		
		return Function.GetResourcesString(R.string.phone_contact_name_isempty);
		
	}
	
	
	/**
	 * A null argument gives false, because equals is called on the resource string and not on the
	 * argument.
	 */
	public static boolean CheckEmptyUserName(String ThisUserName){
		
		String EmptyUserName = GetEmptyUserName();
		if(EmptyUserName.equals(ThisUserName))
			return true;
		
		return false;
		
	}
	
	
	/**
	 * Exact model matches are tested first, so the substring test that returns 4 only catches
	 * other models containing that text. Code 5 needs both the product and the model strings to
	 * match, and any other device gives 0.
	 */
	public static int getSupperPlatformType(){
		if(Build.MODEL.equalsIgnoreCase("MI 2"))
			return 1;
		else if(Build.MODEL.equalsIgnoreCase("MI 2A"))
			return 2;
		else if(Build.MODEL.equalsIgnoreCase("MI 2S"))
			return 3;
		else if(Build.MODEL.toUpperCase().indexOf("MI 2")>-1)
			return 4;
		else if(Build.PRODUCT.equalsIgnoreCase("m0zn")&&Build.MODEL.equalsIgnoreCase("GTI9300"))
			return 5;
		return 0;
		
	}
	
	public static PhonePlatform GetPhonePlatformInstance(){
		if(AppContactHelper!=null)
			return AppContactHelper;
		try {
			Class<?> classHelper = null;
			// Version 5 and above loads the 2x class and lower versions load the 1x class. Any
			// reflection or cast failure is swallowed and ends in a null return.
			if(Config.g_version>=5){
				classHelper=Class.forName("com.acp.phone.PhonePlatform_2x");
			}else{
				classHelper=Class.forName("com.acp.phone.PhonePlatform_1x");
			}
			
			
			if(classHelper!=null){
				
				AppContactHelper=(PhonePlatform)classHelper.newInstance();
				return AppContactHelper;
			}
		} catch (Exception e) {}
		AppContactHelper=null;
		return AppContactHelper;
	}
	
	
	public static VideoPlatformChange GetVideoPlatformChange() {
		try {
			Class<?> classHelper = null;
			// Below version 9 no class is chosen, so null comes back without any reflection.
			if(Config.g_version>=9){
				classHelper=Class.forName("com.acp.phone.VideoCamerParmes9");
			}
			if(classHelper!=null){
				return (VideoPlatformChange)classHelper.newInstance();
			}
		} catch (Exception e) {}
		return null;
	}

    public static AppPlatformChange GetAppPlatformChange() {
        try {
            Class<?> classHelper = null;
            if(Config.g_version>=11){
                classHelper=Class.forName("com.acp.phone.AppPlatform_11");
            }
            if(classHelper!=null){
                return (AppPlatformChange)classHelper.newInstance();
            }
        } catch (Exception e) {}
        return null;
    }
	
	public static WebInit GetWebView() {
		try {
			Class<?> classHelper = null;
			if(Config.g_version>=7){
				classHelper=Class.forName("com.acp.phone.WebFrom_7");
			}
			if(classHelper!=null){
				return (WebInit)classHelper.newInstance();
			}
		} catch (Exception e) {}
		return null;
	}

	
	public static interface PhonePlatform{
		boolean sendSmsMessage(String destinationAddress,String scAddress, String text,PendingIntent sentIntent, PendingIntent deliveryIntent);
		void toneGeneratorPlayer(ToneGenerator tone,int playtype);
		Uri getPhoneContactContentUri();
	}
	
	public static interface VideoPlatformChange{
		Camera getFrontCamera();
		boolean setFps(Camera camera,int InputFps);
	}


    public static interface AppPlatformChange{
        void SetHardwareCancel_View(View view);
        void SetDatePicker(DatePicker view,int startyear,int endyear);
    }
	
	public static interface WebInit{
		void initWebView(WebView mWebCtrl,Context ctx);
		void initWebView_ToMain(WebView mWebCtrl,Context ctx);
	}

	

}
