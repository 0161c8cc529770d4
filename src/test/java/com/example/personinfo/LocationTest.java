/*
 * Tests the location picker with the Geocoder's results replaced. Choosing the current GPS fix
 * returns result code 5 with the address and updates constants. A search with no results shows the
 * fail dialog, and back then returns code 6.
 */
package com.example.personinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.example.constants.constants;
import com.example.sina.AppTest;
import com.example.sina.R;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class LocationTest extends AppTest {
	/**
	 * Sets the list that the activity's private geocoder field answers with, after setup; with no
	 * arguments the list is empty.
	 */
	private static myLocationActivityi open(Address... found) {
		myLocationActivityi location = Robolectric.buildActivity(myLocationActivityi.class).setup().get();
		shadowOf((Geocoder) ReflectionHelpers.getField(location, "geocoder"))
				.setFromLocation(Arrays.asList(found));
		return location;
	}

	@Test
	public void currentLocationIsChosenWithItsAddress() {
		Address here = new Address(Locale.CHINA);
		here.setAddressLine(0, "哈尔滨市道里区中央大街1号");
		myLocationActivityi location = open(here);
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(45.77);
		gps.setLongitude(126.61);
		// The fix is given to the shadow LocationManager, so the current-location button has a
		// position to look up.
		shadowOf((LocationManager) location.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		location.findViewById(R.id.currentLocation).performClick();
		click(waitForDialogAfter(null), R.id.confirm_button);
		assertEquals(5, shadowOf(location).getResultCode());
		assertEquals("哈尔滨市道里区中央大街1号", shadowOf(location).getResultIntent().getStringExtra("address"));
		// The chosen point is also kept in constants, not only in the result intent.
		assertEquals(45.77, constants.currentLocation.latitude, 1e-9);
		assertEquals("哈尔滨市道里区中央大街1号", constants.address);
	}

	@Test
	public void nothingFoundShowsFailDialogAndLeavingReturnsSix() {
		myLocationActivityi location = open();
		type(location, R.id.searchkey, "不存在的地方");
		location.findViewById(R.id.search).performClick();
		assertEquals("没有找到该地点", title(waitForDialogAfter(null)));
		location.onBackPressed();
		assertEquals(6, shadowOf(location).getResultCode());
		assertTrue(location.isFinishing());
	}
}
