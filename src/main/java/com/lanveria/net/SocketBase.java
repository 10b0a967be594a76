/*
 * Shared TCP transport for Client: it owns one socket and its streams, frames outgoing packets
 * with Packet.getData and parses incoming frames in recv. connect makes up to three attempts on a
 * background thread, and startRecvThread runs a thread that calls recv in a loop until it gets the
 * endPacket or errorPacket sentinel, with each complete packet reported through onRecv. The
 * streams must be set by setSocket or by a successful connect before send or recv is used.
 * SocketListener callbacks run on the thread where the event occurs: the connect thread, the
 * receive thread or the sender's thread.
 */
package com.lanveria.net;

import com.lanveria.entity.common.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * base class for transfer data
 */
public class SocketBase {
    /** packet of nothing received */
    public static Packet emptyPacket = new Packet("empty");
    /** packet of terminating */
    public static Packet endPacket = new Packet("end");
    /** packet of error */
    public static Packet errorPacket = new Packet("error");
    /** error when send data */
    public static final int ERROR_SEND = 1;
    /** error when recv data */
    public static final int ERROR_RECV = 2;
    /** error when open socket */
    public static final int ERROR_OPEN = 3;
    /** error when connect to server */
    public static final int ERROR_CONNECT = 4;
    /** error when disconnect */
    public static final int ERROR_DISCONNECT = 5;

    /**
     * Null until open, setSocket or connect provides a socket; close sets it back to null, which
     * also ends the connect loop at its next check.
     */
    protected Socket mSocket;

    /** listener to get some states */
    protected SocketListener mSocketListener;
    private InputStream in;
    private OutputStream out;
    private Thread mThread;

    /**
     * closes the current socket and creates a new unconnected one
     */
    public void open() {
        // close runs first, so any previous socket is shut down and onClose fires before the new,
        // unconnected socket replaces it.
        close();
        mSocket = new Socket();
    }

    public void setSocket(Socket socket) {
        mSocket = socket;
        if (mSocket != null) {
            try {
                Log.i("开始从客户端读取数据");
                in = socket.getInputStream();
                out = socket.getOutputStream();
                Log.i("获取客户端输入输出流成功");
            } catch (IOException e) {
                e.printStackTrace();
                // Client's socket constructor calls setSocket before a listener can be set, so in
                // that path a stream failure is only logged.
                if (mSocketListener != null)
                    mSocketListener.onError(ERROR_OPEN);
            }
        }
    }

    public void setSocketListener(SocketListener listener) {
        mSocketListener = listener;
    }

    public void close() {
        if (mSocket != null) {
            try {
                // Input and output are shut down separately, with each failure logged and ignored,
                // so close always goes on to close the socket and fire onClose.
                mSocket.shutdownInput();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mSocket.shutdownOutput();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mSocketListener != null)
                mSocketListener.onClose();

            mSocket = null;
        }
        // This only clears the reference; a running receive thread ends when its next read fails
        // on the closed socket.
        mThread = null;
    }

    public void connect(String ip, int port) {
        final InetSocketAddress address = new InetSocketAddress(ip, port);
        new Thread() {
            @Override
            public void run() {
                // The check times-- > 0 allows three attempts, with times at 2, 1 and 0 inside the
                // loop; the first attempt reuses the socket from open, and the next two create new
                // sockets.
                int times = 3;
                boolean connected = false;
                while (times-- > 0 && mSocket != null) {
                    try {
                        if (times < 2) // a socket that failed to connect cannot try again
                            mSocket = new Socket();
                        // Both the connect and every later read time out after 500 ms, and the
                        // read timeout is what lets the receive loop keep polling.
                        mSocket.setSoTimeout(500);
                        mSocket.connect(address, 500);

                        in = mSocket.getInputStream();
                        out = mSocket.getOutputStream();
                        if (mSocketListener != null)
                            mSocketListener.onConnect();
                        startRecvThread();
                        connected = true;
                        break;
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reported once, after three failed attempts, or if close cleared the socket
                // before a connection was made.
                if (!connected && mSocketListener != null)
                    mSocketListener.onError(ERROR_CONNECT);
            }
        }.start();
    }

    public void startRecvThread() {
        if (mThread != null)
            mThread.stop();

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Packet packet;
                    while (true) {
                        // Reset each round so that a read timeout, which leaves packet unchanged,
                        // counts as nothing received and the loop polls again.
                        packet = emptyPacket;
                        try{
                            packet = recv();
                        } catch (SocketTimeoutException e){
                            // read timed out, keep polling
                        }
                        // Identity checks against the sentinels returned by recv: end of stream
                        // and a bad frame both report ERROR_DISCONNECT and end the thread, while
                        // every other packet has already gone to onRecv inside recv.
                        if (packet == endPacket) {
                            if (mSocketListener != null)
                                mSocketListener.onError(ERROR_DISCONNECT);
                            break;
                        } else if (packet == errorPacket) {
                            if (mSocketListener != null)
                                mSocketListener.onError(ERROR_DISCONNECT);
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (mSocketListener != null)
                        mSocketListener.onError(ERROR_DISCONNECT);
                }
                catch(Exception e)
                {
                    if (mSocketListener != null)
                        mSocketListener.onError(ERROR_DISCONNECT);
                }
            }
        });
        mThread.start();
    }

