/*
 * Reports a server's open, close and accept events to Lua, each tagged with the handle given at
 * construction. On accept it takes the next number from the shared counter LuaEvent.mClientHandle,
 * stores the client in LuaEvent.mClientMap and attaches a client listener. It then passes both
 * handles to NativeNet.onServerAccept.
 */
package com.lanveria.made;

import com.lanveria.net.Client;
import com.lanveria.net.Server;

class ServerListenerImpl implements Server.ServerListener {
	private final int handle;

	ServerListenerImpl(int handle) {
		this.handle = handle;
	}

	// NativeNet subscripted onServerOpen
	public void onOpen() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_int("onServerOpen", "handle", handle);
				AppActivity.call_lua("NativeNet.onServerOpen");
			}
		});
	}

	// NativeNet subscripted onServerClose
	public void onClose() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_int("onServerClose", "handle", handle);
				AppActivity.call_lua("NativeNet.onServerClose");
			}
		});
	}

	// NativeNet subscripted onServerAccept
	public void onAccept(Client client) {
		// The counter is raised before it is read, so if it was 4 the new client gets 5. The map
		// entry and listener are in place before Lua hears of the client.
		LuaEvent.mClientHandle++;
		final int client_handle = LuaEvent.mClientHandle;
		LuaEvent.mClientMap.put(client_handle, client);
		LuaEvent.SetClientListener(client, client_handle);
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_int("onServerAccept", "handle", handle);
				AppActivity.dict_set_int("onServerAccept", "client", client_handle);
				AppActivity.call_lua("NativeNet.onServerAccept");
			}
		});
	}

	@Override
	public void onConnectFailed() {
	}

}
