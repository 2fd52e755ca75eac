/*
 * Takes the photo URL, position, address parts and time from the launching intent and shows the
 * picture through ImageLoader. If the position is usable, it converts the point to map coordinates
 * and drops a marker whose snippet holds the wrapped address followed by the time. The MapView
 * receives every lifecycle call it needs to draw and release its resources.
 */
package com.altator.zhice.etc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.AMapUtil;
import com.altator.zhice.etc.util.PublicSource;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;

/**
 * Shows one photo of the album and, when it has a place, that place on the map with its time.
 */
public class ShowPhotoActivity extends FragmentActivity {

    /**
     * Kept as a field so onPause, onResume and onDestroy can forward to it.
     */
    private MapView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.showphoto_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        findViewById(R.id.imgBtnFinish).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText("照片查看");

        Intent intent = getIntent();
        // A missing extra defaults to 0, which the check below treats as no position.
        double lat = intent.getDoubleExtra("lat", 0);
        double lng = intent.getDoubleExtra("lng", 0);
        String addressPre = intent.getStringExtra("addressPre");
        String addressSuf = intent.getStringExtra("addressSuf");

        // Loads asynchronously and relies on ImageLoader already being initialised, as
        // AlbumActivity does in its onCreate.
        ImageLoader.getInstance().displayImage(intent.getStringExtra("url"),
                (ImageView) findViewById(R.id.imgPicture));

        mapView = (MapView) findViewById(R.id.map);
        // Forwarded before the early return, so the later lifecycle calls always act on a created
        // map view, even a hidden one.
        mapView.onCreate(savedInstanceState);
        // A 0 in either coordinate counts as no position. INVISIBLE hides the map but keeps its
        // space in the layout.
        if (lat == 0 || lng == 0) {
            mapView.setVisibility(View.INVISIBLE);
            return;
        }
        AMap aMap = mapView.getMap();
        // The intent carries raw GPS coordinates, so they are converted before positioning the
        // camera and the marker.
        LatLng desLatLng = AMapUtil.Gps2Amap(this, new LatLng(lat, lng));
        // Arguments are target, zoom 12, tilt 0 and bearing 0.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(desLatLng, 12, 0, 0)));
        String showAdress;
        try {
            // Breaks the address every 10 characters so the snippet wraps. For example, 25
            // characters become 10, CRLF, 10, CRLF, 5. A null part turns into the text "null"
            // through concatenation. The fallback uses the unwrapped text.
            showAdress = PublicSource.addStr(10, "\r\n", addressPre + addressSuf);
        } catch (UnsupportedEncodingException e) {
            showAdress = addressPre + addressSuf;
        }
        // The snippet is the address directly followed by the time, with no separator.
        // showInfoWindow opens the window at once instead of waiting for a tap.
        aMap.addMarker(new MarkerOptions()
                .position(desLatLng)
                .title("车辆位置：")
                .snippet(showAdress + intent.getStringExtra("time"))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)))
                .showInfoWindow();
    }

    /**
     * The map is released after the activity's own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Drawing is paused together with the activity.
     */
    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Drawing resumes together with the activity.
     */
    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }
}
