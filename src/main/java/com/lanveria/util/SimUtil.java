package com.lanveria.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.lanveria.made.AppActivity;

/**
 * The phone's SIM and device identities.
 */
public class SimUtil {

	/** getSimType: no SIM or an operator not known here. */
	public static final int SIM_UNKNOWN = 0;
	/** getSimType: China Mobile. */
	public static final int SIM_MOBILE = 1;
	/** getSimType: China Unicom. */
	public static final int SIM_UNICOM = 2;
	/** getSimType: China Telecom. */
	public static final int SIM_TELECOM = 3;

	/**
	 * The telephony calls below need the phone-state permission; without it the system throws a
	 * SecurityException.
	 */
	private static TelephonyManager getTelephony() {
		return (TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) AppActivity.mActivity.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	/** The subscriber id (IMSI) of the SIM; null without one. */
	public static String getSimOperator() {
		return getTelephony().getSubscriberId();
	}

	/** The phone number of the SIM, as far as the phone knows it. */
	public static String getPhoneNumbers() {
		return getTelephony().getLine1Number();
	}

	/**
	 * The SIM's operator, read from the country and network code the subscriber id starts with:
	 * SIM_MOBILE, SIM_UNICOM, SIM_TELECOM, or SIM_UNKNOWN.
	 */
	public static int getSimType() {
		String imsi = getSimOperator();
		if (imsi == null) {
			return SIM_UNKNOWN;
		}
		// An IMSI starts with the 3-digit country code (460 for China) and the 2-digit network
		// code; e.g. "460011234567890" starts with 46001 and gives SIM_UNICOM.
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46004")
				|| imsi.startsWith("46007") || imsi.startsWith("46008")) {
			return SIM_MOBILE;
		}
		if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009")) {
			return SIM_UNICOM;
		}
		if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
			return SIM_TELECOM;
		}
		// Foreign SIMs and network codes not listed above end here.
		return SIM_UNKNOWN;
	}

	/** The device id (IMEI). */
	public static String getDeviceId() {
		return getTelephony().getDeviceId();
	}
}
