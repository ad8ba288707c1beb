/*
 * Converts chat text between its stored form, where each emoticon is a "[/code]" token, and
 * displayable HTML-based Spanned text whose img tags are resolved to drawables. Codes are looked
 * up in static maps from code to drawable resource id, picked by FaceType, and a lookup result of
 * 0 means the code is unknown. GetFaceShowString escapes the text, turns known tokens into img
 * tags, then renders them through MyFaceImageGetter. GetExplainedOut reverses this for editor
 * content, and removeEditTextFaceString lets a backspace remove a whole token at once.
 */
package com.obdario.model.net.entry;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.widget.EditText;

import com.obdario.common.util.TextViewContextListener;
import com.obdario.control.CallBack.FastCallBack;
import com.obdario.control.gif.FaceListInfo;
import com.obdario.control.gif.GifFrame;
import com.obdario.control.gif.GifOpenHelper;
import com.obdario.control.phone.SystemPlatform;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.BitmapOperate;
import com.obdario.control.util.Function;
import com.obdario.control.util.Size;
import com.obdario.view.ViewConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import yueliao.weiling.R;

/**
 * 解析代码用
 */
public class FaceUtil {
	
	/**
	 * Code-to-resource-id maps; a value above 0 is treated as a drawable resource id by GetFace
	 * callers.
	 */
	static LinkedHashMap<String,Integer> FaceMap = new LinkedHashMap<String,Integer>(82);
	static LinkedHashMap<String,Integer> default_gifFaceMap_1 = new LinkedHashMap<String,Integer>(82);

	static LinkedHashMap<String,Integer> default_FaceMap_1 = new LinkedHashMap<String, Integer>(60);

	static LinkedHashMap<String,Integer> default_FaceMap_2 = new LinkedHashMap<String, Integer>(60);

	static final int INT_FACE_SIZE = 20;
	static final int faceMapMaxKeyLenght = 7;
	
	/**
	 * Only the two big-face sets have a map here; every other type gets null, including from
	 * GetFaceMap.
	 */
	static LinkedHashMap<String,Integer> InitFaceMap(FaceType type){
		switch(type){
		case BigFace_1:
			return default_FaceMap_1;
		case BigFace_2:
			return default_FaceMap_2;
		default:
			break;
		}
		return null;
	}
	
	/**
	 * 根据表情ID，得到对应的图片资源
	 * @param faceId
	 * @return
	 */
	static int GetFace(String faceId,FaceType faceModel){
		return GetFace(faceId, faceModel,false);
	}

	/**
	 * @param faceId
	 * @param faceModel
	 * @param isCheckGif
	 * @return
	 */
	static int GetFace(String faceId,FaceType faceModel,boolean isCheckGif){
		int temp = 0;
		InitFaceMap(faceModel);
		switch(faceModel){
		case DefaultFace:
			if(FaceMap.containsKey(faceId))
			{
				temp = FaceMap.get(faceId);
			}else if(isCheckGif && default_gifFaceMap_1.containsKey(faceId)){
				temp = default_gifFaceMap_1.get(faceId);
			}
			break;
		case DefaultGifFace:
			if(default_gifFaceMap_1.containsKey(faceId)){
				temp = default_gifFaceMap_1.get(faceId);
			}
			break;
		case BigFace_1:
		case BigFace_2:
			if(default_FaceMap_1.containsKey(faceId))
			{
				temp = default_FaceMap_1.get(faceId);
			}else if(default_FaceMap_2.containsKey(faceId))
			{
				temp = default_FaceMap_2.get(faceId);
			}
			break;
		default:
			break;
		}
		return temp;
	}
	
	/**
	 * 得到表情图
	 * @param faceModel
	 * @return
	 */
	public static HashMap<String, Integer> GetFaceMap(FaceType faceModel){
		return InitFaceMap(faceModel);
	}

	/**
	 * Copies the entries into a list in the map's own iteration order, which is insertion order
	 * when a LinkedHashMap is passed.
	 */
	public static List<FaceListInfo> GetFaceMapClone(HashMap<String, Integer> map){
		ArrayList<FaceListInfo> al = new ArrayList<FaceListInfo>(map.size());
		for (Map.Entry<String, Integer> item : map.entrySet())
		{
			al.add(new FaceListInfo(item.getKey(), item.getValue()));
		}
		return al;
	}
	
	/**
	 * 获取表情源数据
	 * @param FaceId
	 * @return
	 */
	static String GetFaceImageText(String FaceId){	
		return new StringBuilder().append("<img src=\"").append(FaceId).append("\" >").toString();			
	}
	
