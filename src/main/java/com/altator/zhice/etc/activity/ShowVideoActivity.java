/*
 * Shows one recorded video together with where it was taken, using intent extras that carry a
 * thumbnail URL, a play URL, GPS latitude and longitude, two address parts and a time. The
 * thumbnail is loaded into the Jzvd player with Universal Image Loader. The position is converted
 * from GPS to AMap coordinates and marked on the map. The activity lifecycle is forwarded to both
 * the MapView and Jzvd.
 */
package com.altator.zhice.etc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.demo.CustomView.MyJzvdStd;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.global.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.UnsupportedEncodingException;

public class ShowVideoActivity extends FragmentActivity {

    private View imgBtnFinish;
    private TextView tvTitle;
    private MapView mapView;
    private AMap aMap;
    private MyApplication application;
    private MyJzvdStd myJzvdStd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 使用自定义标题栏
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.showvideo_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        imgBtnFinish = (ImageButton) findViewById(R.id.imgBtnFinish);
        imgBtnFinish.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("视频查看");

        application = (MyApplication) getApplication();

        mapView = (MapView) findViewById(R.id.map);
        // The same MapView then receives onResume, onPause and onDestroy from the matching
        // activity callbacks below.
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        // 初始化地图
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String playurl = intent.getStringExtra("playurl");
        // A missing coordinate defaults to 0, which the visibility check below treats as having no
        // location.
        double lat = intent.getDoubleExtra("lat",0);
        double lng = intent.getDoubleExtra("lng",0);
        String addressPre = intent.getStringExtra("addressPre");
        String addressSuf = intent.getStringExtra("addressSuf");
        String time = intent.getStringExtra("time");


        myJzvdStd = (MyJzvdStd) findViewById(R.id.imgVideo);
        myJzvdStd.fullscreenButton.setVisibility(View.INVISIBLE);
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(this);
        // The image loader is initialised with a default configuration on every onCreate, before
        // displayImage uses it.
        ImageLoader.getInstance().init(configuration);
        DisplayImageOptions options = DisplayImageOptions.createSimple();
        ImageLoader.getInstance().displayImage(
                url, myJzvdStd.thumbImageView, options);
        // The play URL is prepared for playback while the thumbnail shows, and the title is left
        // empty.
        myJzvdStd.setUp(playurl, "", 0);

        // If either coordinate is exactly 0 the map is hidden, but the camera and marker are still
        // set up below using that point.
        if(lat!=0 && lng!=0){
            mapView.setVisibility(View.VISIBLE);
        }else{
            mapView.setVisibility(View.INVISIBLE);
        }


        LatLng latLng = new LatLng(lat, lng);
        CoordinateConverter converter = new CoordinateConverter(this);
        // CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
        // sourceLatLng待转换坐标点 LatLng类型
        converter.coord(latLng);
        // 执行转换操作
        LatLng desLatLng = converter.convert();

        // Starts at zoom 12 with a tilt and bearing of 30; the next two moves reset bearing and
        // tilt to 0, leaving a flat, north-up view at zoom 12 centred on the converted point.
        CameraPosition cameraPosition = new CameraPosition(desLatLng, 12, 30, 30);
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        aMap.moveCamera(CameraUpdateFactory.changeBearing(0));
        aMap.moveCamera(CameraUpdateFactory.changeTilt(0));
        // Removes any earlier markers so that only the vehicle marker remains.
        aMap.clear();
        String showAdress = "";
        try {
            // The joined address is passed to PublicSource.addStr with 10 and CRLF; if that throws
            // UnsupportedEncodingException, the plain joined address is shown instead.
            showAdress = PublicSource.addStr(10, "\r\n", addressPre + addressSuf);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            showAdress = addressPre + addressSuf;
        }
        aMap.addMarker(new MarkerOptions()
                .position(desLatLng)
                .title("车辆位置：")
                .snippet(showAdress
                        + time)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)))
                .showInfoWindow();
    }

    @Override
    public void onBackPressed() {
        // Jzvd handles the back press first, and the activity only closes when Jzvd does not
        // consume it.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        // Stops all Jzvd playback whenever the screen leaves the foreground.
        Jzvd.releaseAllVideos();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }
}
