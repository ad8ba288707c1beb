/*
 * Animates GIF emoticons inside TextViews by stepping AnimationDrawable frames on a background
 * thread. setText parses the text, decodes each GIF into an AnimationDrawable placed as a span,
 * and registers the entry under a data key. start launches the thread that runs runExpainGif. Each
 * tick advances every entry's frames, asks its TextView to redraw, then merges entries queued in
 * m_addList. m_playModel, set by play, pause, stop and resetData, steers the loop, and
 * m_ThreadLock wakes the thread when it waits on an empty list.
 */
package com.obdario.chat.view.face;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.obdario.chat.view.VerticalImageSpan;
import com.obdario.chat.view.gif.GifOpenHelper;
import com.obdario.common.util.AppTool;
import com.obdario.common.util.TextViewContextListener;
import com.obdario.control.tools.AppLogs;
import com.sjb.util.Thread_Ext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 动态表情处理
 */
public class FaceGifHelper
{
    /**
     * Held weakly so this helper does not keep the context alive. Once the context is collected,
     * setText returns 0 and leaves the view untouched.
     */
    private WeakReference<Context> mContextWeakRef;    //弱引用

	/** 表情动画播放线程 **/
	Thread_Ext m_faceGifThread = null;
	
	/**
	 * Monitor the player thread waits on while there is nothing to animate; setText and stop
	 * notify it.
	 */
	Object m_ThreadLock = new Object();
	
	
	/** 当前正在播放表情的列表信息 **/
	LinkedHashMap<String, FaceGiftItemInfo> m_playFaceList = new LinkedHashMap<String, FaceGiftItemInfo>(10);
	
	/** 需要删除处理的列表函数 **/
	ArrayList<String> m_deleteList = new ArrayList<String>(2);
	
	/** 列表添加时的临时存储 **/
	LinkedHashMap<String, FaceGiftItemInfo> m_addList = new LinkedHashMap<String, FaceGiftItemInfo>(5);
	
	
	public int m_multiple = 1;
	
	/**
	 * Target length of one animation tick in milliseconds. The loop sleeps for whatever part of it
	 * the frame step did not use.
	 */
	public int m_facePlaySpeen = 240;
	
	/** 播放模式. <br>
	 * 1:全部都做播放功能， 2：全部暂  停， 0：全部 停止;-1:重置清空所有数据
	 * 
	 */
	int m_playModel = 1;
	
	/**
	 * 初始化
	 */
	public FaceGifHelper(Context context)
	{
        mContextWeakRef = new WeakReference<Context>(context);	//弱引用机制.
	}
	
	/**
	 * 解释当前gif表情动画
	 * @param gifReceId	Gif资源文件id
	 * @param gifFaceSize	表情宽高尺寸
	 * @return 返回解释后的播放对象
	 */
	public AnimationDrawable ExplainFace(int gifReceId, int gifFaceSize)
	{
		// 解释动画
		AnimationDrawable m_faceDrawableLis = new AnimationDrawable();
		GifOpenHelper gHelper =new GifOpenHelper();
		gHelper.setGifData(gifReceId);	//gifResid	
    	gHelper.Decode();
    	// The first frame comes from getImage and frames 1 to count-1 from getNextImage, each
    	// added with its own GIF delay.
    	BitmapDrawable	firstFrame = new BitmapDrawable(gHelper.getImage());
    	m_faceDrawableLis.addFrame(firstFrame,gHelper.getDelay(0));
    	for (int i = 1; i < gHelper.getFrameCount(); i++) {			
	    	BitmapDrawable	nextFrame = new BitmapDrawable(gHelper.getNextImage());
			m_faceDrawableLis.addFrame(nextFrame,gHelper.getDelay(i));
		}
		// Each frame is drawn as a square of the given size, and setOneShot(false) makes the
		// animation loop.
		m_faceDrawableLis.setBounds(0, 0, gifFaceSize, gifFaceSize);
		m_faceDrawableLis.setOneShot(false);
		return m_faceDrawableLis;
	}
	
