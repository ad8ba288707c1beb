package com.obdario.nearby.util;

/**
 * 通话计时: 每次通话开始时新建一个, 按秒取计时文本, 并把已通话秒数记在 m_CallSecondTimes 里(计费用)
 */
public class DateTimeUtil {

	/** 当前通话已进行的秒数 */
	public static long m_CallSecondTimes = 0;

	private final long m_StartTime;

	public DateTimeUtil() {
		m_StartTime = System.currentTimeMillis();
		m_CallSecondTimes = 0;
	}

	/**
	 * 计时文本, 如 "01:05"; showHour 为 true 时带小时 "00:01:05"
	 */
	public String GetTimerTip(boolean showHour) {
		m_CallSecondTimes = (System.currentTimeMillis() - m_StartTime) / 1000;
		long seconds = m_CallSecondTimes % 60;
		if (showHour) {
			return String.format("%02d:%02d:%02d", m_CallSecondTimes / 3600, m_CallSecondTimes / 60 % 60, seconds);
		}
		return String.format("%02d:%02d", m_CallSecondTimes / 60, seconds);
	}
}
