/*
 * Shows one VIP-right row: an icon loaded from a URL, beside a description given as HTML. The row
 * layout is inflated and added to this LinearLayout in both constructors, and setData fills it
 * afterwards.
 */
package com.obdario.more.view.layout;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.more.entity.VipRight;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import yueliao.weiling.R;

public class VipBelowLineView extends LinearLayout{
    private ILayoutCallback iLayoutCallback;
    private ImageView left_ico;
    private TextView tv1;
    /**
     * Shows the default header drawable while the icon loads or when it fails, and caches the
     * image in memory and on disk.
     */
    private DisplayImageOptions userRoundOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ms_common_def_header).showImageOnFail(R.drawable.ms_common_def_header)
            .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();

    public VipBelowLineView(Context context) {
        super(context);
        initView();
    }

    public VipBelowLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setiLayoutCallback(ILayoutCallback cb) {
        iLayoutCallback = cb;
    }
    
    private void initView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no parent, the root layout parameters from the XML are not applied, so addView
        // supplies full width and content height.
        View view=inflater.inflate(R.layout.view_vip_below_line, null);
        addView(view, new LayoutParams
                       (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                left_ico=(ImageView) view.findViewById(R.id.left_ico);
                tv1=(TextView) view.findViewById(R.id.tv1);
    }
    
    /**
     * A null right is ignored, which leaves the row's earlier content. Html.fromHtml renders the
     * description's markup as styled text.
     */
    public void setData(VipRight vipRight){
        if(null!=vipRight){
            ImageLoader.getInstance().displayImage(vipRight.getImg_url(), left_ico, userRoundOptions);
            tv1.setText(Html.fromHtml(vipRight.getDescription()));
        }
    }

}
