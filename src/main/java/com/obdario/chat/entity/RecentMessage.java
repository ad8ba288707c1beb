/*
 * Describes one entry in the recent-chats list: the other user's ID and name, the latest message
 * with its ID, type, time and distance, a count of new messages, and an optional UserInfo and
 * ChatMessage. The display name comes from the attached UserInfo when it has one, else from the
 * stored name. Entries sort newest first by createTime. Equality and hashing use only the other
 * user's ID, so hash-based collections hold one entry per user.
 */
package com.obdario.chat.entity;

import com.obdario.common.util.StringUtil;
import com.obdario.user.model.UserInfo;

/**
 * 最近聊天实体
 */
public class RecentMessage  implements Comparable<RecentMessage>{
	private  String msgID="";//消息ID
	private String userid="";//对方id
	private String showName="";//显示名称
	private  int commType=0;//信息类型
	private  int newNum=0;//消息数量
	private  long createTime=0;//发送时间
	private double distance=0;
	private String message = "";
	private int flag = 0;
	/**
	 * Starts at -1 when the no-argument constructor is used.
	 */
	private int state = -1;
	private UserInfo userInfo;
	
	public RecentMessage() {
	}

	public RecentMessage(String msgID, String message, String userid, String showName,
			int newNum, long createTime, int commType, double distance, int state) {
		this.msgID = msgID;
		this.message = message;
		this.userid = userid;
		this.showName = showName;
		this.newNum = newNum;
		this.createTime = createTime;
		this.commType = commType;
		this.distance = distance;
		this.state = state;
	}

	public ChatMessage getChatMessage() {
		return chatMessage;
	}

	public void setChatMessage(ChatMessage chatMessage) {
		this.chatMessage = chatMessage;
	}

	private ChatMessage chatMessage;

	public String getUserid() {
		return userid;
	}
	
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public String getShowName() {
		// Prefers the nickname, then the username, of the attached UserInfo, and writes the choice
		// into showName, so a value given to setShowName is replaced on the next call. If both are
		// empty or no UserInfo is set, the stored name is returned unchanged.
		if(userInfo!=null){
			if (!StringUtil.stringEmpty(userInfo.getNickname())) {
				showName=userInfo.getNickname();
			} else if (!StringUtil.stringEmpty(userInfo.getUsername())) {
				showName=userInfo.getUsername();
			}
		}
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getMsgID() {
		return msgID;
	}
	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getNewNum() {
		return newNum;
	}
	public void setNewNum(int newNum) {
		this.newNum = newNum;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	
	public int getCommType() {
		return commType;
	}
	public void setCommType(int commType) {
		this.commType = commType;
	}
	
	
	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}


	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	@Override
	public int compareTo(RecentMessage another) {
		// Reverse order by time: this at 100 and another at 200 returns 1, so a sort puts the
		// later message first. Comparing instead of subtracting avoids narrowing a long difference
		// to an int.
		return (another.createTime==this.createTime)?0:((another.createTime>this.createTime)?1:-1);
	}
	
	@Override
	public boolean equals(Object o) {
		// Starts from identity equality, which stays the result when o is not a RecentMessage or
		// this entry has no userid.
		boolean flag = super.equals(o);
		if (o != null && o instanceof RecentMessage && this.userid != null) {
			RecentMessage temp = (RecentMessage)o;
			// A null userid on the other entry gives false.
			flag = this.userid.equals(temp.userid);
		}
		return flag;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: entries with the same userid share a hash.
		return userid != null ? userid.hashCode() : super.hashCode();
	}
}
