/*
 * Turns a cached JSON response into the homepage permission object or the homepage blog list. Both
 * parsers accept only an envelope whose "errno" is 0 and pass its "data" member to Gson. Empty
 * input, a different errno, or a missing "data" leaves the freshly built empty PermEntity or empty
 * list as the result. The two cache getters read strings from AppData and hand them to the
 * matching parser.
 */
package com.obdario.dynamic.biz;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdario.common.util.OperateJson;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.AppData;
import com.obdario.dynamic.entity.BlogEntity;
import com.obdario.dynamic.entity.PermEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogListBiz {

	
	
	/**
	 * 主页访问列表权限
	 * @return
	 */
	public PermEntity getBlogPermCache(){
		
		PermEntity entity = new PermEntity();
		// An empty default means a missing cache entry returns a blank PermEntity.
		String blogPerm = AppData.getStringData("blogPerm", "");
		return parseBlogPerm(blogPerm);
	}
	
	
	/**
	 * 解析主页访问权限
	 * 
	 * @param blogPerm
	 *            原始json数据
	 */
	public PermEntity parseBlogPerm(String blogPerm) {

		PermEntity sortMenuEntity = new PermEntity();

		if (StringUtil.stringEmpty(blogPerm))
			return sortMenuEntity;

		JSONObject json = OperateJson.ReadJsonString(blogPerm, false);

		try {

			if (json == null)
				return sortMenuEntity;

			if (json.has("errno")) {

				if (json.getInt("errno") == 0) {

					if (json.has("data")) {

						JSONObject jsonInterface = OperateJson.getJSONObject(json, "data");

						Gson gson = new Gson();

						// Skips Gson when "data" is absent or not an object, so the blank default
						// is kept.
						if (jsonInterface != null && !StringUtil.stringEmpty(jsonInterface.toString()))
							sortMenuEntity = gson.fromJson(jsonInterface.toString(), PermEntity.class);

					}
				}
			}
		} catch (JSONException e) {
			// Reached when getInt fails, for example when "errno" is not numeric; the blank
			// default is then returned.
			e.printStackTrace();
		}
		return sortMenuEntity;
	}
	
	
	/**
	 * 主页列表缓存
	 * @return
	 */
	public List<BlogEntity> getBlogCache(){
		List<BlogEntity> list = new ArrayList<BlogEntity>();
		
		// An empty default means a missing cache entry yields an empty list.
		String cache = AppData.getStringData("blogList", "");
		
		return parseBlogList(cache);
		
	}
	
	
	/**
	 * 解析主页list数据
	 * @param result
	 * @return
	 */
	public List<BlogEntity> parseBlogList(String result) {
		List<BlogEntity> mList = new ArrayList<BlogEntity>();
		try {
			if (!StringUtil.stringEmpty(result)) {
				JSONObject jsonObject = OperateJson.ReadJsonString(result, false);
				if ((jsonObject != null) && (jsonObject.has("errno")) && (jsonObject.getInt("errno") == 0)) {
					if (jsonObject.has("data")) {
						JSONArray jsonArray = OperateJson.getJSONArray(jsonObject, "data");
						Gson gson = new Gson();
						if ((jsonArray != null) && (!StringUtil.stringEmpty(jsonArray.toString()))) {
							// The TypeToken keeps the BlogEntity element type, which erasure would
							// otherwise lose.
							mList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<BlogEntity>>() {
							}.getType());
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mList;
	}
	
	
	
	
	
	

	
}
