/*
 * Bridges one socket's events to Lua. Each handled callback queues a task on the Lua thread that
 * writes this socket's handle, and any payload or error code, into a dictionary named after the
 * event. It then calls the matching NativeNet function. onSend does nothing.
 */
package com.lanveria.made;

import com.lanveria.net.Packet;
import com.lanveria.net.SocketBase;

class SocketListenerImpl implements SocketBase.SocketListener {
	/**
	 * Fixed for the listener's lifetime and sent as handle with every event.
	 */
	private final int handle;

	SocketListenerImpl(int handle) {
		this.handle = handle;
	}

	// NativeNet subscripted onClientOpen
	public void onOpen() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_int("onClientOpen", "handle", handle);
				AppActivity.call_lua("NativeNet.onClientOpen");
			}
		});
	}

	// NativeNet subscripted onClientClose
	public void onClose() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_int("onClientClose", "handle", handle);
				AppActivity.call_lua("NativeNet.onClientClose");
			}
		});
	}

	// no subscriptor of onClientSend
	public void onSend(Packet pak) {
	}

	// NativeNet subscripted onClientRecv
	public void onRecv(final Packet packet) {
		// Converted and trimmed on the receiving thread, so the queued task captures only the text
		// and not the packet.
		final String pak = packet.toString().trim();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_int("onClientRecv", "handle", handle);
				// Handle and packet text share the onClientRecv dictionary, and both are set
				// before the Lua call.
				AppActivity.dict_set_string("onClientRecv", "packet", pak);
				AppActivity.call_lua("NativeNet.onClientRecv");
			}
		});
	}

	// NativeNet subscripted onClientConnect
	public void onConnect() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				// Connect carries only the handle.
				AppActivity.dict_set_int("onClientConnect", "handle", handle);
				AppActivity.call_lua("NativeNet.onClientConnect");
			}
		});
	}

	// NativeNet subscripted onClientError
	public void onError(final int error) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_int("onClientError", "handle", handle);
				// The error is forwarded as a raw integer next to the handle.
				AppActivity.dict_set_int("onClientError", "error", error);
				AppActivity.call_lua("NativeNet.onClientError");
			}
		});
	}

}
