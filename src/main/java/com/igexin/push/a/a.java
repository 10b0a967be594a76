/*
 * Persists static settings held in fields of k to and from a SQLite table named config, one row
 * per numeric id. b(db) reads every row in id order and assigns each id's value to its k field:
 * ids 20–22 are read as blobs and the rest are parsed from strings. c(db) writes ids 1–19 back as
 * strings through the replace helper. The package-visible row helpers let task classes such as f
 * write rows on their own database. Methods b() through h() each hand a task built around this
 * single lazily created instance to com.igexin.a.a.b.d.c().a.
 */
package com.igexin.push.a;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

public class a implements com.igexin.push.core.c.a {
	
	private static a instance;
	
	public static a a()
	{
		if(instance == null)
		{
			instance = new a();
		}
		
		return instance;
	}

	public void b() {
		com.igexin.a.a.b.d.c().a(new b(this), false, true);
	}

	public void c() {
		com.igexin.a.a.b.d.c().a(new c(this), false, true);
	}
	
	public void d() {
		com.igexin.a.a.b.d.c().a(new d(this), false, true);
	}
	
	public void e() {
		com.igexin.a.a.b.d.c().a(new e(this), false, true);
	}
	
	public void f() {
		com.igexin.a.a.b.d.c().a(new f(this), false, true);
	}
	
	/**
	 * g() and h() pass the two flags in the opposite order (true, false) from b() through f().
	 */
	public void g() {
		com.igexin.a.a.b.d.c().a(new g(this), true, false);
	}
	
	public void h() {
		com.igexin.a.a.b.d.c().a(new h(this), true, false);
	}

	/**
	 * Does nothing for this table.
	 */
	@Override
	public void a(SQLiteDatabase db) {
	}

	/**
	 * The key is bound as a selection argument, so the row with id equal to key is removed without
	 * building SQL text.
	 */
	final void a(SQLiteDatabase db, int key) {
		db.delete(
				"config",
				"id = ?",
				new String[] { String.valueOf(key) });
	}

	/**
	 * replace inserts the row or overwrites the row with the same id.
	 */
	void a(SQLiteDatabase db, int key, String value) {
		ContentValues values = new ContentValues();

		values.put("id", key);
		values.put("value", value);

		db.replace("config", null, values);
	}

	/**
	 * Same as the String overload but stores raw bytes, which b(db) reads back with getBlob for
	 * ids 21 and 22.
	 */
	void a(SQLiteDatabase db, int key, byte[] value) {
		ContentValues values = new ContentValues();

		values.put("id", key);
		values.put("value", value);
		db.replace("config", null, values);
	}

