/*
 * Counts call seconds by calls rather than by a clock: each GetTimerTip call advances one second
 * and publishes the count in the static m_CallSecondTimes. Creating a new instance resets that
 * static field to zero, so only one call can be timed at a time.
 */
package com.obdario.nearby.util;

/**
 * 通话计时: 每次通话开始时新建一个, 之后每秒取一次计时文本; 已通话秒数记在 m_CallSecondTimes 里(计费用)
 */
public class DateTimeUtil {

	/** 当前通话已进行的秒数 */
	public static long m_CallSecondTimes = 0;

	/** 已取计时文本的次数, 即已过的秒数 */
	private long m_Seconds = 0;

	public DateTimeUtil() {
		m_CallSecondTimes = 0;
	}

	/**
	 * 每秒调用一次, 返回这一秒的计时文本: 第一次 "00:00", 第 66 次 "01:05"; showHour 为 true 时带小时 "00:01:05"
	 */
	public String GetTimerTip(boolean showHour) {
		// The post-increment publishes the count before advancing it. For example, a value of 3725
		// formats as "01:02:05" with hours and "62:05" without, because the minutes are not
		// wrapped at 60 then.
		m_CallSecondTimes = m_Seconds++;
		long seconds = m_CallSecondTimes % 60;
		if (showHour) {
			return String.format("%02d:%02d:%02d", m_CallSecondTimes / 3600, m_CallSecondTimes / 60 % 60, seconds);
		}
		return String.format("%02d:%02d", m_CallSecondTimes / 60, seconds);
	}
}
