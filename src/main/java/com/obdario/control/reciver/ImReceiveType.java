/*
 * Maps numeric message type codes to enum constants in four ranges: 501–507, 2001–2003, 3001 and
 * 6001–6003.
 */
package com.obdario.control.reciver;

/**
 * @ClassName: ImReceiveType
 * @Description: 消息分类
 */
public enum ImReceiveType {

	NONE(-1),
	SERVER_MESSAGE(501),
	DIALOGIZE_RECEVER(502),
	DIALOGIZE_CLIENT_ACK(503),
	DIALOGIZE_SERVER_ACK(504),
	TRANSFER(505),
	DIALOGIZE_RECEVER_CLUSTER_NO_EXTIST(506),
	MESSAGE_READED(507),
	
	FRIEND_LIST(2001),
	FRIEND_LAST_LOGIN_DATA(2002),
	FRIEND_ADD_TIP(2003),

	MISU_PLACARD(3001),
	P2P_MUTUAL(6001),
	P2P_PING_TIMER_OUT(6002),
	FANS_ADD(6003);
		
	private int code = -1;

	ImReceiveType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Unknown codes such as 508 fall back to NONE. Passing -1 also returns NONE, since that is its
	 * own code.
	 */
	public static ImReceiveType valueOfDefault(int code) {
		for (ImReceiveType item : ImReceiveType.values()) {
			if(item.getCode()==code)
				return item;
		}
		return ImReceiveType.NONE;
	}
	
}
