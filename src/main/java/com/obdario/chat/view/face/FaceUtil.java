/*
 * Converts chat text between a plain form, where each face is written as "[/name]", and a
 * displayable Spanned in which each face is an image. The name-to-drawable lookups are static
 * LinkedHashMaps that fill lazily on first use. On display, GetExplainedIn escapes the text and
 * turns each recognised marker into an img tag. Html.fromHtml then calls
 * MyFaceImageGetter.getDrawable, which resolves each src through GetFace and sizes the drawable.
 * On output, GetExplainedOut turns each img tag of an edited Editable back into its marker, and
 * removeEditTextFaceString deletes a whole marker before the cursor as one unit. All callers share
 * the maps, and some lookups read maps that only another face type's initialiser fills, so the
 * order in which types are first queried changes the results.
 */
package com.obdario.chat.view.face;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.obdario.chat.view.gif.FaceListInfo;
import com.obdario.chat.view.gif.GifFrame;
import com.obdario.chat.view.gif.GifOpenHelper;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.util.TextViewContextListener;
import com.obdario.common.util.emoji.EmojiParser;
import com.obdario.control.init.ApplicationBase;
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
 * Every member is static, so the maps below are filled once and then persist for the rest of the
 * process.
 */
public class FaceUtil {
	
	/**
	 * Default small faces, filled by initFaceMap. They form three pages of 17 names, each page
	 * followed by a delete entry DE1, DE2 or DE3. The capacity of 82 is only a sizing hint.
	 */
	static LinkedHashMap<String, Integer> FaceMap = new LinkedHashMap<String, Integer>(82);

	/**
	 * Faces built by initWXFaceMap from string-array resources. A DE<n> delete entry follows every
	 * 20 faces, and one more ends the map.
	 */
	static LinkedHashMap<String, Integer> WXFaceMap = new LinkedHashMap<String, Integer>();
	
	/**
	 * Names with a _GIF suffix, mapped to small drawables in six pages of 17 faces. Each page ends
	 * with a delete entry, DE1_GIF to DE6_GIF. initDefaultGifFaceMap fills this map together with
	 * qqPng2GifMap.
	 */
	static LinkedHashMap<String, Integer> default_gifFaceMap_1 = new LinkedHashMap<String, Integer>(82);
	
	
	/**
	 * Maps each small drawable id in default_gifFaceMap_1 to a second id, which is the one GetFace
	 * returns for GIF lookups. It is filled only together with default_gifFaceMap_1, so it stays
	 * empty until that map is built.
	 */
	static LinkedHashMap<Integer, Integer> qqPng2GifMap = new LinkedHashMap<Integer, Integer>();
	
	/**
	 * Base edge length of a default face image; ViewConfig.GetScreenScaleSize scales it before it
	 * is used.
	 */
	static final int INT_FACE_SIZE = 20;
	
	
    /**
     * Forty big faces, filled by initBigFaceMap. The field is public, so it can be read while
     * still empty, before the first initBigFaceMap call or BigFace_1 lookup.
     */
    public static LinkedHashMap<String, Integer> default_FaceMap_1 = new LinkedHashMap<String, Integer>(60);
    /**
     * This class never adds entries to this map. GetFace for BigFace_1 and BigFace_2 searches it
     * only after a miss in default_FaceMap_1.
     */
    static LinkedHashMap<String, Integer> default_FaceMap_2 = new LinkedHashMap<String, Integer>(60);
    /**
     * Filled by getDefault_FaceMap_listview with the same 40 keywords as default_FaceMap_1, but in
     * a different order and with different drawables.
     */
    public static LinkedHashMap<String, Integer> default_FaceMap_listview = new LinkedHashMap<String, Integer>(60);
    
	/**
	 * 匹配Face集合的最大长度
	 * */
	static final int faceMapMaxKeyLenght = 7;
	
	
	/**
	 * Fills the list-view map on the first call while it is empty, then returns the same shared
	 * instance each time. Callers that change the returned map change it for everyone.
	 */
	public static LinkedHashMap<String, Integer> getDefault_FaceMap_listview() {
		if (default_FaceMap_listview.size()==0) {
			default_FaceMap_listview.put("微笑", R.drawable.big_emo11x);
			default_FaceMap_listview.put("色", R.drawable.big_emo20x);
			default_FaceMap_listview.put("发呆", R.drawable.big_emo04x);
			default_FaceMap_listview.put("得意", R.drawable.big_emo10x);
			default_FaceMap_listview.put("流泪", R.drawable.big_emo18x);
			default_FaceMap_listview.put("害羞", R.drawable.big_emo09x);
			default_FaceMap_listview.put("调皮", R.drawable.big_emo21x);
			default_FaceMap_listview.put("呲牙", R.drawable.big_emo08x);
			default_FaceMap_listview.put("偷笑", R.drawable.big_emo02x);
			default_FaceMap_listview.put("惊恐", R.drawable.big_emo12x);
			default_FaceMap_listview.put("流汗", R.drawable.big_emo17x);
			default_FaceMap_listview.put("疑问", R.drawable.big_emo19x);
			default_FaceMap_listview.put("晕", R.drawable.big_emo16x);
			default_FaceMap_listview.put("敲打", R.drawable.big_emo15x);
			default_FaceMap_listview.put("再见", R.drawable.big_emo03x);
			default_FaceMap_listview.put("擦汗", R.drawable.big_emo14x);
			default_FaceMap_listview.put("抠鼻", R.drawable.big_emo13x);
			default_FaceMap_listview.put("鼓掌", R.drawable.big_emo24x);
			default_FaceMap_listview.put("鄙视", R.drawable.big_emo22x);
			default_FaceMap_listview.put("阴险", R.drawable.big_emo23x);
			default_FaceMap_listview.put("亲亲", R.drawable.big_emo01x);
			default_FaceMap_listview.put("吓", R.drawable.big_emo07x);
			default_FaceMap_listview.put("可怜", R.drawable.big_emo06x);
			default_FaceMap_listview.put("发怒", R.drawable.big_emo05x);
			default_FaceMap_listview.put("尴尬", R.drawable.big_emo25x);
			default_FaceMap_listview.put("哈欠", R.drawable.big_emo26x);
			default_FaceMap_listview.put("憨笑", R.drawable.big_emo27x);
			default_FaceMap_listview.put("惊讶", R.drawable.big_emo28x);
			default_FaceMap_listview.put("冷汗", R.drawable.big_emo29x);
			default_FaceMap_listview.put("难过", R.drawable.big_emo30x);
			default_FaceMap_listview.put("糗大了", R.drawable.big_emo31x);
			default_FaceMap_listview.put("睡", R.drawable.big_emo32x);
			default_FaceMap_listview.put("猪头", R.drawable.big_emo33x);
			default_FaceMap_listview.put("爱心", R.drawable.big_emo34x);
			default_FaceMap_listview.put("强", R.drawable.big_emo35x);
			default_FaceMap_listview.put("弱", R.drawable.big_emo36x);
			default_FaceMap_listview.put("握手", R.drawable.big_emo37x);
			default_FaceMap_listview.put("胜利", R.drawable.big_emo38x);
			default_FaceMap_listview.put("勾引", R.drawable.big_emo39x);
			default_FaceMap_listview.put("ok", R.drawable.big_emo40x);
		}
		return default_FaceMap_listview;
	} 
	
