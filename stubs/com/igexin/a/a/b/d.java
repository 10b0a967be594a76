/*
 * Getui push SDK stand-in (the SDK is served by no registry): com.igexin.a.a.b.d, the executor
 * that runs work units against the SDK's database, which holds the table "config".
 */
package com.igexin.a.a.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class d {

	private static d instance;

	private static SQLiteOpenHelper helper;

	public static d c() {
		if (instance == null) {
			instance = new d();
		}
		return instance;
	}

	/** Sets the context the SDK's database lives in; whoever starts the push store calls it. */
	public static void a(Context context) {
		helper = new SQLiteOpenHelper(context, "getui.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table if not exists config (id integer primary key, value text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Runs the unit at once on the calling thread. The stand-in keeps no queue, so the SDK's two
	 * scheduling flags change nothing here.
	 */
	public void a(com.igexin.push.c.d unit, boolean flag1, boolean flag2) {
		unit.c = helper.getWritableDatabase();
		unit.a();
	}
}
