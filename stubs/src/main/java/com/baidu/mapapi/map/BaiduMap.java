// Stand-in for the Baidu map SDK's BaiduMap: keeps the centre, the markers and the marker listener; draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public LatLng center;

	public final List<Marker> markers = new ArrayList<Marker>();

	public OnMarkerClickListener markerClickListener;

	public void setMapStatus(MapStatusUpdate update) {
		center = update.target;
	}

	/**
	 * The Baidu SDK's addOverlay returns Overlay, which callers cast to Marker; this stub returns
	 * Marker directly.
	 */
	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}
}
