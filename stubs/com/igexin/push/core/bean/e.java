/*
 * Getui push SDK stand-in (the SDK is served by no registry): com.igexin.push.core.bean.e, a
 * resource kept as a file in the resource folder com.igexin.push.core.g.ag.
 */
package com.igexin.push.core.bean;

public class e {

	private final String file;

	public e(String file) {
		this.file = file;
	}

	/** The resource's file name. */
	public String c() {
		return file;
	}
}
