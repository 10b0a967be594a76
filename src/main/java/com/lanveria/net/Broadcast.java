/*
 * Sends and receives the UDP datagrams used for LAN discovery. broadCast sends one JSON
 * announcement with ip, port and name to the subnet broadcast address, and broadcastEnd sends an
 * "ip" plus "closing" message to the port recorded by the last broadCast call. Receiving runs on
 * its own thread: startRecv holds a Wi-Fi multicast lock and a bound socket, wraps each datagram
 * in a Packet and hands it to the listener until stopRecv clears the flag and closes the socket.
 * All state is static, so there is one sender and one receiver per process.
 */
package com.lanveria.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.lanveria.entity.common.APNUtil;
import com.lanveria.made.AppActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * send and receive broadcast
 */
public class Broadcast {
    private static DatagramSocket mSendSocket;
    private static boolean mRecving = false;
    private static DatagramSocket mRecvSocket;
    private static int mRecvPort = 0;
    private static int mCastPort = 0;
    private static WifiManager.MulticastLock mRecvLock;

    public static synchronized void broadCast(String ip, int port, String name, int broadcast_port) throws SocketException {
        // Recorded so that broadcastEnd sends its closing message to the same port.
        mCastPort = broadcast_port;
        // A new socket is opened on each call and closed in the finally block below, so no send
        // socket stays open between timer ticks.
        mSendSocket = new DatagramSocket();
        mSendSocket.setBroadcast(true);

        JSONObject obj = new JSONObject();
        try {
            obj.put("ip", ip);
            obj.put("port", port);
            obj.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] bs = null;
        try {
            // The payload is the JSON text with keys ip, port and name, encoded as UTF-8.
            bs = obj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        InetAddress inetAddress = null;
        try {
            inetAddress = getBroadcastAddress();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DatagramPacket packet = new DatagramPacket(bs, bs.length);
        packet.setAddress(inetAddress);
        packet.setPort(broadcast_port);

        try {
            mSendSocket.send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mSendSocket.disconnect();
            mSendSocket.close();
            mSendSocket = null;
        }
    }

    public static synchronized void broadcastEnd() {
        if (mSendSocket != null) {
            mSendSocket.disconnect();
            mSendSocket.close();
            mSendSocket = null;
        }

        try {
            // Binds the fixed local port 22626, whereas broadCast uses an ephemeral port; if
            // binding fails, the exception is logged, mSendSocket stays null and nothing is sent.
            mSendSocket = new DatagramSocket(22626);
            mSendSocket.setBroadcast(true);
        } catch (SocketException e) {
            e.printStackTrace();
        }

        if (mSendSocket != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("ip", APNUtil.getLocalIpAddress());
                json.put("closing", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // getBytes() with no argument uses the platform default charset, whereas broadCast
            // names UTF-8 explicitly.
            byte[] data = json.toString().getBytes();

            DatagramPacket packet = new DatagramPacket(data, data.length);
            InetAddress inetAddress = null;
            try {
                inetAddress = getBroadcastAddress();
            } catch (IOException e) {
                e.printStackTrace();
            }
            packet.setAddress(inetAddress);
            // Targets the port recorded by the most recent broadCast call.
            packet.setPort(mCastPort);

            if (mSendSocket != null) {
                try {
                    mSendSocket.send(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mSendSocket.disconnect();
                mSendSocket.close();
                mSendSocket = null;
            }
        }
    }

    /** get available broadcast address */
    public static InetAddress getBroadcastAddress() throws IOException {
        WifiManager wifi = (WifiManager) AppActivity.mActivity.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        if (dhcp != null) {
            int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
            byte[] quads = new byte[4];
            for (int k = 0; k < 4; k++)
                quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
            return InetAddress.getByAddress(quads);
        }
        // Returned when Wi-Fi has no DHCP info; the callers then set this null address on their
        // packet.
        return null;
    }

    private static Thread mThread;

    /**
     * A repeat call on the same port while a socket is open does nothing, while a different port
     * first releases the old lock and closes the old socket.
     */
    public static void startRecv(final int port, final BroadcastListener listener) {
        if (port == mRecvPort && mRecvSocket != null)
            return;

        mRecvPort = port;

        if (mRecvLock != null) {
            try {
                mRecvLock.release();
            } catch (Exception e) {
            }
            mRecvLock = null;
        }

        if (mRecvSocket != null) {
            try {
                mRecvSocket.close();
                mRecvSocket = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            WifiManager wifi = (WifiManager) AppActivity.mActivity.getSystemService(Context.WIFI_SERVICE);
            // While held, this lock lets the Wi-Fi stack deliver multicast packets to the app; it
            // is held until stopRecv, or until startRecv is called again with a different port.
            mRecvLock = wifi.createMulticastLock("LanveriaLandLordWifiBattleMulticastLock");
            mRecvLock.acquire();

            mRecvSocket = new DatagramSocket(port);
        } catch (IOException e1) {
            e1.printStackTrace();
            mRecvLock.release();
            mRecvLock = null;
            return;
        }
        mRecving = true;
        // The thread captures this particular socket, so when a later startRecv or stopRecv closes
        // it, the isClosed check ends that thread's loop.
        final DatagramSocket socket = mRecvSocket;
        mThread = new Thread() {
            @Override
            public void run() {
                while (mRecving && !socket.isClosed()) {
                    // The Packet is built from the whole 1024-byte buffer, not only
                    // pack.getLength() bytes, so longer datagrams are cut to 1024 bytes and
                    // shorter ones are followed by NUL characters in the text.
                    byte[] bytes = new byte[1024];
                    try {
                        DatagramPacket pack = new DatagramPacket(bytes, bytes.length);
                        socket.receive(pack);

                        Packet packet = new Packet(pack.getData());
                        listener.receive(packet);
                    } catch (IOException e) {
                        // A receive failure, including the one raised when the socket is closed,
                        // is logged, and the loop then re-checks mRecving and isClosed to decide
                        // whether to exit.
                        e.printStackTrace();
                    }
                }
            }
        };
        mThread.start();
    }

    public static void stopRecv() {
        try {
            if (mRecvLock != null)
                mRecvLock.release();
        } catch (Exception e) {
        }
        mRecvLock = null;
        // Clearing mRecving and closing the socket together end the receive loop, and resetting
        // mRecvPort lets a later startRecv on the same port open a new socket.
        mRecving = false;
        mRecvPort = 0;

        if (mRecvSocket != null) {
            try {
                mRecvSocket.close();
                mRecvSocket = null;
                mThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface BroadcastListener {
        public void receive(Packet packet);
    }
}
