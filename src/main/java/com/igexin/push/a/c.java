package com.igexin.push.a;

/**
 * Work unit that saves the string fields of k through the owner a.
 */
class c extends com.igexin.push.c.d {
	
	final a a_3;

	c(a owner) {
		this.a_3 = owner;
	}

	@Override
	public void a() {
		a_3.c(c);
	}
}
