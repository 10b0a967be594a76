/*
 * Getui push SDK stand-in (the SDK is served by no registry): com.igexin.push.core.a.f, which
 * reads a resource set from its JSON: an object giving each resource's name its file name.
 */
package com.igexin.push.core.a;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import com.igexin.push.core.bean.e;

public class f {

	private static f instance;

	public static f a() {
		if (instance == null) {
			instance = new f();
		}
		return instance;
	}

	public com.igexin.push.core.bean.f a(JSONObject json) {
		Map<String, e> resources = new HashMap<String, e>();
		Iterator<String> names = json.keys();
		while (names.hasNext()) {
			String name = names.next();
			resources.put(name, new e(json.optString(name)));
		}
		return new com.igexin.push.core.bean.f(json, resources);
	}
}
