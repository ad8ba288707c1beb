/*
 * Emoji panel: a pager of GridView pages, each holding one page-sized slice of a face list, with a
 * circle indicator below. The constructor reads the face type and optional item size from XML
 * attributes, moves the horizontal padding from the panel onto every grid, and hands these values
 * to ExpressPagerAdapter, which takes the face set and page size for the type from the two maps.
 * Each page's grid gets its own ExpressGridAdapter. The first page to lay out measures an item and
 * derives the grid spacing, which the pager adapter caches for later pages. Item clicks go to the
 * listener set through setOnExpressItemClickListener, tagged with the panel's type.
 */
package com.obdario.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdario.chat.view.face.FaceUtil;
import com.obdario.chat.view.gif.FaceListInfo;
import com.obdario.common.view.AutoHeightLayout.Utils;
import com.obdario.common.view.viewpagerindicator.CirclePageIndicator;
import com.obdario.control.tools.AppLogs;

import java.util.List;

import yueliao.weiling.R;

/**
 * 表情面板.
 */
public class ExpressPanel extends RelativeLayout {

    // 表情类型
    public static final int DEFAULT = 0; //自带表情
    public static final int WX = 1;      //微信表情
    public static final int SMALL_GIF = 2; //自带Gif表情

    /**
     * Fixed row count per page; the page size divided by it gives the column count, and the
     * vertical spacing is derived from it.
     */
    public static final int EXPRESS_GRID_ROWS = 3;

    private static final String TAG = "ExpressPanel";

    private int mExpressType;

    /**
     * Only the three type constants are mapped; SparseIntArray returns 0 for any other key, and
     * the page count divides by this value.
     */
    private final SparseIntArray mTypeSinglePageItemsCountMap = new SparseIntArray();
    private final SparseArray<FaceUtil.FaceType> mTypeFaceTypeMap = new SparseArray<>();

    private OnExpressItemClickListener mOnExpressItemClickListener;

    public ExpressPanel(Context context) {
        this(context, null);
    }

    public ExpressPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 18 items fill 3 rows of 6 columns, and 21 items fill 3 rows of 7.
        mTypeSinglePageItemsCountMap.put(DEFAULT, 18);
        mTypeSinglePageItemsCountMap.put(WX, 21);
        mTypeSinglePageItemsCountMap.put(SMALL_GIF, 18);
        
