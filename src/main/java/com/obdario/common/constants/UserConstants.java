/*
 * Holds process-wide static state for user features and reads three chat settings from AppData's
 * string store. Each getter parses its stored value and falls back to a default when the value is
 * empty. Because every field is static, serializing an instance carries none of this state.
 */
package com.obdario.common.constants;

import com.obdario.common.util.StringUtil;
import com.obdario.control.init.AppData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserConstants implements Serializable{
    private static final long serialVersionUID = 1L;
    public static Map<String,String> userGuradGoldmap = new HashMap<String,String>();
    public static Map<String,String> userWatchName = new HashMap<String,String>();
    /**
     * setQuestionAsAnswer replaces this reference, so code still holding the old map sees no later
     * entries.
     */
    public static Map<String,Boolean> questionAsAnswer = new HashMap<String, Boolean>();
    public static List<String> secretaryID = new ArrayList<String>();


    public static Map<String, Boolean> getQuestionAsAnswer() {
        return questionAsAnswer;
    }

    public static void setQuestionAsAnswer(Map<String, Boolean> questionAsAnswer) {
        UserConstants.questionAsAnswer = questionAsAnswer;
    }

    /**
     * Returns true only when "chat_mode" equals "auto" exactly, with matching case; an empty value
     * or any other text gives false.
     */
    public static boolean getchatMode(){
        String chatMode = AppData.getStringData("chat_mode","");
        if (!StringUtil.stringEmpty(chatMode)){
            if (chatMode.equals("auto")){
                return true;
            }
        }
        return false;
    }

    /**
     * Parses "chat_lock" as a double and returns 0.0 when it is empty; a non-numeric value throws
     * NumberFormatException.
     */
    public static Double getUnlockTime(){
        String unlockTime = AppData.getStringData("chat_lock","");
        if (!StringUtil.stringEmpty(unlockTime)){
            return Double.parseDouble(unlockTime);
        }
        return 0d;
    }

    /**
     * Parses "chat_rate" as an int and defaults to 0 when it is empty; a non-numeric value also
     * throws NumberFormatException.
     */
    public static  int getchatRate(){
        int chatRate = 0;

        String Rate = AppData.getStringData("chat_rate","");
        if (!StringUtil.stringEmpty(Rate)){
            chatRate = Integer.parseInt(Rate);
        }
        return chatRate;
    }
}
