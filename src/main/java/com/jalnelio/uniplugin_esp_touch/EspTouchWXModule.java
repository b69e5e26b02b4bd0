/*
 * Exposes Wi-Fi connection info and ESP-Touch provisioning to the script side as Weex module
 * methods. getWifiInfo reads the current connection from the system WifiManager and answers once
 * with a JSON object. smartConfig starts an EsptouchAsyncTask4 whose events go to the script
 * callback. The cancel method, destroy and each new smartConfig call first stop whatever task
 * mTask holds, so the module keeps at most one task at a time.
 */
package com.jalnelio.uniplugin_esp_touch;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class EspTouchWXModule extends WXSDKEngine.DestroyableModule {
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + (i >> 8 & 0xFF) + "." + (i >> 16 & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * Drops the first and last character, so a quoted "home" becomes home; a null string or one
     * shorter than two characters throws.
     */
    private static String stringifySSID(String ssid) {
        return ssid.substring(1, ssid.length() - 1);
    }

    private EsptouchAsyncTask4 mTask;

    private void clear() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    @JSMethod(uiThread = false)
    public void getWifiInfo(JSONObject options, JSCallback callback) {
        // step 1：获取wifi管理服务
        WifiManager wifi = (WifiManager) mWXSDKInstance.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // step 2：拿到网卡管理服务，获取wifi连接信息
        WifiInfo info = wifi.getConnectionInfo();
        // step 3：构造返回结果
        JSONObject result = new JSONObject();
        // An exception stops the filling at that key, but the callback below still runs with
        // whatever keys were put before it.
        try {
            result.put("SSID", stringifySSID(info.getSSID()));
            result.put("BSSID", info.getBSSID());
            result.put("IP", intToIp(info.getIpAddress()));
            result.put("RSSI", info.getRssi());
            result.put("SPEED", info.getLinkSpeed());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                result.put("FREQ", info.getFrequency());
            }
        } catch (Exception e) {
            // 可能空指针了
        }
        callback.invoke(result);
    }

    @JSMethod(uiThread = false)
    public void smartConfig(JSONObject options, JSCallback callback) {
        Log.i("SZW", "smartConfig is run");
        String apSsid = options.getString("ssid");
        String apBssid = options.getString("bssid");
        String apPassword = options.getString("password");
        String deviceCount = options.getString("deviceCount");
        if (deviceCount == null) {
            deviceCount = "1";
        }

        String broadcast = options.getString("broadcast");
        if (broadcast == null) {
            broadcast = "true";
        }

        // Stops any earlier task before the new one replaces it in mTask.
        clear();

        mTask = new EsptouchAsyncTask4(mWXSDKInstance.getContext(), callback);
        mTask.execute(apSsid, apBssid, apPassword, deviceCount, broadcast);
    }

    @JSMethod(uiThread = false)
    public void cancel(JSONObject options, JSCallback callback) {
        // No reply is sent through this callback; the "cancelled" event goes through the callback
        // given to smartConfig.
        clear();
    }

    @Override
    public void destroy() {
        clear();
    }
}