	/**
	 * Builds WXFaceMap once from three string arrays: index/word pairs, plus parallel word and
	 * image-name arrays. Faces are inserted in index order "0", "1", …, so the map keeps that
	 * order. Delete entries are inserted among them to split the faces into pages of 20.
	 */
	private static LinkedHashMap<String, Integer> initWXFaceMap(){
		if (WXFaceMap.size()<=0) {
			Resources res = ApplicationBase.ctx.getResources();
			String[] wx_emo_index_words_array = res.getStringArray(R.array.wx_emo_index_words_array);
			Map<String, String> indexWordsMap = new HashMap<String, String>();
			int i =0;
			// The array alternates index and word. Java evaluates arguments left to right, so put
			// takes element i as the key and element i+1 as the value, and the loop header then
			// steps past the pair. Example: {"0","a","1","b"} gives {"0"="a","1"="b"}. An array of
			// odd length reads one past its end and throws.
			for ( i= 0; i < wx_emo_index_words_array.length; i++) {
				indexWordsMap.put(wx_emo_index_words_array[i++], wx_emo_index_words_array[i]);
			}
			
			
			String[] wx_emo_words_array = res.getStringArray(R.array.wx_emo_words_array);
			
			String[] wx_emo_image_array = res.getStringArray(R.array.wx_emo_image_array);
			
			Map<String, String> wordImageMap = new HashMap<String, String>();
			// Words and image names are parallel arrays: entry i of the image array names the
			// drawable for entry i of the word array. The image array must therefore be at least
			// as long as the word array.
			for (i = 0; i < wx_emo_words_array.length; i++) {
				wordImageMap.put(wx_emo_words_array[i], wx_emo_image_array[i]);
			}
			
			// Walks the indexes 0 to n-1 as strings, so the index array must use exactly those
			// keys. Example with n = 45: faces 0-19, DE20, faces 20-39, DE40, faces 40-44, then
			// DE45 from the line after the loop.
			for (i = 0; i < indexWordsMap.size(); i++) {
				if (i!=0&&i%20 == 0) {
					WXFaceMap.put("DE"+i, R.drawable.selector_ms_chat_expression_deleted);
				}
				// getIdentifier yields 0 when the image name is not a drawable of this app.
				// Such an entry stays in the map with id 0, and GetFace treats 0 as no face.
				WXFaceMap.put(indexWordsMap.get(i+""), res.getIdentifier(wordImageMap.get(indexWordsMap.get(i+"")), "drawable", ApplicationBase.ctx.getPackageName()));
			}
			// After the loop i equals n, so the last page always ends in a delete entry. With n =
			// 40 this adds DE40, since the loop itself added only DE20.
			WXFaceMap.put("DE"+i, R.drawable.selector_ms_chat_expression_deleted);
			return WXFaceMap;
		}else{
			return WXFaceMap;
		}
		
	}
	
	 // 初始化 map
    public static LinkedHashMap<String, Integer> initBigFaceMap() {
        // Fills default_FaceMap_1 only while it is empty and returns that shared instance.
        if (default_FaceMap_1 != null && default_FaceMap_1.size() > 0) {
            return default_FaceMap_1;
        }
        default_FaceMap_1.put("鼓掌", R.drawable.big_emo19);
        default_FaceMap_1.put("亲亲", R.drawable.big_emo23);
        default_FaceMap_1.put("偷笑", R.drawable.big_emo18);
        default_FaceMap_1.put("再见", R.drawable.big_emo00);
        default_FaceMap_1.put("发呆", R.drawable.big_emo21);
        default_FaceMap_1.put("发怒", R.drawable.big_emo09);
        default_FaceMap_1.put("可怜", R.drawable.big_emo03);
        default_FaceMap_1.put("吓", R.drawable.big_emo11);
        default_FaceMap_1.put("呲牙", R.drawable.big_emo22);
        default_FaceMap_1.put("害羞", R.drawable.big_emo01);
        default_FaceMap_1.put("得意", R.drawable.big_emo13);
        default_FaceMap_1.put("微笑", R.drawable.big_emo06);
        default_FaceMap_1.put("惊恐", R.drawable.big_emo14);
        default_FaceMap_1.put("抠鼻", R.drawable.big_emo08);
        default_FaceMap_1.put("擦汗", R.drawable.big_emo16);
        default_FaceMap_1.put("敲打", R.drawable.big_emo05);
        default_FaceMap_1.put("晕", R.drawable.big_emo17);
        default_FaceMap_1.put("流汗", R.drawable.big_emo04);
        default_FaceMap_1.put("流泪", R.drawable.big_emo15);
        default_FaceMap_1.put("疑问", R.drawable.big_emo10);
        default_FaceMap_1.put("色", R.drawable.big_emo20);
        default_FaceMap_1.put("调皮", R.drawable.big_emo02);
        default_FaceMap_1.put("鄙视", R.drawable.big_emo12);
        default_FaceMap_1.put("阴险", R.drawable.big_emo07);
        default_FaceMap_1.put("尴尬", R.drawable.big_emo25);
        default_FaceMap_1.put("哈欠", R.drawable.big_emo26);
        default_FaceMap_1.put("憨笑", R.drawable.big_emo27);
        default_FaceMap_1.put("惊讶", R.drawable.big_emo28);
        default_FaceMap_1.put("冷汗", R.drawable.big_emo29);
        default_FaceMap_1.put("难过", R.drawable.big_emo30);
        default_FaceMap_1.put("糗大了", R.drawable.big_emo31);
        default_FaceMap_1.put("睡", R.drawable.big_emo32);
        default_FaceMap_1.put("猪头", R.drawable.big_emo33);
        default_FaceMap_1.put("爱心", R.drawable.big_emo34);
        default_FaceMap_1.put("强", R.drawable.big_emo35);
        default_FaceMap_1.put("弱", R.drawable.big_emo36);
        default_FaceMap_1.put("握手", R.drawable.big_emo37);
        default_FaceMap_1.put("胜利", R.drawable.big_emo38);
        default_FaceMap_1.put("勾引", R.drawable.big_emo39);
        default_FaceMap_1.put("ok", R.drawable.big_emo40);
        return default_FaceMap_1;
    }
    
	
	/**
	 * Fills FaceMap once and returns the shared instance. Any later call, with entries already
	 * present, returns immediately.
	 */
	private static LinkedHashMap<String, Integer> initFaceMap(){
		if (FaceMap!= null && FaceMap.size()>0) {
			return FaceMap;
		}else{
			FaceMap.put("微笑", R.drawable.emo01);
			FaceMap.put("大笑", R.drawable.emo02);
			FaceMap.put("色", R.drawable.emo03);
			FaceMap.put("开心", R.drawable.emo04);
			FaceMap.put("鬼脸", R.drawable.emo05);
			FaceMap.put("晕", R.drawable.emo06);
			FaceMap.put("酷", R.drawable.emo07);
			FaceMap.put("吻", R.drawable.emo08);
			FaceMap.put("心", R.drawable.emo09);
			FaceMap.put("愤怒", R.drawable.emo10);
			FaceMap.put("大哭", R.drawable.emo11);
			FaceMap.put("汗", R.drawable.emo12);
			FaceMap.put("呕吐", R.drawable.emo13);
			FaceMap.put("晚安", R.drawable.emo14);
			FaceMap.put("吃惊", R.drawable.emo19);
			FaceMap.put("差", R.drawable.emo15);
			FaceMap.put("棒", R.drawable.emo16);
			FaceMap.put("DE1", R.drawable.selector_ms_chat_expression_deleted);
			// 吃惊 was already put above. Putting it again stores the same id and, in a
			// LinkedHashMap, leaves the key at its first position. The second page therefore still
			// has 17 faces before DE2.
			FaceMap.put("吃惊", R.drawable.emo19);
			FaceMap.put("生病", R.drawable.emo20);
			FaceMap.put("得意", R.drawable.emo21);
			FaceMap.put("害羞", R.drawable.emo22);
			FaceMap.put("困", R.drawable.emo23);
			FaceMap.put("发呆", R.drawable.emo24);
			FaceMap.put("发愁", R.drawable.emo25);
			FaceMap.put("撇嘴", R.drawable.emo26);
			FaceMap.put("加油", R.drawable.emo27);
			FaceMap.put("心碎", R.drawable.emo28);
			FaceMap.put("胜利", R.drawable.emo29);
			FaceMap.put("OK", R.drawable.emo30);
			FaceMap.put("再见", R.drawable.emo17);
			FaceMap.put("便便", R.drawable.emo31);
			FaceMap.put("下雨", R.drawable.emo32);
			FaceMap.put("太阳", R.drawable.emo33);
			FaceMap.put("多云", R.drawable.emo34);
			FaceMap.put("下雪", R.drawable.emo35);
			FaceMap.put("DE2", R.drawable.selector_ms_chat_expression_deleted);
			FaceMap.put("三明治", R.drawable.emo37);
			FaceMap.put("汉堡", R.drawable.emo38);
			FaceMap.put("面条", R.drawable.emo39);
			FaceMap.put("饭", R.drawable.emo40);
			FaceMap.put("啤酒", R.drawable.emo41);
			FaceMap.put("白酒", R.drawable.emo42);
			FaceMap.put("红酒", R.drawable.emo43);
			FaceMap.put("鸡尾酒", R.drawable.emo44);
			FaceMap.put("咖啡", R.drawable.emo45);
			FaceMap.put("茶", R.drawable.emo46);
			FaceMap.put("点心", R.drawable.emo47);
			FaceMap.put("蛋糕", R.drawable.emo48);
			FaceMap.put("礼物", R.drawable.emo49);
			FaceMap.put("电话", R.drawable.emo50);
			FaceMap.put("汽车", R.drawable.emo51);
			FaceMap.put("火车", R.drawable.emo52);
			FaceMap.put("飞机", R.drawable.emo53);
			FaceMap.put("DE3", R.drawable.selector_ms_chat_expression_deleted);
			return FaceMap;
		}
	}
	