	/**
	 * 解析内容，解析成HTM格式
	 * @param Text
	 * @return
	 */
	static String GetExplainedIn(String Text,MyFaceImageGetter imagegetter,boolean isChangeLine,FaceGifHelper.FaceGiftItemInfo gifFaceInfo){
		if(Text == null){
			Text = "";
		}else
		{
			// The ampersand must be escaped first, otherwise the entities produced for the angle
			// brackets would be escaped a second time.
			Text = Text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			if(isChangeLine == true)
			{
				Text = Text.replace("\n", "<br >");
			}
			if(imagegetter != null)
			{
				if(imagegetter.m_faceModel == FaceType.DefaultFace)
				{
					try{
						// Matches tokens such as "[/smile]", whose name holds word characters or
						// CJK ideographs.
						String regex = "\\[/[\\w\\u4e00-\\u9fa5]+\\]";
						
						Pattern reg = Pattern.compile(regex);
						Matcher ms = reg.matcher(Text);
						String temp;
						while (ms.find()) {
							try{
								// Strips the leading "[/" and the trailing "]", so "[/smile]"
								// gives "smile".
								temp = ms.group().substring(2, ms.group().length() -1);
								
								// Gif codes are checked first, so a gif code is counted and then
								// becomes an img tag only when the getter allows gif faces;
								// otherwise the token stays as plain text.
								if(GetFace(temp, FaceType.DefaultGifFace) > 0){
									if(gifFaceInfo != null){	
										gifFaceInfo.m_gifCount ++ ;
									}
									if(imagegetter.m_checkfaceToGif){
										// String.replace swaps every occurrence of this token at
										// once, while the matcher keeps scanning the unmodified
										// input.
										Text = Text.replace(ms.group(), new StringBuilder().append("<img src=\"").append(temp).append("\" />").toString());
									} 
								}else if(GetFace(temp, FaceType.DefaultFace) > 0){
									Text = Text.replace(ms.group(), new StringBuilder().append("<img src=\"").append(temp).append("\" />").toString());
								}
							}catch(Exception e)
							{
								//参数介入不正确，更不进行此操作
								AppLogs.PrintException(e);
							}
						}
					}catch(Exception e)
					{
						AppLogs.PrintException(e);
					}
				}else if (imagegetter.m_faceModel == FaceType.BigFace_1	|| imagegetter.m_faceModel == FaceType.BigFace_2){
					// In big-face mode the whole text is treated as one face code and wrapped in a
					// single img tag.
					Text = new StringBuilder().append("<img src=\"").append(Text).append("\" />").toString();
				}
			}
		}
		return Text;
	}
	
	/**
	 * Records the position of each gif token found in the span's plain text, with start and end
	 * offsets taken from that string. Unknown codes are skipped, and the method returns true
	 * whatever it finds.
	 */
	public static boolean FormatGifFace(Spanned span,
			FaceGifHelper.FaceGiftItemInfo gifFaceInfo){
		try{
			String regex = "\\[/[\\w\\u4e00-\\u9fa5]+\\]";

			Pattern reg = Pattern.compile(regex);
			Matcher ms = reg.matcher(span.toString());
			
			int removeCount = 0;
			
			while (ms.find()) {
				try {
					String temp = ms.group().substring(2,
							ms.group().length() - 1);
					int faceReceId = GetFace(temp, FaceType.DefaultGifFace);
					if (faceReceId > 0) {//如果找到此资源
						// The parameter list is created lazily, so it stays null when the text has
						// no gif token.
						if(gifFaceInfo.m_faceParmes ==null){
							gifFaceInfo.m_faceParmes = new ArrayList<FaceGifHelper.FaceGifParme>(
									3);
						}
						FaceGifHelper.FaceGifParme gifParme = new FaceGifHelper.FaceGifParme();
						gifParme.m_faceId = temp;
						gifParme.m_faceRecsId = faceReceId;
						gifParme.m_start = ms.start() - removeCount;
						gifParme.m_end = ms.end() - removeCount;
						gifFaceInfo.m_faceParmes.add(gifParme);
					}
				} catch (Exception e) {
					// 参数介入不正确，更不进行此操作
					AppLogs.PrintException(e);
				}
			}
		}catch(Exception e){
			AppLogs.PrintException(e);
		}
		return true;
	}
	
	/**
	 * 解析返回值
	 * @param OutPutData
	 * @return
	 */
	public static String GetExplainedOut(Editable OutPutData)
	{
		String s;
		String html = Html.toHtml(OutPutData);
		String tName = "<img";
		int s_num = html.indexOf(tName);
		if (s_num >= 0) {
			StringBuilder st = new StringBuilder();
			do {
				st.append(html.substring(0, s_num));
				html = html.substring(s_num);
				// Cuts the current tag at its first closing angle bracket and passes the whole tag
				// to FormatFaceData.
				s_num = html.indexOf(">");
				st.append(FormatFaceData(html.substring(0, s_num + 1)));
				html = html.substring(s_num + 1);
				s_num = html.indexOf(tName);
			} while (s_num >= 0);
			st.append(html);
			html = (Html.fromHtml(st.toString()).toString());
			// Drops the last two characters, which come from the paragraph that Html.toHtml wraps
			// around the content.
			s = html.substring(0, html.length() - 2);
		} else {
			s = OutPutData.toString();
		}
		return s;
	}

