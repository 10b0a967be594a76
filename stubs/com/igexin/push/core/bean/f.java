/*
 * Getui push SDK stand-in (the SDK is served by no registry): com.igexin.push.core.bean.f, the
 * resource set com.igexin.push.a.k.x, read by com.igexin.push.core.a.f from its JSON.
 */
package com.igexin.push.core.bean;

import java.util.Map;

import org.json.JSONObject;

public class f {

	private final JSONObject json;

	private final Map<String, e> resources;

	public f(JSONObject json, Map<String, e> resources) {
		this.json = json;
		this.resources = resources;
	}

	/** The JSON the set was read from. */
	public JSONObject a() {
		return json;
	}

	/** The resources by name. */
	public Map<String, e> b() {
		return resources;
	}
}
