package com.obdario.dynamic.circle;

import com.obdario.user.model.UserInfo;

/**
 * 动态列表点赞、评论逻辑类
 * 
 */

public interface CircleViewBase {
	/** 公开评论 **/
	int TYPE_PUBLIC_COMMENT = 0;
	/** 回应 **/
	int TYPE_REPLY_COMMENT = 1;

	/**
	 * 更新列表，增加点赞
	 * 
	 * @param itemPosition
	 *            被点赞的位置
	 */
	void update2AddFavorite(int itemPosition);

	/**
	 * 更新列表，删除点赞
	 * 
	 * @param itemPosition 列表在排版的位置
	 * @param bid 动态Id
	 */
	void update2DeleteFavort(int itemPosition, String bid);

	/**
	 * 更新列表，增加评论用户名
	 * @param type 评论类型{@link #TYPE_PUBLIC_COMMENT} {@link #TYPE_REPLY_COMMENT}
	 * @param itemPosition 被评论动态区域的位置
	 * @param replyUserInfo 回复的用户
	 * @param userInfo 评论者
	 * @param bContent 评论内容
	 * @param bcid  评论ID
	 */
	void update2AddComment(int type, int itemPosition, UserInfo replyUserInfo, UserInfo userInfo, String bContent, String bcid);
	
	/**
	 * 删除评论
	 * @param strblogID	动态ID
	 * @param bcid 评论ID
	 */
	void update2DeleteComment(String strblogID, String bcid );
}