	/**
	 * 格式化表情CODE
	 * 
	 * @param imgHtml
	 * @return
	 */
	public static String FormatFaceData(String imgHtml) {
		// Takes the text between the first pair of double quotes, which is the src value, so '<img
		// src="ok">' gives "[/ok]".
		String data = "[/";
		String s = imgHtml.substring(imgHtml.indexOf("\"") + 1);
		data = data + s.substring(0, s.indexOf("\""));
		data = data + "]";
		return data;
	}
	
	public static String getFaceFormatData(String imgKey){
		return "[/" + imgKey + "]";
	}
	
	
	/**
	 * 去除HTM 数据，得到普通的内容
	 * @param s
	 * @param imagegetter
	 * @return
	 */
	public static Spanned GetFaceShowString(String s,MyFaceImageGetter imagegetter
			,boolean isChangeLine){
		return GetFaceShowString(s, imagegetter, isChangeLine, null, null);
	}
	
	/**
	 * 去除HTM 数据，得到普通的内容
	 * @param s
	 * @param imagegetter
	 * @return
	 */
	public static Spanned GetFaceShowString(String s,MyFaceImageGetter imagegetter
			,boolean isChangeLine,FaceGifHelper.FaceGiftItemInfo gifFaceInfo,TextViewContextListener.MyAppTextTag appTextTag)
	{
		return Html.fromHtml(GetExplainedIn(s,imagegetter,isChangeLine,gifFaceInfo),imagegetter,appTextTag);
	}
	
	/**
	 * Renders a single face code as an image span, with no tag handler.
	 */
	public static Spanned GetFaceIndexString(String s,MyFaceImageGetter imagegetter){
		return Html.fromHtml(new StringBuilder().append("<img src=\'").append(s).append("\'/>").toString(),imagegetter,null);
	}
	
	/**
	 * 处理默认表情格式
	 * @param inputStr
	 * @param isChangeLine
	 * @return
	 */
	public static Spanned getDefaultFaceString(String inputStr,boolean isChangeLine)
	{
		MyFaceImageGetter m_faceDefaultGetter = new MyFaceImageGetter();
		return GetFaceShowString(inputStr,m_faceDefaultGetter,isChangeLine);
	}
	
	/**
	 * Resolves img src values, which are face codes, to drawables using the current face type and
	 * image size.
	 */
	public static class MyFaceImageGetter implements Html.ImageGetter {
	
		GifOpenHelper gHelper = null;		
		public boolean m_checkfaceToGif = false;//如果没有表情资源是否检查GIF表情
		
		/**
		 * Defaults to a square of 20 units scaled to the screen; setImageSizeBySystemSize, by
		 * contrast, stores its value without scaling.
		 */
		Size m_imageSize = new Size(ViewConfig.GetScreenScaleSize(INT_FACE_SIZE), ViewConfig.GetScreenScaleSize(INT_FACE_SIZE));
		
		public FaceType m_faceModel =  FaceType.DefaultFace;

		public void setImageSizeBySystemSize(int size){
			m_imageSize.Width = size;
			m_imageSize.Height = size;
		}
		
		public void setImageSize(int width,int height){
			m_imageSize.Width = ViewConfig.GetScreenScaleSize(width);
			m_imageSize.Height = ViewConfig.GetScreenScaleSize(height);
		}
		
		public MyFaceImageGetter() {

		}
		
		public MyFaceImageGetter(boolean checkfaceToGifFace){
			m_checkfaceToGif = checkfaceToGifFace;
		}
		
		public void setFaceType(FaceType m_model){
			m_faceModel = m_model;
		}
		
		/**
		 * When asked, also resets the size to the type's default: 20 scaled units for default
		 * faces, 100 for big faces.
		 */
		public void setFaceType(FaceType faceModel,boolean setFaceModelToSize){
			m_faceModel = faceModel;
			switch(faceModel)
			{
			case DefaultFace:
				if(setFaceModelToSize)
					m_imageSize = new Size(ViewConfig.GetScreenScaleSize(INT_FACE_SIZE), ViewConfig.GetScreenScaleSize(INT_FACE_SIZE));
				break;
			case BigFace_1:
			case BigFace_2:
				if(setFaceModelToSize)
					m_imageSize = new Size(ViewConfig.GetScreenScaleSize(100), ViewConfig.GetScreenScaleSize(100));
				break;
			default:
				break;
			}
		}

