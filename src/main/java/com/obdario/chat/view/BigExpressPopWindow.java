/*
 * Shows a big-sticker picker in a bottom popup. The constructor inflates the layout and binds the
 * embedded ChatingDownViewControl to the BigFace2 set. It also registers this object as that
 * control's callback. A chosen sticker comes back through EventActivated and is passed on as a
 * FaceListInfo to the registered listener. The close button and dismiss() both hide the popup.
 */
package com.obdario.chat.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obdario.chat.view.gif.FaceListInfo;
import com.obdario.chat.view.viewflow.MyViewFlowsType;

import yueliao.weiling.R;

public class BigExpressPopWindow implements View.OnClickListener,FaceListControl.IFaceCallBack  {

	private Context		mContext;

	private PopupWindow mPopupWindow;

	/**
	 * 点击表情的回调接口
	 */
	public interface OnBigExpressClickListener{
		void onBigExpressClicked(FaceListInfo faceListInfo);
	}

	private OnBigExpressClickListener mOnBigExpressClickListener;


	public BigExpressPopWindow(Context context){
		mContext      = context;
		View rootView = LayoutInflater.from(context).inflate(R.layout.big_express_view, null);
		ImageView closeButton = (ImageView) rootView.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(this);
		ChatingDownViewControl	expressView	= (ChatingDownViewControl) rootView.findViewById(R.id.expressView);
		// Binding to BigFace2 picks the sticker set, and registering this object routes selections
		// back to EventActivated.
		expressView.bindLinearLayout(MyViewFlowsType.BigFace2);
		expressView.SetViewCallBackListener(this);

		// -1 is MATCH_PARENT width and -2 WRAP_CONTENT height; the final true makes the popup
		// focusable so it takes key and touch input.
		mPopupWindow = new PopupWindow(rootView, -1, -2, true);
		mPopupWindow.setAnimationStyle(R.style.BigExpressPopupWindow);
		// An empty ColorDrawable background lets the popup react to outside touches and the back
		// key on platform versions that need a background for that.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable()); 
	}

	@Override
	public void EventActivated(MyViewFlowsType control_type, Object Info) {
		if(mOnBigExpressClickListener != null){
			// Assumes the control always passes a FaceListInfo payload; with no listener set,
			// selections are dropped.
			mOnBigExpressClickListener.onBigExpressClicked((FaceListInfo)Info);
		}
	}

	//显示PopupWindow
	public void show(View parentView){
		// Anchored to the bottom of the parent's window with no offset; show must come after
		// construction, which creates the popup.
		mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	//隐藏PopupWindow
	public void dismiss(){
		mPopupWindow.dismiss();
	}

	/**
	 * 设置单击监听器
	 * @param clickedListener
	 */
	public void setOnBigExpressClickListener(OnBigExpressClickListener clickedListener){
		mOnBigExpressClickListener = clickedListener;
	}

	/**
	 * 设置界面关闭时监听器
	 * @param onDismissListener
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener){
		mPopupWindow.setOnDismissListener(onDismissListener);
	}

	@Override
	public void onClick(View v) {
		/**
		 * 点击关闭按钮，窗口隐藏
		 */
		dismiss();
	}
}
