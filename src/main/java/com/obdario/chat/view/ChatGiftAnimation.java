/*
 * Plays a three-stage gift animation on a square image inside a FrameLayout. The stages are entry
 * (fade in, grow 0→1, slide to a resting height), a bounce growth 1→2 while held in place, and
 * exit (fade out, shrink 2→0, slide off). One shared listener chains them: before each stage
 * starts, m_runModel is set to tell onAnimationEnd which stage comes next. start() guards against
 * overlap with m_playing and calls back type 0 at the start; the end of the exit stage hides the
 * view and calls back type 1.
 */
package com.obdario.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdario.common.util.AppTool;
import com.obdario.control.CallBack.FastCallBack;
import com.obdario.control.util.MyRingAudio;
import com.weihua.contants.Constants;

import yueliao.weiling.R;

public class ChatGiftAnimation extends FrameLayout {
	
	public Context		m_context;
	private ImageView	m_iv_giftImage;
	/**
	 * Opaque value stored for the caller; the animation itself never reads it.
	 */
	private Object		m_tag					= null;

	public FastCallBack	m_viewCallBack			= null;
    /**
     * Chooses the second argument passed to the gift sound: 1 when false, 5 when true.
     */
    public boolean      m_isTruth				= false;
	public boolean		m_playing				= false;
	/**
	 * 2 when sending a gift, 1 when receiving; chooses the slide path, the resting height and the
	 * sound.
	 */
	int					m_model					= 1;
	
	/**
	 * One listener serves all three stages; m_runModel values 1, 2 and 0 mean the entry, bounce
	 * and exit stage just ran.
	 */
	MyAnimationListener	m_animationListener_gift	= new MyAnimationListener()
												{
													@Override
													public void onAnimationStart(Animation animation)
													{
														// The sound plays only when the entry stage starts,
														// and not while the SIP helper reports an active
														// call.
														if (m_runModel == 1 && !Constants.m_pjSipHelper.isEngagedInCall())
															PlayGiftMusic();
													}

													@Override
													public void onAnimationRepeat(Animation animation)
													{
													}

													@Override
													public void onAnimationEnd(Animation animation)
													{
														if (this.m_runModel == 1)
															ScaleGiftAnimation();
														else if (this.m_runModel == 2)
															CloseGiftAnimation();
														else if (this.m_runModel == 0)
														{
															// After the exit stage, the image and the whole view
															// are hidden and m_playing is cleared, so start()
															// works again.
															m_iv_giftImage.setVisibility(View.GONE);
															m_playing = false;
															setVisibility(View.GONE);
															callBack(1);
														}

													}
												};

	public ChatGiftAnimation(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_context = context;
		init();
	}

	public ChatGiftAnimation(Context context)
	{
		this(context, null);
	}

	void init()
	{
		LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.control_chatgift_animation, this, true);

