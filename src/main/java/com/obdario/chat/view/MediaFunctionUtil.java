/*
 * Builds a fixed set of two media menu entries and converts a map of entries into a list.
 * GetFunctionMap hands off to InitFunctionMap, which clears and refills one shared static map on
 * each call. Every map returned so far is therefore the same object and shows the latest contents.
 * GetFunctionMapClone copies the values into a new list in the map's iteration order.
 */
package com.obdario.chat.view;

import com.obdario.chat.entity.MediaMenuInfo;
import com.obdario.chat.view.viewflow.MyViewFlowsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

public class MediaFunctionUtil {
	static LinkedHashMap<Integer,MediaMenuInfo> default_MediaMap = new LinkedHashMap<Integer,MediaMenuInfo>(5);

	static LinkedHashMap<Integer,MediaMenuInfo> InitFunctionMap(MyViewFlowsType faceModel)
	{
		  	if (default_MediaMap == null) {
		  		default_MediaMap =  new LinkedHashMap<Integer, MediaMenuInfo>(5); 
			} else {
				default_MediaMap.clear();
			}
		  	 
		  	// Entries are keyed by their m_MidiaId. Because the map keeps insertion order,
		  	// iteration yields the entry with id 2 before the one with id 3.
		  	MediaMenuInfo tempItem_1 = new MediaMenuInfo(R.drawable.chating_down_medialaytout_bg_image, "照片",2,false);
			default_MediaMap.put(tempItem_1.m_MidiaId, tempItem_1);
			
			MediaMenuInfo tempItem_2 = new MediaMenuInfo(R.drawable.chating_down_medialaytout_bg_photo, "拍摄",3,false);
			default_MediaMap.put(tempItem_2.m_MidiaId, tempItem_2);
			
			return default_MediaMap;
	}
	
	public static HashMap<Integer,MediaMenuInfo> GetFunctionMap(MyViewFlowsType faceModel)
	{
		return InitFunctionMap(faceModel);
	}
	public static List<MediaMenuInfo> GetFunctionMapClone(HashMap<Integer,MediaMenuInfo> map)
	{
		List<MediaMenuInfo> list = new ArrayList<MediaMenuInfo>(map.size());
		Iterator<Map.Entry<Integer,MediaMenuInfo>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer,MediaMenuInfo> item=iter.next();
			list.add(item.getValue());
		}
		return list;
	}
}
