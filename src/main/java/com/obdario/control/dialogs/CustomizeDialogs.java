/*
 * A dialog that inflates its whole layout once, in the constructor: a title, an icon, a content
 * area and one of two button bars picked by type. Type 1 uses the p2p bar, and type 2 also shows
 * an extra coloured text. setContentView and setMessage only replace the children of the content
 * area, and onCreate installs the full panel as the window content. setButtonProperty picks the
 * visible buttons and stores the IDialogsCallBack. Button clicks report ok, retry or cancel
 * through it and may then close the dialog. A system cancel passes through an internal
 * OnCancelListener, which reports cancel to the callback or forwards to the listener given to
 * setOnCancelListener.
 */
package com.obdario.control.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.control.util.Function;
import com.obdario.control.util.SystemEnum;
import com.obdario.view.ViewConfig;

import yueliao.weiling.R;

/**
 * 自定义对话框<br>
 * @description: 自定义对话框
 */
public class CustomizeDialogs extends DialogBase {
	
	/**主面板布局对象*/
	private LinearLayout
	m_layoutPanel = null,
	/**按钮层*/
	m_buttonView = null,
	/**自定义显示层*/
	m_switchView = null;
	/**确定按钮*/
	private Button
	m_button_ok = null,
	/**重试按钮*/
	m_button_reply = null,
	/**取消按钮*/
	m_button_cancel = null;
	/**确定按钮布局*/
	private LinearLayout
	m_button_ok_layout = null,
	/**重试按钮布局*/
	m_button_reply_layout = null,
	/**取消按钮布局*/
	m_button_cancel_layout = null;
	/**事件监听对象*/
	private IDialogsCallBack
	m_listener = null;
	/**标题内容栏*/
	private TextView 
	m_title_view = null;
	/**图标显示层*/
	private ImageView
	m_image_view = null;
	/**是否显示按钮层*/
	private boolean 
	m_isShowButtonView = true;
	/**回调后是否关闭对话窗口*/
	private boolean
	m_callBackCanCloseDialog = true;
	/**
	 * 1 selects the p2p button bar, 2 adds the special-colour text; any other value uses the
	 * default bar. setMessageViewInfo reads it again.
	 */
	protected int m_type;
	private TextView  m_message_specialView;
	private TextView m_messageView;
	public CustomizeDialogs(Context context) {
		super(context,
				R.style.mydialog);
		initView(context,0);
	}
	public CustomizeDialogs (Context context,int type) {
		super(context,
				R.style.mydialog);
		initView(context,type);
	}
	
