/*
 * Keeps app-wide shared instances: one Gson and the ImageLoader singleton, which init configures
 * with memory and disk caching by default.
 */
package com.obdario.common;

import android.app.Application;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 全局共用的对象：Gson与图片加载器
 */
public class Globals {

	public static Gson gson = new Gson();
	/**
	 * The library singleton; it still needs init before images can be displayed.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	/** 配置图片加载器：默认在内存和磁盘中缓存 */
	public static void init(Application application) {
		// Only the first call configures the loader; later calls change nothing.
		if (!imageLoader.isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
			imageLoader.init(new ImageLoaderConfiguration.Builder(application).defaultDisplayImageOptions(options).build());
		}
	}
}
