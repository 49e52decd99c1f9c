/*
 * Stand-in for the Google Maps Android API's GoogleMap, which is not served and needs Google Play
 * services. No tiles are drawn: the camera target and each marker's title and position are shown
 * as text in the map's view, a tap on that view fires the map-click listener, and getMyLocation
 * reads the LocationManager's last known fix once my-location is enabled.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final TextView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private CameraPosition camera;
	private boolean myLocationEnabled;
	private OnMapClickListener clickListener;

	GoogleMap(TextView view) {
		this.view = view;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onMapClick(camera == null ? new LatLng(0, 0) : camera.target);
				}
			}
		});
		show();
	}

	public void setMapType(int type) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return fix != null ? fix : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void addMarker(MarkerOptions marker) {
		markers.add(marker);
		show();
	}

	public void clear() {
		markers.clear();
		show();
	}

	public void animateCamera(CameraUpdate update) {
		camera = update.position;
		show();
	}

	public void snapshot(SnapshotReadyCallback callback) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		callback.onSnapshotReady(bitmap);
	}

	private void show() {
		StringBuilder text = new StringBuilder("Map");
		if (camera != null) {
			text.append("\nCamera: ").append(camera.target).append(" zoom ").append(camera.zoom);
		}
		for (MarkerOptions marker : markers) {
			text.append("\nMarker: ").append(marker.getTitle()).append(" at ").append(marker.getPosition());
		}
		view.setText(text);
	}
}
