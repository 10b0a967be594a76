package com.igexin.push.a;

/**
 * Work unit that saves the string fields of k through the owner a.
 */
class e extends com.igexin.push.c.d {
	
	final a a_5;

	e(a owner) {
		this.a_5 = owner;
	}

	@Override
	public void a() {
		a_5.c(c);
	}
}
