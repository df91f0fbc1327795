// Stand-in for the Baidu map SDK's Marker: a marker added to the map, with its extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Marker {

	private final MarkerOptions options;

	Marker(MarkerOptions options) {
		this.options = options;
	}

	public Bundle getExtraInfo() {
		return options.extraInfo;
	}
}
