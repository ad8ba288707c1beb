package com.obdario.chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdario.chat.entity.Gift;
import com.obdario.common.util.AppTool;
import com.obdario.common.util.DensityUtil;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.constant.UserConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

public class GiftShopAdapter extends BaseAdapter {
    
    /**
     * Built once by the first adapter and then shared by every instance, so the rounded-corner
     * radius and placeholder are fixed at the first construction.
     */
    public static DisplayImageOptions userRoundOptions = null;
    private List<Gift> data = new LinkedList<Gift>();
    private Context mContext;
    private Map<String,String> map = new HashMap<String, String>();
    
    public GiftShopAdapter(Context context) {
        this.mContext = context;
        if (null == userRoundOptions) {
            userRoundOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ms_common_def_header_square)
            .showImageOnFail(R.drawable.ms_common_def_header_square)
            .cacheInMemory(true)
            .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(ApplicationBase.ctx, 7)))
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();
        }
        String s = AppData.getStringData("gift_tag_img", "");
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String,String>>() {}.getType();
        // Gson returns null for an empty string, so with no stored "gift_tag_img" value map
        // becomes null; getView checks for that before any lookup.
        map = gson.fromJson(s, type);
    }
    
    public List<Gift> getData() {
        return data;
    }
    
    /**
     * Keeps the given list itself, not a copy. It must not be null, because getCount calls size()
     * on it.
     */
    public void setData(List<Gift> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_giftshop_listitem, parent, false);
            holder.gift_ico = (ImageView) convertView.findViewById(R.id.gift_ico);
            holder.gift_ico_new = (ImageView) convertView.findViewById(R.id.gift_ico_new);
            holder.gift_name = (TextView) convertView.findViewById(R.id.gift_name);
            holder.gift_price = (TextView) convertView.findViewById(R.id.gift_price);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Gift gift = getData().get(position);
        
        ImageLoader.getInstance().displayImage(gift.getImage().replace("\\/", "/"), holder.gift_ico, userRoundOptions);
        holder.gift_name.setText(gift.getName());
        holder.gift_price.setText(gift.getPrice());
        String tag = gift.getTag();
        // Rows are recycled, so every branch sets the badge visibility. The badge is shown only
        // when the gift has a tag and the tag maps to a non-empty image URL.
        if (StringUtil.stringEmpty(tag) || null == map) {
            holder.gift_ico_new.setVisibility(View.GONE);
        } else {
            String url = map.get(tag);
            if (StringUtil.stringEmpty(url)) {
                holder.gift_ico_new.setVisibility(View.GONE);
            } else {
                holder.gift_ico_new.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(url, holder.gift_ico_new, UserConstant.userRoundOptions1);
            }
        }
        // setCompoundDrawables draws using the drawable's own bounds, so they must be set first.
        // Here that is a 10dp square icon with a 4dp gap before the price.
        Drawable d1 = mContext.getResources().getDrawable(R.drawable.ms_my_wallet_icon);  
        d1.setBounds(0, 0, AppTool.dip2px(mContext, 10), AppTool.dip2px(mContext, 10));
        holder.gift_price.setCompoundDrawables(d1, null, null, null);
        holder.gift_price.setCompoundDrawablePadding(AppTool.dip2px(mContext, 4));
        
        return convertView;
    }
    
    public class ViewHolder {
        private ImageView gift_ico;
        private ImageView gift_ico_new;
        private TextView gift_name;
        private TextView gift_price;
    }

}
