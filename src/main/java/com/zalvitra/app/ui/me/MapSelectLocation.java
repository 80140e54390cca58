/*
 * Lets the user pick a geographic point on a map and returns it to the calling screen. The chosen
 * point lives in currentPt and is changed three ways: a map tap, the end of a marker drag, or the
 * first location fix from the location client. Each change redraws the single marker where needed
 * and refreshes the status text through updateMapState. Pressing submit sends the current latitude
 * and longitude back as the activity result and closes the screen.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.map_select_location_activity)
public class MapSelectLocation extends BaseActivity {
	
	@ViewInject(R.id.bmapView)
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	@ViewInject(R.id.submit)
	private Button mOk;
	@ViewInject(R.id.state)
	private TextView mStateBar;
	/**
	 * The selected point, read by updateMapState and by submit; it is never null after onCreate
	 * because a default is assigned there.
	 */
	private LatLng currentPt;
	/**
	 * The one selection marker; the tap and first-fix paths remove it before adding a new one, so
	 * at most one is shown.
	 */
	private Marker mMarker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mBaiduMap = mMapView.getMap();
        // Only the zoom is set here; centering happens later through animateMapStatus.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(35f));
        
        mOk.setText("确定");
        
        initListener();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		// myListener is a field initializer, so it already exists when it is registered here.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");
		// A scan span of 1000 ms asks for repeated fixes about once a second, not a single fix.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Fallback point shown until the first real fix arrives and replaces it in
		// MyLocationListenner.
		currentPt = new LatLng(28.171495, 112.991636);
		// 设置坐标
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(currentPt);
        mBaiduMap.animateMapStatus(update);
        
        initOverlay(currentPt);
        updateMapState();
	}
	
	@OnClick(value={R.id.submit})
	public void onClick(View view){
		 switch (view.getId()) {
	        case R.id.submit:
	        	Intent intent = new Intent();
				// The caller gets plain double extras named latitude and longitude, with result
				// code 1011.
				intent.putExtra("latitude", currentPt.latitude);
				intent.putExtra("longitude", currentPt.longitude);
				setResult(1011, intent);
				doFinish();
	        default:
	            break;
	        }
	}
	
	/**
	 * A single icon shared by every marker this screen creates, built when the instance is
	 * constructed.
	 */
	BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	public void initOverlay(LatLng point) {
        OverlayOptions ooA = new MarkerOptions()
                .position(point)
                .icon(bitmapDescriptor)
                .zIndex(9)
                .draggable(true);
        mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            public void onMarkerDrag(Marker marker) {
            }
            public void onMarkerDragEnd(Marker marker) {
            	// The drag ends with the marker already at its new place, so only currentPt and
            	// the text need updating.
            	currentPt = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
            	updateMapState();
            }
            public void onMarkerDragStart(Marker marker) {
            }
        });
    }
	
	private void initListener(){
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             * @param point 点击的地理坐标
             */
            public void onMapClick(LatLng point) {
            	// Replacing the marker instead of moving it keeps one marker and follows the same
            	// pattern as the first-fix path.
            	currentPt = point;
            	if(mMarker != null)
            		mMarker.remove();
            	OverlayOptions ooA = new MarkerOptions()
                .position(currentPt)
                .icon(bitmapDescriptor)
                .zIndex(9)
                .draggable(true);
				mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
            	updateMapState();
            }
            /**
             * 地图内 Poi 单击事件回调函数
             * @param poi 点击的 poi 信息
             */
            public boolean onMapPoiClick(MapPoi poi) {
                // Returning false means a POI tap does not change the selection.
                return false;
            }
        });
	}
	
	private void updateMapState() {
        // With no status view there is nothing to show, so the method returns.
        if (mStateBar == null) {
            return;
        }
        // Longitude comes before latitude here, and %f prints each with six decimals.
        String state = String.format("长按红色标记拖动或直接点击地图选择位置\n当前经度： %f 当前纬度：%f",
                currentPt.longitude, currentPt.latitude);
        mStateBar.setText(state);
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
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Setting this to null makes the location listener ignore any fix that arrives after
		// destruction.
		mMapView = null;
		super.onDestroy();
	}
	
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Only the first fix recenters the map and moves the marker; later fixes only update the
	 * my-location dot, so a point the user picked is not overwritten.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				currentPt = new LatLng(location.getLatitude(),
						location.getLongitude());
				// 设置坐标
		        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(currentPt);
		        mBaiduMap.animateMapStatus(update);
		        
		        OverlayOptions ooA = new MarkerOptions()
                .position(currentPt)
                .icon(bitmapDescriptor)
                .zIndex(9)
                .draggable(true);
                // A tap may have placed a marker before the first fix, so any existing one is
                // removed first.
                if (mMarker != null)
                    mMarker.remove();
                mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
                updateMapState();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
