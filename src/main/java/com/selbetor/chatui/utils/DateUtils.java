/*
 * Builds the x positions and labels of the blood sugar graph from the device clock and time zone.
 * getLastWeek sets the window; getWeekLabel and getDoubleByDate2 both count from it, so labels and
 * plotted points line up.
 */
package com.selbetor.chatui.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dates and x-axis labels of the blood sugar graph. Label i stands at x = i: the day graph has a
 * blank origin and then one label per BloodSugarType; the week graph one weekday per day, the
 * oldest of the last seven days (today included) first.
 */
public class DateUtils {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, since Sunday is 1 there.
	 */
	private static final String[] WEEK_DAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** "", then the sugar types in the order of BloodSugarType. */
	public static List<String> getListSugarType() {
		// A new list on each call, so callers may change it.
		return new ArrayList<String>(Arrays.asList("", "早餐前", "早餐后1h", "早餐后2h", "午餐前",
				"午餐后1h", "午餐后2h", "晚餐前", "晚餐后1h", "晚餐后2h", "睡前", "其它"));
	}

	/** Midnight six days ago: the start of the last seven days. */
	public static Date getLastWeek() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Six days back so that, with today, the window holds seven days.
		c.add(Calendar.DAY_OF_MONTH, -6);
		return c.getTime();
	}

	/** Position 0 to 6 of each of the last seven days, mapped to its weekday label. */
	public static Map<Integer, String> getWeekLabel() {
		Map<Integer, String> map = new HashMap<Integer, String>();
		Calendar c = Calendar.getInstance();
		c.setTime(getLastWeek());
		for (int i = 0; i < 7; i++) {
			// For example, when the start is a Tuesday, DAY_OF_WEEK is 3 and the label is
			// WEEK_DAYS[2].
			map.put(i, WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1]);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return map;
	}

	/** The weekday labels of the last seven days, oldest first. */
	public static List<String> getListWeekLabel() {
		Map<Integer, String> map = getWeekLabel();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			list.add(map.get(i));
		}
		return list;
	}

	/**
	 * The x of a time in the week graph: its day's position (whole days since getLastWeek(), as in
	 * weekMap) plus the part of that day gone by; -1 for a time outside the last seven days.
	 */
	public static Double getDoubleByDate2(Map<Integer, String> weekMap, Date date) {
		Date start = getLastWeek();
		// The window is [start, start + 7 x 24 h); a null date is outside too.
		if (date == null || date.before(start)
				|| date.getTime() >= start.getTime() + 7L * 24 * 3600 * 1000) {
			return -1.0;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Minutes since the date's midnight; seconds are ignored.
		int minutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		// whole days from start to this day's midnight, rounded as a DST day is not 24 h
		long day = Math.round((date.getTime() - start.getTime() - minutes * 60000L) / 86400000.0);
		// For example, start Monday 00:00 and date Wednesday 18:00: minutes is 1080, day is 2, and
		// the result is 2 + 1080/1440 = 2.75.
		return day + minutes / 1440.0;
	}
}
