package com.igexin.push.a;

/**
 * Work unit that saves the string fields of k through the owner a.
 */
class b extends com.igexin.push.c.d {
	
	final a a_2;

	b(a owner) {
		this.a_2 = owner;
	}

	@Override
	public void a() {
		a_2.c(c);
	}
}
