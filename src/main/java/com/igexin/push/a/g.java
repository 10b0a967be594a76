package com.igexin.push.a;

/**
 * Work unit that saves the string fields of k through the owner a.
 */
class g extends com.igexin.push.c.d {
	
	/**
	 * Set once by the constructor; a() hands its work to this owner.
	 */
	final a owner;

	g(a owner) {
		this.owner = owner;
	}

	@Override
	public void a() {
		// The inherited c is passed on unchanged.
		owner.c(c);
	}
}
