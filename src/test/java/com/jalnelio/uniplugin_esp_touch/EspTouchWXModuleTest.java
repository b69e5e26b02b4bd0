package com.jalnelio.uniplugin_esp_touch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.*;
import android.os.Looper;

import com.alibaba.fastjson.*;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import esp.DeviceStandIn;

import java.net.InetAddress;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class EspTouchWXModuleTest {
    // The example (README); the normal test run leaves nested classes out.
    @RunWith(RobolectricTestRunner.class)
    public static class Example {
        @Test
        public void run() throws Exception {
            EspTouchWXModule module = newModule(homeWifi());
            module.getWifiInfo(null, new Messages());
            // Options come from the options system property when it is set, else from this
            // example; deviceCount is given as a string.
            JSONObject options = JSON.parseObject(System.getProperty("options",
                    "{ssid:'HomeWifi',bssid:'a4:2b:b0:11:22:33',password:'12345678',deviceCount:'2'}"));
            Messages messages = new Messages();
            startDevices("18:fe:34:00:00:01", "18:fe:34:00:00:02");
            module.smartConfig(options, messages);
            messages.await(4);
            // The same options now want three devices; only two answer, so this run gives begin
            // and the two devices and then stays open until cancel ends it.
            options.put("deviceCount", "3");
            module.smartConfig(options, messages);
            messages.await(7);
            module.cancel(null, null);
            module.destroy();
        }
    }

    // Prints each message and keeps it without quotes; await lets the main looper run meanwhile.
    static class Messages extends Vector<String> implements JSCallback {
        public void invoke(Object data) {
            invokeAndKeepAlive(data);
        }

        public void invokeAndKeepAlive(Object data) {
            System.out.println(data);
            // Stripping quotes turns {"type":"begin"} into {type:begin}, so the expected strings
            // need no escapes.
            add(data.toString().replace("\"", ""));
        }

        void await(int count) throws InterruptedException {
            // The loop runs at most 200 rounds of 10 ms, about 2 s. Reaching the count is not
            // checked here; the final assertEquals catches a shortfall.
            for (int i = 0; i < 200 && size() < count; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    static WifiInfo homeWifi() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo wifi = shadowOf(info);
        wifi.setSSID("HomeWifi");
        wifi.setBSSID("a4:2b:b0:11:22:33");
        wifi.setInetAddress(InetAddress.getByName("192.168.1.23"));
        wifi.setRssi(-55);
        wifi.setLinkSpeed(72);
        wifi.setFrequency(2437);
        return info;
    }

    static EspTouchWXModule newModule(WifiInfo wifi) {
        Context context = RuntimeEnvironment.getApplication();
        // Any getConnectionInfo() call on this context's WifiManager now returns wifi.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        EspTouchWXModule module = new EspTouchWXModule();
        module.mWXSDKInstance = new WXSDKInstance(context);
        return module;
    }

    static DeviceStandIn startDevices(String... bssids) throws Exception {
        DeviceStandIn devices = new DeviceStandIn(bssids);
        System.setProperty("esptouch.host", "127.0.0.1");
        System.setProperty("esptouch.port", "" + devices.getPort());
        return devices;
    }

    @Test
    public void getWifiInfoHandsTheConnectionOrWhatWasPutSoFar() throws Exception {
        Messages messages = new Messages();
        newModule(homeWifi()).getWifiInfo(null, messages);
        // Only getSSID is overridden, to give null; the expected {} shows that nothing is reported
        // then.
        newModule(new WifiInfo() {
            @Override
            public String getSSID() {
                return null;
            }
        }).getWifiInfo(null, messages);
        assertEquals("[{SPEED:72,RSSI:-55,BSSID:a4:2b:b0:11:22:33,IP:192.168.1.23,FREQ:2437,SSID:HomeWifi}, {}]",
                "" + messages);
    }

    @Test
    public void smartConfigReportsEachDeviceUntilEndOrCancelled() throws Exception {
        EspTouchWXModule module = newModule(homeWifi());
        JSONObject waitForThree = JSON.parseObject("{ssid:'HomeWifi',deviceCount:'3'}");
        Messages messages = new Messages();
        try (DeviceStandIn devices = startDevices("A", "B")) {
            module.smartConfig(JSON.parseObject("{ssid:'HomeWifi',deviceCount:'2'}"), messages);
            messages.await(4);
            // Without deviceCount, and with 1.5 below, only one device is reported: begin, A, end.
            module.smartConfig(JSON.parseObject("{ssid:'HomeWifi'}"), messages);
            messages.await(7);
            module.smartConfig(JSON.parseObject("{ssid:'HomeWifi',deviceCount:'1.5'}"), messages);
            messages.await(10);
            // Three devices are wanted but only two answer, so this run gives begin, A and B and
            // then keeps waiting.
            module.smartConfig(waitForThree, messages);
            messages.await(13);
            // A second start while one is running first reports cancelled for the old run, then
            // begin, A and B: four more messages, 17 in all.
            module.smartConfig(waitForThree, messages);
            messages.await(17);
            module.cancel(null, null);
            // Cancelling when nothing is running adds no message, so only one cancelled appears.
            module.cancel(null, null);
            module.smartConfig(waitForThree, messages);
            messages.await(21);
            module.destroy();
            // Only 22 messages are expected, so this waits its full 2 s, which gives any stray
            // message time to show up.
            messages.await(23);
        }
        String a = "{bssid:A,ip:127.0.0.1,type:stepOk}, ", b = a.replace('A', 'B'), both = "{type:begin}, " + a + b;
        String one = "{type:begin}, " + a + "{type:end}, ";
        assertEquals("[" + both + "{type:end}, " + one + one + both + "{type:cancelled}, "
                + both + "{type:cancelled}, " + both + "{type:cancelled}]", "" + messages);
    }
}
