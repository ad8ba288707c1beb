/*
 * Provides a two-column occupation picker. The left list shows ten category names with icons, and
 * the right list shows the sub-items of the chosen category. init builds groups, groupsDrawbleId
 * and children in parallel by index, and childrenItem is the right adapter's backing list,
 * refilled in place on each category tap. Tapping a sub-item builds the display text and passes it
 * to OnSelectListener. updateShowText lets callers preselect a category and sub-item by their text
 * after construction.
 */
package com.obdario.more.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import yueliao.weiling.R;

/**
 * Two-level occupation picker.
 */
public class ViewMiddle extends LinearLayout {

	private ListView regionListView;
	private ListView plateListView;

	private TextAdapter earaListViewAdapter;
	private TextAdapter plateListViewAdapter;
	/**
	 * Holds the category names; an index here is also the key into children and into
	 * groupsDrawbleId.
	 */
	private ArrayList<String> groups = new ArrayList<String>();
	private ArrayList<Integer> groupsDrawbleId = new ArrayList<Integer>();
	/**
	 * Shared with plateListViewAdapter, so it is cleared and refilled, never reassigned.
	 */
	private LinkedList<String> childrenItem = new LinkedList<String>();
	private SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();
	private OnSelectListener mOnSelectListener;
	/**
	 * Row indices that setDefaultSelect scrolls the two lists to; both start at the first row.
	 */
	private int tEaraPosition = 0;
	private int tBlockPosition = 0;
	/**
	 * Starts as the placeholder "不限"; init overwrites it, and sub-item taps replace it later.
	 */
	private String showString = "不限";
	private String showStringParent = "";

	/**
	 * Both arguments must be non-null. The area "0" only resets the indices and parent text to the
	 * first category. Otherwise the category and sub-item are matched by exact text, with the
	 * sub-item trimmed first.
	 */
	public void updateShowText(String tAera, String tBlock) {
		if (tAera == null || tBlock == null) {
			return;
		}
		if("0".equals(tAera)){
			tEaraPosition=0;
			showStringParent=groups.get(0);
			tBlockPosition=0;
		}else {
			for (int i = 0; i < groups.size(); i++) {
	            if (groups.get(i).equals(tAera)) {
	            	earaListViewAdapter.setSelectedPosition(i);
	                childrenItem.clear();
	                // The children keys are the indices 0 to 9, so comparing against size() checks
	                // that the key exists.
	                if (i < children.size()) {
	                    childrenItem.addAll(children.get(i));
	                }
	                tEaraPosition=i;
	                showStringParent=groups.get(i);
	                break;
	            }
	        }
	        // When no category matched, this searches whatever childrenItem already holds, and a
	        // miss leaves the indices unchanged.
	        for (int i = 0; i < childrenItem.size(); i++) {
	            if (childrenItem.get(i).equals(tBlock.trim())) {
	            	plateListViewAdapter.setSelectedPosition(i);
	            	tBlockPosition=i;
	                break;
	            }
	        }
		}
		setDefaultSelect();
	}

	public ViewMiddle(Context context) {
		super(context);
		init(context);
	}