        mTypeFaceTypeMap.put(DEFAULT, FaceUtil.FaceType.DefaultFace);
        mTypeFaceTypeMap.put(WX, FaceUtil.FaceType.WXFace);
        mTypeFaceTypeMap.put(SMALL_GIF, FaceUtil.FaceType.DefaultGifFace);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpressPanel);
        // Styleable indices: 2 is the face type, while 0 and 1 are the item width and height.
        // Unset sizes fall back to WRAP_CONTENT, which later makes the panel measure an item to
        // find its size.
        mExpressType = typedArray.getInt(2, DEFAULT);
        int itemWidth = typedArray.getDimensionPixelSize(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        int itemHeight = typedArray.getDimensionPixelSize(1, ViewGroup.LayoutParams.WRAP_CONTENT);
        typedArray.recycle();

        //不要leftPadding和rightPadding，设置到GridView
        int paddingLeft = getPaddingLeft();
        int paddingRight= getPaddingRight();

        // Must follow the reads above: the left and right padding move to each grid so the pager
        // itself spans the full width, and the bottom padding is dropped.
        setPadding(0, getPaddingTop(), 0, 0);

        LayoutInflater.from(context).inflate(R.layout.common_express_view, this, true);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The adapter needs the maps filled and the padding read above, so it is created last.
        pager.setAdapter(new ExpressPagerAdapter(context, mExpressType, itemWidth, itemHeight, paddingLeft, paddingRight));

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
    }

    public int getExpressType() {
        return mExpressType;
    }

    /**
     * The listener is read at click time, so it may be set after the pages exist.
     */
    public void setOnExpressItemClickListener(OnExpressItemClickListener onExpressItemClickListener) {
        mOnExpressItemClickListener = onExpressItemClickListener;
    }

    /**
     * ExpressGridAdapter.
     */
    class ExpressGridAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private List<FaceListInfo> mData;

        private int mItemWidth;
        private int mItemHeight;

        public ExpressGridAdapter(Context context, List<FaceListInfo> data, int itemWidth, int itemHeight) {

            mContext = context;
            mInflater = LayoutInflater.from(context);
            mData = data;

            mItemWidth = itemWidth;
            mItemHeight = itemHeight;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.common_express_item, parent, false);
            }

            // The configured width and height are forced on every view, recycled ones included;
            // with WRAP_CONTENT the item keeps its content size.
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.width  = mItemWidth;
            params.height = mItemHeight;
            convertView.setLayoutParams(params);

            ImageView expressImageView = (ImageView) convertView.findViewById(R.id.expressImageView);
            // Positions are relative to this page's slice, not to the full face list.
            expressImageView.setImageResource(mData.get(position).FaceResId);

            return convertView;
        }
    }

    /**
     * ExpressPagerAdapter.
     */
    class ExpressPagerAdapter extends PagerAdapter {

        private Context mContext;
        private LayoutInflater mInflater;

        private int mExpressType;
        private List<FaceListInfo> mFaceList;

        private int mCount;
        private int mSinglePageItemCount;

        private int mItemWidth;
        private int mItemHeight;

        private int mPaddingLeft;
        private int mPaddingRight;

        private int mHorizontalSpacing;
        private int mVerticalSpacing;

        public ExpressPagerAdapter(Context context, int expressType, int itemWidth, int itemHeight, int paddingLeft, int paddingRight) {

            mContext = context;
            mInflater = LayoutInflater.from(context);

            mExpressType = expressType;
            // The type constant picks a face set through mTypeFaceTypeMap and its page size
            // through mTypeSinglePageItemsCountMap.
            mFaceList = FaceUtil.GetFaceMapClone(FaceUtil.GetFaceMap(mTypeFaceTypeMap.get(expressType)));
            mSinglePageItemCount = mTypeSinglePageItemsCountMap.get(expressType);
            // Ceiling division: 40 faces at 18 per page leave 4 over, giving 2 + 1 = 3 pages; an
            // empty list gives 0 pages.
            mCount = (mFaceList.size() % mSinglePageItemCount) == 0 ?
                    mFaceList.size() / mSinglePageItemCount
                    : mFaceList.size() / mSinglePageItemCount + 1;

            mItemHeight    = itemHeight;
            mItemWidth     = itemWidth;
            mPaddingLeft  = paddingLeft;
            mPaddingRight = paddingRight;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mInflater.inflate(R.layout.common_gridview, container, false);
            final GridView gridView = (GridView) view.findViewById(R.id.grid);
            gridView.setSelector(R.drawable.view_face_bg);
            // Columns are the page size divided by the row count, rounded up: 18 gives 6, 21 gives
            // 7, and 20 would also give 7.
            gridView.setNumColumns(mSinglePageItemCount % EXPRESS_GRID_ROWS == 0 ?
                    mSinglePageItemCount / EXPRESS_GRID_ROWS
                    : mSinglePageItemCount / EXPRESS_GRID_ROWS + 1);

            // Each page shows the slice from mSinglePageItemCount * position up to
            // mSinglePageItemCount * (position + 1), or to the list end on a partial last page.
            final ExpressGridAdapter adapter = new ExpressGridAdapter(container.getContext(),
                                                                      mFaceList.subList(mSinglePageItemCount * position, Math.min(mSinglePageItemCount * (position + 1), mFaceList.size())),
                                                                      mItemWidth, mItemHeight);
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // parent is this page's grid, so the item comes from its slice adapter and is
                    // a FaceListInfo.
                    Object obj = ((AdapterView<Adapter>)parent).getAdapter().getItem(position);
                    if (obj != null
                            && obj instanceof FaceListInfo
                            && mOnExpressItemClickListener != null) {
                        mOnExpressItemClickListener.onExpressItemClicked(mExpressType, (FaceListInfo) obj);
                    }
                }
            });
            
            // Zero means no spacing has been computed yet, so this page measures itself while
            // later pages reuse the cached values. If the computed spacing is itself 0, the test
            // stays true and such pages repeat the measurement.
            if (mHorizontalSpacing == 0) {
                gridView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        boolean handled = false;

                        int gridViewHeight = gridView.getHeight();
                        // Returning false cancels this draw pass. Spacing is computed only once
                        // the grid has a height no greater than the default keyboard height minus
                        // the indicator's bottom padding and its diameter, so intermediate layouts
                        // are skipped.
                        if (gridViewHeight > 0 && gridViewHeight <= Utils.getDefKeyboardHeight(mContext) - (
                                mContext.getResources().getDimensionPixelSize(R.dimen.express_grid_indicator_bottom_padding)
                                        + mContext.getResources().getDimensionPixelSize(R.dimen.express_grid_indicator_radius) * 2)) {

                            // A throwaway item view measured without constraints gives its natural
                            // size, which is used whenever the configured width or height is
                            // WRAP_CONTENT.
                            View view = adapter.getView(0, null, gridView);
                            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                            int ExpressItemViewWidth  = mItemWidth == ViewGroup.LayoutParams.WRAP_CONTENT ?
                                    view.getMeasuredWidth() : mItemWidth;
                            int ExpressItemViewHeight = mItemHeight == ViewGroup.LayoutParams.WRAP_CONTENT ?
                                    view.getMeasuredHeight() : mItemHeight;

                            AppLogs.PrintLog(TAG, "ExpressItemViewWidth:" + ExpressItemViewWidth + "---ExpressItemViewHeight:" + ExpressItemViewHeight);


                            // Leftover width is split over the gaps between columns and rounded to
                            // nearest: width 720, padding 20 on each side and 6 items of 100 give
                            // (720 - 40 - 600) / 5 = 16.
                            int ExpressGirdHorizontalSpacing = (int)((gridView.getWidth() - mPaddingLeft - mPaddingRight - gridView.getNumColumns() * ExpressItemViewWidth) / ((gridView.getNumColumns() - 1) * 1.0f) + 0.5);
                            // Leftover height is split into rows + 1 parts: height 400 with 3
                            // items of 100 gives 100 / 4 = 25, used between rows and as top
                            // padding.
                            int ExpressGirdVerticalSpacing   = (int)((gridViewHeight - ExpressItemViewHeight * EXPRESS_GRID_ROWS) / (EXPRESS_GRID_ROWS + 1.0f) + 0.5);

                            AppLogs.PrintLog(TAG, "ExpressGirdHorizontalSpacing:" + ExpressGirdHorizontalSpacing + "---ExpressGirdVerticalSpacing:" + ExpressGirdVerticalSpacing);

                            gridView.setHorizontalSpacing(ExpressGirdHorizontalSpacing);
                            gridView.setVerticalSpacing(ExpressGirdVerticalSpacing);

                            // Cached on the adapter so that pages created later skip measuring.
                            mHorizontalSpacing = ExpressGirdHorizontalSpacing;
                            mVerticalSpacing   = ExpressGirdVerticalSpacing;

                            // The vertical spacing doubles as top padding so the first row sits
                            // one gap below the top; the bottom padding stays 0.
                            gridView.setPadding(mPaddingLeft, mVerticalSpacing, mPaddingRight, 0);


                            // Removed once done, so the computation runs once per grid and later
                            // draws go ahead.
                            gridView.getViewTreeObserver().removeOnPreDrawListener(this);

                            handled = true;
                        }

                        return handled;
                    }
                });
            } else {
                gridView.setHorizontalSpacing(mHorizontalSpacing);
                gridView.setVerticalSpacing(mVerticalSpacing);

                gridView.setPadding(mPaddingLeft, mVerticalSpacing, mPaddingRight, 0);
            }

            // The page view is returned as its own key, which isViewFromObject compares by
            // identity and destroyItem removes.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Receives the panel's type constant together with the tapped face.
     */
    public interface OnExpressItemClickListener {
        void onExpressItemClicked(int expressType, FaceListInfo expressItem);
    }
}
