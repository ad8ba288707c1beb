/*
 * Starts the image-viewing screens from the application object, so callers need no Activity. Each
 * method packs its arguments as intent extras under fixed keys that the target activities read.
 * Each also adds FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a
 * non-Activity context.
 */
package com.obdario.model.constant;

import android.content.Intent;

import com.obdario.control.init.AppSetting;
import com.obdario.dynamic.view.Multipic_LookBigImage;
import com.obdario.more.view.PhotosActivity;
import com.obdario.user.model.UserPhotos;

/**
 * 打开看图界面(调用处没有Context, 用应用实例以新任务打开)
 */
public class IntentManager {

    /**
     * 看大图
     * @param formIndex 0多图选择(可选中, chooseSize为已选张数), 1只看
     */
    public static void MultiPicLook(UserPhotos photos, int curretPage, int formIndex, int chooseSize) {
        Intent intent = new Intent(AppSetting.ThisApplication, Multipic_LookBigImage.class);
        // The extra keys, including curretPage, have to match exactly what Multipic_LookBigImage
        // reads; changing one here silently loses that value.
        intent.putExtra("userPhotos", photos);
        intent.putExtra("curretPage", curretPage);
        intent.putExtra("formIndex", formIndex);
        intent.putExtra("chooseSize", chooseSize);
        // Without this flag, startActivity on the application context throws at run time.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppSetting.ThisApplication.startActivity(intent);
    }

    /**
     * 翻看用户相册
     * @param isFromHead 由头像进入
     * @param isFromPhotos 由相册进入(相册按钮只是返回)
     */
    public static void toPhotos(String userid, UserPhotos photos, int curretPage, boolean isFromHead,
            String userNickname, boolean isFromPhotos) {
        // Same pattern as MultiPicLook, with the user id, nickname and entry flags added for the
        // album screen.
        Intent intent = new Intent(AppSetting.ThisApplication, PhotosActivity.class);
        intent.putExtra("userid", userid);
        intent.putExtra("userPhotos", photos);
        intent.putExtra("curretPage", curretPage);
        intent.putExtra("isFromHead", isFromHead);
        intent.putExtra("userNickname", userNickname);
        intent.putExtra("isFromPhotos", isFromPhotos);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppSetting.ThisApplication.startActivity(intent);
    }
}
