/*
 * Checks that GsonHelper's custom Gson reads and writes photo bytes as Base64, and that a Date
 * survives a round trip.
 */
package com.selbetor.shared.datamodel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.selbetor.shared.datamodel.DoctorPhoto;

import org.junit.Test;

import java.util.Date;

/** Photos and dates survive the trip through the byte adapters' Gson. */
public class GsonHelperTest {

	@Test
	public void roundTripsPhotoBytesAndDates() {
		// AQL/ is the Base64 of 1, 2, 255, and Java holds 255 as -1. Writing the photo back must
		// give the same JSON, field order included.
		String json = "{\"version\":3,\"photo\":\"AQL/\"}";
		DoctorPhoto p = GsonHelper.customGson.fromJson(json, DoctorPhoto.class);
		assertArrayEquals(new byte[] {1, 2, -1}, p.getPhoto());
		assertEquals(json, GsonHelper.customGson.toJson(p));
		Date d = new Date(1500000000000L);
		assertEquals(d, GsonHelper.customGson.fromJson(GsonHelper.customGson.toJson(d), Date.class));
	}
}
