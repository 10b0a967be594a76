/*
 * Checks that k's static fields survive a save and a reload through the "config" table, and that
 * blobs there do not hold their text plainly. It also checks that lowering g.P discards a saved
 * record, and that one row can be deleted alone. fill and rows write and read the same 22 fields,
 * so snapshots of them can be compared.
 */
package com.igexin.push.a;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.igexin.push.core.g;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {

	@Before
	public void setUp() {
		com.igexin.a.a.b.d.a(RuntimeEnvironment.getApplication());
		g.P = "2.4.0.0";
	}

	/** The SDK's database, as the executor hands it to a work unit. */
	private static SQLiteDatabase db() {
		// out[0] is read as soon as a() returns, so db() gives null unless the work unit has run
		// by then.
		final SQLiteDatabase[] out = new SQLiteDatabase[1];
		com.igexin.a.a.b.d.c().a(new com.igexin.push.c.d() {
			@Override
			public void a() {
				out[0] = c;
			}
		}, false, true);
		return out[0];
	}

	/** Rows 1 to 19 and 21 to 23. */
	private static List<Object> rows() {
		// Positions 0 to 18 are rows 1 to 19 and positions 19 to 21 are rows 21 to 23, so
		// subList(3, 22) skips the first three rows.
		return Arrays.asList(k.e, k.f, k.g, k.j, k.k, k.l, k.m_2, k.n, k.o, k.r, k.s, k.t, k.p, k.q,
				k.h, k.i, k.u, k.v, k.w, k.y, k.z, k.A);
	}

	private static void fill(int n, boolean b) {
		// fill(10, true) gives e=10, f=11, g=12, t=13, h=14, i=15 and y="y10"; refilling with
		// another n and flipped flags makes a load that changed nothing fail the comparison.
		k.e = n; k.f = n + 1; k.g = n + 2L; k.t = n + 3; k.h = n + 4; k.i = n + 5;
		k.j = k.l = k.n = k.r = k.p = k.u = k.w = b;
		k.k = k.m_2 = k.o = k.s = k.q = k.v = k.A = !b;
		k.y = "y" + n; k.z = "z" + n;
	}

	private static void resources() throws Exception {
		k.x = com.igexin.push.core.a.f.a().a(new JSONObject("{\"icon\":\"icon.png\"}"));
	}

	@Test
	public void savedFieldsLoadBackEqualAndBlobsAreEncrypted() throws Exception {
		fill(10, true);
		resources();
		a.a().f();
		a.a().h();
		List<Object> saved = rows();
		fill(50, false);
		k.x = null;
		a.a().b(db());
		assertEquals(saved.subList(3, 22), rows().subList(3, 22));
		assertEquals("icon.png", k.x.b().get("icon").c());

		fill(20, false);
		a.a().b(); // work unit b: the owner's c(db)
		saved = rows();
		fill(50, true);
		a.a().b(db());
		assertEquals(saved.subList(0, 19), rows().subList(0, 19));

		Cursor blobs = db().rawQuery("select value from config where id in (20, 21, 22) order by id", null);
		String[] plain = { "icon.png", "y10", "z10" };
		for (String p : plain) {
			assertTrue(blobs.moveToNext());
			assertEquals(Cursor.FIELD_TYPE_BLOB, blobs.getType(0));
			// ISO-8859-1 maps each byte to one char, so any blob becomes a string that can be
			// searched.
			assertFalse(new String(blobs.getBlob(0), "ISO-8859-1").contains(p));
		}
		blobs.close();
	}

	@Test
	public void olderVersionDropsResources() throws Exception {
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "res");
		folder.mkdirs();
		File icon = new File(folder, "icon.png");
		icon.createNewFile();
		g.ag = folder.getPath();
		resources();
		a.a().h();
		g.P = "2.3.0.0";
		a.a().b(db());
		assertFalse(icon.exists());
		assertNull(k.x);
		assertEquals(0, count("id = 20"));
		assertEquals("2.4.0.0", g.P);
	}

	@Test
	public void deletesOneRow() {
		fill(1, true);
		a.a().c(db());
		a.a().a(db(), 5);
		assertEquals(0, count("id = 5"));
		assertEquals(18, count("id between 1 and 19"));
	}

	private static long count(String where) {
		return android.database.DatabaseUtils.queryNumEntries(db(), "config", where);
	}
}
