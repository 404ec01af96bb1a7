/*
 * Static device helpers that all work through the MainActivity singleton. GetGpsPostion checks the
 * location permissions and the enabled providers, and picks a provider through Criteria. It then
 * reads that provider's last known fix, falling back from GPS to network, and returns the outcome
 * as a JSON string. The other methods open the dialer with a number or toggle keep-screen-on for a
 * window.
 */
package com.ai.browser.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;

import com.ai.browser.Activity.MainActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {
    /**
     * Reads only cached fixes and never requests a new one. On success the result is
     * {"result":true,"code":provider,"coords":{"latitude","longitude"}}. On failure it is
     * "result":false with an "error" text, and an empty string if an exception is caught.
     */
    public static String GetGpsPostion(){
        try {
            JSONObject res = new JSONObject();
            // Fails only when both permissions are missing; either fine or coarse location is
            // enough.
            if (!MainActivity.getInstance().SelfPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, true)
                    && !MainActivity.getInstance().SelfPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION, true)) {
                res.put("result", false);
                res.put("error", "没有地理位置的权限");
                return  res.toString();
            }
            LocationManager locationManager = (LocationManager) MainActivity.getInstance().getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers, so at least one of GPS or network
            // must be switched on.
            List<String> pvdlist = locationManager.getProviders(true);
            if (!(pvdlist.contains(LocationManager.GPS_PROVIDER) ||pvdlist.contains(LocationManager.NETWORK_PROVIDER))) {
                res.put("result", false);
                res.put("error", "没有可用的位置提供器");
                return  res.toString();
            }
            Criteria c = new Criteria();
            //获取任意位置提供者中的最后一次最优位置
            c.setAltitudeRequired(false);
            c.setSpeedRequired(false);
            // Altitude, speed and cost are all relaxed, so getBestProvider may return any enabled
            // provider.
            c.setCostAllowed(false);
            String provider = locationManager.getBestProvider(c, true);
            // An empty name is treated as no provider. A null name throws here, and the catch
            // turns that into the empty-string result.
            if (provider.isEmpty()) {
                res.put("result", false);
                res.put("error", "没有可用的位置提供器");
                return  res.toString();
            } else {
                // "code" is set before the fallback. If GPS is chosen but has no fix while network
                // does, "code" says gps but the coordinates come from network.
                res.put("code", provider);
                Location location = locationManager.getLastKnownLocation(provider);
                if (location == null && provider.equals(LocationManager.GPS_PROVIDER) && pvdlist.contains(LocationManager.NETWORK_PROVIDER)) {
                    provider = LocationManager.NETWORK_PROVIDER;
                    location = locationManager.getLastKnownLocation(provider);
                }
                if (location != null) {
                    res.put("result", true);
                    JSONObject coords = new JSONObject();
                    coords.put("latitude", location.getLatitude());
                    coords.put("longitude", location.getLongitude());
                    res.put("coords", coords);
                    return  res.toString();
                }else{
                    res.put("result", false);
                    res.put("error", "获取坐标失败");
                    return res.toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException e2){
            e2.printStackTrace();
        }
        // Reached only after a caught exception, so callers must handle an empty string as well as
        // JSON.
        return  "";
    }

    public static void CallPhone(String number){
        // ACTION_DIAL opens the dialer with "tel:" plus the number filled in, without placing the
        // call. Without permission the method does nothing.
        if(MainActivity.getInstance().SelfPermissionGranted(Manifest.permission.CALL_PHONE,true)){
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + number);
            intent.setData(data);
            MainActivity.getInstance().startActivity(intent);
        }
    }

    //保持屏幕常亮
    public static void keepScreenLongLight(Activity activity, boolean isOpenLight) {
        Window window = activity.getWindow();
        if (isOpenLight) {
            // The flag only has effect while this window is visible.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
