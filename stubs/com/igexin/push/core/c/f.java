/*
 * Getui push SDK stand-in (the SDK is served by no registry): com.igexin.push.core.c.f, which
 * keeps the SDK version last saved (com.igexin.push.core.g.P) and its time.
 */
package com.igexin.push.core.c;

public class f {

	private static f instance;

	private long time;

	public static f a() {
		if (instance == null) {
			instance = new f();
		}
		return instance;
	}

	/** Saves the SDK version. */
	public void b(String version) {
		com.igexin.push.core.g.P = version;
	}

	/** Sets the time of the saved version. */
	public void f(long time) {
		this.time = time;
	}
}
