// Part of a small replacement for the EspTouch library (see README).
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
    boolean isSuc();
    boolean isCancelled();
    String getBssid();
    InetAddress getInetAddress();
}
