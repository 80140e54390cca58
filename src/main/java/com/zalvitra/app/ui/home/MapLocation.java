/*
 * Reads the "Latitude" and "Longitude" string extras from the launching intent, parses them as
 * doubles and shows that point on the injected Baidu MapView at zoom level 17 with a marker. The
 * pause, resume and destroy overrides forward each call to the MapView before the base class
 * handles it.
 */
package com.zalvitra.app.ui.home;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

/**
 * 在地图上显示传入的位置(Latitude/Longitude字符串)
 */
@ContentView(R.layout.map_location)
public class MapLocation extends BaseActivity {

	@ViewInject(R.id.bmapView)
	private MapView mMapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras must be present and numeric, because parseDouble throws on a null or
		// non-numeric string and the screen then fails to open.
		LatLng point = new LatLng(Double.parseDouble(getIntent().getStringExtra("Latitude")),
				Double.parseDouble(getIntent().getStringExtra("Longitude")));
		BaiduMap baiduMap = mMapView.getMap();
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17f));
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		// The zIndex of 9 sets where this marker is drawn in the overlay stacking order.
		baiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)).zIndex(9));
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
