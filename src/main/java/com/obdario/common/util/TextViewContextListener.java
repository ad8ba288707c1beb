package com.obdario.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.json.ParseJsonData;
import com.obdario.control.tools.AppLogs;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.xml.sax.XMLReader;

public class TextViewContextListener {
    /**
     * 返回Spanned的信息.调用显示的方法setText
     * @param tv
     * @return
     */
    public static SpannableStringBuilder ContextAdapter(Context context, TextView tv){
        // Stays null, and null is returned, when the text's exact class matches none of the
        // branches below, for example a SpannableStringBuilder.
        SpannableStringBuilder spann = null;
        SpannableString clickSpanSpanned = null;

        // getClass().equals matches the exact runtime class only, so subclasses fall through; a
        // SpannableString is used as is, while a SpannedString is copied into a mutable
        // SpannableString.
        if(tv.getText().getClass().equals(SpannableString.class)){
            clickSpanSpanned = (SpannableString) tv.getText();
        }else if(tv.getText().getClass().equals(SpannedString.class)){
            clickSpanSpanned =  new SpannableString(tv.getText());
        }else if(tv.getText().getClass().equals(CharSequence.class)){
            clickSpanSpanned =  (SpannableString) Html.fromHtml (tv.getText().toString());
        }

        if(clickSpanSpanned != null){
            // Spans are changed on this builder copy, so the TextView's own text is left as it was
            // and the caller must set the returned builder itself.
            spann = new SpannableStringBuilder(clickSpanSpanned);
            // Only URLSpans, such as those Html.fromHtml makes from <a href>, are passed on; text
            // without them comes back as an unmodified copy.
            URLSpan[] spans = clickSpanSpanned.getSpans(0, clickSpanSpanned.length(), URLSpan.class);
            if(spans != null && spans.length > 0){
                checkDatatToConvert(context, spann, spans);
            }
        }

        return spann;
    }

    /**
     * 设置完了查找响应的标签，可以直接使用TextView.setText(CharSequence)
     * @param tv
     * @return
     */
    public static boolean ContextListener(Context context, TextView tv){
        boolean result = false;

        SpannableString clickSpanSpanned = null;

        // The order of the instanceof tests matters: the three Spanned types are tested before the
        // final CharSequence branch, which would otherwise catch them all and re-parse their plain
        // text as HTML, dropping existing spans.
        if(tv.getText() instanceof SpannableString){
            clickSpanSpanned = (SpannableString) tv.getText();
        }else if(tv.getText() instanceof SpannedString){
            clickSpanSpanned =  new SpannableString(tv.getText());
        }else if(tv.getText() instanceof SpannableStringBuilder){
            // A SpannableStringBuilder is already mutable, so its spans are converted in place and
            // the same object is set back; this branch returns directly because it needs no copy.
            SpannableStringBuilder spann = (SpannableStringBuilder) tv.getText();
            URLSpan[] spans = spann.getSpans(0, spann.length(), URLSpan.class);
            if(spans != null && spans.length > 0){
                result = checkDatatToConvert(context, spann, spans);
                if(result){
                    tv.setText(spann);
                }
            }
            return result;
        }else if(tv.getText() instanceof CharSequence){
            // Any other CharSequence, typically a String, is parsed as HTML without a tag handler,
            // so only standard tags such as <a href> yield URLSpans here.
            clickSpanSpanned =  new SpannableString(Html.fromHtml (tv.getText().toString()));
        }

        if(clickSpanSpanned != null){
            // Starts empty and is replaced by a copy only when URLSpans exist; it reaches the view
            // only when conversion reports success, so a TextView without links keeps its original
            // text.
            SpannableStringBuilder spann = new SpannableStringBuilder();
            boolean isOk = false;

            URLSpan[] spans = clickSpanSpanned.getSpans(0, clickSpanSpanned.length(), URLSpan.class);
            if(spans != null && spans.length > 0){
                spann = new SpannableStringBuilder(clickSpanSpanned);
                isOk = checkDatatToConvert(context, spann, spans);
            }

            if(isOk){
                tv.setText(spann);
                result = true;
            }
        }
        return result;
    }

