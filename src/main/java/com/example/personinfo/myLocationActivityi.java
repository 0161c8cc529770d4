package com.example.personinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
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
				List<Address> found = null;
				try {
					if (!key.isEmpty()) {
						found = geocoder.getFromLocationName(key, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (found == null || found.isEmpty()) {
					Tools.createFailSweetDialog(myLocationActivityi.this, "没有找到该地点", "请换一个关键字");
				} else {
					Address address = found.get(0);
					String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : key;
					confirm(address.getLatitude(), address.getLongitude(), line);
				}
			}
		});
		findViewById(R.id.currentLocation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useCurrentLocation();
			}
		});
	}

	private void useCurrentLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		List<Address> found = null;
		try {
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (found == null || found.isEmpty() || found.get(0).getMaxAddressLineIndex() < 0) {
			Tools.createFailSweetDialog(this, "无法获取当前位置", getString(R.string.checknet));
		} else {
			confirm(location.getLatitude(), location.getLongitude(), found.get(0).getAddressLine(0));
		}
	}

	private void confirm(final double latitude, final double longitude, final String address) {
		new SweetAlertDialog(this, 3).setTitleText(getString(R.string.location_usethislocation))
				.setContentText(address).setCancelText("取消").setConfirmText("确定").showCancelButton(true)
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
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
		setResult(6);
		finish();
	}
}