	private void initView(Context context,int type){
		// The window must be stored before setProperty, which reads its attributes.
		m_context_s = context;
		m_type = type;
		m_window = this.getWindow();
		// With a null context the panel stays null. Methods that check m_layoutPanel then do
		// nothing.
		if(m_layoutPanel == null && m_context_s != null) {
			m_layoutPanel = (LinearLayout)LayoutInflater.from(m_context_s).inflate(R.layout.control_customize_dialogs, null);
			
			// 类型2：显示特殊颜色文字
			if (type == 2) {
				// Only type 2 looks up this view, so setMessage_special_text does nothing for
				// other types.
				m_message_specialView = (TextView)m_layoutPanel.findViewById(R.id.control_customize_dialog_special_color_text);
				m_message_specialView.setVisibility(View.VISIBLE);
			}
			// 类型1：使用p2p按钮层
			if (type == 1) {
				((LinearLayout)m_layoutPanel.findViewById(R.id.control_customize_dialog_view_button)).setVisibility(View.GONE);
				// The unused bar is hidden, and every button field points into the chosen bar, so
				// the other methods treat both types the same way.
				m_buttonView = (LinearLayout)m_layoutPanel.findViewById(R.id.control_customize_dialog_view_button_p2p);
				m_button_ok_layout = (LinearLayout) m_layoutPanel.findViewById(R.id.control_customize_dialog_button_ok_layout_p2p);
				m_button_reply_layout = (LinearLayout) m_layoutPanel.findViewById(R.id.control_customize_dialog_button_reply_layout_p2p);
				m_button_cancel_layout = (LinearLayout) m_layoutPanel.findViewById(R.id.control_customize_dialog_button_cancel_layout_p2p);
				m_button_ok = (Button) m_layoutPanel.findViewById(R.id.control_customize_dialog_button_ok_p2p);
				m_button_reply = (Button) m_layoutPanel.findViewById(R.id.control_customize_dialog_button_reply_p2p);
				m_button_cancel = (Button) m_layoutPanel.findViewById(R.id.control_customize_dialog_button_cancel_p2p);
			}else{
				((LinearLayout)m_layoutPanel.findViewById(R.id.control_customize_dialog_view_button_p2p)).setVisibility(View.GONE);
				m_buttonView = (LinearLayout)m_layoutPanel.findViewById(R.id.control_customize_dialog_view_button);
				m_button_ok_layout = (LinearLayout) m_layoutPanel.findViewById(R.id.control_customize_dialog_button_ok_layout);
				m_button_reply_layout = (LinearLayout) m_layoutPanel.findViewById(R.id.control_customize_dialog_button_reply_layout);
				m_button_cancel_layout = (LinearLayout) m_layoutPanel.findViewById(R.id.control_customize_dialog_button_cancel_layout);
				m_button_ok = (Button) m_layoutPanel.findViewById(R.id.control_customize_dialog_button_ok);
				m_button_reply = (Button) m_layoutPanel.findViewById(R.id.control_customize_dialog_button_reply);
				m_button_cancel = (Button) m_layoutPanel.findViewById(R.id.control_customize_dialog_button_cancel);
			}
			m_switchView = (LinearLayout)m_layoutPanel.findViewById(R.id.control_customize_dialog_view_switch);
			m_title_view = (TextView) m_layoutPanel.findViewById(R.id.control_customize_dialog_title);
			m_image_view = (ImageView) m_layoutPanel.findViewById(R.id.control_customize_dialog_imgage);
			setTitle(R.string.diao_title_string);
		}
		setProperty();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the base method so the whole panel becomes the window content. This class's own
		// setContentView overloads only fill the content area.
		super.setContentView(m_layoutPanel);
	}
	
	@Override
	public void cancel() {
		// A plain cancel also resets the listener, title and icon through dispose.
		cancel(true);
	}
	
	public void cancel(boolean IsRset){
		// The button handler passes false and calls dispose itself after cancelling.
		if(IsRset) dispose();
		super.cancel();
	}
	
	/**释放所有该释放的资源*/
	public void dispose(){
		// The callback is kept when it also serves as the cancel listener, so a later system
		// cancel can still report cancel to it.
		if(!m_cancelListenerIsButtonCancelListener)m_listener = null;
		setCancelable(true);
		setTitle(null);
		setDialogIco(SystemEnum.DialogsIco.None);
	}
	