    /**
     * 转换为返回最终可以使用的值
     * @param context
     * @param spann
     * @return
     */
    private static boolean checkDatatToConvert(Context context, SpannableStringBuilder spann, URLSpan[] spans){
        boolean isOk = false;
        if(spans != null && spans.length > 0){
            for(URLSpan span:spans){
            }
        }

        return isOk;
    }

    /**
     * Click span that MyAppTextTag creates for each <tag> span; it carries the url read from the
     * element and the type chosen by handleTag.
     */
    private static class TextViewContextClient extends ClickableSpan{
        Context m_context = null;
        public TextServerOpenType MsgModel = TextServerOpenType.NONE;
        public String m_callNumber = null;
        public String url;

        public TextViewContextClient(Context context , String url) {
            m_context = context;
            this.url = url;
        }
        @Override
        public void onClick(View arg0) {
            // Compares the enum constant's name, so only spans marked with the lowercase tag
            // constant react, and a NONE span does nothing on click.
            if("tag".equals(MsgModel.toString())){
                ParseJsonData.parseWebViewTag(url,m_context);
            }
        }
    }

    /**
     *
     * 执行的对象整体
     */
    public static void UIConvertToTarget(Context context, TextServerOpenType model, String url){
        // The overloads chain down to the five-argument form, filling in null for the title and
        // the extra Intent.
        UIConvertToTarget(context, model, url, null);
    }
    /**
     *
     * 执行的对象整体
     */
    public static void UIConvertToTarget(Context context, TextServerOpenType model, String url, Intent otherIntent){
        UIConvertToTarget(context, model, url, null, otherIntent);
    }
    /**
     *
     * 执行的对象整体
     */
    public static void UIConvertToTarget(Context context, TextServerOpenType model, String url, String title, Intent otherIntent){
        switch (model) {
            case tag:{
                break;
            }
            default:
                break;
        }
    }
    /**
     * 处理本地地址
     * @param url
     */
    public static boolean checkWebViewCloseWindow(String url){
        return url.startsWith("ui://close");
    }


    /**
     * 检查登录动作，当前始终返回false
     * @return
     */
    public static boolean webViewCheckLoginAction(WebView wv, String url){
        return false;
    }

    /**
     * 加载对应响应的标签
     */
    public static class MyAppTextTag implements Html.TagHandler{
        private Context mContext = null;
        /**
         * Start offset of the current span in the output, recorded by startTag and read by the
         * next endTag, so spans depend on these calls happening in order.
         */
        private int sIndex = 0;
        private int eIndex = 0;
        /**
         * url of the most recently opened <tag>; startTag leaves it unchanged when the attribute
         * cannot be read, so the previous element's value is reused.
         */
        private String url = "";
        /**
         * Nesting depth of open <tag> elements, which handleTag uses to decide when a span ends.
         */
        private int index = 0;

        public MyAppTextTag(Context context){
            this.mContext = context;
        }

        TextViewContextClient setAppTagFunctionClick(TextServerOpenType model, String url){
            TextViewContextClient tempClientClick = new TextViewContextClient(mContext, url);
            tempClientClick.MsgModel = model;
            return tempClientClick;
        }