	@Override
	public void b(SQLiteDatabase db) {
		Cursor config = null;
		try {
			// Ordering by id means rows are applied in ascending id order.
			config = db.rawQuery("select id, value from config order by id", null);
			if (config != null) {
				while (config.moveToNext()) {
					int id = config.getInt(0);
					String strValue = null;
					byte[] blobValue = null;
					// 20、21、22 以加密的 blob 形式保存，其余为字符串
					if (id == 20
							|| id == 22
							|| id == 21) {
						blobValue = config.getBlob(1);
					} else
						strValue = config.getString(1);

					switch (id) {
					case 1:
						// Writers store String.valueOf of each field, so a null Integer became the
						// text "null"; for example, k.e null is written as "null" and read back as
						// null.
						k.e = strValue.equals("null") ? null
								: new Integer(strValue);

						break;
					case 2:
						k.f = strValue.equals("null") ? null
								: new Integer(strValue);
						break;
					case 3:
						k.g = strValue.equals("null") ? null
								: new Long(strValue);
						break;

					case 4:
						// For primitive fields the text "null" leaves the current value untouched;
						// any other text goes through new Boolean, which gives true only for
						// "true" ignoring case, so "yes" reads as false.
						if (!strValue.equals("null"))
							k.j = new Boolean(
									strValue).booleanValue();
						break;
					case 5:
						if (!strValue.equals("null"))
							k.k = new Boolean(
									strValue).booleanValue();
						break;
					case 6:
						if (!strValue.equals("null"))
							k.l = new Boolean(
									strValue).booleanValue();
						break;
					case 7:
						if (!strValue.equals("null"))
							k.m_2 = new Boolean(
									strValue).booleanValue();
						break;
					case 8:
						if (!strValue.equals("null"))
							k.n = new Boolean(
									strValue).booleanValue();
						break;
					case 9:
						if (!strValue.equals("null"))
							k.o = new Boolean(
									strValue).booleanValue();
						break;
					case 10:
						if (!strValue.equals("null"))
							k.r = new Boolean(
									strValue).booleanValue();
						break;
					case 11:
						if (!strValue.equals("null"))
							k.s = new Boolean(
									strValue).booleanValue();
						break;
					case 12:
						if (!strValue.equals("null"))
							k.t = new Long(
									strValue).longValue();
						break;
					case 13:
						if (!strValue.equals("null"))
							k.p = new Boolean(
									strValue).booleanValue();
						break;
					case 14:
						if (!strValue.equals("null"))
							k.q = new Boolean(
									strValue).booleanValue();
						break;
					case 15:
						if (!strValue.equals("null"))
							k.h = strValue.equals("null") ? null
									: new Integer(strValue);
						break;
					case 16:
						if (!strValue.equals("null"))
							k.i = strValue.equals("null") ? null
									: new Integer(strValue);
						break;
					case 17:
						if (!strValue.equals("null"))
							k.u = new Boolean(
									strValue).booleanValue();
						break;
					case 18:
						if (!strValue.equals("null"))
							k.v = new Boolean(
									strValue).booleanValue();
						break;
					case 19:
						if (!strValue.equals("null"))
							k.w = new Boolean(
									strValue).booleanValue();
						break;
					case 20:
						if (blobValue != null) {
							// The blob and com.igexin.push.core.g.D go through
							// com.igexin.a.a.a.a.a; the resulting bytes become a String, are
							// parsed as JSON and are handed to com.igexin.push.core.a.f.a().a to
							// produce k.x.
							String xml = new String(com.igexin.a.a.a.a.a(
									blobValue,
									com.igexin.push.core.g.D));
							if (xml != null) {
								k.x = com.igexin.push.core.a.f.a().a(
										new JSONObject(xml));
							}
						}
						break;
					case 21:
						if (blobValue != null) {
							k.y = new String(com.igexin.a.a.a.a.a(
									blobValue,
									com.igexin.push.core.g.D));
						}
						break;
					case 22:
						if (blobValue != null) {

							k.z = new String(com.igexin.a.a.a.a.a(
									blobValue,
									com.igexin.push.core.g.D));
						}
						break;
					case 23:
						if (!strValue.equals("null"))
							k.A = new Boolean(
									strValue).booleanValue();
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception e) {

		} finally {
			// Closed in finally, so the cursor is released even when parsing a row throws and the
			// empty catch ends the loop early.
			if (config != null)
				config.close();
		}
		
		if(!"2.4.0.0".equals(com.igexin.push.core.g.P)) {
			if(k.x != null) {
				if(k.x.b().size() > 0) {
					// 删除资源对应的本地文件
					Iterator itor = k.x.b().keySet().iterator();
					while(itor.hasNext()) {
						com.igexin.push.core.bean.e resource = (com.igexin.push.core.bean.e) k.x.b().get(itor.next());
						String name = resource.c();
						// The file path is the g.ag directory joined with the resource's c() name
						// by a slash; for example, directory "/d" and name "x" give "/d/x".
						String path = com.igexin.push.core.g.ag + "/" + name;
						File f = new File(path);
						if(f.exists()) {
							f.delete();
						}
					}
				}
				//删除资源信息
				k.x = null;
				h();
			}
			
			com.igexin.push.core.c.f.a().b("2.4.0.0");
			com.igexin.push.core.c.f.a().f(0L);
		}
	}

	@Override
	public void c(SQLiteDatabase db) {
		// A null k.e, k.f or k.g is stored as the text "null", which b(db) maps back to null.
		a(
				db,
				1,
				String.valueOf(k.e));
		a(
				db,
				2,
				String.valueOf(k.f));
		a(
				db,
				3,
				String.valueOf(k.g));
		a(db, 4,
				String.valueOf(k.j));
		a(db, 5,
				String.valueOf(k.k));
		a(db, 6,
				String.valueOf(k.l));
		a(db, 7,
				String.valueOf(k.m_2));
		a(db, 8,
				String.valueOf(k.n));
		a(db, 9,
				String.valueOf(k.o));
		a(db, 10,
				String.valueOf(k.r));
		a(db, 11,
				String.valueOf(k.s));
		a(db, 12,
				String.valueOf(k.t));
		a(db, 13,
				String.valueOf(k.p));
		a(db, 14,
				String.valueOf(k.q));
		a(db, 15,
				String.valueOf(k.h));
		a(
				db,
				16,
				String.valueOf(k.i));
		a(db, 17,
				String.valueOf(k.u));
		a(db, 18,
				String.valueOf(k.v));
		a(db, 19,
				String.valueOf(k.w));
	}
}
