/*
 * Builds the header strip of the VIP page. It inflates a layout holding an icon, a name, a
 * description and a buy button, then fills them from a VipInfo passed to setData. The icon loads
 * through the shared ImageLoader with a default header image. Clicks on the button or on the
 * surrounding box send action 1, carrying the last VipInfo set, to the ILayoutCallback registered
 * with setiLayoutCallback, so that setter must run before the user can tap.
 */
package com.obdario.more.view.layout;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.more.entity.VipInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Map;

import yueliao.weiling.R;

/**
 * VIP 页面顶部信息
 */
public class VipTopLineView extends LinearLayout {

    private ImageView left_ico;
    private TextView name;
    private TextView  limitDate;
    private Button buy_vip_button;
    private RelativeLayout all_box;

    private ILayoutCallback iLayoutCallback;
    private VipInfo vipInfo;

    /**
     * Shows the default header while the icon loads or if loading fails, and caches the image in
     * memory and on disk.
     */
    private DisplayImageOptions userRoundOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ms_common_def_header)
            .showImageOnFail(R.drawable.ms_common_def_header)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    /**
     * The button and the box share this listener. The map holds the current vipInfo under the key
     * "vipInfo", which is null until setData has received a non-null value.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buy_vip_button || all_box.getId() == R.id.all_box) {
                Map<String, Object> params = new HashMap<>();
                params.put("vipInfo", vipInfo);
                iLayoutCallback.doUIAction(1, params);
            }
        }
    };

    public VipTopLineView(Context context) {
        super(context);
        initView();
    }

    public VipTopLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setiLayoutCallback(ILayoutCallback iLayoutCallback) {
        this.iLayoutCallback = iLayoutCallback;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with no parent drops the root's XML layout attributes, so the view is added
        // with explicit match-parent width and wrap-content height.
        View view = inflater.inflate(R.layout.view_vip_top_line, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, layoutParams);
        left_ico = (ImageView) view.findViewById(R.id.left_ico);
        name = (TextView) view.findViewById(R.id.name);
        limitDate = (TextView) view.findViewById(R.id.limitDate);
        all_box = (RelativeLayout) view.findViewById(R.id.all_box);
        buy_vip_button = (Button) view.findViewById(R.id.buy_vip_button);
        buy_vip_button.setOnClickListener(onClickListener);
        all_box.setOnClickListener(onClickListener);
    }

    public void setData(VipInfo vipInfo) {
        // A null argument is ignored, leaving the previous content and click payload in place.
        if (vipInfo != null) {
            this.vipInfo = vipInfo;
            ImageLoader.getInstance().displayImage(vipInfo.getIcon(), left_ico, userRoundOptions);
            name.setText(vipInfo.getName());
            // The description is parsed as HTML, so markup in it is rendered as styled text.
            limitDate.setText(Html.fromHtml(vipInfo.getDescription()));
            buy_vip_button.setText(vipInfo.getPrice_text());
        }
    }

}