        @Override
        @SuppressLint("DefaultLocale")
        public void handleTag(boolean opening, String tag, Editable output,
                              XMLReader xmlReader) {
            // Html.fromHtml calls this handler for tags it does not recognise; lowercasing lets
            // <TAG> and <tag> both match the lowercase enum constant, since valueOf is
            // case-sensitive.
            String s = tag.toLowerCase();
            TextServerOpenType textType = serverTagConvertAppTag(s);

            // Only elements whose lowercased name is tag are handled; every other unknown tag is
            // ignored and adds no span.
            if(!textType.equals(TextServerOpenType.NONE) && TextServerOpenType.tag.toString().equals(s)){
                if(opening){
                    // An opening tag while one is already open first closes the earlier span at
                    // the current offset, so spans never overlap. Trace: <tag url=a>x<tag
                    // url=b>y</tag> gives a span over x with url a; the inner opening leaves the
                    // depth at 1, and the inner close ends a span over y with url b.
                    if(index>0){
                        endTag(textType, s, output, xmlReader);
                        index--;
                    }
                    startTag(s, output, xmlReader);
                    index++;
                }else{
                    index--;
                    // Only the close that brings the depth to zero ends a span.
                    if(index  == 0){
                        endTag(textType, s, output, xmlReader);
                    }
                }
            }

        }

