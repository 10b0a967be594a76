/*
 * Getui push SDK stand-in (the SDK is served by no registry): com.igexin.push.core.c.a, the
 * interface of a store kept in the SDK's database.
 */
package com.igexin.push.core.c;

import android.database.sqlite.SQLiteDatabase;

public interface a {

	void a(SQLiteDatabase db);

	/** Loads the store from the database. */
	void b(SQLiteDatabase db);

	/** Saves the store into the database. */
	void c(SQLiteDatabase db);
}
