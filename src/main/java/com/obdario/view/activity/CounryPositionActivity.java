/*
 * Lets the user pick a country entry with a dialling number taken from a resource string array,
 * and returns the choice to the caller. loadData parses each "number name" item, derives a letter
 * with FriendHelper.getPY, and sorts the entries by that letter. initView wires a ListView with a
 * search header, a letter sidebar that jumps to the first entry for a letter, and a filter driven
 * by the search box. Tapping a row sets result code Result with "name" and "num" extras and
 * finishes. Because of the header row, list positions are one higher than adapter positions, and
 * the click and jump handlers correct for this.
 */
package com.obdario.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdario.control.CallBack.FastCallBack;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.Function;
import com.obdario.model.net.entry.FriendHelper;
import com.obdario.view.BaseActivity;
import com.obdario.view.custom.ScollLetterNumberView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import yueliao.weiling.R;

public class CounryPositionActivity extends BaseActivity {
	/**
	 * Result code passed to setResult when a country is chosen; callers compare the returned code
	 * against it.
	 */
	public static final int Result = 10;
	private List<CounryInfo> m_array_citys;
	private SelectCounryAdapter m_adapter_selectCounry;
	private ListView m_lv_selectListVew;
	private ScollLetterNumberView m_slv_scolletter = null;
	private View chatSearchView_Fans;
	private AutoCompleteTextView m_autoComplete_Fans_chat;
	private ImageView fans_cancel_text;
	/**
	 * View ids in the order name, number, letter; getView reads them by index.
	 */
	private int[] ids = new int[] { R.id.counry_name, R.id.counry_name_num, R.id.counry_letter };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.entity_counryposition);
		// loadData must come first because the adapter is built from m_array_citys in initView.
		loadData();
		initView();
	}

	public void initView() {
		chatSearchView_Fans = LayoutInflater.from(this).inflate(R.layout.view_chat_search_fans_layout, null);
		ImageView callback_button = (ImageView) findViewById(R.id.view_pay_liaodou_button_return);
		callback_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CounryPositionActivity.this.finish();
			}
		});
		m_autoComplete_Fans_chat = (AutoCompleteTextView) chatSearchView_Fans
				.findViewById(R.id.autocomplete_chat_fans);
		m_autoComplete_Fans_chat.setThreshold(1);
		m_autoComplete_Fans_chat.setDropDownWidth(0);
		m_autoComplete_Fans_chat.setHint(Function.GetResourcesString(R.string.seach_hint_text));
		fans_cancel_text = (ImageView) chatSearchView_Fans.findViewById(R.id.fans_cancel_text);
		m_lv_selectListVew = (ListView) findViewById(R.id.selectCounry);
		m_slv_scolletter = (ScollLetterNumberView) findViewById(R.id.selectLetter);
		m_slv_scolletter.SetLetterChange(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				// 按选中的字母定位列表
				if (eventModel == 0) {

					// Looks up the letter in the adapter's current items, which may be a filtered
					// subset.
					int index = m_adapter_selectCounry.getLetterIndex(ob.toString());
					if (index > -1) {
						// The +1 skips the search header; for example, the first entry for a
						// letter at adapter index 5 sits at list position 6.
						m_lv_selectListVew.setSelection(index + 1);
					}
				}
			}
		});
		m_adapter_selectCounry = new SelectCounryAdapter(this, m_array_citys, R.layout.view_select_counry_css, ids);
		m_lv_selectListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the search header; getItemInfo(-1) returns null, so tapping the
				// header does nothing.
				CounryInfo item = m_adapter_selectCounry.getItemInfo(position - 1);
				if (item != null) {
					Intent intent = new Intent();
					intent.putExtra("name", item.m_name);
					intent.putExtra("num", item.m_number);
					setResult(Result, intent);
					finish();
				}

			}
		});
		// The header is added before setAdapter, as older platform versions require.
		m_lv_selectListVew.addHeaderView(chatSearchView_Fans);
		m_lv_selectListVew.setAdapter(m_adapter_selectCounry);

		// The same adapter backs both the list and the search box, so filtering from the text
		// watcher changes the rows shown in the list.
		m_autoComplete_Fans_chat.setAdapter(m_adapter_selectCounry);
		m_autoComplete_Fans_chat.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (m_adapter_selectCounry != null)
					m_adapter_selectCounry.getFilter().filter(s);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		m_autoComplete_Fans_chat.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && CounryPositionActivity.this.fans_cancel_text != null) {
					CounryPositionActivity.this.fans_cancel_text.setVisibility(View.VISIBLE);
				}
			}
		});
		fans_cancel_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (m_autoComplete_Fans_chat != null) {
					// Clearing the text fires onTextChanged with an empty string, and the filter
					// then restores the full list.
					m_autoComplete_Fans_chat.setText("");
				}
			}
		});
	}

	private void loadData() {
		String[] countylist = getResources().getStringArray(R.array.counry_list);
		m_array_citys = new ArrayList<CounryInfo>(countylist == null ? 0 : countylist.length);
		if (countylist != null) {
			for (String item : countylist) {
				// Splits at the first space; for example, "44 Name" gives number "44" and name
				// "Name". Items with no space are skipped.
				int iIndex = item.indexOf(" ");
				if (iIndex > -1) {
					CounryInfo info = new CounryInfo();
					info.m_number = item.substring(0, iIndex).trim();
					info.m_name = item.substring(iIndex).trim();
					iIndex = item.indexOf("(");
					// The letter drives grouping headers, sort order and sidebar lookup.
					if (info.m_name != null)
						info.m_letter = FriendHelper.getPY(info.m_name);
					else
						info.m_letter = "#";
					m_array_citys.add(info);
				}
			}
			CounryPositionActivity help = new CounryPositionActivity();
			// Entries with an empty or "#" letter go last, and the rest are ordered by the first
			// uppercase character. Collections.sort is stable, so entries with the same first
			// letter keep their order from the array.
			Collections.sort(m_array_citys, help.new PinyinCutenterComparator());
		}
	}

	public class CounryInfo {
		public String m_name = null;
		public String m_number = null;
		public String m_letter = null;

		public void SetName(String CounryName) {

		}
	}

	private class SelectCounryAdapter extends BaseAdapter implements Filterable {

		private Context context;
		private List<CounryInfo> allArrayList;
		private LayoutInflater inflater;
		private int[] ids;
		private int resource;
		private AllCounry allCounry;
		private ArrayList<CounryInfo> mOriginalValues;
		private MyFilter filter;
		public ArrayList<CounryInfo> newValues;
		private final Object mLock = new Object();

		public SelectCounryAdapter(Context context, List<CounryInfo> liArrayList, int resource, int[] ids) {
			this.context = context;
			this.allArrayList = liArrayList;
			this.resource = resource;
			this.ids = ids;
		}

		/**
		 * Linear scan over the current items that returns the first index whose letter equals
		 * keyword exactly, or -1 when there is no match or an exception occurs.
		 */
		public int getLetterIndex(String keyword) {
			try {
				int size = allArrayList.size();
				for (int i = 0; i < size; i++) {
					CounryInfo item = getItemInfo(i);
					if (item != null) {
						if (item.m_letter.equals(keyword))
							return i;
					}
				}
			} catch (Exception e) {
			}
			return -1;
		}

		public int getCount() {
			return allArrayList.size();
		}

		public void SetItems(List<CounryInfo> liArrayList) {
			this.allArrayList = liArrayList;
		}

		public Object getItem(int position) {
			// Out-of-range positions give null; callers use this for the header row and for the
			// missing predecessor of row 0.
			return position > -1 && position < allArrayList.size() ? allArrayList.get(position) : null;
		}

		public CounryInfo getItemInfo(int postion) {
			Object obj = getItem(postion);
			return obj != null ? (CounryInfo) obj : null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row once and caches its three TextViews in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(resource, null);
				allCounry = new AllCounry();
				allCounry.CounryName = (TextView) convertView.findViewById(ids[0]);
				allCounry.CounryNumber = (TextView) convertView.findViewById(ids[1]);
				allCounry.CounryLetter = (TextView) convertView.findViewById(ids[2]);
				convertView.setTag(allCounry);
			} else {
				allCounry = (AllCounry) convertView.getTag();
			}

			CounryInfo item = getItemInfo(position);
			if (item != null) {
				allCounry.CounryName.setText(item.m_name);
				allCounry.CounryNumber.setText(item.m_number);
				// The letter is shown only on the first row of each group, by comparing with the
				// previous item. Row 0 has no predecessor, so it always shows its letter. For
				// example, letters A, A, B show headers on rows 0 and 2.
				CounryInfo item2 = getItemInfo(position - 1);
				if (item2 != null && item.m_letter.equals(item2.m_letter)) {
					allCounry.CounryLetter.setVisibility(View.GONE);
				} else {
					allCounry.CounryLetter.setText(item.m_letter);
					allCounry.CounryLetter.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

		@Override
		public Filter getFilter() {
			if (filter == null)
				filter = new MyFilter();
			return filter;
		}

		class MyFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults filterres = new FilterResults();

				// The snapshot is taken on the first filter run, before publishResults replaces
				// allArrayList. Every later search scans this full snapshot, so narrowing a search
				// never loses entries.
				if (mOriginalValues == null) {
					synchronized (mLock) {
						mOriginalValues = new ArrayList<CounryInfo>(allArrayList);
					}
				}

				// An empty query publishes a fresh copy of every entry.
				if (constraint == null || constraint.length() == 0) {

					ArrayList<CounryInfo> list;
					synchronized (mLock) {
						list = new ArrayList<CounryInfo>(mOriginalValues);
						filterres.values = list;
						filterres.count = list.size();
						newValues = list;
					}

				} else {

					ArrayList<CounryInfo> values = mOriginalValues;

					newValues = new ArrayList<CounryInfo>();

					for (int i = 0; i < values.size(); i++) {
						CounryInfo m_follow = values.get(i);
						// An entry is kept when its name or its number contains the query text.
						if (m_follow != null & m_follow.m_name != null && m_follow.m_name.contains(constraint)  || m_follow.m_number.contains(constraint)) {
							newValues.add(m_follow);
						}

					}

					// 对得到的过滤数据newValues进行操作
					filterres.values = newValues;
					filterres.count = newValues.size();
				}

				return filterres;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Filter delivers results on the UI thread; only the adapter's list is replaced,
				// and m_array_citys is left unchanged.
				allArrayList = (ArrayList<CounryInfo>) results.values;
				notifyDataSetChanged();
			}

		}

	}

	private class AllCounry {
		private TextView CounryName;
		private TextView CounryNumber;
		private TextView CounryLetter;
	}

	public class PinyinCutenterComparator implements Comparator<CounryInfo> {

		@Override
		public int compare(CounryInfo o1, CounryInfo o2) {
			int retValue = 0;

			String py1 = o1.m_letter;
			String py2 = o2.m_letter;

			// Two empty letters compare equal. An empty or "#" letter sorts after everything else.
			// Otherwise the uppercase first characters are compared; for example, "b" against "A"
			// compares "B" with "A", which is positive, so "A" comes first.
			if (isEmpty(py1) && isEmpty(py2)) {
				retValue = 0;
			} else if (isEmpty(py1) || "#".equals(py1)) {
				retValue = 1;
			} else if (isEmpty(py2) || "#".equals(py2)) {
				retValue = -1;
			} else {
				String str1 = "";
				String str2 = "";
				try {
					str1 = o1.m_letter.toUpperCase().substring(0, 1);
					str2 = o2.m_letter.toUpperCase().substring(0, 1);
				} catch (Exception e) {
					AppLogs.PrintException(e);
				}

				retValue = str1.compareTo(str2);

			}
			return retValue;
		}

		private boolean isEmpty(String str) {
			boolean retValue = false;

			// Trims before checking, so a letter made only of whitespace counts as empty.
			String newStr = str.trim();
			if ("".equals(newStr)) {
				retValue = true;
			}

			return retValue;
		}

	}

	@Override
	public void finish() {
		if (m_array_citys != null)
			m_array_citys.clear();
		super.finish();
	}

}
