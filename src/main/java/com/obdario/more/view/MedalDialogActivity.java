/*
 * Activity shown as a medal detail popup. It reads a MedalEntity from the "medal" intent extra and
 * shows its name, its description, a bonus line with the charm value in the medal colour, and its
 * lit image; the close icon finishes it.
 */
package com.obdario.more.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.more.entity.MedalEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import yueliao.weiling.R;

/**
 * 勋章详情弹窗
 */
public class MedalDialogActivity extends Activity {

    private TextView medal_name;
    private TextView medal_desc;
    private TextView tv_add_charm;
    private ImageView img_close_dialog;
    private ImageView img_medal_icon;
    private MedalEntity entity;
    /**
     * Shows the default square header image while the medal image loads and if it fails, keeps
     * loaded images in memory, and scales them exactly.
     */
    DisplayImageOptions userRoundOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ms_common_def_header_square)
            .showImageOnFail(R.drawable.ms_common_def_header_square)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal_item_dialog);
        initView();
        // Must follow initView, because it writes into the views looked up there.
        getIntentValues();
    }

    /**
     * Expects the "medal" extra; the entity is used without a null check.
     */
    public void getIntentValues() {
        entity = (MedalEntity) getIntent().getSerializableExtra("medal");
        medal_name.setText(entity.getName());
        medal_desc.setText(entity.getDesc());
        tv_add_charm.setText("点亮可获得" + entity.getCharm() + "魅力值加成");

        SpannableStringBuilder builder = new SpannableStringBuilder(tv_add_charm.getText().toString());
//ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(R.color.medal_name_color));
        // The fixed prefix before the charm value is 5 characters long, so the colour runs from
        // index 5 to 5 plus the value's length. For example, a charm of "20" colours indexes 5 to
        // 7. The exclusive flags keep text inserted at either edge uncoloured.
        builder.setSpan(Span, 5, entity.getCharm().length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_add_charm.setText(builder);

        // Loads the lit image URL into the icon with the options above.
        ImageLoader.getInstance().displayImage(entity.getImage_lighten(), img_medal_icon, userRoundOptions);


    }

    private void initView() {
        medal_name = (TextView) findViewById(R.id.medal_name);
        medal_desc = (TextView) findViewById(R.id.medal_desc);
        tv_add_charm = (TextView) findViewById(R.id.tv_add_charm);
        img_close_dialog = (ImageView) findViewById(R.id.img_close_dialog);
        img_medal_icon = (ImageView) findViewById(R.id.img_medal_icon);
        img_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
