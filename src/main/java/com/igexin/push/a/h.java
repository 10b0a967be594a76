package com.igexin.push.a;

/**
 * Work unit that saves the resource set k.x as the encrypted row 20, or deletes the row when
 * k.x is null.
 */
class h extends com.igexin.push.c.d {
	
	final a a_8;

	h(a owner) {
		this.a_8 = owner;
	}

	@Override
	public void a() {
		if (k.x == null) {
			a_8.a(c, 20);
		} else {
			a_8.a(c, 20,
					com.igexin.a.a.a.a.b(k.x.a().toString().getBytes(),
							com.igexin.push.core.g.D));
		}
	}
}
