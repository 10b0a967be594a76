package com.lanveria.entity.common.utils;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Builds a JSON object from a map; toString gives it as text.
 */
public class JsonUtil {

	private TreeMap<String, Object> mMap;

	public JsonUtil(TreeMap<String, Object> map) {
		mMap = map;
	}

	@Override
	public String toString() {
		// A new object is built on each call, so the text follows later changes to the map.
		return new JSONObject(mMap).toString();
	}
}