		@Override
		public Drawable getDrawable(String source) {
			 Drawable drawable = null;;
			try{
				 // The first lookup ignores gif faces, so static images win when a code exists in
				 // both maps.
				 int temp = GetFace(source, m_faceModel,false);
				 
				 if (temp > 0) {
					 drawable = Function.GetResourcesDrawable(temp);	
					 if(drawable != null){
						 drawable.setBounds(0, 0, m_imageSize.Width,
									m_imageSize.Height );
						 return drawable;
					 }
				 }
				 if(m_checkfaceToGif){
					 temp = GetFace(source, m_faceModel,m_checkfaceToGif);
					 if (temp > 0)
					 {
						 // Gif faces show only their first decoded frame, and only when the
						 // platform type is above 0; otherwise, or when decoding yields no bitmap,
						 // the resource itself is loaded.
						 if(SystemPlatform.getSupperPlatformType() > 0){
						 	//获取图片解码过程
	
							if(gHelper == null){
								gHelper = new GifOpenHelper();
								gHelper.m_decodeFrishImage = true;
							}
							gHelper.setGifData(temp);
							gHelper.Decode();
							GifFrame thisItem = gHelper.getFrame(0);
							if(thisItem != null && !BitmapOperate.checkBitmapIsNULL(thisItem.image)){
								drawable = BitmapOperate.bitmapToDrawable(thisItem.image);
							}
						 }
						 if(drawable == null)
							 drawable = Function.GetResourcesDrawable(temp);
						 if(drawable != null){
							 // Gif faces get bounds two pixels larger on each axis than static
							 // faces.
							 drawable.setBounds(0, 0, m_imageSize.Width + 2,
										m_imageSize.Height + 2);
							 return drawable;
						 }
					 }
				 }
			}catch(Exception e)
			{}
			 
			 // Unknown codes and any exception fall through to a transparent drawable, so
			 // Html.fromHtml always receives an image.
			 drawable = Function.GetResourcesDrawable(R.drawable.transparent);

			return drawable;
		}
		
	}
	public static boolean removeEditTextFaceString(EditText et,boolean checkGif){
		return removeEditTextFaceString(et, checkGif, null);
	}
	/**
	 * @param et
	 * @param checkGif<br> 是否检测GIF表情
	 * @param callBack<br> 一些必要的返回值
	 * @return
	 */
	public static boolean removeEditTextFaceString(EditText et,boolean checkGif,FastCallBack callBack){
		if (et.getSelectionStart() > 0) {
			try {
				int selectIndex = et.getSelectionStart();
				// Four is the shortest token, as in "[/x]". For example, with "hi[/ok]" and the
				// cursor at 7, the last "[/" is at 2, the code is "ok", and characters 2 to 7 are
				// deleted.
				if (selectIndex >= 4
						&& "]".equals(et.getText()
								.subSequence(selectIndex - 1, selectIndex)
								.toString())) {	
					int lastIndex = et.getText()
							.subSequence(0, selectIndex).toString()
							.lastIndexOf("[/");
					if (lastIndex > -1) {
						if(FaceUtil.GetFace(et.getText()
								.subSequence(lastIndex + 2, selectIndex - 1).toString(), FaceType.DefaultFace) > 0){
							et.getText().delete(lastIndex, selectIndex);
							return true;
						}else if(checkGif && FaceUtil.GetFace(et.getText()
								.subSequence(lastIndex + 2, selectIndex - 1).toString(), FaceType.DefaultGifFace) > 0){
							et.getText().delete(lastIndex, selectIndex);
							// The callback is fired only when a gif token is removed, passing that
							// type's code.
							if(callBack != null)callBack.callback(FaceType.DefaultGifFace.getCode(), true);
							return true;
						}
					}
				}
				// If no known token ends at the cursor, only one character is deleted.
				et.getText().delete(selectIndex - 1, selectIndex);
				return true;
			} catch (Exception e) {}
		}
		return false;
	}
	
	public enum FaceType {
		NONE(-1),// 无表情、系统错误、空状态
		DefaultFace(0),//默认表情
		BigFace_1(1),//第一套大表情
		BigFace_2(2),//第二套大表情
		DefaultGifFace(3);//默认的动态表情

		private int code = -1;

		private FaceType(int code) {
			this.code = code;
		}

		/**
		 * 得到枚举值code
		 * 
		 * @return
		 */
		public int getCode() {
			return code;
		}

		/**
		 * 根据枚举值code 返回枚举名
		 * 
		 * @param code
		 * @return
		 */
		public static FaceType valueOfDefault(int code) {
			FaceType[] s = values();
			for (FaceType item : s) {
				if (item.getCode() == code)
					return item;
			}
			return NONE;
		}
	}

	
}
