package com.lanveria.net;

import static com.lanveria.GameHost.awaitLua;
import static com.lanveria.GameHost.dict;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lanveria.GameHost;
import com.lanveria.engine.ShadowAppActivity;
import com.lanveria.entity.common.APNUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

/** Issue 8: LAN play through LuaEvent, on loopback only. */
@RunWith(RobolectricTestRunner.class)
public class LanPlayTest {
	private int server, client, accepted;

	@Before
	public void setUp() {
		ShadowAppActivity.reset(); // the engine's record outlives a test here
		GameHost.launch();
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Waits until the engine got that call n times. */
	private static void awaitCalls(String name, int n) {
		long end = System.currentTimeMillis() + 10000;
		while (Collections.frequency(ShadowAppActivity.calls(), name) < n) {
			assertTrue("no call " + n + " of " + name, System.currentTimeMillis() < end);
			GameHost.idle();
			GameHost.sleep(10);
		}
	}

	/** NewServer on a free port, then NewClient to it; both sides connected. */
	private void connect() throws Exception {
		int port = freePort();
		dict("NewServer").put("port", port);
		LuaEvent.NewServer();
		server = (Integer) dict("NewServer").get("handle");
		awaitLua("NativeNet.onServerOpen");
		assertEquals(server, dict("onServerOpen").get("handle"));
		dict("NewClient").put("ip", "127.0.0.1");
		dict("NewClient").put("port", port);
		LuaEvent.NewClient();
		client = (Integer) dict("NewClient").get("handle");
		awaitLua("NativeNet.onClientConnect");
		assertEquals(client, dict("onClientConnect").get("handle"));
		awaitLua("NativeNet.onServerAccept");
		assertEquals(server, dict("onServerAccept").get("handle"));
		accepted = (Integer) dict("onServerAccept").get("client");
	}

	private static int call(String function, Object handle) {
		dict(function).put("handle", handle);
		if (function.equals("DelServer")) LuaEvent.DelServer();
		else if (function.equals("DelClient")) LuaEvent.DelClient();
		else LuaEvent.ClientSend();
		return (Integer) dict(function).get("result");
	}

	@Test
	public void newServerOpensAndAcceptsAClient_noPortOpensNothing() throws Exception {
		LuaEvent.NewServer();
		assertEquals(0, dict("NewServer").get("result"));
		assertFalse(dict("NewServer").containsKey("handle"));
		connect();
		GameHost.drainLuaThread();
		assertEquals(1, Collections.frequency(ShadowAppActivity.calls(), "NativeNet.onServerOpen"));
	}

	@Test
	public void newClientToAClosedPortGivesClientError() throws Exception {
		dict("NewClient").put("ip", "127.0.0.1");
		dict("NewClient").put("port", freePort());
		LuaEvent.NewClient();
		awaitLua("NativeNet.onClientError");
		assertEquals(dict("NewClient").get("handle"), dict("onClientError").get("handle"));
		assertFalse(ShadowAppActivity.calls().contains("NativeNet.onClientConnect"));
	}

	@Test
	public void clientSendReachesTheOtherSideBothWays() throws Exception {
		connect();
		dict("ClientSend").put("packet", "hello server");
		assertEquals(1, call("ClientSend", client));
		awaitCalls("NativeNet.onClientRecv", 1);
		assertEquals(accepted, dict("onClientRecv").get("handle"));
		assertEquals("hello server", dict("onClientRecv").get("packet"));
		dict("ClientSend").put("packet", "hello client");
		assertEquals(1, call("ClientSend", accepted));
		awaitCalls("NativeNet.onClientRecv", 2);
		assertEquals(client, dict("onClientRecv").get("handle"));
		assertEquals("hello client", dict("onClientRecv").get("packet"));
		assertEquals(0, call("ClientSend", 42));
	}

	@Test
	public void delClientAndDelServerClose() throws Exception {
		connect();
		assertEquals(1, call("DelClient", client));
		awaitCalls("NativeNet.onClientClose", 1);
		assertEquals(client, dict("onClientClose").get("handle"));
		assertEquals(0, call("DelClient", client));
		assertEquals(1, call("DelServer", server));
		awaitLua("NativeNet.onServerClose");
		assertEquals(server, dict("onServerClose").get("handle"));
		assertEquals(0, call("DelServer", server));
	}

	@Test
	public void recvBroadcastRelaysDatagramsUntilStopped() throws Exception {
		DatagramSocket probe = new DatagramSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		dict("StartRecvBroadcast").put("port", port);
		LuaEvent.StartRecvBroadcast();
		byte[] data = "{\"ip\":\"127.0.0.1\",\"port\":4321}".getBytes("UTF-8");
		try (DatagramSocket out = new DatagramSocket()) {
			out.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), port));
		}
		awaitLua("NativeNet.onRecvBroadcast");
		assertEquals(new String(data, "UTF-8"), dict("onRecvBroadcast").get("packet"));
		LuaEvent.StopRecvBroadcast();
		assertEquals(0, shadowOf(wifi()).getActiveLockCount());
		for (long end = System.currentTimeMillis() + 5000; ; GameHost.sleep(10)) {
			try {
				new DatagramSocket(port).close(); // the port was given back
				break;
			} catch (BindException e) {
				assertTrue(System.currentTimeMillis() < end);
			}
		}
	}

	@Test
	public void broadcastAnnouncesAddressPortAndModelThenClosing() throws Exception {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007F; // 127.0.0.1, broadcasts go to 127.255.255.255
		dhcp.netmask = 0x000000FF; // 255.0.0.0
		shadowOf(wifi()).setDhcpInfo(dhcp);
		try (DatagramSocket in = new DatagramSocket(0)) {
			in.setSoTimeout(5000);
			dict("StartBroadcast").put("port", 4321);
			dict("StartBroadcast").put("cast_port", in.getLocalPort());
			try {
				LuaEvent.StartBroadcast();
				JSONObject json = receive(in);
				assertEquals(APNUtil.getLocalIpAddress(), json.optString("ip", null));
				assertEquals(4321, json.getInt("port"));
				assertEquals(Build.MODEL, json.getString("name"));
			} finally {
				LuaEvent.StopBroadcast();
			}
			JSONObject json = receive(in);
			while (!json.has("closing")) {
				json = receive(in);
			}
			assertTrue(json.getBoolean("closing"));
		}
	}

	private static WifiManager wifi() {
		return (WifiManager) AppActivity.mActivity.getSystemService(Context.WIFI_SERVICE);
	}

	private static JSONObject receive(DatagramSocket in) throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
		in.receive(p);
		assertTrue(p.getAddress().isLoopbackAddress());
		return new JSONObject(new String(p.getData(), 0, p.getLength(), "UTF-8"));
	}
}
