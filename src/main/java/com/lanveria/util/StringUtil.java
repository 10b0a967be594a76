package com.lanveria.util;

public class StringUtil {

	/** Writes every character above 0x7f as a \\uXXXX escape (lower-case hex) and keeps the rest. */
	public static String nonAsciiToUnicode(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > 0x7f) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
