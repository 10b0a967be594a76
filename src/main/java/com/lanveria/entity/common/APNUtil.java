package com.lanveria.entity.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanveria.made.AppActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class APNUtil {

	/**
	 * The name of the active network: "wifi", the access point name of a mobile network in lower
	 * case (for example "cmnet", "3gwap"), "mobile" when it names none, or "none" without a network.
	 */
	public static String getNetworkType() {
		// Needs AppActivity.mActivity, so this works only after the activity's onCreate.
		ConnectivityManager cm = (ConnectivityManager) AppActivity.mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// On a mobile network the extra info holds the access point name.
		String apn = info.getExtraInfo();
		if (apn == null) {
			return "mobile";
		}
		return apn.toLowerCase();
	}

	/** The first IPv4 address of this device that is not a loopback one; null when there is none. */
	public static String getLocalIpAddress() {
		try {
			// Interfaces and addresses are taken in the order the system lists them; the first
			// match wins.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// IPv6 addresses are skipped, so a device with only IPv6 gives null.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