	@Override
	public void show() {
		// The bar is VISIBLE if any button layout is visible and INVISIBLE, still taking space, if
		// none is. It is GONE when setSowButton(false) was called.
		if(m_isShowButtonView){
			if(m_button_ok_layout != null && m_button_reply_layout != null && m_button_cancel_layout != null && m_buttonView != null && 
					(m_button_ok_layout.getVisibility() == View.VISIBLE || m_button_reply_layout.getVisibility() == View.VISIBLE || m_button_cancel_layout.getVisibility() == View.VISIBLE)){
				m_buttonView.setVisibility(View.VISIBLE);
			}else{
				m_buttonView.setVisibility(View.INVISIBLE);
			}
		}else if(m_buttonView != null){
			m_buttonView.setVisibility(View.GONE);
		}
		try {
			// Failures while showing are printed and swallowed, so callers get no exception.
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**设置是否显示按钮层*/
	public void setSowButton(boolean Stats){
		m_isShowButtonView = Stats;
	}
	
	/**设置回调时窗口是否关闭*/
	public void setCallBackCanCloseDialog(boolean Stats){
		m_callBackCanCloseDialog = Stats;
	}
	
	/**设置对话窗口显示标题图标*/
	public void setDialogIco(SystemEnum.DialogsIco ico){
		if(m_image_view != null){
			// The four listed values leave the icon as it is, and every other value hides it. This
			// method never sets an image.
			switch (ico) {
			case Error:
			case General:
			case Warning:
			case Logo:
				break;
			default:
				m_image_view.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	/**设置自定义对话窗口显示图标*/
	public void setCustomizeDialogIco(Object ImageResource){
		if(m_image_view != null){
			// A false result from MyToast.GetInitSetImageView hides the icon, just like a null
			// resource does.
			if(ImageResource == null || !(MyToast.GetInitSetImageView(m_image_view, ImageResource))){
				m_image_view.setVisibility(View.GONE);
			}else{
				m_image_view.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
    public void setContentView(int layoutResID) {
		// Forwarded with null params, so the inflated view is added with default layout params.
		setContentView(layoutResID,null);
    }
	
	public void setContentView(int layoutResID,ViewGroup.LayoutParams params) {
        View view_load = LayoutInflater.from(m_context_s).inflate(layoutResID,null);
		setContentView(view_load, params);
    }
	
	@Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
		if(m_switchView != null){
			// Any earlier content, including a message view, is removed first, and a null view
			// simply empties the area.
			if(m_switchView.getChildCount() > 0) m_switchView.removeAllViews();
	        if(view != null){
	        	if(params == null){
	        		m_switchView.addView(view);
	        	}else{
	        		m_switchView.addView(view,params);
	        	}
	        }
		}
		
    }

	@Override
	public void setContentView(View view) {
		// The default params fill the width and wrap the height.
		setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**设置显示的消息内容*/
	public void setMessage(int MessageId){
		setMessage(Function.GetResourcesString(MessageId));
	}
	
	/**设置显示的消息内容*/
	public void setMessage(String Message){
		if(setMessageViewInfo()){
			m_messageView.setText(Message);
		}
	}
	public void setMessage_special_text(String Message){
		if (m_message_specialView!=null) {
			m_message_specialView.setText(Message);
		}
		
	}
	
	public void setMessage(SpannableString Message){
		if(setMessageViewInfo()){
			m_messageView.setText(Message);
		}
	}
	
	/**
	 * Builds the message view on first use and gives false when no content area exists, which
	 * turns setMessage into a no-op. Only an exact TextView class counts as already built.
	 */
	private boolean setMessageViewInfo(){
		boolean bInit = false;
		if(m_switchView != null){
			if(m_messageView == null || m_messageView.getClass() != TextView.class){
				if(m_switchView.getChildCount()>0){
					m_switchView.removeAllViews();
				}
				m_messageView = new TextView(m_context_s);
				m_messageView.setTextSize(17.0f);
				m_messageView.setMaxEms(10);
				// The extra line spacing grows with screen width, while the multiplier stays 1.2.
				// For example, a width of 1080 gets 2.5, 720 gets 1.5 and 320 gets 1.2.
				if (ViewConfig.screenWidth >= 800) {
					m_messageView.setLineSpacing(2.5f, 1.2f);
				}else if (ViewConfig.screenWidth >= 480) {
					m_messageView.setLineSpacing(1.5f, 1.2f);
				}else{
					m_messageView.setLineSpacing(1.2f, 1.2f);
				}
				m_messageView.setPadding(1, 0, 1, 0);
				m_switchView.addView(m_messageView,ViewConfig.g_publicWraphLayoutParmes);
				// For type 2 the special text is added after the message inside the content area.
				if (m_type == 2 && m_message_specialView != null) {
					m_switchView.addView(m_message_specialView,ViewConfig.g_publicWraphLayoutParmes);
				}
			}
			// The colour and visibility are reset on every call, even when the existing view is
			// reused.
			m_messageView.setTextColor(Function.GetResourcesColor(R.color.dial_message_default_color));
			m_messageView.setVisibility(View.VISIBLE);
			bInit = true;
		}
		return bInit;
	}
	
	public View getContentView(){
		// Gives the first child of the content area, which is the message view or the custom view.
		return (m_switchView != null && m_switchView.getChildCount()>0)?m_switchView.getChildAt(0):null;
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Calls made before the panel exists are ignored, and a null title shows as empty text.
		if(m_layoutPanel != null){
			if(title != null){
				m_title_view.setText(title.toString());
			}else{
				m_title_view.setText("");
			}
		}
	}
	
	@Override
	public void setTitle(int titleId) {
		if(m_layoutPanel != null){
			m_title_view.setText(Function.GetResourcesString(titleId));
		}
	}
	
	/**获取当前对话窗口显示标题(Get the title of the dialog)*/
	public String getTitle(){
		return m_title_view.getText().toString();
	}
	
	/**是否设置取消基监听为按钮的默认取消监听*/
	public void setCancelListenerIsButtonCancelListener(boolean isCancelToCustCancel){
		m_cancelListenerIsButtonCancelListener = isCancelToCustCancel;
		// Turning the option on installs the wrapping cancel listener if none exists yet.
		if(m_cancelListenerIsButtonCancelListener && m_myCancelListener == null){
			setCancelListenerDefault();
		}
	}
	
	/**设置取消基默认监听器（将按钮监听生成System.Cancel）*/
	void setCancelListenerDefault(){
		if(m_myCancelListener == null){
			m_myCancelListener = new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// m_isOnClickListener is true when a button click already reported to the
					// callback, so the cancel that the click causes is not reported twice.
					if(m_cancelListenerIsButtonCancelListener && m_listener != null && !m_isOnClickListener){
						m_listener.EventActivated(SystemEnum.DialogPick.cancel, CustomizeDialogs.this, null, null);
					}else if(m_cancelListener != null){
						m_cancelListener.onCancel(dialog);
					}
				}
			};
			// Registered only once. Later setOnCancelListener calls just replace m_cancelListener,
			// which the wrapper reads at cancel time.
			super.setOnCancelListener(m_myCancelListener);
		}
	}
	
	/**
	 * 设置取消监听器
	 * @param listener 监听器对象（Listener object）*/
	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		m_cancelListener = listener;
		setCancelListenerDefault();
	}
	
	public void setOnCancelListener(DialogInterface.OnCancelListener listener, boolean CancelListenerIsButtonCancelListener) {
	}
	
	public void setButtonText(int OkButtonText,int CancelText,int RetryText){
		// Ids of 0 or below become null, which leaves that button's text unchanged. The argument
		// order is ok, cancel, then retry.
		setButtonText((OkButtonText>0)?Function.GetResourcesString(OkButtonText):null,
				(CancelText>0)?Function.GetResourcesString(CancelText):null,
						(RetryText>0)?Function.GetResourcesString(RetryText):null);
	}
	
	public void setButtonText(String OkButtonText,String CancelText,String RetryText){
		if(OkButtonText != null){
			m_button_ok.setText(OkButtonText);
		}
		if(CancelText != null){
			m_button_cancel.setText(CancelText);
		}
		if(RetryText != null){
			m_button_reply.setText(RetryText);
		}
	}
	
	/**
	 * 按钮样式<br/>
	 * @param button_type 按钮类型（None 无按钮）*/
	public void setButtonProperty(SystemEnum.DialogType button_type){
		setButtonProperty(button_type, (IDialogsCallBack)null);
	}
	
	/**
	 * 按钮样式<br/>
	 * @param button_type 按钮类型（None 无按钮）*/
	public void setButtonProperty(SystemEnum.DialogType button_type,IDialogsCallBack button_Listener){
		if(m_layoutPanel != null){
			// Clears the click flag so that a later system cancel is reported to the new callback.
			m_isOnClickListener = false;
			//设置按钮监听器
			m_listener = button_Listener;
			// All three buttons are hidden first, so each call fully defines the set. For example,
			// ok_cancel shows ok and cancel, while retry stays hidden.
			m_button_ok_layout.setVisibility(View.GONE);
			m_button_cancel_layout.setVisibility(View.GONE);
			m_button_reply_layout.setVisibility(View.GONE);
			if(button_type != SystemEnum.DialogType.None){
				switch (button_type) {
				case ok:
				case ok_cancel:
				case ok_cancel_retry:
					m_button_ok_layout.setVisibility(View.VISIBLE);
					m_button_ok.setOnClickListener(m_buttonOnClick);
					break;
				}
				
				switch (button_type) {
				case cancel:
				case ok_cancel:
				case ok_cancel_retry:
					m_button_cancel_layout.setVisibility(View.VISIBLE);
					m_button_cancel.setOnClickListener(m_buttonOnClick);
					break;
				}
				if(button_type == SystemEnum.DialogType.ok_cancel_retry){
					m_button_reply_layout.setVisibility(View.VISIBLE);
					m_button_reply.setOnClickListener(m_buttonOnClick);
				}
			}
		}
	}
	
	/**设置基本属性*/
	public void setProperty(){
		WindowManager.LayoutParams wl = m_window.getAttributes();
		wl.alpha = 1.0f;
		wl.gravity = Gravity.CENTER;
		// The width is 280 passed through ViewConfig.GetScreenScaleSize, and the dialog is centred
		// and fully opaque.
		wl.width = ViewConfig.GetScreenScaleSize(280);
		setProperty(wl);
	}
	
	private View.OnClickListener
	m_buttonOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(m_listener != null){
				// Ids from both bars map to the same pick, so either dialog type reports the same
				// values.
				switch (v.getId()) {
				
				case R.id.control_customize_dialog_button_cancel:
				case R.id.control_customize_dialog_button_cancel_p2p:
					
					m_isOnClickListener = true;
					m_listener.EventActivated(SystemEnum.DialogPick.cancel, CustomizeDialogs.this, null, null);
					break;
				case R.id.control_customize_dialog_button_reply:
				case R.id.control_customize_dialog_button_reply_p2p:
					m_isOnClickListener = true;
					m_listener.EventActivated(SystemEnum.DialogPick.retry, CustomizeDialogs.this, null, null);
					break;
				case R.id.control_customize_dialog_button_ok:
				case R.id.control_customize_dialog_button_ok_p2p:
					m_isOnClickListener = true;
					m_listener.EventActivated(SystemEnum.DialogPick.ok, CustomizeDialogs.this, null, null);
					break;
				}
			}
			// Cancel buttons always close the dialog; ok and retry close it only when
			// m_callBackCanCloseDialog is true. The dialog closes even without a callback.
			// cancel(false) fires the cancel listener before dispose clears the callback.
			if(m_callBackCanCloseDialog
					|| v.getId() == R.id.control_customize_dialog_button_cancel
					|| v.getId() == R.id.control_customize_dialog_button_cancel_p2p){
				CustomizeDialogs.this.cancel(false);
				CustomizeDialogs.this.dispose();
			}
		}
	};
	
	/////////////////////////////////////////////////////////////////对内Private
	boolean
	m_isOnClickListener = false;
	/**是否设置取消基监听为按钮的默认取消监听*/
	private boolean m_cancelListenerIsButtonCancelListener = false;
	/**取消监听*/
	private DialogInterface.OnCancelListener
	m_cancelListener = null,
	m_myCancelListener = null;
	/**对话窗口对象事件监听器（响应系统的消息事件）*/
	public static interface IDialogsCallBack{
		
		/**
		 * 事件监听对象
		 * @param DialogPickId		- 点击的按钮标识
		 * @param myPubDialogs		- 对话窗口对象（Dialog object）
		 * @param KeyCode			- 键盘方法参数
		 * @param keyEvent			- 键盘方法参数
		 */
		public void EventActivated(SystemEnum.DialogPick DialogPickId,CustomizeDialogs myPubDialogs,Object KeyCode,Object keyEvent);
	}
	
	
	
	public void setDownTimer(long isCountDownTimer){
		// Ticks every 1000 ms and keeps ok disabled until the countdown finishes.
		TestTimer timer = new TestTimer(isCountDownTimer, 1000);

		timer.start();
		m_button_ok.setEnabled(false);
	}
	
	// 确定按钮倒计时
	class TestTimer extends CountDownTimer {

		public TestTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			m_button_ok.setEnabled(true);
			m_button_ok.setText(m_context_s.getResources().getString(R.string.dialog_ok));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The label shows the remaining whole seconds, rounded down by integer division, so
			// 4500 ms left shows as 4.
			m_button_ok.setText(m_context_s.getResources().getString(R.string.dialog_ok) + "(" + millisUntilFinished / 1000 + ")");	
		}

	}
	
	public void hideLayout(boolean hide){
		// Hides the top bar and removes the bottom layout's background.
		RelativeLayout layout =(RelativeLayout)m_layoutPanel.findViewById(R.id.control_customize_dialog_view_top);
		LinearLayout layout1 =(LinearLayout)m_layoutPanel.findViewById(R.id.buttom_layout);
		layout.setVisibility(View.GONE);
		layout1.setBackgroundDrawable(null);
		
		
	}

}