	/**
	 * Returns the map for a face type, filling it first where needed. DefaultFace, BigFace_1,
	 * BigFace_2, DefaultGifFace and WXFace return the shared static map, so changes made by the
	 * caller persist. DefaultFace2 and DefaultGifFace2 return a fresh copy, and NONE returns null.
	 */
	static LinkedHashMap<String, Integer> InitFaceMap(FaceType faceModel){
		LinkedHashMap<String, Integer> tempFaceMap;
		switch (faceModel) {
		case DefaultFace:
			tempFaceMap =  initFaceMap();
			break;
		case BigFace_1:
			if (default_FaceMap_1 != null && default_FaceMap_1.size() > 0) {
				tempFaceMap =  default_FaceMap_1;
			}else{
				tempFaceMap =  initBigFaceMap();
			}
			
			break;
		// default_FaceMap_2 is returned as it stands. This case does not fill default_FaceMap_1,
		// even though GetFace for BigFace_2 reads that map.
		case BigFace_2:
			if (default_FaceMap_2 != null && default_FaceMap_2.size() > 0) {
				tempFaceMap =  default_FaceMap_2;
			}else{
				tempFaceMap = default_FaceMap_2;
			}
			
			break;
		case DefaultGifFace:
			tempFaceMap = initDefaultGifFaceMap();
			break;
		// Copies FaceMap and drops the delete entries so that only faces remain. The copy can be
		// changed without touching FaceMap.
		case DefaultFace2:
			tempFaceMap = new LinkedHashMap<String, Integer>();
			initFaceMap();
			tempFaceMap.putAll(FaceMap);
			tempFaceMap.remove("DE1");
			tempFaceMap.remove("DE2");
			tempFaceMap.remove("DE3");
			tempFaceMap.remove("DE4");
			tempFaceMap.remove("DE5");
			break;
		// Does the same as DefaultFace2 for the GIF map. initDefaultGifFaceMap must run first
		// because the copy reads the field directly.
		case DefaultGifFace2:
			tempFaceMap = new LinkedHashMap<String, Integer>();
			initDefaultGifFaceMap();
			tempFaceMap.putAll(default_gifFaceMap_1);
			tempFaceMap.remove("DE1_GIF");
			tempFaceMap.remove("DE2_GIF");
			tempFaceMap.remove("DE3_GIF");
			tempFaceMap.remove("DE4_GIF");
			tempFaceMap.remove("DE5_GIF");
			tempFaceMap.remove("DE6_GIF");
			break;
		case WXFace:
			tempFaceMap = initWXFaceMap();
			break;
		default:
			tempFaceMap = null;
			break;
		}
		return tempFaceMap;
	}
	
