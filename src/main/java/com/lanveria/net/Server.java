/*
 * TCP server that accepts any number of clients on a background thread, wraps each accepted socket
 * in a Client, records it in clients and starts that client's receive thread. Listener callbacks
 * report open, accept, close and a failed open. broadCast writes one packet to each recorded
 * client in turn on the caller's thread. close closes every client and then the listening socket,
 * which makes the blocked accept throw and ends the accept loop.
 */
package com.lanveria.net;

import com.lanveria.entity.common.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * server for multi-clients to connect
 */
public class Server {
    private final int port;
    private ServerSocket serverSocket;
    private ServerListener mListener;
    private Thread mAcceptThread;
    /**
     * A copy-on-write set lets the accept thread add clients while other threads iterate over them
     * in broadCast or close; nothing in this class removes a client.
     */
    public Set<Client> clients = new CopyOnWriteArraySet<Client>();

    public Server(int port) {
        this.port = port;
    }

    public void setServerListener(ServerListener l) {
        mListener = l;
    }

    public void open() {
        try {
            Log.i("server.open,port:" + port);
            // If binding fails, for example because the port is in use, the catch reports
            // onConnectFailed and no accept thread is started.
            serverSocket = new ServerSocket(port);
            if (mListener != null)
                mListener.onOpen();
            startAccept();
        } catch (IOException e) {
            e.printStackTrace();
            if (serverSocket != null)
                try {
                    serverSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            if (mListener != null)
                mListener.onConnectFailed();
        }
    }

    public void close() {
        try {
            for (Client client : clients) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Closing the listening socket makes the blocked accept throw, which ends the accept
            // loop.
            serverSocket.close();
            if (mListener != null)
                mListener.onClose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAcceptThread = null;
    }

    public int getClientsNum() {
        return clients.size();
    }

    private void startAccept() {
        mAcceptThread = new Thread() {
            @Override
            public void run() {
                Log.i("服务端启动，开始监听客户端连接");
                while (true) {
                    try {
                        Socket socket = serverSocket.accept();
                        Log.i("收到连接:" + socket.getRemoteSocketAddress());
                        Client client = new Client(socket);
                        clients.add(client);

                        // onAccept runs before the receive thread starts, so the listener can set
                        // a SocketListener on the client before any data is read.
                        if (mListener != null)
                            mListener.onAccept(client);
                        client.startRecvThread();
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };
        mAcceptThread.start();
    }

    public interface ServerListener {
        public void onOpen();
        public void onClose();
        public void onConnectFailed();
        public void onAccept(Client client);
    }

    public void broadCast(Packet packet) {
        // Sends run one after another on the caller's thread; a failed send is reported to that
        // client's own listener and does not stop the loop.
        for (Client client : clients)
            client.send(packet);
    }

    public void broadCast(JSONObject obj) {
        broadCast(new Packet(obj));
    }
}