	public ViewMiddle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_region, this, true);

		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);
		
		// Returning true for ACTION_MOVE consumes move events before the list's own touch handling
		// sees them; all other actions are passed on.
		regionListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						flag = true;
						break;
					case MotionEvent.ACTION_UP:
						flag = false;
						break;
					case MotionEvent.ACTION_CANCEL:
						flag = false;
						break;
					case MotionEvent.ACTION_DOWN:
						flag = false;
						break;
				}
				return flag;
			}
		});
		
		plateListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						flag = true;
						break;
					case MotionEvent.ACTION_UP:
						flag = false;
						break;
					case MotionEvent.ACTION_CANCEL:
						flag = false;
						break;
					case MotionEvent.ACTION_DOWN:
						flag = false;
						break;
				}
				return flag;
			}
		});

		// occupation categories and their sub-items
		int size = 10;
		// Each pass adds one category name, icon and sub-item list under the same index, which
		// keeps the three collections aligned.
		for (int i = 0; i < size; i++) {
			String tempChild[] = null;
			LinkedList<String> tChild = new LinkedList<String>();
			if (i == 0) {
				groups.add("信息技术");
				groupsDrawbleId.add(R.drawable.ms_zhiye_it);
				tempChild = "互联网,IT,通讯,电信运营,网络游戏".split(",");
				for (String tChild2 : tempChild) {
					tChild.add(tChild2);
				}
			} else if (i == 1) {
				groups.add("金融保险");
				groupsDrawbleId.add(R.drawable.ms_zhiye_jin);
				tempChild = "投资,股票/基金,保险,银行,信托/担保".split(",");
				for (String tChild2 : tempChild) {
					tChild.add(tChild2);
				}
			} else if (i == 2) {
				groups.add("商业服务");
				groupsDrawbleId.add(R.drawable.ms_zhiye_shang);
				tempChild = "咨询,个体经营,美容美发,旅游,酒店餐饮,休闲娱乐,贸易,汽车,房地产,物业管理,装修/装潢".split(",");
				for (String tChild2 : tempChild) {
					tChild.add(tChild2);
				}
			} else if (i == 3) {
				groups.add("工程制造");
				groupsDrawbleId.add(R.drawable.ms_zhiye_gong);
				tempChild = "建筑,土木工程,机械制造,电子,生物医药,食品,服装,能源".split(",");
				for (String tChild2 : tempChild) {
					tChild.add(tChild2);
				}
			} else if (i == 4) {
				groups.add("交通运输");
				groupsDrawbleId.add(R.drawable.ms_zhiye_jiao);
				tempChild = "航空,铁路,航运/船舶,公共交通,物流运输".split(",");
				for (String tChild2 : tempChild) {
					tChild.add(tChild2);
				}
			} else if (i == 5) {
				groups.add("文化传媒");
				groupsDrawbleId.add(R.drawable.ms_zhiye_wen);
				tempChild = "媒体出版,设计,文化传播,广告创意,动漫,公关/会展,摄影".split(",");
				for (String tChild2 : tempChild) {
					tChild.add(tChild2);
				}
			} else if (i == 6) {
				groups.add("娱乐体育");
				groupsDrawbleId.add(R.drawable.ms_zhiye_yi);
				tempChild = "影视,运动体育,音乐,模特".split(",");
				for (String tChild2 : tempChild) {
					tChild.add(tChild2);
				}
			} else if (i == 7) {
				groups.add("公共事业");
				groupsDrawbleId.add(R.drawable.ms_zhiye_zheng);
				tempChild = "医疗,法律,教育,政府机关,科研,公益".split(",");
				for (String tChild2 : tempChild) {
					tChild.add(tChild2);
				}
			} else if (i == 8) {
				groups.add("学生");
				groupsDrawbleId.add(R.drawable.ms_zhiye_xue);
				// Like "无" below, this category has a single sub-item equal to its own name, and
				// the sub-item click builds the text from the name alone.
				tempChild = "学生".split(",");
				for (String tChild2 : tempChild) {
					tChild.add(tChild2);
				}
			}else if (i == 9) {
                groups.add("无");
                groupsDrawbleId.add(R.drawable.ms_zhiye_wu);
                tempChild = "无".split(",");
                for (String tChild2 : tempChild) {
                    tChild.add(tChild2);
                }
            }
			children.put(i, tChild);
		}

		earaListViewAdapter = new TextAdapter(context, groups,
				R.drawable.choose_item_bg,
				R.drawable.choose_eara_item_selector, groupsDrawbleId,
				"#000000", 24);
		earaListViewAdapter.setTextSize(15);
		earaListViewAdapter.setTextColor("#888888");
		earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
		regionListView.setAdapter(earaListViewAdapter);
		earaListViewAdapter
				.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						if (position < children.size()) {
							childrenItem.clear();
							childrenItem.addAll((Collection<String>) children.get(position));
							plateListViewAdapter.notifyDataSetChanged();

							showStringParent = groups.get(position);
						}
					}
				});
		// Fills the right column before its adapter is created, so it starts with the first
		// category's sub-items.
		if (tEaraPosition < children.size()) {
			childrenItem.addAll(children.get(tEaraPosition));
			showStringParent = groups.get(tEaraPosition);
		}

		plateListViewAdapter = new TextAdapter(context, childrenItem,
				R.drawable.choose_plate_item_selector,
				R.drawable.choose_plate_item_selector, null, "#000000", 32);
		plateListViewAdapter.setTextSize(15);
		plateListViewAdapter.setTextColor("#000000");
		plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
		plateListView.setAdapter(plateListViewAdapter);
		plateListViewAdapter
				.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// Example: with parent "金融保险", tapping position 2 gives "金融保险-保险"; with
						// parent "学生", the text is just "学生".
						if ("学生".equals(showStringParent) || "无".equals(showStringParent)) {
                            showString = showStringParent;
                        } else {
                            showString = showStringParent + "-"
                                    + childrenItem.get(position);
                        }
						if (mOnSelectListener != null) {
							mOnSelectListener.getValue(showString);
						}
					}
				});

		// The initial text is the bare sub-item at tBlockPosition, with no category prefix, and it
		// replaces the placeholder.
		if (tBlockPosition < childrenItem.size()) {
			showString = childrenItem.get(tBlockPosition);
		}
		
		// Removes the placeholder text from the initial value wherever it occurs.
		if(showString.contains("不限"))
			showString = showString.replace("不限", "");

		setDefaultSelect();
	}

	/**
	 * Only scrolls each list to the stored index; the adapters' highlighted rows are set
	 * elsewhere.
	 */
	public void setDefaultSelect() {
		regionListView.setSelection(tEaraPosition);
		plateListView.setSelection(tBlockPosition);
	}

	/**
	 * Returns the value set in init or by the last sub-item tap; updateShowText does not change
	 * it.
	 */
	public String getShowText() {
		return showString;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		void getValue(String showText);
	}
}
