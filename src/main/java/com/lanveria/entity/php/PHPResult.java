package com.lanveria.entity.php;

/**
 * The outcome of a request to the PHP server: code 0 is success, -2 a failed exchange, -3 an
 * answer without success; json is the server's answer text.
 */
public class PHPResult {
	/**
	 * -1 means no outcome has been set yet.
	 */
	public int code = -1;
	public String json;
}
