/*
 * Forwards each broadcast packet, as trimmed text, to the Lua function NativeNet.onRecvBroadcast
 * on the Lua thread.
 */
package com.lanveria.made;

import com.lanveria.net.Broadcast;
import com.lanveria.net.Packet;

class BroadcastListenerImpl implements Broadcast.BroadcastListener {

	@Override
	public void receive(Packet pak) {
		// Converted on the receiving thread so the queued task holds only the string.
		final String packet = pak.toString().trim();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onRecvBroadcast", "packet", packet);
				AppActivity.call_lua("NativeNet.onRecvBroadcast");
			}
		});
	}

}