	/**
	 * Fills default_gifFaceMap_1 and qqPng2GifMap together, and only while the GIF map is empty,
	 * so both are built once and at the same time.
	 */
	private static LinkedHashMap<String, Integer> initDefaultGifFaceMap(){
		if (default_gifFaceMap_1!= null && default_gifFaceMap_1.size()>0) {
			return default_gifFaceMap_1;
		}else{
			default_gifFaceMap_1.put("微笑_GIF", R.drawable.emoqq_s_01);
			default_gifFaceMap_1.put("撇嘴_GIF", R.drawable.emoqq_s_02);
			default_gifFaceMap_1.put("色_GIF", R.drawable.emoqq_s_03);
			default_gifFaceMap_1.put("发呆_GIF", R.drawable.emoqq_s_04);
			default_gifFaceMap_1.put("得意_GIF", R.drawable.emoqq_s_05);
			default_gifFaceMap_1.put("流泪_GIF", R.drawable.emoqq_s_06);
			default_gifFaceMap_1.put("害羞_GIF", R.drawable.emoqq_s_07);
			default_gifFaceMap_1.put("闭嘴_GIF", R.drawable.emoqq_s_08);
			default_gifFaceMap_1.put("睡_GIF", R.drawable.emoqq_s_09);
			default_gifFaceMap_1.put("大哭_GIF", R.drawable.emoqq_s_10);
			default_gifFaceMap_1.put("尴尬_GIF", R.drawable.emoqq_s_11);
			default_gifFaceMap_1.put("发怒_GIF", R.drawable.emoqq_s_12);
			default_gifFaceMap_1.put("呲牙_GIF", R.drawable.emoqq_s_13);
			default_gifFaceMap_1.put("惊讶_GIF", R.drawable.emoqq_s_14);
			default_gifFaceMap_1.put("难过_GIF", R.drawable.emoqq_s_15);
			default_gifFaceMap_1.put("酷_GIF", R.drawable.emoqq_s_16);
			default_gifFaceMap_1.put("冷汗_GIF", R.drawable.emoqq_s_17);
			default_gifFaceMap_1.put("DE1_GIF", R.drawable.emo_del);
			default_gifFaceMap_1.put("抓狂_GIF", R.drawable.emoqq_s_18);
			default_gifFaceMap_1.put("吐_GIF", R.drawable.emoqq_s_19);
			default_gifFaceMap_1.put("偷笑_GIF", R.drawable.emoqq_s_20);
			default_gifFaceMap_1.put("可爱_GIF", R.drawable.emoqq_s_21);
			default_gifFaceMap_1.put("白眼_GIF", R.drawable.emoqq_s_22);
			default_gifFaceMap_1.put("傲慢_GIF", R.drawable.emoqq_s_23);
			default_gifFaceMap_1.put("饥饿_GIF", R.drawable.emoqq_s_24);
			default_gifFaceMap_1.put("困_GIF", R.drawable.emoqq_s_25);
			default_gifFaceMap_1.put("惊恐_GIF", R.drawable.emoqq_s_26);
			default_gifFaceMap_1.put("流汗_GIF", R.drawable.emoqq_s_27);
			default_gifFaceMap_1.put("憨笑_GIF", R.drawable.emoqq_s_28);
			default_gifFaceMap_1.put("大兵_GIF", R.drawable.emoqq_s_29);
			default_gifFaceMap_1.put("奋斗_GIF", R.drawable.emoqq_s_30);
			default_gifFaceMap_1.put("咒骂_GIF", R.drawable.emoqq_s_31);
			default_gifFaceMap_1.put("疑问_GIF", R.drawable.emoqq_s_32);
			default_gifFaceMap_1.put("嘘_GIF", R.drawable.emoqq_s_33);
			default_gifFaceMap_1.put("阴险_GIF", R.drawable.emoqq_s_34);
			default_gifFaceMap_1.put("DE2_GIF", R.drawable.emo_del);
			default_gifFaceMap_1.put("折磨_GIF", R.drawable.emoqq_s_35);
			default_gifFaceMap_1.put("衰_GIF", R.drawable.emoqq_s_36);
			default_gifFaceMap_1.put("骷髅_GIF", R.drawable.emoqq_s_37);
			default_gifFaceMap_1.put("敲打_GIF", R.drawable.emoqq_s_38);
			default_gifFaceMap_1.put("再见_GIF", R.drawable.emoqq_s_39);
			default_gifFaceMap_1.put("擦汗_GIF", R.drawable.emoqq_s_40);
			default_gifFaceMap_1.put("抠鼻_GIF", R.drawable.emoqq_s_41);
			default_gifFaceMap_1.put("鼓掌_GIF", R.drawable.emoqq_s_42);
			default_gifFaceMap_1.put("糗大了_GIF", R.drawable.emoqq_s_43);
			default_gifFaceMap_1.put("坏笑_GIF", R.drawable.emoqq_s_44);
			default_gifFaceMap_1.put("左哼哼_GIF", R.drawable.emoqq_s_45);
			default_gifFaceMap_1.put("右哼哼_GIF", R.drawable.emoqq_s_46);
			default_gifFaceMap_1.put("哈欠_GIF", R.drawable.emoqq_s_47);
			default_gifFaceMap_1.put("鄙视_GIF", R.drawable.emoqq_s_48);
			default_gifFaceMap_1.put("委屈_GIF", R.drawable.emoqq_s_49);
			default_gifFaceMap_1.put("快哭了_GIF", R.drawable.emoqq_s_50);
			default_gifFaceMap_1.put("亲亲_GIF", R.drawable.emoqq_s_51);
			default_gifFaceMap_1.put("DE3_GIF", R.drawable.emo_del);
			default_gifFaceMap_1.put("晕_GIF", R.drawable.emoqq_s_52);
			default_gifFaceMap_1.put("吓_GIF", R.drawable.emoqq_s_53);
			default_gifFaceMap_1.put("可怜_GIF", R.drawable.emoqq_s_54);
			default_gifFaceMap_1.put("菜刀_GIF", R.drawable.emoqq_s_55);
			default_gifFaceMap_1.put("西瓜_GIF", R.drawable.emoqq_s_56);
			default_gifFaceMap_1.put("啤酒_GIF", R.drawable.emoqq_s_57);
			default_gifFaceMap_1.put("篮球_GIF", R.drawable.emoqq_s_58);
			default_gifFaceMap_1.put("乒乓_GIF", R.drawable.emoqq_s_59);
			default_gifFaceMap_1.put("咖啡_GIF", R.drawable.emoqq_s_60);
			default_gifFaceMap_1.put("饭_GIF", R.drawable.emoqq_s_61);
			default_gifFaceMap_1.put("猪头_GIF", R.drawable.emoqq_s_62);
			default_gifFaceMap_1.put("玫瑰_GIF", R.drawable.emoqq_s_63);
			default_gifFaceMap_1.put("凋谢_GIF", R.drawable.emoqq_s_64);
			default_gifFaceMap_1.put("示爱_GIF", R.drawable.emoqq_s_65);
			default_gifFaceMap_1.put("爱心_GIF", R.drawable.emoqq_s_66);
			default_gifFaceMap_1.put("蛋糕_GIF", R.drawable.emoqq_s_67);
			default_gifFaceMap_1.put("炸弹_GIF", R.drawable.emoqq_s_68);
			default_gifFaceMap_1.put("DE4_GIF", R.drawable.emo_del);
			default_gifFaceMap_1.put("刀_GIF", R.drawable.emoqq_s_69);
			default_gifFaceMap_1.put("足球_GIF", R.drawable.emoqq_s_70);
			default_gifFaceMap_1.put("便便_GIF", R.drawable.emoqq_s_71);
			default_gifFaceMap_1.put("月亮_GIF", R.drawable.emoqq_s_72);
			default_gifFaceMap_1.put("太阳_GIF", R.drawable.emoqq_s_73);
			default_gifFaceMap_1.put("礼物_GIF", R.drawable.emoqq_s_74);
			default_gifFaceMap_1.put("强_GIF", R.drawable.emoqq_s_75);
			default_gifFaceMap_1.put("弱_GIF", R.drawable.emoqq_s_76);
			default_gifFaceMap_1.put("握手_GIF", R.drawable.emoqq_s_77);
			default_gifFaceMap_1.put("胜利_GIF", R.drawable.emoqq_s_78);
			default_gifFaceMap_1.put("抱拳_GIF", R.drawable.emoqq_s_79);
			default_gifFaceMap_1.put("勾引_GIF", R.drawable.emoqq_s_80);
			default_gifFaceMap_1.put("拳头_GIF", R.drawable.emoqq_s_81);
			default_gifFaceMap_1.put("差劲_GIF", R.drawable.emoqq_s_82);
			default_gifFaceMap_1.put("爱你_GIF", R.drawable.emoqq_s_83);
			default_gifFaceMap_1.put("NO_GIF", R.drawable.emoqq_s_84);
			default_gifFaceMap_1.put("OK_GIF", R.drawable.emoqq_s_85);
			default_gifFaceMap_1.put("DE5_GIF", R.drawable.emo_del);
			default_gifFaceMap_1.put("拥抱_GIF", R.drawable.emoqq_s_86);
			default_gifFaceMap_1.put("美女_GIF", R.drawable.emoqq_s_87);
			default_gifFaceMap_1.put("爱情_GIF", R.drawable.emoqq_s_88);
			default_gifFaceMap_1.put("飞吻_GIF", R.drawable.emoqq_s_89);
			default_gifFaceMap_1.put("跳跳_GIF", R.drawable.emoqq_s_90);
			default_gifFaceMap_1.put("发抖_GIF", R.drawable.emoqq_s_91);
			default_gifFaceMap_1.put("转圈_GIF", R.drawable.emoqq_s_92);
			default_gifFaceMap_1.put("磕头_GIF", R.drawable.emoqq_s_93);
			default_gifFaceMap_1.put("回头_GIF", R.drawable.emoqq_s_94);
			default_gifFaceMap_1.put("跳绳_GIF", R.drawable.emoqq_s_95);
			default_gifFaceMap_1.put("挥手_GIF", R.drawable.emoqq_s_96);
			default_gifFaceMap_1.put("激动_GIF", R.drawable.emoqq_s_97);
			default_gifFaceMap_1.put("怄火_GIF", R.drawable.emoqq_s_98);
			default_gifFaceMap_1.put("献吻_GIF", R.drawable.emoqq_s_99);
			default_gifFaceMap_1.put("街舞_GIF", R.drawable.emoqq_s_100);
			default_gifFaceMap_1.put("左太极_GIF", R.drawable.emoqq_s_101);
			default_gifFaceMap_1.put("右太极_GIF", R.drawable.emoqq_s_102);
			default_gifFaceMap_1.put("DE6_GIF", R.drawable.emo_del);
			// Pairs each small drawable emoqq_s_NN with emoqq_NN, for NN from 1 to 102. The delete
			// entries have no pair here.
			qqPng2GifMap.put(R.drawable.emoqq_s_01,R.drawable.emoqq_01);
			qqPng2GifMap.put(R.drawable.emoqq_s_02,R.drawable.emoqq_02);
			qqPng2GifMap.put(R.drawable.emoqq_s_03,R.drawable.emoqq_03);
			qqPng2GifMap.put(R.drawable.emoqq_s_04,R.drawable.emoqq_04);
			qqPng2GifMap.put(R.drawable.emoqq_s_05,R.drawable.emoqq_05);
			qqPng2GifMap.put(R.drawable.emoqq_s_06,R.drawable.emoqq_06);
			qqPng2GifMap.put(R.drawable.emoqq_s_07,R.drawable.emoqq_07);
			qqPng2GifMap.put(R.drawable.emoqq_s_08,R.drawable.emoqq_08);
			qqPng2GifMap.put(R.drawable.emoqq_s_09,R.drawable.emoqq_09);
			qqPng2GifMap.put(R.drawable.emoqq_s_10,R.drawable.emoqq_10);
			qqPng2GifMap.put(R.drawable.emoqq_s_11,R.drawable.emoqq_11);
			qqPng2GifMap.put(R.drawable.emoqq_s_12,R.drawable.emoqq_12);
			qqPng2GifMap.put(R.drawable.emoqq_s_13,R.drawable.emoqq_13);
			qqPng2GifMap.put(R.drawable.emoqq_s_14,R.drawable.emoqq_14);
			qqPng2GifMap.put(R.drawable.emoqq_s_15,R.drawable.emoqq_15);
			qqPng2GifMap.put(R.drawable.emoqq_s_16,R.drawable.emoqq_16);
			qqPng2GifMap.put(R.drawable.emoqq_s_17,R.drawable.emoqq_17);
			qqPng2GifMap.put(R.drawable.emoqq_s_18,R.drawable.emoqq_18);
			qqPng2GifMap.put(R.drawable.emoqq_s_19,R.drawable.emoqq_19);
			qqPng2GifMap.put(R.drawable.emoqq_s_20,R.drawable.emoqq_20);
			qqPng2GifMap.put(R.drawable.emoqq_s_21,R.drawable.emoqq_21);
			qqPng2GifMap.put(R.drawable.emoqq_s_22,R.drawable.emoqq_22);
			qqPng2GifMap.put(R.drawable.emoqq_s_23,R.drawable.emoqq_23);
			qqPng2GifMap.put(R.drawable.emoqq_s_24,R.drawable.emoqq_24);
			qqPng2GifMap.put(R.drawable.emoqq_s_25,R.drawable.emoqq_25);
			qqPng2GifMap.put(R.drawable.emoqq_s_26,R.drawable.emoqq_26);
			qqPng2GifMap.put(R.drawable.emoqq_s_27,R.drawable.emoqq_27);
			qqPng2GifMap.put(R.drawable.emoqq_s_28,R.drawable.emoqq_28);
			qqPng2GifMap.put(R.drawable.emoqq_s_29,R.drawable.emoqq_29);
			qqPng2GifMap.put(R.drawable.emoqq_s_30,R.drawable.emoqq_30);
			qqPng2GifMap.put(R.drawable.emoqq_s_31,R.drawable.emoqq_31);
			qqPng2GifMap.put(R.drawable.emoqq_s_32,R.drawable.emoqq_32);
			qqPng2GifMap.put(R.drawable.emoqq_s_33,R.drawable.emoqq_33);
			qqPng2GifMap.put(R.drawable.emoqq_s_34,R.drawable.emoqq_34);
			qqPng2GifMap.put(R.drawable.emoqq_s_35,R.drawable.emoqq_35);
			qqPng2GifMap.put(R.drawable.emoqq_s_36,R.drawable.emoqq_36);
			qqPng2GifMap.put(R.drawable.emoqq_s_37,R.drawable.emoqq_37);
			qqPng2GifMap.put(R.drawable.emoqq_s_38,R.drawable.emoqq_38);
			qqPng2GifMap.put(R.drawable.emoqq_s_39,R.drawable.emoqq_39);
			qqPng2GifMap.put(R.drawable.emoqq_s_40,R.drawable.emoqq_40);
			qqPng2GifMap.put(R.drawable.emoqq_s_41,R.drawable.emoqq_41);
			qqPng2GifMap.put(R.drawable.emoqq_s_42,R.drawable.emoqq_42);
			qqPng2GifMap.put(R.drawable.emoqq_s_43,R.drawable.emoqq_43);
			qqPng2GifMap.put(R.drawable.emoqq_s_44,R.drawable.emoqq_44);
			qqPng2GifMap.put(R.drawable.emoqq_s_45,R.drawable.emoqq_45);
			qqPng2GifMap.put(R.drawable.emoqq_s_46,R.drawable.emoqq_46);
			qqPng2GifMap.put(R.drawable.emoqq_s_47,R.drawable.emoqq_47);
			qqPng2GifMap.put(R.drawable.emoqq_s_48,R.drawable.emoqq_48);
			qqPng2GifMap.put(R.drawable.emoqq_s_49,R.drawable.emoqq_49);
			qqPng2GifMap.put(R.drawable.emoqq_s_50,R.drawable.emoqq_50);
			qqPng2GifMap.put(R.drawable.emoqq_s_51,R.drawable.emoqq_51);
			qqPng2GifMap.put(R.drawable.emoqq_s_52,R.drawable.emoqq_52);
			qqPng2GifMap.put(R.drawable.emoqq_s_53,R.drawable.emoqq_53);
			qqPng2GifMap.put(R.drawable.emoqq_s_54,R.drawable.emoqq_54);
			qqPng2GifMap.put(R.drawable.emoqq_s_55,R.drawable.emoqq_55);
			qqPng2GifMap.put(R.drawable.emoqq_s_56,R.drawable.emoqq_56);
			qqPng2GifMap.put(R.drawable.emoqq_s_57,R.drawable.emoqq_57);
			qqPng2GifMap.put(R.drawable.emoqq_s_58,R.drawable.emoqq_58);
			qqPng2GifMap.put(R.drawable.emoqq_s_59,R.drawable.emoqq_59);
			qqPng2GifMap.put(R.drawable.emoqq_s_60,R.drawable.emoqq_60);
			qqPng2GifMap.put(R.drawable.emoqq_s_61,R.drawable.emoqq_61);
			qqPng2GifMap.put(R.drawable.emoqq_s_62,R.drawable.emoqq_62);
			qqPng2GifMap.put(R.drawable.emoqq_s_63,R.drawable.emoqq_63);
			qqPng2GifMap.put(R.drawable.emoqq_s_64,R.drawable.emoqq_64);
			qqPng2GifMap.put(R.drawable.emoqq_s_65,R.drawable.emoqq_65);
			qqPng2GifMap.put(R.drawable.emoqq_s_66,R.drawable.emoqq_66);
			qqPng2GifMap.put(R.drawable.emoqq_s_67,R.drawable.emoqq_67);
			qqPng2GifMap.put(R.drawable.emoqq_s_68,R.drawable.emoqq_68);
			qqPng2GifMap.put(R.drawable.emoqq_s_69,R.drawable.emoqq_69);
			qqPng2GifMap.put(R.drawable.emoqq_s_70,R.drawable.emoqq_70);
			qqPng2GifMap.put(R.drawable.emoqq_s_71,R.drawable.emoqq_71);
			qqPng2GifMap.put(R.drawable.emoqq_s_72,R.drawable.emoqq_72);
			qqPng2GifMap.put(R.drawable.emoqq_s_73,R.drawable.emoqq_73);
			qqPng2GifMap.put(R.drawable.emoqq_s_74,R.drawable.emoqq_74);
			qqPng2GifMap.put(R.drawable.emoqq_s_75,R.drawable.emoqq_75);
			qqPng2GifMap.put(R.drawable.emoqq_s_76,R.drawable.emoqq_76);
			qqPng2GifMap.put(R.drawable.emoqq_s_77,R.drawable.emoqq_77);
			qqPng2GifMap.put(R.drawable.emoqq_s_78,R.drawable.emoqq_78);
			qqPng2GifMap.put(R.drawable.emoqq_s_79,R.drawable.emoqq_79);
			qqPng2GifMap.put(R.drawable.emoqq_s_80,R.drawable.emoqq_80);
			qqPng2GifMap.put(R.drawable.emoqq_s_81,R.drawable.emoqq_81);
			qqPng2GifMap.put(R.drawable.emoqq_s_82,R.drawable.emoqq_82);
			qqPng2GifMap.put(R.drawable.emoqq_s_83,R.drawable.emoqq_83);
			qqPng2GifMap.put(R.drawable.emoqq_s_84,R.drawable.emoqq_84);
			qqPng2GifMap.put(R.drawable.emoqq_s_85,R.drawable.emoqq_85);
			qqPng2GifMap.put(R.drawable.emoqq_s_86,R.drawable.emoqq_86);
			qqPng2GifMap.put(R.drawable.emoqq_s_87,R.drawable.emoqq_87);
			qqPng2GifMap.put(R.drawable.emoqq_s_88,R.drawable.emoqq_88);
			qqPng2GifMap.put(R.drawable.emoqq_s_89,R.drawable.emoqq_89);
			qqPng2GifMap.put(R.drawable.emoqq_s_90,R.drawable.emoqq_90);
			qqPng2GifMap.put(R.drawable.emoqq_s_91,R.drawable.emoqq_91);
			qqPng2GifMap.put(R.drawable.emoqq_s_92,R.drawable.emoqq_92);
			qqPng2GifMap.put(R.drawable.emoqq_s_93,R.drawable.emoqq_93);
			qqPng2GifMap.put(R.drawable.emoqq_s_94,R.drawable.emoqq_94);
			qqPng2GifMap.put(R.drawable.emoqq_s_95,R.drawable.emoqq_95);
			qqPng2GifMap.put(R.drawable.emoqq_s_96,R.drawable.emoqq_96);
			qqPng2GifMap.put(R.drawable.emoqq_s_97,R.drawable.emoqq_97);
			qqPng2GifMap.put(R.drawable.emoqq_s_98,R.drawable.emoqq_98);
			qqPng2GifMap.put(R.drawable.emoqq_s_99,R.drawable.emoqq_99);
			qqPng2GifMap.put(R.drawable.emoqq_s_100,R.drawable.emoqq_100);
			qqPng2GifMap.put(R.drawable.emoqq_s_101,R.drawable.emoqq_101);
			qqPng2GifMap.put(R.drawable.emoqq_s_102,R.drawable.emoqq_102);
			return default_gifFaceMap_1;
		}
	}
	
