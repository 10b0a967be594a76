/*
 * Declares an external SDK contract in which every operation takes an id and a data string and
 * returns an int.
 */
package com.lanveria.entity.common;

public interface IThirdPartySdk {
	
	public int pay(String id, String data);
	
	public int login(String id, String data);
	
	public int logout(String id, String data);
	
	public int friend(String id, String data);
	
	public int Share(String id, String data);
	
}
