/*
 * Checks the x-axis labels against the current clock and the BloodSugarType enum. It also checks
 * getDoubleByDate2, which maps a time to its day index in the week label map plus the fraction of
 * the day that has passed.
 */
package com.selbetor.chatui.utils;

import static org.junit.Assert.assertEquals;

import com.selbetor.shared.datamodel.BloodSugarType;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The x-axis labels and positions of the blood sugar graph. */
public class DateUtilsTest {

	@Test
	public void weekLabelsAreTheLastSevenWeekdaysEndingToday() {
		List<String> labels = DateUtils.getListWeekLabel();
		assertEquals(7, labels.size());
		String[] days = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		// DAY_OF_WEEK is 1 for Sunday, so subtracting one indexes days. For example, today
		// Wednesday (3) puts 周三 last and 周四 first.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		assertEquals(days[today], labels.get(6));
		assertEquals(days[(today + 1) % 7], labels.get(0));
	}

	@Test
	public void sugarTypeLabelOfEachTypeSitsAtOrdinalPlusOne() {
		List<String> labels = DateUtils.getListSugarType();
		assertEquals(BloodSugarType.values().length + 1, labels.size());
		assertEquals("", labels.get(0));
		assertEquals("早餐前", labels.get(BloodSugarType.beforeBreakfast.ordinal() + 1));
		assertEquals("其它", labels.get(BloodSugarType.other.ordinal() + 1));
	}

	@Test
	public void timeInTheWeekMapsToItsDayPlusThePartOfTheDay() {
		Map<Integer, String> week = DateUtils.getWeekLabel();
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		// Noon today is 6 + 12/24 = 6.5, and noon six days earlier is 0 + 0.5. Seven days back is
		// outside the map and gives -1.
		assertEquals(6.5, DateUtils.getDoubleByDate2(week, noon.getTime()), 1e-9);
		noon.add(Calendar.DAY_OF_MONTH, -6);
		assertEquals(0.5, DateUtils.getDoubleByDate2(week, noon.getTime()), 1e-9);
	}

	@Test
	public void timeBeforeTheWeekIsOffTheGraph() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -7);
		assertEquals(-1.0, DateUtils.getDoubleByDate2(DateUtils.getWeekLabel(), c.getTime()), 0);
	}
}
