/*
 * Getui push SDK stand-in (the SDK is served by no registry): com.igexin.push.core.g, the SDK's
 * shared state.
 */
package com.igexin.push.core;

public class g {

	/** The key of the encrypted config rows. */
	public static String D = "com.igexin.push.config";

	/** The SDK version last saved. */
	public static String P;

	/** The folder of the resource files. */
	public static String ag;
}
