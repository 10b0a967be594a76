/*
 * Getui push SDK stand-in (the SDK is served by no registry): com.igexin.push.c.d, a work unit
 * that the executor com.igexin.a.a.b.d runs against the SDK's database.
 */
package com.igexin.push.c;

import android.database.sqlite.SQLiteDatabase;

public abstract class d {

	/** The database, set by the executor before it calls a(). */
	public SQLiteDatabase c;

	public abstract void a();
}
