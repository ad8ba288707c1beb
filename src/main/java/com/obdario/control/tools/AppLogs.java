/*
 * Controls file and logcat logging. A level and a type held in static fields decide what reaches
 * the file. InitLogs loads them from shared preferences after checking a stored hash, and falls
 * back to setDefault when the check fails; saveLogs changes them and persists them. WriteLog
 * echoes to logcat, then asks checkCanWriteLog before appending a timestamped block to the single
 * file from getLogPath. The PrintLog overloads write only to logcat, and only while
 * AppSetting.ThisAppRunOnDebug is set.
 */
package com.obdario.control.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obdario.control.init.AppSetting;
import com.obdario.control.util.Function;
import com.obdario.model.net.HttpInterfaceUri;
import com.weihua.tools.Base64;

import java.io.File;
import java.io.FileOutputStream;

public class AppLogs {

    /**
     * Both fields start as NONE, which blocks file writes until InitLogs, setDefault or saveLogs
     * runs.
     */
    static LogsLevel m_level = LogsLevel.NONE;
    static LogsType m_logType = LogsType.NONE;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    static final long m_maxFileLength = 1024 * 1024 * 5;//	日志大小
    // 存储型信息日志等级
    public enum LogsLevel {
        NONE(0),	// 不存储
        Program(1),
        Comm(2),
        UI(3),
        Normal(4),
        All(5); // 所有都记录

        //定义一个private的变量
        private int code = 0;
        //定义一个private的构造函数
        private LogsLevel(int code) {
            this.code = code;
        }
        //定义get函数
        public int getCode() {
            return code;
        }

        /**
         * Unknown codes such as 7 fall back to NONE, which turns file logging off.
         */
        public static LogsLevel valueOfDefault(int code) {
            for (LogsLevel item : LogsLevel.values()) {
                if(item.getCode()==code)
                    return item;
            }
            return LogsLevel.NONE;
        }
    }

    public enum LogsType {
        NONE(0),
        Socket_comm(1),
        Comm(2),
        UI(3),
        Normal(4);
        //定义一个private的变量
        private int code = 0;
        //定义一个private的构造函数
        private LogsType(int code) {
            this.code = code;
        }
        //定义get函数
        public int getCode() {
            return code;
        }

        public static LogsType valueOfDefault(int code) {
            for (LogsType item : LogsType.values()) {
                if(item.getCode()==code)
                    return item;
            }
            return LogsType.NONE;
        }
    }

    /**
     * Debug runs or the ThisWriteLog flag enable everything, with level All and type Normal.
     * Otherwise both are NONE and nothing reaches the file.
     */
    static void setDefault(){
        if(AppSetting.ThisAppRunOnDebug||AppSetting.ThisWriteLog){
            m_level=LogsLevel.All;
            m_logType=LogsType.Normal;
        }else{
            m_level=LogsLevel.NONE;
            m_logType=LogsType.NONE;
        }


    }

    public static void InitLogs(){
        SharedPreferences app_configfile= AppSetting.ThisApplication.getSharedPreferences("user_sjb", Context.MODE_PRIVATE);
        int llevel=app_configfile.getInt("ll_l", 0);
        int ltype=app_configfile.getInt("ll_t", 0);
        int llhase=app_configfile.getInt("ll_h", 0);
        // When ThisWriteLog is set, the stored values are ignored. Otherwise the stored pair is
        // accepted only if ll_h equals the hash of the Base64 text of the two numbers joined as
        // decimals; for level 5 and type 4 that text encodes "54". Any mismatch goes to
        // setDefault.
        if(AppSetting.ThisWriteLog||Base64.encodeToString(String.valueOf(llevel)+String.valueOf(ltype), 2).hashCode()!=llhase){
            setDefault();
            return;
        }
        m_level=LogsLevel.valueOfDefault(llevel);
        m_logType=LogsType.valueOfDefault(ltype);
    }

