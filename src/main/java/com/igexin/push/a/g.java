package com.igexin.push.a;

/**
 * Work unit that saves the string fields of k through the owner a.
 */
class g extends com.igexin.push.c.d {
	
	final a a_7;

	g(a owner) {
		this.a_7 = owner;
	}

	@Override
	public void a() {
		a_7.c(c);
	}
}
