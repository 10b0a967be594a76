/*
 * Holds one message as a string and converts it to and from UTF-8 bytes; getData prefixes the
 * bytes with a 4-byte big-endian length, which SocketBase.recv reads back with byte2int to find
 * the end of the frame.
 */
package com.lanveria.net;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * data to transmit
 */
public class Packet {
    private String content = null;

    public Packet(String string) {
        content = string;
    }

    public Packet(byte[] data) {
        content = new String(data, Charset.forName("UTF-8"));
    }

    public Packet(byte[] data, int len) {
        content = new String(data, 0, len, Charset.forName("UTF-8"));
    }

    public Packet(JSONObject jsonObject) {
        this(jsonObject.toString());
    }

    @Override
    public String toString() {
        return content;
    }

    public byte[] getData() {
        byte[] bytes = null;
        try {
            bytes = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int len = bytes.length;
        // For example, the content "end" is 3 bytes, so res is 7 bytes: 00 00 00 03 followed by
        // the three text bytes.
        byte[] res = new byte[len + 4];

        byte[] length = int2bytes(len);
        System.arraycopy(length, 0, res, 0, 4);
        System.arraycopy(bytes, 0, res, 4, len);
        return res;
    }

    public void setData(byte[] data) {
        content = new String(data, Charset.forName("UTF-8"));
    }

    /**
     * Big-endian order puts the most significant byte first; for example, 258 becomes 00 00 01 02.
     */
    public static byte[] int2bytes(int value) {
        byte[] res = new byte[4];
        res[0] = (byte) (value >> 24);
        res[1] = (byte) (value >> 16);
        res[2] = (byte) (value >> 8);
        res[3] = (byte) value;
        return res;
    }

    public static int byte2int(byte[] src) {
        // Masking each byte with 0xFF prevents sign extension, so a byte of 0x80 adds 128 instead
        // of a negative value.
        return (src[3] & 0xFF) | ((src[2] & 0xFF) << 8) | ((src[1] & 0xFF) << 16) | ((src[0] & 0xFF) << 24);
    }
}
