package com.igexin.push.a;

/**
 * Work unit that saves the resource set k.x as the encrypted row 20, or deletes the row when
 * k.x is null.
 */
class h extends com.igexin.push.c.d {
	
	final a owner;

	h(a owner) {
		this.owner = owner;
	}

	@Override
	public void a() {
		// A null set removes row 20, so no stale value stays stored.
		if (k.x == null) {
			owner.a(c, 20);
		} else {
			// The set is stored as the bytes of its a() text, encrypted with g.D.
			owner.a(c, 20,
					com.igexin.a.a.a.a.b(k.x.a().toString().getBytes(),
							com.igexin.push.core.g.D));
		}
	}
}
