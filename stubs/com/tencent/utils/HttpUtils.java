/*
 * Stand-in for the QQ open SDK's com.tencent.utils.HttpUtils (no registry serves it): only the two
 * exceptions an IRequestListener hears.
 */
package com.tencent.utils;

public class HttpUtils {
	public static class HttpStatusException extends Exception {
		public HttpStatusException(String message) {
			super(message);
		}
	}

	public static class NetworkUnavailableException extends Exception {
		public NetworkUnavailableException(String message) {
			super(message);
		}
	}
}
