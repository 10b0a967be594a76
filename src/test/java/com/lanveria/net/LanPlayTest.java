/*
 * Drives LAN play through LuaEvent over loopback: TCP servers and clients addressed by integer
 * handles, sends and closes, and UDP broadcast receiving and announcing; it also tests the Packet,
 * Client, Server and Broadcast classes directly. The jobs answer at once in their own
 * dictionaries. Connection events arrive later as NativeNet calls recorded by ShadowAppActivity,
 * so tests wait for those calls with awaitLua or awaitCalls before reading the event dictionaries.
 * connect fills the server, client and accepted handles, which the send and close tests then use.
 */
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

import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Issue 8: LAN play through LuaEvent, on loopback only. */
@RunWith(RobolectricTestRunner.class)
public class LanPlayTest {
	/**
	 * Handles set by connect: server is the listener, client the connecting side, and accepted the
	 * server-side end of that same connection.
	 */
	private int server, client, accepted;

	@Before
	public void setUp() {
		ShadowAppActivity.reset(); // the engine's record outlives a test here
		GameHost.launch();
	}

	private static int freePort() throws Exception {
		// Binding port 0 gets a free port from the system; the socket is closed before returning,
		// so the port is only likely to stay free.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Waits until the engine got that call n times. */
	private static void awaitCalls(String name, int n) {
		// Ten-second deadline; between checks the loop idles the main looper and sleeps 10 ms so
		// posted calls can land.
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
		// NewServer answers with a handle at once, but the open is reported later through
		// onServerOpen, which carries the same handle.
		dict("NewServer").put("port", port);
		LuaEvent.NewServer();
		server = (Integer) dict("NewServer").get("handle");
		awaitLua("NativeNet.onServerOpen");
		assertEquals(server, dict("onServerOpen").get("handle"));
		dict("NewClient").put("ip", "127.0.0.1");
		dict("NewClient").put("port", port);
		// The client reports its connection and the server its accept as separate events; both are
		// awaited, and onServerAccept gives the handle of the accepted end.
		LuaEvent.NewClient();
		client = (Integer) dict("NewClient").get("handle");
		awaitLua("NativeNet.onClientConnect");
		assertEquals(client, dict("onClientConnect").get("handle"));
		awaitLua("NativeNet.onServerAccept");
		assertEquals(server, dict("onServerAccept").get("handle"));
		accepted = (Integer) dict("onServerAccept").get("client");
	}

	/**
	 * Any name other than DelServer or DelClient is sent as ClientSend; each job answers 1 or 0 in
	 * result.
	 */
	private static int call(String function, Object handle) {
		dict(function).put("handle", handle);
		if (function.equals("DelServer")) LuaEvent.DelServer();
		else if (function.equals("DelClient")) LuaEvent.DelClient();
		else LuaEvent.ClientSend();
		return (Integer) dict(function).get("result");
	}

	@Test
	public void newServerOpensAndAcceptsAClient_noPortOpensNothing() throws Exception {
		// With no port in the dictionary, NewServer reports 0 and hands out no handle.
		LuaEvent.NewServer();
		assertEquals(0, dict("NewServer").get("result"));
		assertFalse(dict("NewServer").containsKey("handle"));
		connect();
		// After draining, onServerOpen must have come exactly once, so the failed call opened
		// nothing.
		GameHost.drainLuaThread();
		assertEquals(1, Collections.frequency(ShadowAppActivity.calls(), "NativeNet.onServerOpen"));
	}

	@Test
	public void newClientToAClosedPortGivesClientError() throws Exception {
		dict("NewClient").put("ip", "127.0.0.1");
		// A freshly freed port has no listener, so the connection fails; onClientError must carry
		// the handle NewClient returned, and no connect event may appear.
		dict("NewClient").put("port", freePort());
		LuaEvent.NewClient();
		awaitLua("NativeNet.onClientError");
		assertEquals(dict("NewClient").get("handle"), dict("onClientError").get("handle"));
		assertFalse(ShadowAppActivity.calls().contains("NativeNet.onClientConnect"));
	}

	@Test
	public void clientSendReachesTheOtherSideBothWays() throws Exception {
		connect();
		// A packet sent on the client handle arrives on the accepted handle, and the reply sent on
		// the accepted handle arrives on client; both directions use onClientRecv, so the calls
		// are counted.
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
		// An unknown handle is refused with 0.
		assertEquals(0, call("ClientSend", 42));
	}

	@Test
	public void delClientAndDelServerClose() throws Exception {
		connect();
		// Closing succeeds only once: a second call on the same handle returns 0, for clients and
		// servers alike.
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
		// A free UDP port is found by binding a socket to port 0 and releasing it.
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
		// Stopping must leave no Wi-Fi lock held and must free the port; the loop retries binding
		// for up to five seconds until it succeeds.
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
		// The fake Wi-Fi network puts the device on loopback, so a local socket can catch the
		// announcements.
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007F; // 127.0.0.1, broadcasts go to 127.255.255.255
		dhcp.netmask = 0x000000FF; // 255.0.0.0
		shadowOf(wifi()).setDhcpInfo(dhcp);
		try (DatagramSocket in = new DatagramSocket(0)) {
			// A five-second timeout makes receive fail rather than hang when no announcement
			// comes.
			in.setSoTimeout(5000);
			dict("StartBroadcast").put("port", 4321);
			dict("StartBroadcast").put("cast_port", in.getLocalPort());
			try {
				LuaEvent.StartBroadcast();
				// The announcement sent to cast_port is JSON holding the local address, the game
				// port as port and the device model as name.
				JSONObject json = receive(in);
				assertEquals(APNUtil.getLocalIpAddress(), json.optString("ip", null));
				assertEquals(4321, json.getInt("port"));
				assertEquals(Build.MODEL, json.getString("name"));
			} finally {
				// Stopping in finally keeps a failed assertion from leaving the announcer running.
				LuaEvent.StopBroadcast();
			}
			// Announcements sent before the stop may still be queued, so they are skipped until
			// one with closing arrives; that value must be true.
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

	/**
	 * Reads one datagram of at most 1024 bytes, checks it came from a loopback address and parses
	 * it as JSON.
	 */
	private static JSONObject receive(DatagramSocket in) throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
		in.receive(p);
		assertTrue(p.getAddress().isLoopbackAddress());
		return new JSONObject(new String(p.getData(), 0, p.getLength(), "UTF-8"));
	}

	@Test
	public void packetOfBytesAndLengthReadsThatManyBytesAsUtf8() throws Exception {
		byte[] data = "hello world".getBytes("UTF-8");
		// Only the first 5 of the 11 bytes are decoded.
		assertEquals("hello", new Packet(data, 5).toString());
	}

	/** A packet whose header and body arrive in pieces, with read timeouts between them. */
	@Test
	public void recvJoinsAPacketArrivingInPiecesAcrossReadTimeouts() throws Exception {
		InetAddress lo = InetAddress.getLoopbackAddress();
		try (ServerSocket listen = new ServerSocket(0, 1, lo);
				Socket writer = new Socket(lo, listen.getLocalPort());
				Socket reader = listen.accept()) {
			// With a 50 ms timeout and 150 ms pauses, each piece arrives after at least one read
			// has timed out, so recv must keep the bytes it has so far instead of dropping them.
			reader.setSoTimeout(50); // a client reads with 500 ms
			Client client = new Client(reader);
			// getData gives the bytes as written to the socket, header included.
			final byte[] data = new Packet("hello").getData();
			final OutputStream out = writer.getOutputStream();
			out.write(data, 0, 2); // half the header
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(150);
						out.write(data, 2, 4); // the header's rest, half the body
						Thread.sleep(150);
						out.write(data, 6, data.length - 6);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			// recv must wait through the timeouts until the whole packet is in, then yield the
			// original text.
			assertEquals("hello", client.recv().toString());
		}
	}

	@Test
	public void serverBroadCastWhileAClientConnects() throws Exception {
		int port = freePort();
		final BlockingQueue<Client> accepted = new LinkedBlockingQueue<Client>();
		// A Server used directly, with a listener that only queues the clients it accepts.
		final Server server = new Server(port);
		server.setServerListener(new Server.ServerListener() {
			public void onOpen() {}
			public void onClose() {}
			public void onConnectFailed() {}
			public void onAccept(Client client) {
				accepted.add(client);
			}
		});
		server.open();
		final InetAddress lo = InetAddress.getLoopbackAddress();
		try (Socket a = new Socket(lo, port); Socket b = new Socket(lo, port); final Socket c = new Socket()) {
			// Waits for the first two accepts so that broadCast starts with two clients.
			accepted.poll(5, TimeUnit.SECONDS);
			accepted.poll(5, TimeUnit.SECONDS);
			// getData is overridden so that on its first call, during the broadcast, a third
			// socket connects and is accepted; the broadcast must still finish and the server must
			// then count three clients.
			server.broadCast(new Packet("hi") {
				@Override
				public byte[] getData() {
					try {
						if (!c.isConnected()) { // a third client joins during the first send
							c.connect(new InetSocketAddress(lo, port));
							assertTrue(accepted.poll(5, TimeUnit.SECONDS) != null);
						}
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					return super.getData();
				}
			});
			assertEquals(3, server.getClientsNum());
		} finally {
			// Closing in finally frees the listening port even when an assertion fails.
			server.close();
		}
	}

	@Test
	public void startRecvOnAnotherPortFeedsOnlyTheNewListener() throws Exception {
		final BlockingQueue<String> got = new LinkedBlockingQueue<String>();
		// first signals that the port1 listener got its datagram; moved holds that listener until
		// receiving has been moved to port2.
		final CountDownLatch first = new CountDownLatch(1), moved = new CountDownLatch(1);
		int port1 = freeUdpPort(), port2 = freeUdpPort();
		Broadcast.startRecv(port1, new Broadcast.BroadcastListener() {
			public void receive(Packet packet) {
				got.add("1:" + packet.toString().trim());
				first.countDown();
				try {
					moved.await(5, TimeUnit.SECONDS); // held until the receiving moved on
				} catch (InterruptedException e) {
				}
			}
		});
		try {
			sendTo(port1, "a");
			assertTrue(first.await(5, TimeUnit.SECONDS));
			// Calling startRecv again while the first listener is still busy moves receiving to
			// port2 with a new listener.
			Broadcast.startRecv(port2, new Broadcast.BroadcastListener() {
				public void receive(Packet packet) {
					got.add("2:" + packet.toString().trim());
					GameHost.sleep(300); // leaves the next datagram to any other reader
				}
			});
			moved.countDown();
			// Both datagrams sent to port2 must reach only the second listener, in order; an entry
			// starting with 1: for them would show the old listener still being fed.
			sendTo(port2, "b");
			sendTo(port2, "c");
			assertEquals("1:a", got.poll(5, TimeUnit.SECONDS));
			assertEquals("2:b", got.poll(5, TimeUnit.SECONDS));
			assertEquals("2:c", got.poll(5, TimeUnit.SECONDS));
		} finally {
			// stopRecv in finally keeps any receiver from staying bound after the test.
			Broadcast.stopRecv();
		}
	}

	private static int freeUdpPort() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static void sendTo(int port, String text) throws Exception {
		byte[] data = text.getBytes("UTF-8");
		try (DatagramSocket out = new DatagramSocket()) {
			out.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
		}
	}
}
