// A small replacement for the EspTouch library (see README): it sends
// "SSID\nBSSID\npassword" by UDP to esptouch.host:esptouch.port and reads answers "BSSID\nIPv4".
package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.IOException;
import java.net.*;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class EsptouchTask implements IEsptouchTask {
    private final byte[] mCredentials;
    private boolean mBroadcast;
    private IEsptouchListener mListener;
    private volatile boolean mInterrupted;
    private volatile DatagramSocket mSocket;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
        mCredentials = (apSsid + "\n" + apBssid + "\n" + apPassword).getBytes(UTF_8);
    }

    public void setPackageBroadcast(boolean broadcast) {
        mBroadcast = broadcast;
    }

    public void setEsptouchListener(IEsptouchListener listener) {
        mListener = listener;
    }

    // Resends after half a second of silence; ends with n devices, on interrupt() or after 10 s.
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        Set<String> bssids = new HashSet<>();
        long end = System.currentTimeMillis() + 10000;
        try (DatagramSocket socket = new DatagramSocket()) {
            mSocket = socket;
            socket.setBroadcast(mBroadcast);
            socket.setSoTimeout(500);
            String host = System.getProperty("esptouch.host", mBroadcast ? "255.255.255.255" : "234.100.100.100");
            DatagramPacket credentials = new DatagramPacket(mCredentials, mCredentials.length,
                    InetAddress.getByName(host), Integer.getInteger("esptouch.port", 7001));
            socket.send(credentials);
            while (!mInterrupted && results.size() < expectTaskResultCount && System.currentTimeMillis() < end) {
                DatagramPacket answer = new DatagramPacket(new byte[256], 256);
                try {
                    socket.receive(answer);
                } catch (SocketTimeoutException e) {
                    socket.send(credentials);
                    continue;
                }
                String[] device = new String(answer.getData(), 0, answer.getLength(), UTF_8).split("\n");
                if (bssids.add(device[0])) {
                    IEsptouchResult found = result(device[0], InetAddress.getByName(device[1]));
                    results.add(found);
                    // Unlike EspTouch, which checks for a listener first, this calls it unchecked,
                    // so one must be set before executing.
                    mListener.onEsptouchResultAdded(found);
                }
            }
        } catch (IOException e) {
            // interrupt() closed the socket, or sending failed.
        }
        // With no answer this list is empty, and every result here reports success. EspTouch
        // instead returns one result with isSuc() false, marked as cancelled after interrupt().
        return results;
    }

    public void interrupt() {
        mInterrupted = true;
        if (mSocket != null) {
            mSocket.close();
        }
    }

    private static IEsptouchResult result(String bssid, InetAddress inetAddress) {
        return new IEsptouchResult() {
            public boolean isSuc() {
                return true;
            }

            public boolean isCancelled() {
                return false;
            }

            public String getBssid() {
                return bssid;
            }

            public InetAddress getInetAddress() {
                return inetAddress;
            }
        };
    }
}
