package com.igexin.push.a;

/**
 * Work unit that saves the string fields of k through the owner a.
 */
class d extends com.igexin.push.c.d {
	
	final a a_4;

	d(a owner) {
		this.a_4 = owner;
	}

	@Override
	public void a() {
		a_4.c(c);
	}
}
