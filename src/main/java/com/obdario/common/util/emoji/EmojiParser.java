/*
 * Two independent helpers. parseEmoji escapes characters outside the Basic Multilingual Plane as
 * hex character references, and addFace covers a whole string with an ImageSpan showing a drawable
 * as a 20sp square. The singleton holds no state, and getInstance ignores its context.
 */
package com.obdario.common.util.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.obdario.common.util.AppTool;

/**
 * 表情文本处理
 */
public class EmojiParser {

	/** 表情图片的显示大小(sp) */
	private static final float FACE_SIZE_SP = 20f;

	private static EmojiParser instance;

	private EmojiParser() {
	}

	public static synchronized EmojiParser getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiParser();
		}
		return instance;
	}

	/**
	 * 把基本平面以外的字符（系统emoji）写成数字字符引用(&#x...;)，使其在Html解析后保持完整。
	 * null返回null。
	 */
	public String parseEmoji(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			// A supplementary character takes two Java chars; escaping the whole code point keeps
			// the surrogate pair together. For example, U+1F600 becomes "&#x1f600;", with
			// lowercase hex.
			if (Character.isSupplementaryCodePoint(cp)) {
				sb.append("&#x").append(Integer.toHexString(cp)).append(';');
			} else {
				// Here cp is below 0x10000, so the cast loses nothing; an unpaired surrogate also
				// passes through unchanged.
				sb.append((char) cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/**
	 * 返回把整段text显示为表情图片resId的文本，文本本身（表情标记）保持不变
	 */
	public static SpannableString addFace(Context context, int resId, String text) {
		SpannableString ss = new SpannableString(text);
		Drawable d = context.getResources().getDrawable(resId);
		// The size is converted from sp, so faces scale with the user's font size.
		int size = AppTool.sp2px(context, FACE_SIZE_SP);
		d.setBounds(0, 0, size, size);
		// The span covers every character, so the text underneath keeps the face token while the
		// image is shown; ALIGN_BOTTOM lines the image up with the line bottom.
		ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
}
