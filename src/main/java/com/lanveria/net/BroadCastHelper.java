/*
 * Periodically announces this device's IP, a service port and the device model over UDP broadcast
 * by running Broadcast.broadCast on a timer, and stops that timer and sends a closing announcement
 * on request.
 */
package com.lanveria.net;

import android.os.Build;

import com.lanveria.entity.common.APNUtil;

import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * broadcasts service info
 */
public class BroadCastHelper {
    /**
     * Read by the timer task on every tick, and set before the mBroadCasting check, so calling
     * startBroadcast again while already broadcasting still changes the port that is announced.
     */
    public static int mPort = 12626;
    public static String mIP = null;

    private static Timer mTimer;
    private static boolean mBroadCasting = false;

    /**
     * @param port
     * @param broadcast_port port to broadcast on
     */
    public static void startBroadcast(int port, final int broadcast_port){
        mPort = port;
        if (!mBroadCasting){
            mBroadCasting = true;
            // The IP is captured once when broadcasting starts and is not refreshed on later
            // ticks.
            mIP = APNUtil.getLocalIpAddress();
            if (mTimer != null)
                mTimer.cancel();

            mTimer = new Timer();
            // The first send happens after 500 ms and then repeats every 1000 ms on the timer's
            // own thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        Broadcast.broadCast(mIP, mPort, Build.MODEL, broadcast_port);
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                }
            }, 500, 1000);
        }
    }

    public static void stopBroadcast(){
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        // The closing message is sent even if no broadcast was running.
        Broadcast.broadcastEnd();
        mBroadCasting = false;
    }
}