	/**
	 * Looks up faceId in the model's map with no GIF fallback, and returns 0 when nothing matches.
	 */
	public static int GetFace(String faceId,FaceType faceModel) {
		return GetFace(faceId, faceModel, false);
	}
	
	static int GetFace(String faceId,FaceType faceModel,boolean isCheckGif){
		return GetFace(faceId, faceModel, isCheckGif, false);
	}
	
	/**
	 * Fills only the map of faceModel, then looks faceId up; 0 means no face. With isCheckGif, a
	 * miss in the first map tries default_gifFaceMap_1 and returns the paired id from
	 * qqPng2GifMap. That fallback finds nothing until some DefaultGifFace call has filled the GIF
	 * map. wxfirst is read only for DefaultFace and swaps FaceMap for WXFaceMap. This call does
	 * not fill WXFaceMap, so a WXFace lookup must have built it already.
	 */
	static int GetFace(String faceId,FaceType faceModel,boolean isCheckGif,boolean wxfirst){
		InitFaceMap(faceModel);
		int resId = 0;
		switch (faceModel) {
		case DefaultFace:
			if (!wxfirst) {
				if(FaceMap.containsKey(faceId)){
					resId = FaceMap.get(faceId);
				}else if (isCheckGif && default_gifFaceMap_1.containsKey(faceId)) {
					resId = qqPng2GifMap.get(default_gifFaceMap_1.get(faceId));
				}
			}else{
				if(WXFaceMap.containsKey(faceId)){
					resId = WXFaceMap.get(faceId);
				}else if (isCheckGif && default_gifFaceMap_1.containsKey(faceId)) {
					resId = qqPng2GifMap.get(default_gifFaceMap_1.get(faceId));
				}
			}
			break;
		// BigFace_2 shares the BigFace_1 lookup, but InitFaceMap(BigFace_2) does not fill
		// default_FaceMap_1. This case therefore finds big faces only after a BigFace_1 call has
		// built that map.
		case BigFace_2:
		case BigFace_1:
			if(default_FaceMap_1.containsKey(faceId)){
				resId = default_FaceMap_1.get(faceId);
			}else if (default_FaceMap_2.containsKey(faceId)) {
				resId = default_FaceMap_2.get(faceId);
			}
			break;
		// Returns the paired id from qqPng2GifMap, not the small drawable stored in the GIF map.
		case DefaultGifFace:
			if (default_gifFaceMap_1.containsKey(faceId)) {
				resId = qqPng2GifMap.get(default_gifFaceMap_1.get(faceId));
			}
			break;
		case WXFace:
			if (WXFaceMap.containsKey(faceId)) {
				resId = WXFaceMap.get(faceId);
			}else if (isCheckGif && default_gifFaceMap_1.containsKey(faceId)) {
				resId = qqPng2GifMap.get(default_gifFaceMap_1.get(faceId));
			}
			break;

		default:
			break;
		}
		
		return resId;
		
	}
	
