/*
 * Shows a vertical A–Z plus "#" index strip pinned to the right edge and reports the letter under
 * the finger. Touches on the strip go through letterTouch into a GestureDetector, and
 * MySimpleGesture moves a focus marker to the touch Y, maps Y to a letter, shows it in a popup
 * text view and passes it to the FastCallBack with code 0. Releasing, flinging, tapping or
 * long-pressing calls goneChange, which hides the marker and popup and sends code -1 with null.
 * The slot height used for the mapping is computed in SetBaseParmes during layout, so the mapping
 * depends on a layout pass having run first.
 */
package com.obdario.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.control.CallBack.FastCallBack;
import com.obdario.view.ViewConfig;

import yueliao.weiling.R;

public class ScollLetterNumberView extends FrameLayout {
	Context		context;
	
	/**
	 * Popup holding the current letter; it starts GONE and is shown by setFoucsImgviewLocation
	 * once a letter is picked.
	 */
	View	m_v_letterShowView	=null;
	TextView 	m_tv_showText;
	View	m_v_letterScrollView	=null;
	ImageView	m_iv_listImg;
	ImageView	m_iv_foucsImg;
	
	/**
	 * Receives callback(0, letter) on each letter change and callback(-1, null) on release; it may
	 * stay null, and every use checks for that.
	 */
	FastCallBack   m_IletterChange;
	
