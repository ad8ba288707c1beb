/*
 * Holds one chat message as plain data, from sender and receiver IDs and body to file, location,
 * flower and display fields, all set and read through getters and setters. It can be serialized,
 * with its attached view references marked transient, and cloned shallowly. Two messages with the
 * same message ID are equal, and hashCode follows the same ID, so collection methods such as
 * contains or remove match messages by ID. Two static helpers scan a message list: one finds a
 * message by ID, the other collects received messages not yet acknowledged.
 */
package com.obdario.chat.entity;

import android.widget.LinearLayout;

import com.obdario.chat.view.RoundProgressBar;
import com.obdario.common.view.DrawWaverView;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatMessage implements Cloneable,Serializable{

	/**
	 * Fixed serialization version; field changes that break compatibility with stored messages
	 * need a new value here.
	 */
	private static final long serialVersionUID = 1L;
	private  String msgID;//消息ID
	private String fromUserid;//发送id
	private String toUserid;//接收id
	private String body;
	private String showName;//显示名称
	/**
	 * getMessagebyack treats 0 as not yet read.
	 */
	private int ack;//阅读标志
	private int _ID;//数据库ID
	private int state;//状态标识
	private int commType;//信息类型
	private long fileLength;//文件长度
	private long createTime;//发送时间
	private long ackTime;//阅读时间
	private int flowerNumber = 0;//鲜花个数
	private double lon;//经度
	private double lat;//纬度
	/**
	 * Kept as text, and defaults to "0" rather than null.
	 */
	private String distance = "0";//距离
	/**
	 * getMessagebyack matches the value "receiver" for messages from the other side.
	 */
	private String msgSendType;//发送方向
	private String localFileName;//本地文件地址
	private boolean showDate = false;//是否显示日期
	private String pace;
	private boolean playFlag = false;
	/**
	 * Defaults to the empty string, not null.
	 */
	private String tipContent = "";//提示内容
	/**
	 * Views are not Serializable: they are left out when the message is serialized.
	 */
	private transient LinearLayout linearLayout;
	/**
	 * Also transient, so it is null after deserialization.
	 */
	private transient RoundProgressBar curRoundProgressBar;
	
	public boolean isShowDate() {
		return showDate;
	}
	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}
	
	public int getFlowerNumber() {
		return flowerNumber;
	}
	public void setFlowerNumber(int flowerNumber) {
		this.flowerNumber = flowerNumber;
	}
	
	public String getTipContent() {
		return tipContent;
	}
	public void setTipContent(String tipContent) {
		this.tipContent = tipContent;
	}
	public String getPace() {
		return pace;
	}

	public int getAck() {
		return ack;
	}

	public void setAck(int ack) {
		this.ack = ack;
	}

	public void setPace(String pace) {
		this.pace = pace;
	}

	public int get_ID() {
		return _ID;
	}

	public void set_ID(int _ID) {
		this._ID = _ID;
	}

	public String getMsgID() {
		return msgID;
	}
	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}
	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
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
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}

	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getMsgSendType() {
		return msgSendType;
	}
	public void setMsgSendType(String msgSendType) {
		this.msgSendType = msgSendType;
	}
	public String getLocalFileName() {
		return localFileName;
	}
	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}
	public long getFileLength() {
		return fileLength;
	}
	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}
	public long getAckTime() {
		return ackTime;
	}
	public void setAckTime(long ackTime) {
		this.ackTime = ackTime;
	}
	
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getFromUserid() {
		return fromUserid;
	}
	public void setFromUserid(String fromUserid) {
		this.fromUserid = fromUserid;
	}
	public String getToUserid() {
		return toUserid;
	}
	public void setToUserid(String toUserid) {
		this.toUserid = toUserid;
	}
	public boolean isPlayFlag() {
		return playFlag;
	}
	public void setPlayFlag(boolean playFlag) {
		this.playFlag = playFlag;
	}
	
	/*通过id获得消息实体*/
	public static  ChatMessage getMessagebyId(ArrayList<ChatMessage>  list,String msgid){
		// Linear scan that returns the first message whose ID equals msgid. It returns null when
		// none matches or the list is empty. msgid must not be null, since equals is called on it.
		ChatMessage info=null;
		for (ChatMessage mesage : list) {
			if(msgid.equals(mesage.getMsgID())){
				info=mesage;
				break;
			}
		}
		return info;
	}
	/*获得未阅读对方信息*/
	public static ArrayList<ChatMessage> getMessagebyack(ArrayList<ChatMessage> list){
		// Builds a new list in input order and leaves the input unchanged; an empty list, never
		// null, comes back when nothing matches. Only messages with msgSendType "receiver" and ack
		// 0 are kept, so sent messages are left out whatever their ack.
		ArrayList<ChatMessage> infolist=new ArrayList<ChatMessage>();
		for (ChatMessage mesage : list) {
			if("receiver".equals(mesage.getMsgSendType())&&mesage.getAck()==0){
				infolist.add(mesage);
			}
		}
		return infolist;
	}
	
	@Override
	public boolean equals(Object o) {
		// Against another ChatMessage the result depends only on the message IDs; any other object
		// falls back to identity equality.
		if (o instanceof ChatMessage) {
			return o != null && this.getMsgID().equals(((ChatMessage)o).getMsgID());
		}
		return super.equals(o);
	}
	@Override
	public int hashCode() {
		// Matches equals: equal IDs give equal hashes, and a message without an ID uses its
		// identity hash.
		return msgID != null ? msgID.hashCode() : super.hashCode();
	}
	public LinearLayout getLinearLayout() {
		return linearLayout;
	}
	public void setLinearLayout(LinearLayout linearLayout) {
		this.linearLayout = linearLayout;
	}
	public RoundProgressBar getCurRoundProgressBar() {
		return curRoundProgressBar;
	}
	public void setCurRoundProgressBar(RoundProgressBar curRoundProgressBar) {
		this.curRoundProgressBar = curRoundProgressBar;
	}
	public DrawWaverView getDrawWaverView() {
		return drawWaverView;
	}
	public void setDrawWaverView(DrawWaverView drawWaverView) {
		this.drawWaverView = drawWaverView;
	}
	/**
	 * Transient like the other view fields, so it is null after deserialization.
	 */
	private transient DrawWaverView drawWaverView;
	@Override
    public Object clone() {
   
		ChatMessage chatMessage = null;
        try{
        	// Object.clone copies fields shallowly, so strings and view references are shared with
        	// the original rather than copied.
        	chatMessage = (ChatMessage)super.clone();   
          
        }catch(CloneNotSupportedException e) { 
        }  
   
         // Because the class implements Cloneable, super.clone does not throw here, so null is not
         // returned in practice.
         return chatMessage;
   
    }  
	
}
