/*
 * Turns a typed place name, or the device's last known position, into one address the teacher can
 * confirm. Both buttons go through lookUp, which asks Geocoder for at most one match, and both end
 * in offer. offer either shows a not-found dialog or passes coordinates and the first address line
 * to confirm. From API 33 the lookup is asynchronous and its listener returns to the main thread;
 * below that level the call blocks and returns the list. A confirmed choice is written to
 * constants before the result is set.
 */
package com.example.personinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.constants.constants;
import com.example.sina.R;
import com.example.tools.SweetAlertDialog;
import com.example.tools.Tools;

import java.util.List;

/**
 * Picks the teacher's location: a searched place or the current one. A confirmed choice returns
 * result code 5 with extra "address"; leaving without one returns 6.
 */
public class myLocationActivityi extends Activity {
	private EditText searchkey = null;
	private Geocoder geocoder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.removeTitle(this);
		setContentView(R.layout.activity_location);
		geocoder = new Geocoder(this);
		searchkey = (EditText) findViewById(R.id.searchkey);
		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = searchkey.getText().toString().trim();
				// A blank key skips the lookup and shows the not-found dialog at once.
				if (key.isEmpty()) {
					offer(null, null);
				} else {
					lookUp(key, null);
				}
			}
		});
		findViewById(R.id.currentLocation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				Location location = null;
				try {
					// GPS is tried first, then the network provider; a missing location permission
					// throws SecurityException and leaves location null.
					location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location == null) {
						location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				}
				if (location == null) {
					offer(null, null);
				} else {
					lookUp(null, location);
				}
			}
		});
	}

	/** Looks up a place by name, or the address of a location, and offers the first one found. */
	private void lookUp(String key, final Location location) {
		try {
			// Below API 33 the list-returning calls further down are used instead.
			if (Build.VERSION.SDK_INT >= 33) {
				Geocoder.GeocodeListener listener = new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(final List<Address> found) {
						// Geocoder may call back off the main thread, and offer shows dialogs, so
						// the result is posted back to that thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								offer(found, location);
							}
						});
					}

					@Override
					public void onError(String message) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The location is still passed on an error, but with no addresses
								// offer only shows the not-found dialog.
								offer(null, location);
							}
						});
					}
				};
				if (key != null) {
					geocoder.getFromLocationName(key, 1, listener);
				} else {
					// Here key is null, so location must not be null; both callers keep that rule.
					geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1, listener);
				}
			} else if (key != null) {
				offer(geocoder.getFromLocationName(key, 1), null);
			} else {
				offer(geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1), location);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as an IOException from the geocoder, also ends in the not-found
			// dialog.
			offer(null, location);
		}
	}

	/** A found address is offered for confirmation; the location, when given, keeps its own coordinates. */
	private void offer(List<Address> found, Location location) {
		if (found == null || found.isEmpty() || found.get(0).getMaxAddressLineIndex() < 0) {
			Tools.createFailSweetDialog(this, "没有找到该地点", "请换一个关键字或检查定位");
		} else {
			Address address = found.get(0);
			// For a current-location lookup the device coordinates are used instead of the
			// geocoded ones; for a search the address's own coordinates are used.
			confirm(location != null ? location.getLatitude() : address.getLatitude(),
					location != null ? location.getLongitude() : address.getLongitude(), address.getAddressLine(0));
		}
	}

	private void confirm(final double latitude, final double longitude, final String address) {
		new SweetAlertDialog(this, 3).setTitleText(getString(R.string.location_usethislocation))
				.setContentText(address).setCancelText("取消").setConfirmText("确定").showCancelButton(true)
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						// constants.currentLocation and constants.address are replaced only when
						// the user confirms.
						constants.currentLocation = new constants.LatLng(latitude, longitude);
						constants.address = address;
						setResult(5, new Intent().putExtra("address", address));
						finish();
					}
				}).show();
	}

	@Override
	public void onBackPressed() {
		Toast.makeText(this, R.string.location_notconfirmed, Toast.LENGTH_SHORT).show();
		// Code 6 lets the caller tell a back press apart from a confirmed choice, which returns 5.
		setResult(6);
		finish();
	}
}