	/**
	 * 设置要解释的文本串
	 * @param Text
	 * @param imgGetter
	 * @param gifImgGetter
	 */
	public int setText(String dataKey, TextView tv,String Text,FaceUtil.MyFaceImageGetter imgGetter,FaceUtil.MyFaceImageGetter gifImgGetter)
	{
		return setText(dataKey, tv, Text, imgGetter, gifImgGetter, false);
	}
	
	/**
	 * Checks the play list first, then the pending list. An unknown key, or an exception thrown
	 * while reading, yields 0.
	 */
	public int getTextGifCount(String dataKey){
		try {
			if (m_playFaceList.containsKey(dataKey)) {
				return m_playFaceList.get(dataKey).getGifFaceCount();
			}else if (m_addList.containsKey(dataKey)) {
				return m_addList.get(dataKey).getGifFaceCount();
			}
		} catch (Exception e) {
		}

		return 0;
	}
	
	/**
	 * 设置要解释的文本串
	 * @param tv			要显示的textview
	 * @param Text			要解释的字符串
	 * @param imgGetter		静态表情实例
	 * @param gifImgGetter	动态表情实例
	 * @param checkSystemText 是否解释系统表情
	 * @return 0：没有gif表情或上下文已释放，1：解释文本成功，有gif表情信息
	 */
	public int setText(String dataKey, TextView tv,String Text,FaceUtil.MyFaceImageGetter imgGetter,FaceUtil.MyFaceImageGetter gifImgGetter, boolean checkSystemText)
	{
        Context m_context = mContextWeakRef.get();	//弱引用机制.
		if (m_context == null)
		{
			return 0;
		}
		
		FaceGiftItemInfo newItemInfo = new FaceGiftItemInfo();
		
		// The parse fills newItemInfo with the GIF count. The tag object, built only when
		// checkSystemText is true, is passed through unchanged.
		Spanned spandToshow = FaceUtil.GetFaceShowString(Text, imgGetter, true, newItemInfo, checkSystemText ? new TextViewContextListener.MyAppTextTag(m_context) : null);
		//解析完成，放回动画信息
		
		AppLogs.PrintLog("chatview", spandToshow.toString());
		
		if (newItemInfo.m_gifCount > 0)
		{
			// Runs only when the parse counted at least one GIF.
			FaceUtil.FormatGifFace(spandToshow, newItemInfo);
		}
		
		// Text with no GIF positions is shown as static text with link handling. It never enters
		// the play list, so the thread has nothing to animate for it.
		if (newItemInfo.m_faceParmes == null || newItemInfo.m_faceParmes.size() <= 0)
		{
			tv.setText(spandToshow);
			TextViewContextListener.ContextListener(m_context, tv);	//支持超链接
			tv.setMovementMethod(LinkMovementMethod.getInstance());	//支持超链接
			return 0;
		}
		
		newItemInfo.m_dataKey = dataKey;
		newItemInfo.m_textView = tv;
		tv.setText(spandToshow);
		// The spannable returned here is kept on the entry. The GIF spans are set on it, and it is
		// the text the thread's redraws show.
		newItemInfo.m_textViewSpanableString = TextViewContextListener.ContextAdapter(m_context, tv); //支持动态表情
		
		//====================支持动态表情 Start======================
		tv.setMovementMethod(LinkMovementMethod.getInstance());	//支持超链接

		//解释动画
		for (FaceGifParme gifParmes: newItemInfo.m_faceParmes)
		{
			// Each GIF is decoded at 20 sp converted to pixels and drawn over the characters from
			// m_start to m_end as a vertically aligned image span.
			gifParmes.m_faceDrawableLis = ExplainFace(gifParmes.m_faceRecsId, AppTool.sp2px(m_context, 20));
			
			VerticalImageSpan span = new VerticalImageSpan(gifParmes.m_faceDrawableLis);
			newItemInfo.m_textViewSpanableString.setSpan(span, gifParmes.m_start, gifParmes.m_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
		}

		tv.setText(newItemInfo.m_textViewSpanableString);	//支持动态表情

		//====================支持动态表情 End======================

		//处理当前要解释列表
		synchronized (m_playFaceList)
		{
			// An entry goes straight into the play list only while that list is empty and the loop
			// has no entries to iterate. Otherwise it is queued and merged by the thread at the
			// end of its current tick, so the map is not changed while the loop iterates it. A
			// repeated key replaces the earlier entry.
			if (m_playFaceList.size() <= 0)
			{
				m_playFaceList.put(dataKey, newItemInfo);
				
			}
			else
			{
				//添加到临时列表上 m_addList
				synchronized (m_addList)
				{	m_addList.put(dataKey, newItemInfo);
				}
			}
		}
		//唤醒，通知该工作的业务处理进度
		synchronized (m_ThreadLock)
		{
			// Wakes the thread if it is waiting on an empty list, so the new entry starts
			// animating at once.
			m_ThreadLock.notify();
		}
		
		return 1;
	}
	
	/**
	 * 停止当前条目的动画效果
	 * @param deleteDataKey
	 */
	public void stopItem(String deleteDataKey)
	{
		try
        {
	        // Only entries already in the play list are marked. The loop then skips that entry's
	        // frame steps and redraws, but the entry stays in the list.
	        if (m_playFaceList.containsKey(deleteDataKey)) 
	        {
	        	m_playFaceList.get(deleteDataKey).m_continue = true;
	        }
        }
        catch (Exception e)
        {
        }
	}
	
	public void start()
	{
		m_faceGifThread = new Thread_Ext()
		{
			@Override
			public void run()
			{
				runExpainGif();
			}
		};
		// The loop reads its running flag through m_faceGifThread, so the field is set before the
		// thread starts.
		m_faceGifThread.ThreadKeepRunning = true;
		// Priority 2 is below normal, so the animation thread yields to other work.
		m_faceGifThread.setPriority(2);
		m_faceGifThread.start();
	}
	
	/**
	 * 开始
	 */
	public void play()
	{
		m_playModel = 1;
	}
	
	/**
	 * 暂停
	 */
	public void pause()
    {
		m_playModel = 2;
    }
	
	/**
	 * 停止播放
	 */
	public void stop()
	{
		// Mode 0 makes the loop break at its next check. The notify releases a thread waiting on
		// an empty list so it can see the mode and exit, after which it clears all three lists.
		m_playModel = 0;
		if (m_faceGifThread != null)
		{
			m_faceGifThread.stopEx();
		}
		try
		{
			synchronized (m_ThreadLock)
			{
				m_ThreadLock.notify();
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * 重置清空所有数据
	 */
	public void resetData()
	{
		// Mode -1 makes the loop end its current tick early and then idle in one-second sleeps
		// until play sets mode 1 again.
		m_playModel = -1;
		try
        {
	        synchronized (m_playFaceList)
	        {
	        	m_playFaceList.clear();
            }
	        synchronized (m_addList)
	        {
	        	m_addList.clear();
            }
	        synchronized (m_deleteList)
	        {
	        	m_deleteList.clear();
            }
        }
        catch (Exception e)
        {
        }
	}
	
	private void runExpainGif()
	{
		// Each pass exits on mode 0 and idles on modes 2 and -1. Otherwise it advances one frame
		// of every entry not marked by stopItem, merges queued entries and sleeps out the rest of
		// the tick. When there are no entries it waits on m_ThreadLock until notified.
		while (m_faceGifThread.ThreadKeepRunning)
		{
			try
			{
				if (m_playModel == 0)
				{
					break;
				}
				if (m_playModel == 2 || m_playModel == -1)
				{
					SystemClock.sleep(1000);
					continue;
				}
				
				if (m_playFaceList.size() > 0)
				{
					long timer = System.currentTimeMillis();

					//处理当前要显示的表情.
					try
                    {
	                    for (Map.Entry<String, FaceGiftItemInfo> gifItem: m_playFaceList.entrySet())
	                    {
	                    	if (gifItem.getValue().m_continue)
	                    	{
	                    		continue;
	                    	}

	                    	//处理每个表情
	                    	for (FaceGifParme gifParmes: gifItem.getValue().m_faceParmes)
	                    	{
	                    		// The index is post-incremented and reset to 0 when it reaches the
	                    		// frame count. Example: with 3 frames it shows 0, 1, 2, 0, and so
	                    		// on.
	                    		gifParmes.m_faceDrawableLis.selectDrawable(gifParmes.m_drawableFamIndex++);
	                    		if (gifParmes.m_drawableFamIndex == gifParmes.m_faceDrawableLis.getNumberOfFrames())
	                    		{
	                    			gifParmes.m_drawableFamIndex = 0;
	                    		}
	                    		if (m_playModel == 2 || m_playModel == -1)
	                    		{
	                    			break;
	                    		}
	                    	}
	                    	if (m_playModel == 2 || m_playModel == -1)
	                    	{
                    			break;
                    		}
	                    	
	                    	// postInvalidate is used because this code runs off the UI thread.
	                    	gifItem.getValue().m_textView.postInvalidate();

	                    }
                    }
                    catch (Exception e){}
					
					// In reset mode the queues are left alone, since resetData clears them itself.
					if (m_playModel != -1)
					{
						//一个循环，更新列表
						//添加当前需要解释的数据.
						synchronized (m_addList)
				        {
							if (m_addList.size() > 0)
							{
								m_playFaceList.putAll(m_addList);
							}
							m_addList.clear();
				        }
						
						//删除当前需要删除的数据.
						synchronized (m_deleteList)
						{
							if (m_deleteList.size() > 0)
							{
								Iterator<String> deleteIterator = m_deleteList.iterator();
								while (deleteIterator.hasNext())
								{
									m_playFaceList.remove(deleteIterator.next());
								}
							}
							m_deleteList.clear();
						}
					}

					
					// Example: with the default 240 ms tick and 40 ms spent updating, the thread
					// sleeps 200 ms. A tick that ran over 240 ms gets no sleep.
					timer = m_facePlaySpeen - (System.currentTimeMillis() - timer) ;
					if (timer > 0)
					{
						SystemClock.sleep(timer);
					}
				}
				else
				{
					synchronized (m_ThreadLock)
					{
						m_ThreadLock.wait();
					}
				}
			}
			catch (Exception e)
			{
				// Any exception, including an interrupt during wait, is swallowed, and the loop
				// pauses 300 ms before the next pass.
				SystemClock.sleep(300);
			}
		}
		// After the loop ends, all three lists are emptied so no TextView stays referenced.
		synchronized (m_addList)
        {
        	m_addList.clear();
        }
		synchronized (m_deleteList)
        {
        	m_deleteList.clear();
        }
		synchronized (m_playFaceList)
        {
        	m_playFaceList.clear();
        }
	}
	
	//动态表情处理信息.
	protected class FaceGiftItemInfo {
		String m_dataKey = "";
		/**
		 * When true, the player thread skips this entry; stopItem sets it.
		 */
		boolean m_continue = false;
		int m_gifCount = 0;
		TextView m_textView = null;
		ArrayList<FaceGifParme> m_faceParmes = null;
		SpannableStringBuilder m_textViewSpanableString = null;
		
		/**
		 * 返回动态表情个数
		 * @return
		 */
		public int getGifFaceCount(){
			return m_faceParmes == null ? 0 : m_faceParmes.size();
		}
	}
	
	//动态表情解释的参数结构体.
	protected static class FaceGifParme {
		public int m_start;	//开始的位置
		public int m_end;	//结束的位置
		public String m_faceId;
		public int m_faceRecsId = 0;
		AnimationDrawable m_faceDrawableLis = null;
		/**
		 * Frame to show next, advanced once per tick by the player thread.
		 */
		protected byte m_drawableFamIndex = 0; //frame 索引
	}
}
