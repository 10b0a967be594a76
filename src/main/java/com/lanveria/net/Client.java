/*
 * A SocketBase that either wraps a socket already accepted by Server or stores a server address
 * and connects to it when open is called.
 */
package com.lanveria.net;

import java.net.Socket;

/**
 * client to connect to server
 */
public class Client extends SocketBase {
    private String mServerIp;
    private int mServerPort;

    public Client(Socket socket) {
        setSocket(socket);
    }

    public Client(String ip, int port) {
        mServerIp = ip;
        mServerPort = port;
    }

    public Client() {
    }

    @Override
    public void open() {
        // Does nothing if a socket already exists or no server ip was given; otherwise a fresh
        // socket is created and connect retries it on a background thread.
        if (mSocket == null) {
            if (mServerIp != null) {
                super.open();
                connect(mServerIp, mServerPort);
            }
        }
    }

}
