/*
 * Hosts an ExpressPanel in a fragment and passes each item click from the panel on to the host
 * activity. The fragment registers itself as the panel's listener when its view is inflated.
 * Clicks reach the activity only through onExpressItemClicked, and only while that activity
 * implements OnExpressItemClickedListener.
 */
package com.obdario.chat.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdario.chat.view.gif.FaceListInfo;
import com.obdario.common.view.ExpressPanel;
import com.obdario.view.BaseFragment;

import yueliao.weiling.R;

public class ExpressPanelFragment extends BaseFragment implements ExpressPanel.OnExpressItemClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_express_panel, container, false);
        ExpressPanel expressPanel = (ExpressPanel) contentView.findViewById(R.id.expressPanel);
        expressPanel.setOnExpressItemClickListener(this);
        return contentView;
    }

    @Override
    public void onExpressItemClicked(int expressType, FaceListInfo faceListInfo) {
        // getActivity() is null once the fragment is detached; then, or when the activity lacks
        // the interface, the click is silently dropped.
        Activity activity = getActivity();
        if (activity != null && activity instanceof OnExpressItemClickedListener) {
            ((OnExpressItemClickedListener)activity).onExpressItemClicked(expressType, faceListInfo);
        }
    }

    /**
     * 使用 Fragment 的 Activity 需要实现 OnExpressItemClickedListener 接口，以获取表情点击事件
     */
    public interface OnExpressItemClickedListener {
        void onExpressItemClicked(int expressType, FaceListInfo faceListInfo);
    }
}
