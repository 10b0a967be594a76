package com.lanveria.made;

/**
 * Message codes LuaEvent sends to AppGame's handler. Each must differ from every case label of
 * AppGame.onHandleMessage and HandMachine.handle, so the message reaches HandMachine's listeners.
 */
public class SMSG {
	/**
	 * A new code must also stay clear of those case labels.
	 */
	public static final int kFBLogin = 140;
}
