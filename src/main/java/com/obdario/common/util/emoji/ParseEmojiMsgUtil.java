/*
 * Turns face tokens of the form "[/name]" into image spans for display. It turns them back into
 * message text by reading the plain characters, which the spans never replace.
 */
package com.obdario.common.util.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.obdario.chat.view.face.FaceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入框文本与消息文本的转换：消息中的表情标记"[/id]"在输入框中显示为表情图片。
 */
public class ParseEmojiMsgUtil {

	/**
	 * Matches "[/", then one or more characters that are not brackets, then "]"; group 1 is the
	 * name, so "hi[/smile]" yields "smile". Tokens containing brackets do not match.
	 */
	private static final Pattern FACE_TOKEN = Pattern.compile("\\[/([^\\[\\]]+)\\]");

	/** 把文本中的表情标记显示为图片，null视为空文本 */
	public static CharSequence getExpressionString(Context context, String text) {
		SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
		Matcher m = FACE_TOKEN.matcher(sb);
		while (m.find()) {
			int resId = FaceUtil.GetFace(m.group(1), FaceUtil.FaceType.WXFace);
			// Names without a positive resource id stay as plain text.
			if (resId > 0) {
				// Builds a one-token SpannableString only to take its ImageSpan, then attaches
				// that span over the token's range in the full text.
				ImageSpan span = EmojiParser.addFace(context, resId, m.group()).getSpans(0, m.group().length(), ImageSpan.class)[0];
				sb.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sb;
	}

	/** 输入框内容转为消息文本：表情图片下面就是其标记，所以取其文字 */
	public static String convertToMsg(Editable text) {
		return text.toString();
	}
}
