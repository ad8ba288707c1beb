/*
 * Maps integer broadcast codes to enum constants. The codes are sparse, so values such as 201 or
 * 204 resolve to NONE.
 */
package com.obdario.control.reciver;

/**
 * 广播枚举分类
 *
 */
public enum AppReceiverType {
	
	
	NONE(-1),
	
	ART1(1),
	ART2(2),
	ART3(3),
	ART4(4),
	
	ART100(100),
	ART101(101),
	ART102(102),
	ART103(103),
	ART104(104),
	ART105(105),
	
	ART200(200),
	ART202(202),
	ART203(203),
	ART207(207),
	ART208(208),
	ART209(209),
	ART210(210),
	ART211(211),
	ART212(212),
	ART213(213);
	
	private int code = -1;
	
	AppReceiverType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Linear scan of values(). An unknown code such as 5 returns NONE instead of throwing.
	 */
	public static AppReceiverType valueOfDefault(int code) {
		for (AppReceiverType item : AppReceiverType.values()) {
			if(item.getCode()==code)
				return item;
		}
		return AppReceiverType.NONE;
	}
	
}
