/*
 * Shows a list of album pictures in a ViewPager, one inflated layout per entry, with a loading
 * image visible while each picture loads. The constructor picks one of two image libraries from
 * indexFrom. 2 and 3 use the shared Universal Image Loader instance, and any other value uses
 * xUtils; instantiateItem repeats the same test. choose decides whether each page reads the full
 * network URL, the icon URL or a local file. A tap on a photo is reported through the FastCallBack
 * with the page position. No pager state is saved, and every page is rebuilt after a data change.
 */
package com.obdario.dynamic.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.util.StringUtil;
import com.obdario.control.tools.AppLogs;
import com.obdario.model.entity.DragUserAlbumInfo;
import com.obdario.more.view.photo.PhotoView;
import com.obdario.more.view.photo.PhotoViewAttacher;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import yueliao.weiling.R;

public class MultiImagePagerAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private ArrayList<DragUserAlbumInfo> albumInfos;

	/**
	 * imageLoader and options are set only for indexFrom 2 or 3, and imageOptions only for other
	 * values; instantiateItem branches on the same test, so the unset pair is never read.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private ImageOptions imageOptions = null;

	/**
	 * Picks the path field for every page: 2 reads the full image URL, 1 the icon URL, and any
	 * other value the local saved file as a file URI.
	 */
	private int m_index = 0;
	/**
	 * Chooses the loader, the tap code and the view's scale type; 0 and 3 keep the whole photo
	 * visible with FIT_CENTER, other values crop it with CENTER_CROP.
	 */
	private int m_indexFrom = 0;
	private FastCallBack fastCallBack;

	public MultiImagePagerAdapter(Context mContext,ArrayList<DragUserAlbumInfo> images,int choose,int indexFrom,FastCallBack mFastCallBack) {
		super();
		albumInfos = images;
		// The cast means mContext must be an Activity, or a ClassCastException is thrown.
		inflater = ((Activity) mContext).getLayoutInflater();
		if(indexFrom == 2 || indexFrom == 3){

			imageLoader = ImageLoader.getInstance();
			// RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, and
			// power-of-two sampling lets the decoder shrink large pictures.
			options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(100))
			.build();

			// Decoded images kept in memory are capped at 336 by 336 pixels, and loading runs on
			// three worker threads below normal priority.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.threadPoolSize(3)
			.memoryCacheExtraOptions(336, 336)
			.diskCacheExtraOptions(336, 336, null)
			.memoryCache(new UsingFreqLimitedMemoryCache(6* 1024 *1024))
			.memoryCacheSize(16 * 1024 *1024) 
			.build();
			imageLoader.init(config);
		} else {
			ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();
			// Only the xUtils path uses this scale type; instantiateItem also sets the view's own
			// scale type, which decides how the bitmap is drawn.
			if (indexFrom == 1) {
				imageOptionsBuilder.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				imageOptionsBuilder.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			imageOptions = imageOptionsBuilder.setUseMemCache(true).build();
		}
		m_indexFrom = indexFrom;
		m_index = choose;
		fastCallBack = mFastCallBack;
	}

	/**
	 * Passes choose 0, so pages load from each entry's local saved file.
	 */
	public MultiImagePagerAdapter(Activity mContext,ArrayList<DragUserAlbumInfo> images,int indexFrom,FastCallBack mFastCallBack) {
		this(mContext,images,0,indexFrom,mFastCallBack);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the layout returned by instantiateItem, so it can be removed from the
		// pager directly.
		container.removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return albumInfos.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		DragUserAlbumInfo dragUserAlbumInfo = albumInfos.get(position);
		View imageLayout = inflater.inflate(R.layout.layout_dynamic_pic_look,
				view, false);
		
		final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
		final ImageView loading = (ImageView) imageLayout.findViewById(R.id.loading);
		String path = "";
		if(m_index == 2){
			path = dragUserAlbumInfo.m_imageNetWorkUrl;
		}else if(m_index == 1){
			path = dragUserAlbumInfo.m_icoNetWorkUrl;
		} else {
			path = "file:///" + dragUserAlbumInfo.m_saveName;
		}
		imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// The tap code is 4 when indexFrom is 0 and 3 for every other value, sent together
				// with this page's position.
				if (fastCallBack != null)
					fastCallBack.callback(m_indexFrom == 0?4:3,position);
			}
		});
		if (m_indexFrom != 0 && m_indexFrom != 3) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// With an empty path no load is started, and the page keeps whatever the layout shows.
		if(!StringUtil.stringEmpty(path)){
			if(m_indexFrom == 2 || m_indexFrom == 3){
				// loadImage does not bind the bitmap to any view, so onLoadingComplete sets it by
				// hand, which lets indexFrom 2 crop it first.
				imageLoader.loadImage(path, options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View loadingView) {
						loading.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View loadingView, FailReason failReason) {
						loading.setVisibility(View.GONE);
						loading.clearAnimation();
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View loadingView, Bitmap bitmap) {
						loading.setVisibility(View.GONE);
						loading.clearAnimation();

						try {
							if(bitmap != null && !bitmap.isRecycled()){
								if(m_indexFrom == 2){

									if (bitmap != null) {
										int orgHeight = bitmap.getHeight();
										int orgWidth = bitmap.getWidth();
										Bitmap dstBmp = null;

										// crop to a centered square
										if (orgWidth < orgHeight) {
											dstBmp = Bitmap.createBitmap(bitmap, 0, 0, orgWidth, orgWidth);
										} else {
											dstBmp = Bitmap.createBitmap(bitmap, orgWidth / 2 - orgHeight / 2, 0, orgHeight, orgHeight);
										}
										if (dstBmp != null) {
											imageView.setImageBitmap(dstBmp);
										}
									}
								} else { 
									imageView.setImageBitmap(bitmap);
								}
							}
						} catch (Exception e) {
							// Any failure while cropping or setting the bitmap is only logged; the
							// page then shows no picture.
							AppLogs.PrintAiliaoLog("===LoadingComplete===e==" + e.getMessage());
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View loadingView) {
						loading.setVisibility(View.GONE);
						loading.clearAnimation();
					}
				});
			} else {
				// xUtils binds the picture to the view itself, and the callback only toggles the
				// loading image.
				x.image().bind(imageView, path, imageOptions,new CustomBitmapLoadCallBack(loading));
			}
		}
		((ViewPager) view).addView(imageLayout, 0);
		// The layout itself is the page key that isViewFromObject compares against.
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so changes to
		// the list are shown.
		return POSITION_NONE;
	}
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No state is saved, and restoreState ignores whatever it is given.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
	
	/**
	 * Shows the loading image while xUtils waits, starts or downloads. It hides the image and
	 * stops its animation on success, error or cancel, and onFinished repeats this after any of
	 * them.
	 */
	public class CustomBitmapLoadCallBack implements Callback.ProgressCallback<Drawable>{
		
		private ImageView loading;
		
		public CustomBitmapLoadCallBack(ImageView holder){
			loading = holder;
		}
		
		

		@Override
		public void onWaiting() {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStarted() {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoading(long total, long current, boolean isDownloading) {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(Drawable result) {
			loading.setVisibility(View.GONE);
			loading.clearAnimation();
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			loading.setVisibility(View.GONE);
			loading.clearAnimation();
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {
			loading.setVisibility(View.GONE);
			loading.clearAnimation();
		}

		@Override
		public void onFinished() {
			loading.setVisibility(View.GONE);
			loading.clearAnimation();
		}
	     
	}
	
}