    /**
     * Serializes writers so that frames sent from different threads never interleave on the output
     * stream.
     */
    private final Object lock_write = new Object();

    public void send(Packet packet) {
        synchronized (lock_write) {
            try {
                // The 4-byte length header and the body are written in a single write call.
                out.write(packet.getData());
                if (mSocketListener != null)
                    mSocketListener.onSend(packet);
            } catch (IOException e) {
                e.printStackTrace();
                if (mSocketListener != null)
                    mSocketListener.onError(ERROR_SEND);
            }
        }
    }

    public Packet recv() throws IOException {
        Packet packet;

        byte[] head = new byte[4];
        // A timeout before any header byte arrives escapes to the caller as
        // SocketTimeoutException; once a byte has arrived, the loop below ignores timeouts until
        // the header is complete.
        int headlength = in.read(head);
        // For example, if the first read returns 1 byte, the loop reads up to 3 more at offset 1;
        // an end of stream here leaves a short header, which falls through to errorPacket.
        while (headlength > 0 && headlength < 4) {
            try {
                int len = in.read(head, headlength, 4 - headlength);
                if (len == -1)
                    break;
                headlength += len;
            } catch (SocketTimeoutException e) {
                // a packet begun is read on to its end
            }
        }
        if (headlength == 4) {
            int length = Packet.byte2int(head);
            // A negative length means the top bit of the header was set, which is treated as a
            // corrupt frame.
            if (length < 0) {
                Log.i("包体长度不对:" + length);
                packet = errorPacket;
            } else if (length == 0) {
                packet = emptyPacket;
            } else {
                // The buffer is capped at 8192 bytes, so a large announced length is not allocated
                // in one piece; for example, a length of 20000 is read in chunks of at most 8192,
                // 8192 and 3616 bytes.
                int chunkSize = Math.min(length, 8192);
                ByteArrayOutputStream body = new ByteArrayOutputStream(chunkSize);
                byte[] buffer = new byte[chunkSize];
                int lengthRead = 0;
                boolean ended = false;
                while (lengthRead < length) {
                    int len;
                    try {
                        // Each read asks for no more than the bytes still missing, so it never
                        // consumes the next frame's header.
                        len = in.read(buffer, 0, Math.min(buffer.length, length - lengthRead));
                    } catch (SocketTimeoutException e) {
                        continue; // a packet begun is read on to its end
                    }
                    // If the stream ends partway through the body, the partial body is dropped and
                    // the caller sees endPacket.
                    if (len == -1) {
                        ended = true;
                        break;
                    }
                    body.write(buffer, 0, len);
                    lengthRead += len;
                }
                if (ended) {
                    packet = endPacket;
                } else {
                    packet = new Packet(body.toByteArray());
                    // onRecv fires here on the reading thread, and only for complete non-empty
                    // bodies; empty frames and sentinels are not reported.
                    if (mSocketListener != null)
                        mSocketListener.onRecv(packet);
                }
            }
        } else if (headlength == -1) {
            // read returned -1 before any header byte arrived, meaning the peer closed the
            // connection.
            packet = endPacket;
        } else {
            Log.i("包头长度不对:" + headlength);
            packet = errorPacket;
        }

        return packet;
    }

    public interface SocketListener {
        public void onOpen();

        public void onClose();

        public void onRecv(Packet packet);

        public void onSend(Packet packet);

        public void onError(int error);

        public void onConnect();
    }
}
