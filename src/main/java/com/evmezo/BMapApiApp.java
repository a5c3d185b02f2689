/*
 * Application object that owns one Baidu LocationClient for the whole app and keeps the latest fix
 * in public fields. onCreate builds the client with its options and registers MyLocationListenner.
 * When a location arrives, the listener stores coordinate, address and city, calls the one
 * registered MaplocationRefresh callback and stops the client.
 */
package com.evmezo;

import android.app.Application;
import android.os.Vibrator;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BMapApiApp extends Application {

    public LocationClient mLocationClient = null;
    public MyLocationListenner myListener = new MyLocationListenner();
    public NotifyLister mNotifyer = null;
    public Vibrator mVibrator01;// 定位震动效果类
    /**
     * Stored as "latitude,longitude" in bd09ll coordinates. It is null until a fix arrives.
     */
    public String coordinate = null;// 客户的地理坐标
    public String address = null;// 定位得到的地址
    public String city = null;// 定位得到的城市
    public int cityID;

    /**
     * Callback a screen can set through setRefresh to learn that coordinate, address and city were
     * updated.
     */
    public interface MaplocationRefresh {
        public void refresh();
    }

    /**
     * Only one callback is held. setRefresh replaces any earlier one, and null turns the notice
     * off.
     */
    private MaplocationRefresh refresh = null;

    public void onCreate() {
        /***
         * 初始化定位sdk，建议在Application中创建
         */
        mLocationClient = new LocationClient(this);
        mLocationClient.setAK("YOUR_BAIDU_LOCATION_AK");//百度开发者中心key
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();

        option.setOpenGps(true);// 打开gps
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setCoorType("bd09ll");// 设置坐标类型
        // Asks for a fix every 2000 ms while the client runs. The listener stops the client after
        // the first non-null one.
        option.setScanSpan(2000);// 设置扫描间隔
        option.disableCache(true);// 禁止启用缓存定位
        mLocationClient.setLocOption(option);
        super.onCreate();
    }

    /**
     * 定位监听，收到位置后保存坐标、地址和城市，通知刷新并停止定位
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;
            // For example, latitude 31.2 and longitude 121.5 give "31.2,121.5". The fields are
            // written before the callback, so it reads the new values.
            coordinate = location.getLatitude() + "," + location.getLongitude();
            address = location.getAddrStr();
            city = location.getCity();
            if (refresh != null) {
                refresh.refresh();
            }
            // Stopping here ends the 2000 ms scan cycle after a single fix.
            mLocationClient.stop();
        }

        public void onReceivePoi(BDLocation poiLocation) {
            if (poiLocation == null)
                return;
        }
    }

    /**
     * 位置提醒监听，触发时震动
     */
    public class NotifyLister extends BDNotifyListener {
        /**
         * Vibrates for 1000 ms when the position notification fires.
         */
        public void onNotify(BDLocation mlocation, float distance) {
            mVibrator01.vibrate(1000);
        }
    }

    public MaplocationRefresh getRefresh() {
        return refresh;
    }

    public void setRefresh(MaplocationRefresh refresh) {
        this.refresh = refresh;
    }

}
