/*
 * Lets the user pick a point on an AMap map and returns the map centre's coordinates to the
 * caller. onCreate looks up the views, passes the saved state to the MapView, wires the confirm
 * button, then sets up the map with this activity as its location source. The map then calls
 * activate, which starts a location request whose results arrive in
 * onLocationChanged(AMapLocation). That handler centres the map on either the device fix or, when
 * the caller set "locantioned", the caller's "latLng" pair, then stops updates so only one fix is
 * used. The confirm button reads the camera target and returns it with result code 1001.
 */
package com.zalrero.sh.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.zalrero.sh.R;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.ExitUtils;
import com.umeng.analytics.MobclickAgent;

public class MapLocatActivity extends BaseActivity implements LocationSource,
        AMapLocationListener {

    private AMap aMap;
    private MapView mapView;
    private ImageView completeBtn;
    private LocationManagerProxy mAMapLocationManager;
    private double mLatitude;
    private double mLongitude;
    /**
     * Set from the "locantioned" extra; while true, the first location callback centres on
     * mLatLngExtra instead of the device fix, and it is cleared after that one use.
     */
    private boolean mLocantioned;
    /**
     * Caller-supplied {latitude, longitude}, read at indexes 0 and 1 only while mLocantioned is
     * true.
     */
    private double[] mLatLngExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_map);
        findViewById();
        // MapView needs its own onCreate before initView calls getMap, so this call must stay
        // between the view lookup and initView.
        mapView.onCreate(savedInstanceState);
        setListener();
        initView();
    }

    private void findViewById() {

        completeBtn = (ImageView) findViewById(R.id.map_location_complete_iv);
        mapView = (MapView) findViewById(R.id.map_location_mapview);
    }

    private void setListener() {

        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is the point under the map centre, not the last device fix, so
                // whatever the user panned to is returned; both values pass through
                // CommUtils.decimalFormat before being sent.
                mLatitude = CommUtils.decimalFormat(aMap.getCameraPosition().target.latitude);
                mLongitude = CommUtils.decimalFormat(aMap.getCameraPosition().target.longitude);
                Intent intent = new Intent();
                // The caller reads the "latLng" extra as a two-element array, latitude first.
                intent.putExtra("latLng", new double[]{mLatitude, mLongitude});
                setResult(1001, intent);
                finish();
            }
        });
    }

    private void initView() {
        ExitUtils.getInstance().addActivity(this);
        mLocantioned = getIntent().getBooleanExtra("locantioned", false);
        mLatLngExtra = getIntent().getDoubleArrayExtra("latLng");
        // getMap is taken only once; registering this activity as location source and enabling
        // my-location is what leads the map to call activate.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setLocationSource(this);
            aMap.getUiSettings().setMyLocationButtonEnabled(true);
            aMap.setMyLocationEnabled(true);
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        ExitUtils.getInstance().delActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onBack() {
        finish();
        return true;
    }

    /**
     * Only the AMapLocation overload below reacts to positions; these plain Android callbacks do
     * nothing.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The null check keeps a single proxy; deactivate sets it back to null, so a later
        // activate builds a fresh one.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            mAMapLocationManager.setGpsEnable(true);
            mAMapLocationManager.requestLocationData(
                    "lbs", -1, 10, this);
        }
    }

    @Override
    public void deactivate() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // With no caller position, the map jumps to the device fix at zoom 18; a null fix is
        // ignored in that case.
        if (aLocation != null && !mLocantioned) {
            // 设置当前地图显示为当前位置
            aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(aLocation.getLatitude(), aLocation.getLongitude())));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18F));
        }
        // With a caller position, the device fix is not used: the camera goes to the given point
        // and a marker with a transparent icon is placed there. Clearing the flag makes any later
        // callback take the device-fix branch instead.
        if (mLocantioned) {
            // 设置当前地图显示为已存在地址的
            aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mLatLngExtra[0], mLatLngExtra[1])));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18F));

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.transparent));
            markerOptions.position(new LatLng(mLatLngExtra[0], mLatLngExtra[1]));
            aMap.addMarker(markerOptions);
            mLocantioned = false;
        }
        // Stopping updates after the first callback makes positioning one-shot, so the camera does
        // not snap back while the user pans.
        deactivate();
    }

}