		m_iv_giftImage = (ImageView) findViewById(R.id.control_chatgiftanimation_image);
		// The image is a square one third of the screen width, e.g. 1080 px gives 360 × 360.
		int val = AppTool.getScreenWidth() / 3;
		ViewGroup.LayoutParams lp = m_iv_giftImage.getLayoutParams();
		if (lp == null)
			lp = new ViewGroup.LayoutParams(val, val);
		else
		{
			lp.height = val;
			lp.width = val;
		}
		m_iv_giftImage.setLayoutParams(lp);
	}

	void callBack(int type)
	{
		if (m_viewCallBack != null)
			m_viewCallBack.callback(type, this);
	}

	public void setAnimationTag(Object info)
	{
		m_tag = info;
	}

	public Object getAnimationTag()
	{
		return m_tag;
	}

	public boolean start(boolean SendGift)
	{
		return start(SendGift, false);
	}

	public boolean start(boolean SendGift, boolean isTruth)
	{
		// A request made while an animation is running returns false and is dropped, not queued.
		if (m_playing)
			return false;

		m_playing = true;
		m_isTruth = isTruth;

		m_model = SendGift ? 2 : 1;
		// Listeners hear type 0 before the view becomes visible and the entry stage starts.
		callBack(0);
		setVisibility(View.VISIBLE);
		showGiftAnimation();
		return true;
	}

	/**
	 * Hides the view at once without calling back type 1, unlike the natural end of the exit
	 * stage.
	 */
	public void stop()
	{
		try
		{
			m_iv_giftImage.setAnimation(null);
			m_iv_giftImage.setVisibility(View.GONE);
		} catch (Exception e)
		{
		}
		m_playing = false;
		setVisibility(View.GONE);
	}

	public void setGiftResource(Bitmap bitmap)
	{
		m_iv_giftImage.setImageBitmap(bitmap);
	}

	// 【显示走入动画】
	void showGiftAnimation()
	{

		// With true, every child animation uses the set's AccelerateInterpolator.
		AnimationSet animationList = new AnimationSet(true);
		animationList.setInterpolator(new AccelerateInterpolator());
		animationList.addAnimation(getAlpha(false,1500));
		animationList.addAnimation(getScale(0,1500));
		animationList.addAnimation(getTranslate(0,1500, m_model == 2));

		m_animationListener_gift.m_runModel = 1;
		animationList.setAnimationListener(m_animationListener_gift);
		// 保持动画运行结束后的状态
		animationList.setFillAfter(true);
		m_iv_giftImage.setVisibility(View.VISIBLE);
		m_iv_giftImage.startAnimation(animationList);
	}

	// 【礼物音效】
	void PlayGiftMusic()
	{
		// The first argument is 4 for a received gift (m_model 1) and 5 for a sent one.
		MyRingAudio.instance().imMessagePlay(m_model == 1 ? 4 : 5,
												!m_isTruth ? 1 : 5
		);
	}

	// 【缩放动画】
	void ScaleGiftAnimation()
	{
		AnimationSet animationList = new AnimationSet(true);
		animationList.setInterpolator(new BounceInterpolator());
		animationList.addAnimation(getScale(2,1500));
		// A 10 ms slide from t_y to t_y with fillAfter keeps the image at its resting height while
		// the 1500 ms bounce growth runs.
		animationList.addAnimation(getTranslate(2,10, m_model == 2));

		m_animationListener_gift.m_runModel = 2;
		animationList.setAnimationListener(m_animationListener_gift);
		animationList.setFillAfter(true);

		m_iv_giftImage.startAnimation(animationList);
	}

	// 【关闭动画】
	void CloseGiftAnimation()
	{

		AnimationSet animationList = new AnimationSet(true);
		animationList.setInterpolator(new AccelerateInterpolator());
		animationList.addAnimation(getAlpha(true,1500));
		animationList.addAnimation(getScale(1,1500));
		animationList.addAnimation(getTranslate(1,1500, m_model == 2));
		m_animationListener_gift.m_runModel = 0;
		animationList.setAnimationListener(m_animationListener_gift);
		animationList.setFillAfter(true);
		m_iv_giftImage.startAnimation(animationList);
	}

	/***
	 * @param isHide 是否隐藏
	 * @param showTimer 显示时间
	 */
    AlphaAnimation getAlpha(boolean isHide,long showTimer){
		// Opacity goes 0→1 when showing and 1→0 when hiding, over showTimer ms.
		AlphaAnimation alp = new AlphaAnimation(isHide?1:0,isHide?0:1);
		alp.setDuration(showTimer);
    	return alp;
    }
	/***
     * 
	 * @param type 0 显示 1隐藏 2缩放中心显示
	 * @param showTimer 显示时间
     */
    ScaleAnimation getScale(int type,long showTimer){
    	ScaleAnimation mLitteAnimation = null;
    	// Every type scales around the image centre: 0 grows 0→1, 1 shrinks 2→0, 2 grows 1→2. Only
    	// 0–2 may be passed, since any other leaves the animation null before setDuration.
    	switch (type)
		{ 
		case 0:
			mLitteAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;  
		case 1:  
			mLitteAnimation = new ScaleAnimation(2, 0, 2, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;  
		case 2: 
			mLitteAnimation = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;  
		default:  
			break;  
		};

    	mLitteAnimation.setDuration(showTimer);
    	return mLitteAnimation;
    }
    
    /***
     * @param type 0 显示 1隐藏 2缩放中心显示
     * @param showTimer 显示时间
     * @param SendModel 是否发送
     */
    TranslateAnimation getTranslate(int type,long showTimer,boolean SendModel){
    	// Measuring against the screen size gives a width to use when the layout params lack a
    	// positive one.
    	m_iv_giftImage.measure(MeasureSpec.makeMeasureSpec(AppTool.getScreenWidth(), MeasureSpec.AT_MOST),
    			MeasureSpec.makeMeasureSpec(AppTool.getScreenHeight(), MeasureSpec.AT_MOST));
    	
        float val = (float)m_iv_giftImage.getMeasuredWidth();
    	ViewGroup.LayoutParams lp = m_iv_giftImage.getLayoutParams();
    	if(lp != null && lp.width > 0){
        	val = (float)lp.width;
    	}
    	
    	 // The offsets are fractions of the parent, and t_x centres the image horizontally: 360 px
    	 // on a 1080 px screen gives (1 − 1/3)/2 ≈ 0.333.
    	 float t_x = (1 - val/AppTool.getScreenWidth())/2;
    	 float t_y = SendModel ? 0.4F : 0.3F;
    	 // Default path {fromX, toX, fromY, toY}: rise from the bottom edge (1) to t_y. The
    	 // sent-gift entry keeps it.
    	 float[] stateData = {t_x,t_x,1F,t_y};
    	
    	switch (type)  
        {  
        case 0://走入
        	// A received gift enters from the top edge (0) down to t_y = 0.3.
        	if(!SendModel){
            stateData[0] = t_x;  
            stateData[1] = t_x;  
            stateData[2] = 0;  
            stateData[3] = t_y;  
        	}
            break;  
        case 1:	//关闭
        	// On exit, a received gift drops to the bottom edge, while a sent gift rises to the
        	// top edge.
        	if(!SendModel){
            stateData[0] = t_x;  
            stateData[1] = t_x;  
            stateData[2] = t_y;  
            stateData[3] = 1;
        	}else{
            stateData[0] = t_x;  
            stateData[1] = t_x;  
            stateData[2] = t_y;  
            stateData[3] = 0;  
        	}
            break;  
        case 2:
            // Stage 2 holds the image at its resting height.
            stateData[0] = t_x;  
            stateData[1] = t_x;  
            stateData[2] = t_y;  
            stateData[3] = t_y;  
            break;  
        default:  
            break;  
        };  
        
         TranslateAnimation mTransAnimation = new TranslateAnimation(  
        			TranslateAnimation.RELATIVE_TO_PARENT,   
        		    stateData[0],   
        		    TranslateAnimation.RELATIVE_TO_PARENT,   
        		    stateData[1],   
        		    TranslateAnimation.RELATIVE_TO_PARENT,   
        		    stateData[2],   
        		    TranslateAnimation.RELATIVE_TO_PARENT,   
        		    stateData[3]                                 
        		 );  
     mTransAnimation.setDuration(showTimer); 
    	
    	return mTransAnimation;
    }
    
    CycleInterpolator getTranslate(){
		return new CycleInterpolator(1.0F);
    }
    
	/**
	 * Base listener whose only state is m_runModel; the anonymous subclass above supplies the
	 * stage chaining.
	 */
	public class MyAnimationListener implements Animation.AnimationListener
	{
		public int	m_runModel	= 0;

		@Override
		public void onAnimationStart(Animation animation)
		{
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
		}
	}
}