	/**
	 * Exposes InitFaceMap. For most types the result is the shared static map, not a copy.
	 */
	public static HashMap<String, Integer> GetFaceMap(FaceType faceModel){
		return InitFaceMap(faceModel);
	}
	
	/**
	 * Copies the entries into a list of FaceListInfo in the map's iteration order. For the
	 * LinkedHashMaps here that is insertion order, with delete entries included.
	 */
	public static List<FaceListInfo> GetFaceMapClone(HashMap<String, Integer> map){
		List<FaceListInfo> al = new ArrayList<FaceListInfo>(map.size());
		for (Map.Entry<String, Integer> item : map.entrySet()) {
			al.add(new FaceListInfo(item.getKey(), item.getValue()));
		}
		return al;
	}
	
	
	
	/**
	 * 接收参数，拼装成一个可表现为图片的文本
	 * */
	static String GetFaceImageText(String FaceId){
		// The id is HTML-escaped so that quotes or angle brackets in it cannot end the src
		// attribute early.
		return "<img src=\""+ TextUtils.htmlEncode(FaceId) +"\" >";
	}
	
	/**
	 * Turns plain message text into HTML for Html.fromHtml: it escapes the text, runs the emoji
	 * parser and optionally turns line breaks into <br/>. Then, depending on
	 * imagegetter.m_faceModel, it replaces each "[/name]" marker whose name is a known face with
	 * <img src="name" />. The src is the bare name, which MyFaceImageGetter.getDrawable later
	 * resolves. With no imagegetter, the text is only escaped and parsed.
	 */
	static String GetExplainedIn(String Text,MyFaceImageGetter imagegetter,boolean isChangeLine,FaceGifHelper.FaceGiftItemInfo gifFaceInfo) {
		String Text1 = Text;
		if (Text1 != null) {
			// Escaping first stops user-typed markup from becoming tags. Face markers contain no
			// characters that escaping changes, so they pass through unchanged.
			Text1 = TextUtils.htmlEncode(Text1);
		}
		Text1 = EmojiParser.getInstance(ApplicationBase.ctx).parseEmoji(Text1);
		// A null result becomes an empty string, so Html.fromHtml always receives text.
		if(Text1 == null){
			Text1 = "";
		}else{
			if (isChangeLine) {
				// Html.fromHtml treats a bare newline as whitespace, so line breaks must become
				// <br/> to stay visible.
				Text1 = Text1.replace("\n", "<br/>");
			}
			if (imagegetter != null) {
				if (imagegetter.m_faceModel == FaceType.DefaultFace) {
					try {
						// Matches "[/" followed by ASCII word characters or CJK ideographs, then
						// "]". substring(2, length-1) keeps just the name; for example, "[/微笑]"
						// gives "微笑".
						String r = "\\[/[\\w\\u4e00-\\u9fa5]+\\]";
						
						Pattern reg = Pattern.compile(r);
						
						// The matcher scans the text as it was before any replacement.
						// String.replace swaps every copy of a marker at once, so later matches of
						// the same marker find no copy left to change.
						Matcher ms = reg.matcher(Text1);
						while (ms.find()) {
							try {
								String itemFaceText = ms.group().substring(2, ms.group().length()-1);
								// GIF names are tried first. Each GIF marker found increments
								// m_gifCount, even when it stays as text; "[/微笑_GIF]x[/微笑_GIF]"
								// counts 2. The continue skips the other lookups for that marker.
								if (GetFace(itemFaceText, FaceType.DefaultGifFace) > 0) {
									if (gifFaceInfo != null) {
										gifFaceInfo.m_gifCount++;
									}
									if (imagegetter.m_checkfaceToGif) {
										Text1 = Text1.replace(ms.group(), "<img src=\"" + itemFaceText + "\" />");
									}
									continue;
								}else if(GetFace(itemFaceText,FaceType.DefaultFace) > 0){
									Text1 = Text1.replace(ms.group(), "<img src=\"" + itemFaceText + "\" />");
								}
								// This WX check also runs after a DefaultFace replacement. In that
								// case the marker is already gone and the replace does nothing.
								if(GetFace(itemFaceText,FaceType.WXFace) > 0){
									Text1 = Text1.replace(ms.group(), "<img src=\"" + itemFaceText + "\" />");
								}
							} catch (Exception e) {
								
							}
							
						}
					} catch (Exception e) {
					}
				}else if (imagegetter.m_faceModel == FaceType.WXFace) {
					try {
						String r = "\\[/[\\w\\u4e00-\\u9fa5]+\\]";
						
						Pattern reg = Pattern.compile(r);
						
						Matcher ms = reg.matcher(Text1);
						while (ms.find()) {
							try {
								String itemFaceText = ms.group().substring(2, ms.group().length()-1);
								// Works like the DefaultFace branch, except that after a GIF miss
								// only WXFace names are tried.
								if (GetFace(itemFaceText, FaceType.DefaultGifFace) > 0) {
									if (gifFaceInfo != null) {
										gifFaceInfo.m_gifCount++;
									}
									if (imagegetter.m_checkfaceToGif) {
										Text1 = Text1.replace(ms.group(), "<img src=\"" + itemFaceText + "\" />");
									}
								}else if(GetFace(itemFaceText,FaceType.WXFace) > 0){
									Text1 = Text1.replace(ms.group(), "<img src=\"" + itemFaceText + "\" />");
								}
							} catch (Exception e) {
								
							}
							
						}
					} catch (Exception e) {
					}
				}else if (imagegetter.m_faceModel == FaceType.BigFace_1 || imagegetter.m_faceModel == FaceType.BigFace_2) {
					// For big faces the whole escaped message is treated as one face name, so it
					// becomes a single image.
					Text1 = "<img src=\"" + Text1 + "\" />";
				}
				AppLogs.PrintLog("face_debug", Text1+"================================");
			}
			
		}
		
		return Text1;
	}
	
