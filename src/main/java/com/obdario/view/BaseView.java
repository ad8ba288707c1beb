/*
 * Abstract base for page views hosted by a Container_Activity. Subclasses implement onCreateView
 * and onDestroyView and may override the empty lifecycle hooks. Messages and the progress dialog
 * are sent through the host's GetToast and GetProgreeDialogs, so every view on one host shares
 * those cached instances. Titles are kept as text, with a stored resource id resolved again when
 * the text is empty.
 */
package com.obdario.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.obdario.control.util.Function;
import com.obdario.control.util.SystemEnum;

/**
 * 说明：该类 继承于 自定义重写View 类，扩展内容实现基类生命周期 及 View 切换页面相关方法包装<br>
 */
public abstract class BaseView extends HelperBaseView {

    private Intent baseIntent = null;
    /**
     * Set by the three-argument constructor or setBaseActivity; the dialog helpers need it to be
     * non-null.
     */
    private Container_Activity baseActivity = null;

    public BaseView(Context c) {
        super(c);
    }

    public BaseView(Context c, AttributeSet attr) {
        super(c, attr);
    }

    public BaseView(Context c, Container_Activity baseWindows) {
        super(c, baseWindows);
        this.setBaseActivity(baseWindows);
    }

    public abstract void onCreateView(Object param);

    public abstract void onDestroyView(Object param);

    public void onNewIntent(Intent paramIntent) {
    }

    public void finish() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void setBaseActivity(Container_Activity baseWindows) {
        this.baseActivity = baseWindows;
    }

    public void setIntent(Intent Parmes) {
        this.baseIntent = Parmes;
    }

    public Intent getIntent() {

        // The host activity's intent takes priority; one passed to setIntent is returned only when
        // no host is set.
        return baseActivity != null ? baseActivity.getIntent() : baseIntent;
    }

    public Container_Activity getBaseActivity() {

        return baseActivity != null ? baseActivity : null;
    }

    /**
     * 重写 FindViewById 控件 检查 存在基类后，返回下级 findViewyId<br>
     *
     * @param LayoutId
     * @return View
     */
    public View findViewById_EX(int LayoutId) {
        // Searches only under Super_View and returns null, not an exception, when that is missing.
        return Super_View != null ? Super_View.findViewById(LayoutId) : null;
    }

    /**
     * Defaults to a general icon and a showtime of 1.
     */
    public void ShowDialog(int id) {
        this.ShowDialog(id, 1);
    }

    /**
     * Resolves the resource id to text and shows it with the error icon.
     */
    public void ShowErrorDialog(int id) {
        this.ShowDialog(SystemEnum.DialogsIco.Error,
                Function.GetResourcesString(id), 1);
    }
    public void ShowErrorDialog(String str) {
        this.ShowDialog(SystemEnum.DialogsIco.Error,
              str, 1);
    }
    public void ShowDialog(String str) {
        this.ShowDialog(SystemEnum.DialogsIco.General,
              str, 1);
    }
    public void ShowDialog(int id, int showtime) {
        this.ShowDialog(SystemEnum.DialogsIco.General,
                Function.GetResourcesString(id), showtime);
    }

    /**
     * Needs a host activity. It cancels any toast still showing, then sets the icon, text and
     * duration on the same cached non-system toast, which GetToast(false) returns each time while
     * the mode stays false.
     */
    public void ShowDialog(SystemEnum.DialogsIco DiaoIco, String str,
                           int showtime) {
        getBaseActivity().GetToast(false).Cancal();
        getBaseActivity().GetToast(false).setToastIco(DiaoIco);
        getBaseActivity().GetToast(false).SetShowText(str);
        getBaseActivity().GetToast(false).Show(showtime);
    }

    /**
     * 显示进度框
     *
     * @param sid
     */
    public void ShowProgressDialog(String sid) {
        // The title and show calls both reach the one dialog cached by the host.
        this.getBaseActivity().GetProgreeDialogs().setTitle(sid);
        this.getBaseActivity().GetProgreeDialogs().show();
    }

    /**
     * 关闭进度框
     */
    public void CloseProgressDialog() {
        this.getBaseActivity().GetProgreeDialogs().cancel();
    }

    /**
     * Stores the id, then resolves it to text; a null result becomes the fixed default title.
     */
    public void setTitleId(int titleId) {
        this.ViewTitleId = titleId;
        setTitleId(Function.GetResourcesString(this.ViewTitleId));
    }

    public void setTitleId(String title) {
        this.ViewTitle = title;
        if (this.ViewTitle == null)
            this.ViewTitle = "提示";
    }

    /**
     * A stored non-empty title is returned as is. Otherwise an id above 0 is resolved again. For
     * example, an empty title with id 0 returns the empty string, and a null title with id 0
     * returns null.
     */
    public String getTitleString() {
        if (this.ViewTitle != null && !this.ViewTitle.equals("")) {
            return this.ViewTitle;
        }
        if (this.ViewTitleId > 0)
            this.setTitleId(this.ViewTitleId);
        return this.ViewTitle;
    }

}
