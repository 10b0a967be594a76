/*
 * A task that writes the current k settings into the config table through its owner's row helpers,
 * using the database c inherited from com.igexin.push.c.d. It writes ids 4–19 and 23 as strings.
 * It writes 21 and 22 as blobs made by com.igexin.a.a.a.a.b from the k.y and k.z bytes with g.D.
 * a.f() is what schedules it.
 */
package com.igexin.push.a;

class f extends com.igexin.push.c.d {
	
	final a owner;

	f(a owner) {
		this.owner = owner;
	}

	@Override
	public void a() {
		owner.a(
				c, 4,
				String.valueOf(k.j));
		owner.a(c, 5,
				String.valueOf(k.k));
		owner.a(c, 6,
				String.valueOf(k.l));
		owner.a(c, 7,
				String.valueOf(k.m_2));
		owner.a(c, 8,
				String.valueOf(k.n));
		owner.a(c, 9,
				String.valueOf(k.o));
		owner.a(c, 10,
				String.valueOf(k.r));
		owner.a(c, 11,
				String.valueOf(k.s));
		owner.a(c, 12,
				String.valueOf(k.t));
		owner.a(c, 13,
				String.valueOf(k.p));
		owner.a(c, 14,
				String.valueOf(k.q));
		owner.a(c, 15,
				String.valueOf(k.h));
		owner.a(
				c, 16,
				String.valueOf(k.i));
		owner.a(c, 17,
				String.valueOf(k.u));
		owner.a(c, 18,
				String.valueOf(k.v));
		owner.a(c, 19,
				String.valueOf(k.w));

		owner.a(c, 21,
				com.igexin.a.a.a.a.b(k.y.getBytes(),
						com.igexin.push.core.g.D));
		owner.a(c, 22,
				com.igexin.a.a.a.a.b(k.z.getBytes(),
						com.igexin.push.core.g.D));

		owner.a(c, 23,
				String.valueOf(k.A));
	}
}