	public ScollLetterNumberView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
		init();
	}
	
	public ScollLetterNumberView(Context context) {
		super(context);
		this.context=context;
		init();
	}
	
	public  void  SetLetterChange(FastCallBack   fc){
		m_IletterChange=fc;
	}
	
	private  void init(){
		LayoutInflater  layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 
		m_v_letterShowView=layoutInflater.inflate(R.layout.control_letter_view_show, null,false);
		m_v_letterShowView.setVisibility(View.GONE);
		this.addView(m_v_letterShowView);
		
		m_v_letterScrollView=layoutInflater.inflate(R.layout.control_scoll_letter_view,null,false);
		
		//屏幕高度小于800
		if(ViewConfig.screenHeight<800) {
			// The same 800 px threshold makes CreateLetterImage return null, so small screens show
			// the drawable instead of the generated bitmap.
			m_v_letterScrollView.setPadding(0, 0, 0, 0);
			 
		}
		
		this.addView(m_v_letterScrollView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT));
		m_tv_showText=(TextView)m_v_letterShowView.findViewById(R.id.control_letter_view_lettertext);
		
		m_iv_listImg=(ImageView)m_v_letterScrollView.findViewById(R.id.scollerletter_list);
		m_iv_foucsImg=(ImageView)m_v_letterScrollView.findViewById(R.id.scollerletter_focus);
		 
		m_v_letterScrollView.setOnTouchListener(letterTouch);
		
		m_v_letterScrollView.setLongClickable(true);
		m_gestureDetector=new GestureDetector(new MySimpleGesture());
		
	}

	
	
	/**
	 * Requires the letter list's parent to be a LinearLayout, since its layout params are cast to
	 * that type.
	 */
	public void  setLetterTopSpace(int space){
		android.widget.LinearLayout.LayoutParams  lp=  (android.widget.LinearLayout.LayoutParams)m_v_letterScrollView.findViewById(R.id.scollerletter_list_letter).getLayoutParams();
		
		lp.topMargin=space;
		
		m_v_letterScrollView.findViewById(R.id.scollerletter_list_letter).setLayoutParams(lp);
	}
	
	
	/**
	 * Right padding is 2 px on screens under 800 px tall, otherwise 4 px.
	 */
	public  void SetMinitLetter(){
		m_v_letterScrollView.setBackgroundResource(R.drawable.scroll_letter_root_m_bg);
		
		if(ViewConfig.screenHeight<800) {
			m_v_letterScrollView.setPadding(0, 0, 2, 0);
			 
		}else{
			m_v_letterScrollView.setPadding(0, 0, 4, 0);
		}

	}
	
	

	Bitmap  m_bitmap;
	
	
	int  w;
	int  m_hhegiht;
	/**
	 * Runs after every layout. It pins the strip to the right edge at full height, then rebuilds
	 * the image and geometry only when the view height differs from the cached m_controlHeight. If
	 * the list image has no width yet, m_controlHeight is left unchanged, so a later layout with a
	 * different height retries.
	 */
	private  void  SetBaseParmes(int left, int top, int right, int bottom){
		m_v_letterScrollView.layout(this.getWidth()-m_v_letterScrollView.getWidth() , 0, this.getWidth(), bottom-top);
		
		//控件高度变化时重新计算
		if(this.getHeight()!=m_controlHeight){
			IsSendBaseParmes=false;
		}
		if(!IsSendBaseParmes){
			IsSendBaseParmes=true;
			// The bitmap is built once and reused on later recalculations.
			if(ListImageBitmap==null){
			  ListImageBitmap= CreateLetterImage();
			}
			if(ListImageBitmap!=null){
				m_iv_listImg.setImageBitmap(ListImageBitmap);
			}else
			{
		    m_iv_listImg.setImageResource(R.drawable.scroll_letter_m_img);
			}
			
			if(m_iv_listImg.getWidth()>0){
				m_controlHeight=this.getHeight();
				m_controlWidth=m_iv_listImg.getWidth();
				// Splits the height into 28 equal slots; for example, a 560 px tall view gives 20
				// px slots.
				m_letterSpaceHeight= m_controlHeight/28;
				m_focusImageHeight=ViewConfig.GetScreenScaleSize(14);
				m_focusImageWidth=m_focusImageHeight;
				AbsoluteLayout.LayoutParams  view_para= (AbsoluteLayout.LayoutParams)m_iv_foucsImg.getLayoutParams();
				// Centers the marker horizontally. The halving is integer division, so a width of
				// 31 and a marker of 14 give 17/2 = 8, and 8.9 truncates to 8.
				view_para.x= (int)(((m_controlWidth-m_focusImageWidth)/2)+0.9);
				m_iv_foucsImg.setLayoutParams(view_para);
			}
		}
	}
	
	int  m_lastHeightButtom=0;
	
	public boolean  m_checkScrollMinSize=false;
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// With this flag on, a layout whose bottom is smaller than the largest bottom seen so far
		// is skipped entirely. For example, bottoms of 800 then 500 skip the second pass, while a
		// later 900 is recorded and laid out; an equal bottom is laid out.
		if(m_checkScrollMinSize){
			if(m_lastHeightButtom==0){
             m_lastHeightButtom=bottom;	
			}else
			  if( m_lastHeightButtom<bottom ){
				  m_lastHeightButtom=bottom;	
			  }else
				  if( m_lastHeightButtom>bottom){
					  return;
				  }
		}
		
		super.onLayout(changed, left, top, right, bottom);
		SetBaseParmes( left,  top,  right,  bottom);
	}
	
 
	private  int   m_controlHeight=0;
	private  int   m_controlWidth=0;
	private  int   m_focusImageHeight=0;
	private  int   m_focusImageWidth=0;
	private  int   m_letterSpaceHeight=0;
	
	/**
	 * False forces SetBaseParmes to recompute on the next layout.
	 */
	private  boolean  IsSendBaseParmes=false;
	GestureDetector m_gestureDetector;
	
	
	private  class MySimpleGesture extends GestureDetector.SimpleOnGestureListener{

		@Override
		public boolean onDown(MotionEvent e) {
			// A press starts the selection: it shows the marker, switches to the pressed
			// background and maps the touch Y at once.
			m_iv_foucsImg.setVisibility(View.VISIBLE);
			m_iv_listImg.setBackgroundResource(R.drawable.scollletter_press);
			setFoucsImgviewLocation((int)e.getY());
			return super.onDown(e);
		}

	 
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			goneChange();
		 
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			goneChange();
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Moves within one marker height of the top or bottom edge are ignored, leaving the
			// marker where it was.
			if(e2.getY()<m_focusImageHeight){
				
			}else if( e2.getY()>=m_controlHeight-m_focusImageHeight){
				
			}
			else
				setFoucsImgviewLocation((int)e2.getY());
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			goneChange();
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			goneChange();
			return false;
		}

		/**
		 * Places the marker's top at Y, then maps Y to a slot index as (Y - slot) / slot. With 20
		 * px slots, Y = 50 gives 1 ('B') and Y = 550 gives 26 ('#'). Java truncates toward zero,
		 * so Y = 10 gives -10/20 = 0 ('A'), while Y = 0 gives -1 and is ignored.
		 */
		void setFoucsImgviewLocation(int Y){
			AbsoluteLayout.LayoutParams  view_para= (AbsoluteLayout.LayoutParams)m_iv_foucsImg.getLayoutParams();
			AbsoluteLayout.LayoutParams newParmes= new  AbsoluteLayout.LayoutParams(view_para.width,view_para.height,view_para.x,Y);
			m_iv_foucsImg.setLayoutParams(newParmes);
			if(m_IletterChange!=null){
				int  letterIndex=(Y-m_letterSpaceHeight)/m_letterSpaceHeight;
				 
			    if(letterIndex>=0&& letterIndex<=26){
			    	String CallLetter="#";
			    	if(letterIndex<26){
			    		letterIndex=65+letterIndex;
			    		// LastLetter holds the character code last reported, so repeated moves
			    		// within the same letter send nothing.
			    		if(letterIndex==LastLetter)
			    			return;
			    		else
			    			LastLetter=letterIndex;
			    		char letter= (char)letterIndex;
			    		CallLetter=String.valueOf(letter);
			    	}else
			    	{
			    		if(LastLetter==letterIndex)
			    			return;
			    		else
			    			LastLetter=0;
			    	}
			    	m_tv_showText.setText(CallLetter);
			    	if(m_v_letterShowView.getVisibility()==View.GONE)
						m_v_letterShowView.setVisibility(View.VISIBLE);
					m_IletterChange.callback(0, CallLetter);
			    }
				
			}
			
			 
		}
	 
	}
	
	
	/**
	 * -1 means nothing has been reported yet; goneChange resets it so the next press reports its
	 * first letter again.
	 */
	int LastLetter=-1;
	
	 
	float  y=0;
		View.OnTouchListener  letterTouch=new  View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// UP is consumed here and never reaches the detector, so the reset runs on every
				// release, whatever gesture it ended.
				if(event.getAction()==MotionEvent.ACTION_UP ){
					goneChange();
					return true;
				}
				return m_gestureDetector.onTouchEvent(event);
			}
		};
		

	/**
	 * Ends a selection by clearing LastLetter, restoring the normal background, hiding the marker
	 * and popup and sending code -1.
	 */
	private void goneChange(){
		LastLetter=-1;
		m_iv_listImg.setBackgroundResource(R.drawable.scollletter);
		m_iv_foucsImg.setVisibility(View.GONE);
		m_v_letterShowView.setVisibility(View.GONE);
		if(m_IletterChange!=null)
		m_IletterChange.callback(-1, null);
	}
	
	Bitmap ListImageBitmap=null;
	
	
	
	/**
	 * Draws the index onto a bitmap as wide as the list image and as tall as the screen.
	 */
	private Bitmap  CreateLetterImage(){
		
		//屏幕高度小于800
		if(ViewConfig.screenHeight<800) {
			return null;
		}
		
		Bitmap bmp = Bitmap.createBitmap(m_iv_listImg.getWidth(), ViewConfig.screenHeight, Bitmap.Config.ARGB_8888);
		// 创建画布
		Canvas canvas = new Canvas(bmp);
		canvas.save();
		// 创建画笔 
		Paint paint = new Paint();
	  
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);//设置画笔抗锯齿效果
		// 设置字体
		paint.setTextSize(ViewConfig.GetScreenScaleSize(15));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// 绘制文字
		char letter='A';
		// Integer division happens before the float conversion. For example, a 1280 px screen
		// gives 47 px rows, putting A's baseline at 51, Z's at 1226 and # at 1273.
		float  itemHeight= ViewConfig.screenHeight/ 27;
		
		float  top=4;
		float  font_w=0;
		float x= (bmp.getWidth() - font_w) / 2;
		for(int i=1;i<27;i++){
			String chatLetter=String.valueOf(letter);
			// Each letter is measured and centered on its own width.
			font_w = paint.measureText(chatLetter);
			x= (bmp.getWidth() - font_w) / 2;
			canvas.drawText(chatLetter, x,  ( i*itemHeight+ top), paint);
			letter++;
        }
	 
	
		// "#" is drawn one scaled size larger than the letters.
		paint.setTextSize(ViewConfig.GetScreenScaleSize(16));
		String chatLetter="#";
		font_w = paint.measureText(chatLetter);
		x= (bmp.getWidth() - font_w) / 2;
		
		canvas.drawText(chatLetter, x,   ( 27*itemHeight+ top), paint);
		
		canvas.restore();
		return bmp;
	}

}