    /**
     * The new settings apply at once, even if the commit then fails. The stored codes are
     * normalized enum codes, but the hash covers the raw arguments. An unknown level such as 9 is
     * saved as 0 with a hash built from "9" plus the type, so InitLogs later rejects the pair and
     * uses setDefault.
     */
    public static boolean saveLogs(int level,int ltype){
        m_level= LogsLevel.valueOfDefault(level);
        m_logType=LogsType.valueOfDefault(ltype);
        try {
            SharedPreferences app_configfile= AppSetting.ThisApplication.getSharedPreferences("user_sjb", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = app_configfile.edit();
            edit.putInt("ll_l", m_level.getCode());
            edit.putInt("ll_t", m_logType.getCode());
            edit.putInt("ll_h", Base64.encodeToString(String.valueOf(level)+String.valueOf(ltype), 2).hashCode());
            return edit.commit();
        } catch (Exception e) {}
        return false;
    }

    /**
     * The level sets the lowest type code allowed: Program 1, Comm 2, UI 3, Normal 4, and All
     * accepts anything. With level UI, a Comm entry is refused (2 < 3) and a Normal entry (4)
     * passes. m_logType matters only when it is NONE, which blocks everything.
     */
    public static boolean checkCanWriteLog(AppLogs.LogsType logiType){
        if(m_level.getCode()==LogsLevel.NONE.getCode()||m_logType.getCode()==LogsType.NONE.getCode())return false;
        switch (m_level) {
            case UI:
                if (logiType.getCode() < LogsType.UI.getCode()) return false;
                break;
            case Comm:
                if (logiType.getCode() < LogsType.Comm.getCode()) return false;
                break;
            case Normal:
                if (logiType.getCode() < LogsType.Normal.getCode()) return false;
                break;
            case NONE:
                return false;
            case Program:
                if (logiType.getCode() < LogsType.Socket_comm.getCode()) return false;
                break;
            case All:
                break;
            default:
                return false;
        }
        return true;
    }

    public static String getLogPath(){
        // Every entry goes to one fixed file name under the AppLog media folder.
        return MediaManager.CreateMediaPath(MediaManager.MediaModel.AppLog,MediaManager.FileType.None,"tempfile.x");
    }

    public static void DeleteLog(){
        try {
            MediaManager.DeleteFile(getLogPath());
        } catch (Exception e) {}
    }

    public static void UploadLog(){
        try {
            MediaManager.GetCheckFileExistsObject(getLogPath());
        } catch (Exception e) {}
    }

    public static void uploadErrorMsg(String msg) {
        HttpInterfaceUri.UploadErrorLog(msg);
    }

    public static void WriteLog(AppLogs.LogsType logiType,String data) {
    	WriteLog(logiType,logiType.toString(),data);
    }

    public static void WriteLog(AppLogs.LogsType logiType,String tag,String data) {
        WriteLog(logiType, tag, data, null);
    }

    public static void WriteLog(AppLogs.LogsType logiType,String tag,String data,Exception exception) {
        // The logcat echo runs before the null and filter checks, so debug runs see every message
        // even when nothing is written to the file.
        if(AppSetting.ThisAppRunOnDebug){
            try {
                if(exception!=null)
                    Log.e("obdario", data==null?"":data,exception);
                else PrintLog(tag, data);
            } catch (Exception e) {}
        }
        try {
            if(data==null)return;
            if(!checkCanWriteLog(logiType))return;
            File file = new File(getLogPath());
            // The file is opened in append mode so entries pile up across calls. Each entry is a
            // separator, a timestamp, the tag and the message, encoded as UTF-8.
            FileOutputStream fosto = new FileOutputStream(file,true);
            StringBuilder sbu=new StringBuilder();
            sbu.append("\r\n\r\n=====================================\r\n");
            sbu.append("timer:"+Function.GetFormatDateTime()+"\r\n");
            sbu.append("tag:"+tag+"\r\n");
            sbu.append("msg:\r\n"+(data==null?"null":data)+"\r\n");
            fosto.write(sbu.toString().getBytes("UTF-8"));
            fosto.flush();
            fosto.close();
        } catch (Exception e) {
            // A failed write is only reported to logcat, and only in debug runs; the entry itself
            // is lost.
            PrintLog(Log.ERROR,tag,data);
        }
    }

    public static void PrintException(Exception message){
        if(AppSetting.ThisAppRunOnDebug)
            Log.e("obdario", Log.getStackTraceString(message));
    }

    public static void PrintLog(String Tag, String log) {
        PrintLog(Log.WARN, Tag, log);
    }

    public static void PrintLog(String l) {
        PrintLog("obdario", l);
    }

    /**
     * Same as PrintLog, but at ERROR level with the "obdario" tag.
     */
    public static void PrintAiliaoLog(String l) {
        PrintLog(Log.ERROR, "obdario", l);
    }

    /**
     * Null messages are dropped, and unrecognized priorities are written at WARN.
     */
    public static void PrintLog(int LagType, String Tag, String log) {
        if(!AppSetting.ThisAppRunOnDebug||log==null)return;
        switch (LagType) {
            case Log.DEBUG:
                Log.d(Tag,log);
                break;
            case Log.ERROR:
                Log.e(Tag,log);
                break;
            case Log.INFO:
                Log.i(Tag,log);
                break;
            case Log.VERBOSE:
                Log.v(Tag, log);
                break;
            case Log.WARN:
                Log.w(Tag, log);
                break;
            default:
                Log.w(Tag, log);
                break;
        }
    }
}
