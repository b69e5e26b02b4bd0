// A plain stand-in for ESP devices: on loopback, it prints each SSID sent and answers per BSSID given.
package esp;

import java.io.IOException;
import java.net.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class DeviceStandIn extends Thread implements AutoCloseable {
    private final DatagramSocket mSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    private final String[] mBssids;

    public DeviceStandIn(String... bssids) throws IOException {
        mBssids = bssids;
        setDaemon(true);
        start();
    }

    public int getPort() {
        return mSocket.getLocalPort();
    }

    @Override
    public void run() {
        String address = mSocket.getLocalAddress().getHostAddress();
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
                mSocket.receive(packet);
                String ssid = new String(packet.getData(), 0, packet.getLength(), UTF_8).split("\n")[0];
                for (String bssid : mBssids) {
                    System.out.println("device " + bssid + " got SSID " + ssid);
                    byte[] answer = (bssid + "\n" + address).getBytes(UTF_8);
                    mSocket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // close() ends the devices.
        }
    }

    @Override
    public void close() {
        mSocket.close();
    }
}
