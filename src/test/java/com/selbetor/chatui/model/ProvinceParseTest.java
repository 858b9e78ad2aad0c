/*
 * Tests ProvinceParse.build, which reads provinces and cities from the raw resources province and
 * cities and hangs each city under its province. The checks cover the number and file order of
 * provinces, that none is left without cities, and that a city lands under the right province.
 */
package com.selbetor.chatui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selbetor.chatui.patient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The province and city lists that the find-doctor city filter reads from res/raw. */
@RunWith(RobolectricTestRunner.class)
public class ProvinceParseTest {

	private List<Province> parse() {
		return ProvinceParse.build(RuntimeEnvironment.getApplication(), R.raw.province, R.raw.cities)
				.getProvinces();
	}

	@Test
	public void readsEveryProvinceInFileOrderEachWithCities() {
		List<Province> provinces = parse();
		// Expects 31 provinces, with the first and last checked by name to pin the file order.
		assertEquals(31, provinces.size());
		assertEquals("北京市", provinces.get(0).getName());
		assertEquals("新疆维吾尔自治区", provinces.get(30).getName());
		for (Province p : provinces) {
			// The province name is the failure message, so a failure names the province left
			// without cities.
			assertFalse(p.getName(), p.getCities().isEmpty());
		}
	}

	@Test
	public void citiesGoToTheProvinceOfTheirCode() {
		Province guangdong = null;
		// The loop keeps the last match. If no province has that name, guangdong stays null and
		// the loop below throws.
		for (Province p : parse()) {
			if ("广东省".equals(p.getName())) {
				guangdong = p;
			}
		}
		List<String> names = new ArrayList<String>();
		for (City c : guangdong.getCities()) {
			names.add(c.getName());
		}
		// The first city follows file order within its province, and a city from another province
		// must not appear.
		assertEquals("广州市", names.get(0));
		assertTrue(names.contains("深圳市"));
		assertFalse(names.contains("杭州市"));
		// FindTheDoctorActivity joins the province by its string form.
		assertEquals("广东省", guangdong.toString());
	}
}