	/**
	 * 扫描出本字段所有的gif参数
	 * @param span Spanned 数据/类型
	 * @param gifFaceInfo FaceGifHelper.FaceGiftItemInfo 存储gif的参数
	 * @return 始终为true
	 */
	public static boolean FormatGifFace(Spanned span,FaceGifHelper.FaceGiftItemInfo gifFaceInfo) {
		// Records each GIF marker still present as text in the span: its name, the paired GIF id
		// from GetFace, and its start and end offsets in span.toString(). A marker that
		// GetExplainedIn already turned into an image is no longer text and is not found. The list
		// is created on the first match with room for 3 and appended to after that, so a reused
		// gifFaceInfo keeps its earlier entries.
		int removeCount = 0;
		try {
			String r = "\\[/[\\w\\u4e00-\\u9fa5]+\\]";
			
			Pattern reg = Pattern.compile(r);
			
			Matcher ms = reg.matcher(span.toString());
			while (ms.find()) {
				try {
					String itemFaceText = ms.group().substring(2, ms.group().length()-1);
					int faceReceId = GetFace(itemFaceText, FaceType.DefaultGifFace);
					if (faceReceId > 0) {
						if (gifFaceInfo.m_faceParmes == null) {
							gifFaceInfo.m_faceParmes = new ArrayList<FaceGifHelper.FaceGifParme>(3);
						}
						FaceGifHelper.FaceGifParme gifParme = new FaceGifHelper.FaceGifParme();
						try {
							gifParme.m_faceId = itemFaceText;
							gifParme.m_faceRecsId = faceReceId;
							// With removeCount at 0, the offsets are simply the match bounds; for
							// "ab[/微笑_GIF]" they are 2 and 11.
							gifParme.m_start = ms.start() - removeCount;
							gifParme.m_end = ms.end()- removeCount;
							gifFaceInfo.m_faceParmes.add(gifParme);
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
					
				}
				
			}
			return true;
		} catch (Exception e) {
		}
		return true;
	}
	
	/**
	 * 输出表情的转码
	 * */
	public static String GetExplainedOut(Editable OutPutData) {
		// Reverses GetExplainedIn for edited text. It serialises the Editable with Html.toHtml,
		// then replaces each img tag, from "<img" to the next ">", with the "[/src]" marker built
		// by FormatFaceData. Finally it decodes the result back to plain text. When the HTML
		// contains no image, the Editable's plain text is returned unchanged.
		String html = Html.toHtml(OutPutData);
		String S;
		String tName = "<img";
		StringBuilder st;
		int s_num = html.indexOf(tName);
		if (s_num >= 0) {
			st = new StringBuilder();
			do {
				// Copies the text before the tag, cuts the tag off at its first ">" and swaps it
				// for a marker, then resumes scanning after it. For example, a tag such as <img
				// src="微笑"> between "hi" and "!" becomes "hi[/微笑]!".
				st.append(html.substring(0, s_num));
				html = html.substring(s_num);
				s_num = html.indexOf(">");
				st.append(FormatFaceData(html.substring(0, s_num+1)));
				html = html.substring(s_num+1);
				
				s_num = html.indexOf(tName);
			} while (s_num >= 0);
			
			st.append(html);
			// Html.fromHtml strips the remaining markup and decodes entities. The last two
			// characters of the decoded text are then cut, on the assumption that they are the
			// paragraph break produced by the round trip.
			html = Html.fromHtml(st.toString()).toString();
			S = html.substring(0,html.length()-2);
		} else {
			S = OutPutData.toString();
		}
		
		return S;
	}
	
	
	/**
	 * Wraps the text between the first two double quotes of the tag as a marker; for example, <img
	 * src="微笑"> gives "[/微笑]". src must be the first double-quoted attribute.
	 */
	public static String FormatFaceData(String imgHtml) {
		String data = "[/";
		String s = imgHtml.substring(imgHtml.indexOf("\"")+1);
		data += s.substring(0, s.indexOf("\""));
		data += "]";
		return data;
	}
	
	/**
	 * Builds the marker that GetExplainedIn's pattern matches. The name must consist of word
	 * characters or CJK ideographs for the pattern to find it again.
	 */
	public static String getFaceFormatData(String imgKey){
		return "[/"+imgKey+"]";
	}
	
	/**
	 * 
	 * @param inputStr 需要表格输出的文本
	 * @param imagegetter MyFaceImageGetter对象
	 * @return 添加表情后的Spanned对象
	 */
	public static Spanned GetFaceShowString(String inputStr,MyFaceImageGetter imagegetter,boolean isChangeLine) {

		// Shows the text with no GIF counting and no tag handler.
		return GetFaceShowString(inputStr, imagegetter, isChangeLine, null,null);
	}
	
	/**
	 * appTextTag is passed to Html.fromHtml as the tag handler for tags that fromHtml does not
	 * handle itself.
	 */
	public static Spanned GetFaceShowString(String inputStr,MyFaceImageGetter imagegetter,boolean isChangeLine,FaceGifHelper.FaceGiftItemInfo gifFaceInfo,TextViewContextListener.MyAppTextTag appTextTag) {
		return Html.fromHtml(GetExplainedIn(inputStr, imagegetter, isChangeLine,gifFaceInfo), imagegetter, appTextTag);
	}
	
	
	/**
	 * Shows one face by id without parsing any markers. The id is escaped inside the single-quoted
	 * src so that it cannot break the tag.
	 */
	public static Spanned GetFaceIndexString(String FaceId,MyFaceImageGetter imagegetter) {
		return Html.fromHtml("<img src='"+ TextUtils.htmlEncode(FaceId) +"'/>", imagegetter,null);
	}

	
	/**
	 * Uses a fresh getter with default settings: DefaultFace, no GIF images, and a scaled size of
	 * 20.
	 */
	public static Spanned getDefaultFaceString(String inputStr,boolean isChangeLine){
		MyFaceImageGetter m_faceDefaultGetter = new MyFaceImageGetter();
		return GetFaceShowString(inputStr, m_faceDefaultGetter, isChangeLine);
	}
	
	/** 删除输入框文本表情，checkGif 是否判断gif*/
	public static boolean removeEditTextFaceString(EditText et, boolean checkGif){
		// Deletes without reporting to a callback.
		return removeEditTextFaceString(et, checkGif, null);
	}
	
	/**
	 * Deletes one backspace's worth of text before the cursor. If the text before the cursor ends
	 * in a "[/name]" marker whose name is a DefaultFace or WXFace face, or a GIF face when
	 * checkGif is set, the whole marker goes; a GIF deletion also reports code 3 and true to
	 * callBack. Otherwise one character goes. Returns true when something was deleted, and false
	 * when the cursor is at 0 or an exception occurs. Example: "hi[/微笑]" with the cursor at 7
	 * deletes 2 to 7, leaving "hi".
	 */
	public static boolean removeEditTextFaceString(EditText et, boolean checkGif, FastCallBack callBack){
		if (et.getSelectionStart()>0) {
			try {
				int selectIndex = et.getSelectionStart();
				// 4 is the length of the shortest possible marker: "[/" plus one character plus
				// "]".
				if (selectIndex >= 4 && "]".equals(et.getText().subSequence(selectIndex-1, selectIndex).toString())) {
					// The last "[/" before the cursor is taken as the marker start. If the text
					// between it and "]" is not a known face, as in "[/a] b]", the code falls
					// through to a single-character delete.
					int lastIndex = et.getText().subSequence(0, selectIndex).toString().lastIndexOf("[/");
					if (lastIndex > -1) {
						if (GetFace(et.getText().subSequence(lastIndex+2, selectIndex-1).toString(),FaceType.DefaultFace) > 0) {
							et.getText().delete(lastIndex, selectIndex);
							return true;
						}else if (GetFace(et.getText().subSequence(lastIndex+2, selectIndex-1).toString(),FaceType.WXFace) > 0) {
							et.getText().delete(lastIndex, selectIndex);
							return true;
						}else if (checkGif) {
							if (GetFace(et.getText().subSequence(lastIndex+2, selectIndex-1).toString(),FaceType.DefaultGifFace) > 0) {
								et.getText().delete(lastIndex, selectIndex);
								if(callBack != null)
									callBack.callback(FaceType.DefaultGifFace.getCode(), true);
								return true;
							}
						}
					}
				}
				et.getText().delete(selectIndex-1, selectIndex);
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}

	
	/**
	 * Resolves each img src produced by GetExplainedIn to a drawable for Html.fromHtml, using the
	 * face type, size and GIF flags held in the instance. Settings must be made before the Spanned
	 * is built, because getDrawable reads them while fromHtml runs.
	 */
	public static class MyFaceImageGetter implements Html.ImageGetter {
		
		
		/**
		 * When true, GIF names become images in GetExplainedIn and are resolved through the GIF
		 * map in getDrawable. When false, they stay as text markers.
		 */
		public boolean m_checkfaceToGif = false;

		/**
		 * A Size per instance, so the setters below change only this getter. The default is 20,
		 * scaled to the screen.
		 */
		Size m_imageSize = new Size(ViewConfig.GetScreenScaleSize(INT_FACE_SIZE), ViewConfig.GetScreenScaleSize(INT_FACE_SIZE));
		
		public FaceType m_faceModel = FaceType.DefaultFace;
		
		/**
		 * Created on the first GIF decode and reused by this getter for later decodes.
		 */
		GifOpenHelper gHelper = null;
		
		/**
		 * Passed to GetFace for DefaultFace lookups, making them search WXFaceMap instead of
		 * FaceMap.
		 */
		private boolean wxfirst;
		public MyFaceImageGetter() {
		}
		
		
		public MyFaceImageGetter(boolean checkfaceToGifFace) {
			m_checkfaceToGif = checkfaceToGifFace;
		}
		
		public MyFaceImageGetter(boolean checkfaceToGifFace,boolean wxfirst) {
			m_checkfaceToGif = checkfaceToGifFace;
			this.wxfirst = wxfirst;
		}
		
		/**
		 * Takes the size in pixels as given, unlike setImageSize, which scales it to the screen.
		 */
		public void setImageSizeBySystemSize(int size){
			m_imageSize.Width =size;
			m_imageSize.Height = size;
		}
		
		public void setImageSize(int width,int height){
			m_imageSize.Width =ViewConfig.GetScreenScaleSize(width);
			m_imageSize.Height = ViewConfig.GetScreenScaleSize(height);
		}
		
		public void setFaceType(FaceType m_model){
			this.m_faceModel = m_model;
		}
		
		/**
		 * With setFaceModelToSize, DefaultFace resets the size to 20 and the big faces reset it to
		 * 100, both scaled. The new Size replaces any size set earlier; other types keep the
		 * current size.
		 */
		public void setFaceType(FaceType faceModel,boolean setFaceModelToSize){
			this.m_faceModel = faceModel;
			switch (faceModel) {
			case DefaultFace:
				if (setFaceModelToSize) {
					m_imageSize = new Size(ViewConfig.GetScreenScaleSize(INT_FACE_SIZE), ViewConfig.GetScreenScaleSize(INT_FACE_SIZE));
				}
				break;
			case BigFace_2:
			case BigFace_1:
				if (setFaceModelToSize) {
					m_imageSize = new Size(ViewConfig.GetScreenScaleSize(100), ViewConfig.GetScreenScaleSize(100));
				}

				break;

			default:
				break;
			}
			
		}

		/**
		 * Tries a static image first: the face for m_faceModel (honouring wxfirst), then, for
		 * DefaultFace without wxfirst, a WXFace lookup. If none is found and m_checkfaceToGif is
		 * set, it repeats the lookup with the GIF fallback. It then uses the GIF's first frame
		 * when decoding runs, or else the resource itself, with bounds 2 pixels larger. Any other
		 * name, or any exception, yields the transparent drawable, so every image tag gets a
		 * drawable.
		 */
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			try {
				int did = GetFace(source,m_faceModel,false,this.wxfirst);
				if (did <= 0 && m_faceModel == FaceType.DefaultFace && !this.wxfirst) {
					did = GetFace(source, FaceType.WXFace);
				}
				if(did>0){
					drawable = Function.GetResourcesDrawable(did);
					if (drawable != null) {
						drawable.setBounds(0, 0, m_imageSize.Width, m_imageSize.Height);
						return drawable;
					}
				}
				// This lookup uses the isCheckGif fallback but does not pass wxfirst, so for
				// DefaultFace it searches FaceMap.
				if (m_checkfaceToGif) {
					did = GetFace(source,m_faceModel,m_checkfaceToGif);
				
					if(did>0){
						// The frame is decoded only when SystemPlatform.getSupperPlatformType() is
						// positive. Otherwise the resource drawable below is used directly.
						if (SystemPlatform.getSupperPlatformType() > 0) {
							if (gHelper == null) {
								gHelper = new GifOpenHelper();
								gHelper.m_decodeFrishImage = true;
							}
							gHelper.setGifData(did);
							gHelper.Decode();
							// 取GIF的第一帧作为静态图
							GifFrame thisItem = gHelper.getFrame(0);
							if (thisItem != null){
								if (!BitmapOperate.checkBitmapIsNULL(thisItem.image)) {
									drawable = BitmapOperate.bitmapToDrawable(thisItem.image);
								}
							}
						}
						
						// Loads the GIF id as a plain resource when decoding was skipped or
						// produced no usable bitmap.
						if (drawable == null) {
							drawable = Function.GetResourcesDrawable(did);
						}
						if (drawable != null) {
							drawable.setBounds(0, 0, m_imageSize.Width+2, m_imageSize.Height+2);
							return drawable;
						}
					}
				}
			} catch (Exception e) {
				
			}
			drawable = Function.GetResourcesDrawable(R.drawable.transparent);
			return drawable;
		}
		
	}
	
	/**
	 * 表情符号是一个整数，表现为成员中的键
	 * */
	public enum FaceType{
		 NONE(-1),
		 DefaultFace(0),
		 BigFace_1(1),
		 BigFace_2(2),
		 DefaultGifFace(3),
		 DefaultFace2(4),
		 DefaultGifFace2(5),
		 WXFace(6),;
		/**
		 * A fixed code per constant. valueOfDefault maps an integer back to its constant, and
		 * removeEditTextFaceString passes DefaultGifFace's code 3 to its callback.
		 */
		private int code = -1;

		private FaceType(int c) {
			code = c;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Searches all constants in turn: 6 gives WXFace, while an unknown code such as 9 gives
		 * NONE. -1 also gives NONE, through NONE's own code.
		 */
		public static FaceType valueOfDefault(int arg0) {
			for (FaceType item : FaceType.values()) {
				if (item.getCode() == arg0) {
					return item;
				}
			}
			return NONE;
		}
	}
}