        public void endTag(TextServerOpenType textType, String tag, Editable output, XMLReader xmlReader){
            // The span runs from sIndex to the current output length; EXCLUSIVE_EXCLUSIVE keeps
            // text later inserted at either edge outside it.
            eIndex = output.length();
            output.setSpan(setAppTagFunctionClick(textType,url), sIndex, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        @SuppressWarnings("unused")
        private void startTag(String tag, Editable output, XMLReader xmlReader){
            // Runs before the element's content is appended, so the current length is where the
            // span will start.
            sIndex = output.length();
            // 通过反射读取解析器当前元素的属性，取出url属性的值
            try {
                // Html.TagHandler receives no attributes, so they are read from the parser's
                // private fields: the element being opened, its attribute list, that list's
                // backing array and its attribute count. A missing field or a type mismatch
                // throws, the exception is swallowed below, and url keeps its previous value.
                Field mFeild = xmlReader.getClass().getDeclaredField("theNewElement");
                mFeild.setAccessible(true);
                Object lmElement = mFeild.get(xmlReader);
                Field empFeild = lmElement.getClass().getDeclaredField("theAtts");
                empFeild.setAccessible(true);
                Object ob = empFeild.get(lmElement);
                Field dataFeild = ob.getClass().getDeclaredField("data");
                dataFeild.setAccessible(true);
                String[] alltag = (String[])dataFeild.get(ob);

                Field LengthFeild = ob.getClass().getDeclaredField("length");
                LengthFeild.setAccessible(true);
                int len = (Integer)LengthFeild.get(ob);

                // The array holds five strings per attribute, as in SAX's AttributesImpl (uri,
                // local name, qualified name, type, value), so offset 1 is the name and offset 4
                // the value; the first attribute named url wins.
                for(int i=0;i<len;i++){
                    String tagStr = alltag[i*5+1];
                    if("url".equals(tagStr)){
                        url = alltag[i*5+4];
                        break;
                    }else{
                        System.out.println("url="+url);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    public enum TextServerOpenType {
        NONE,
        tag;
    }

    /**
     * 转换Model
     * @param serverTagg
     * @return
     */
    public static TextServerOpenType serverTagConvertAppTag(String serverTagg){
        TextServerOpenType type = TextServerOpenType.NONE;
        // Null, empty and unknown names all map to NONE instead of throwing; matching is exact and
        // case-sensitive, so Tag yields NONE while tag yields tag.
        if(serverTagg != null && !"".equals(serverTagg)){
            try {
                type = TextServerOpenType.valueOf(TextServerOpenType.class, serverTagg);
            } catch (IllegalArgumentException e) {
                type = TextServerOpenType.NONE;
            }
        }
        return type;

    }

    public static int serverTagConvertAppTagNew(Context context, String url, String title){
        if(url.startsWith("ui://")){
            try {
                Intent intent = null;
                Uri parmesUri = Uri.parse(url);
                try {
                    Set<String> list = getQueryParameterNames(parmesUri);
                    if(list != null && list.size()>0){
                        intent = new Intent();
                        for(String item:list){
                            String temp = parmesUri.getQueryParameter(item);
                            intent.putExtra(item, temp);
                        }
                    }

                } catch (Exception e) {
                    intent = null;
                    AppLogs.PrintException(e);
                }

                TextServerOpenType textType = serverTagConvertAppTag(parmesUri.getHost());

                if(!textType.equals(TextServerOpenType.NONE)){
                    // url is passed as null here; the query reaches the target only through the
                    // Intent extras.
                    TextViewContextListener.UIConvertToTarget(context, textType, null, title, intent);
                    return 3;
                }
            } catch (Exception e) {
            }
            return 0;
        }else if(url.startsWith("goto://")){
            return 2;
        }else if(url.startsWith("webview://")){
            return 0;
        }
        return 0;
    }

    /**
     * 设置指定区间的字号和颜色
     * @param start
     * @param end
     * @param absTextSize
     * @param textColor
     * @param operaStr
     * @param textView
     */
    public static void setTextStyle(int start, int end, int absTextSize, int textColor, String operaStr, TextView textView){

        // The view's whole text is replaced. start and end must satisfy 0 <= start <= end <=
        // length of operaStr, or setSpan throws IndexOutOfBoundsException; AbsoluteSizeSpan(int)
        // takes the size in pixels.
        SpannableString Spann = new SpannableString(operaStr);
        Spann.setSpan(new AbsoluteSizeSpan(absTextSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spann.setSpan(new ForegroundColorSpan(textColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(Spann);

    }
    /**
     * 设置指定区间的相对字号和颜色
     * @param start
     * @param end
     * @param relativeSize
     * @param textColor
     * @param operaStr
     * @param textView
     */
    public static void setTextStyle(int start, int end, float relativeSize, int textColor, String operaStr, TextView textView){

        SpannableString Spann = new SpannableString(operaStr);

        // RelativeSizeSpan scales the view's current text size, so 1.5f draws the range at one and
        // a half times that size.
        Spann.setSpan(new RelativeSizeSpan(relativeSize),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spann.setSpan(new ForegroundColorSpan(textColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(Spann);

    }

    /**
     * Splits the still-encoded query on & and takes each name up to its first = (or the whole
     * piece when it has none), decoding names and keeping them in first-seen order without
     * duplicates. Example: a=1&b&a=2 gives the pieces a=1, b and a=2, so the names are a and b. A
     * URI without a query gives an empty set.
     */
    public static Set<String> getQueryParameterNames(Uri uri) {
        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        }
        Set<String> names = new LinkedHashSet<String>();
        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;
            int separator = query.indexOf('=', start);
            // An = found only in a later piece, or none at all, means this piece is a bare name,
            // so the name runs to the end of the piece.
            if (separator > end || separator == -1) {
                separator = end;
            }
            String name = query.substring(start, separator);
            names.add(Uri.decode(name));
            // Skips past the &; when the query ends with &, start reaches the length and the loop
            // stops without adding an empty name.
            start = end + 1;
        } while (start < query.length());
        // Returned read-only, so callers cannot add names.
        return Collections.unmodifiableSet(names);
    }

    //监听某个控件点击事件
    public static class TextClickable extends ClickableSpan implements View.OnClickListener{
        private FastCallBack mListener;
        private Object mobject;
        /**
         * Passed back unchanged as the callback's first argument, letting one listener tell
         * several spans apart.
         */
        private int iBack;
        private int iColor;
        public TextClickable(FastCallBack l , Object object ,int indexBack ,int indexColor) {
            mListener = l;
            this.mobject = object;
            this.iBack = indexBack;
            this.iColor = indexColor;
        }

        @Override
        public void onClick(View v) {
            // With a null listener a click does nothing.
            if (mListener != null) {
                mListener.callback(iBack, mobject);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {// 设置文件颜色
            // Positive values are treated as colour resource ids, and zero or negative values draw
            // red. Because super is not called, ClickableSpan's default link colour and underline
            // are not applied.
            if(iColor>0) {
                ds.setColor(Function.getResourcesColor(iColor));
            }else{
                ds.setColor(Color.RED);
            }
        }
    }
}
