package com.lanveria.download;

import static com.lanveria.GameHost.dict;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanveria.GameHost;
import com.lanveria.entity.resdown.ManageResDown;
import com.lanveria.entity.update.DownloadFile;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Issue 6: LuaEvent's download jobs over ResumableDownloadManager, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class ResumableDownloadTest {
	/**
	 * Body of every path not ending in .zip; setUp fills it from Random(6), so each run serves the
	 * same 40000 bytes, which the slow and cut paths split at 20000.
	 */
	private final byte[] data = new byte[40000];
	/**
	 * Every Range header the server received, in order; handlers add to it from pool threads while
	 * the test reads it, hence a copy-on-write list. An empty list shows that no resumed request
	 * was made.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<>();
	/**
	 * Held shut so a slow file stalls after its first half; tearDown counts it down so a handler
	 * still waiting is let go.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * One-entry archive, smile/a.png holding the first 100 bytes of data, served for any path
	 * ending in .zip.
	 */
	private byte[] zip;
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		GameHost.launch();
		// Emptied here so awaitEvent can only match events raised during this test.
		dict("on_download_native").clear();
		new Random(6).nextBytes(data);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bytes)) {
			z.putNextEntry(new ZipEntry("smile/a.png"));
			z.write(data, 0, 100);
			z.closeEntry();
		}
		zip = bytes.toByteArray();
		// Port 0 lets the system choose a free port, read back for base; the cached pool lets a
		// range request be served while a slow response is still blocked on release.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		// "slow" files stop after half their bytes until the test releases them, "cut" ones end
		// there; ranges of "nolength" files are sent with no length
		server.createContext("/files/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body = path.endsWith(".zip") ? zip : data;
			String range = ex.getRequestHeaders().getFirst("Range");
			OutputStream out = ex.getResponseBody();
			try {
				if (range != null) {
					ranges.add(range);
					// Stripping every non-digit from a header such as bytes=20000- gives 20000, so
					// only open-ended ranges parse; the reply then claims bytes 20000-39999/40000
					// and sends the last 20000 bytes.
					int from = Integer.parseInt(range.replaceAll("\\D", ""));
					ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
					// A length of 0 makes HttpServer use chunked encoding, so range replies for
					// nolength paths carry no Content-Length.
					ex.sendResponseHeaders(206, path.contains("nolength") ? 0 : body.length - from);
					out.write(body, from, body.length - from);
				} else {
					ex.sendResponseHeaders(200, body.length);
					// slow and cut paths first write only half the body, 20000 of 40000 bytes, and
					// flush it so the client can report that progress.
					int half = path.contains("slow") || path.contains("cut") ? body.length / 2 : body.length;
					out.write(body, 0, half);
					out.flush();
					if (path.contains("cut")) {
						// The headers promised the full length, so the client receives a short
						// body; the catch below swallows this and the exchange is still closed.
						throw new IOException("cut"); // the connection closes after half the bytes
					}
					if (half < body.length) {
						// Waits at most 10 seconds for release, then writes the second half to
						// whatever connection is still open.
						release.await(10, TimeUnit.SECONDS);
					}
					out.write(body, half, body.length - half);
				}
			} catch (Exception e) {
				// the client went away, or the file was cut
			}
			// Closing in every case ends the response, including after a swallowed failure.
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
	}

	@After
	public void tearDown() {
		// Frees any handler still blocked in release.await before the server is stopped.
		release.countDown();
		server.stop(0);
	}

	/** Runs LuaEvent's job fn with that url and gives its dictionary. */
	private static Map<String, Object> run(String fn, String url) throws Exception {
		// A null url leaves the dictionary as it is, for calls such as getInterExpResDir that take
		// no input.
		if (url != null) {
			dict(fn).put("url", url);
		}
		// Invokes the static no-argument LuaEvent method named fn, which reads its input from and
		// writes its answer to the dictionary of the same name.
		LuaEvent.class.getMethod(fn).invoke(null);
		return dict(fn);
	}

	/** Waits until NativeEvent.onDownloadEvent's dictionary holds that value. */
	private static Map<String, Object> awaitEvent(String key, Object value) {
		Map<String, Object> ev = dict("on_download_native");
		long end = System.currentTimeMillis() + 10000;
		// Each pass drains the Lua thread so queued events can land in the dictionary, until the
		// key holds the value or 10 seconds pass.
		while (!value.equals(ev.get(key))) {
			assertTrue("no " + key + "=" + value + " in " + ev, System.currentTimeMillis() < end);
			GameHost.drainLuaThread();
		}
		// One more drain, so work queued just after the matching event has also run before the
		// test reads the dictionary.
		GameHost.drainLuaThread();
		return ev;
	}

	private static File downloaded(String name) throws Exception {
		// Joins the directory string from getInterExpResDir and the file name by plain
		// concatenation, with no separator added.
		return new File(run("getInterExpResDir", null).get("ret") + name);
	}

	@Test
	public void downloadCompletesWithServedBytes() throws Exception {
		run("launchNewDownloadTask", base + "a.bin");
		Map<String, Object> ev = awaitEvent("handle", ResumableDownloadManager.DOWNLOAD_EVENT_COMPLETE);
		assertEquals(base + "a.bin", ev.get("url"));
		assertEquals(downloaded("a.bin").getPath(), ev.get("dest"));
		assertArrayEquals(data, Files.readAllBytes(downloaded("a.bin").toPath()));
		// No Range header was sent: a download that never paused is fetched in one plain request.
		assertTrue(ranges.isEmpty());
	}

	@Test
	public void progressPauseAndResumeWithRange() throws Exception {
		String url = base + "slow.bin";
		run("launchNewDownloadTask", url);
		// 20000.0 is the half a slow file sends before stalling; the counts come back as doubles,
		// so comparing with the int 20000 would never match.
		Map<String, Object> ev = awaitEvent("dlnum", 20000.0);
		assertEquals(ResumableDownloadManager.DOWNLOAD_EVENT_PROGRESS, ev.get("handle"));
		assertEquals(40000.0, ev.get("totalnum"));
		assertEquals(url, ev.get("url"));
		// These tests expect status 0 for an unknown url, 1 while running, 2 when paused, 3 when
		// complete and 4 after an error.
		assertEquals(1, run("queryDownloadStatus", url).get("status"));
		// Progress is a whole percentage: 20000 of 40000 bytes gives 50.
		assertEquals(50, run("queryDownloadProgress", url).get("progress"));

		run("pauseDownloadTask", url);
		assertEquals(2, run("queryDownloadStatus", url).get("status"));
		release.countDown(); // the rest reaches the paused task, which drops it
		// Resuming must continue from the 20000 bytes already written, using one range request.
		run("resumeDownloadTask", url);
		awaitEvent("handle", ResumableDownloadManager.DOWNLOAD_EVENT_COMPLETE);
		// Exactly one resumed request, starting at the half-way byte.
		assertEquals("[bytes=20000-]", ranges.toString());
		assertArrayEquals(data, Files.readAllBytes(downloaded("slow.bin").toPath()));
		assertEquals(3, run("queryDownloadStatus", url).get("status"));
		assertEquals(100, run("queryDownloadProgress", url).get("progress"));
	}

	@Test
	public void deleteRemovesFileAndAnswersZeroForUnknown() throws Exception {
		run("launchNewDownloadTask", base + "d.bin");
		awaitEvent("handle", ResumableDownloadManager.DOWNLOAD_EVENT_COMPLETE);
		assertTrue(downloaded("d.bin").exists());
		// ret 1 means a known task and its file were removed; 0 answers a url that was never
		// launched.
		assertEquals(1, run("deleteDownloadTask", base + "d.bin").get("ret"));
		assertFalse(downloaded("d.bin").exists());
		assertEquals(0, run("queryDownloadStatus", base + "d.bin").get("status"));
		assertEquals(0, run("deleteDownloadTask", base + "none.bin").get("ret"));
	}

	@Test
	public void unreachableUrlReportsErrorAndForgetsListener() throws Exception {
		int closed;
		// Binding port 0 and closing the socket at once yields a loopback port with nothing
		// listening, so connecting to it is refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		String url = "http://127.0.0.1:" + closed + "/e.bin";
		run("launchNewDownloadTask", url);
		Map<String, Object> ev = awaitEvent("handle", ResumableDownloadManager.DOWNLOAD_EVENT_ERROR);
		assertEquals(url, ev.get("url"));
		// The error text begins with the exception's class name, here the refused connection.
		assertTrue((String) ev.get("error"), ((String) ev.get("error")).startsWith("java.net.ConnectException"));
		// The per-url listener kept in LuaEvent's private map must be dropped once the error has
		// been reported.
		Field listeners = LuaEvent.class.getDeclaredField("sDownloadEventListenerMap");
		listeners.setAccessible(true);
		assertFalse(((Map<?, ?>) listeners.get(null)).containsKey(url));
		assertEquals(4, run("queryDownloadStatus", url).get("status"));
	}

	/** Runs DownloadFile.downloadFile and gives what its listener heard. */
	private static String fetch(String url, File file) throws Exception {
		// The first callback is handed back through the queue; poll returns null when nothing
		// arrives within 10 seconds, which fails the caller's assertEquals.
		BlockingQueue<String> heard = new LinkedBlockingQueue<>();
		DownloadFile.downloadFile(url, file.getPath(), new DownloadFile.Listener() {
			public void onSuccessed() { heard.add("ok"); }
			public void onFailed() { heard.add("failed"); }
			public void onDownloading(long curBytes) { }
		});
		return heard.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void updateFileFailsOnBadTargetAndRetriesAfterBrokenDownload() throws Exception {
		File dir = AppActivity.mActivity.getFilesDir();
		// A target inside a folder that does not exist must report failure.
		assertEquals("failed", fetch(base + "u.bin", new File(dir, "none/u.bin")));
		File file = new File(dir, "u.bin");
		// cut.bin ends after 20000 of its 40000 promised bytes and must fail; the next fetch into
		// the same file must then succeed and leave exactly the served bytes.
		assertEquals("failed", fetch(base + "cut.bin", file));
		assertEquals("ok", fetch(base + "u.bin", file));
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
	}

	/** ManageResDown fetches its packs from under that address. */
	private static void packsFrom(String uri) throws Exception {
		Field commonuri = ManageResDown.class.getDeclaredField("commonuri");
		commonuri.setAccessible(true);
		// Sets ManageResDown's static base address by reflection so its packs are fetched from
		// this server.
		commonuri.set(null, uri);
	}

	private static void awaitFile(File file) {
		long end = System.currentTimeMillis() + 10000;
		// Idles the main looper between checks so any step posted there can run.
		while (!file.exists()) {
			assertTrue("no " + file, System.currentTimeMillis() < end);
			GameHost.idle();
			GameHost.sleep(10);
		}
		GameHost.idle();
	}

	@Test
	public void resourcePacksUnzipOnEveryStartAndWithoutLength() throws Exception {
		File png = new File(AppActivity.mActivity.getImagePath(), "smile/a.png");
		ManageResDown packs = new ManageResDown();
		packsFrom(base);
		// The png is deleted and the same start is run again, so the pack must be fetched and
		// unpacked on each start, not only the first.
		packs.startDownAnimation();
		awaitFile(png);
		assertTrue(png.delete());
		packs.startDownAnimation();
		awaitFile(png);
		assertTrue(png.delete());
		// The nolength- prefix puts nolength in the request path, which drops the length only from
		// replies to range requests.
		packsFrom(base + "nolength-");
		packs.startDownExpression();
		awaitFile(png);
	}

	@Test
	public void downloadedInterExpListNamesUnzippedPacks() throws Exception {
		assertEquals("", run("getDownloadedInterExpList", null).get("ret")); // nothing downloaded yet
		run("launchNewDownloadTask", base + "smile.zip");
		awaitEvent("handle", ResumableDownloadManager.DOWNLOAD_EVENT_COMPLETE);
		// Unzips the downloaded pack into the getInterExpResDir directory; the list afterwards
		// names its folder smile followed by one space.
		dict("unzipFile").put("srcPath", downloaded("smile.zip").getPath());
		dict("unzipFile").put("destPath", run("getInterExpResDir", null).get("ret"));
		LuaEvent.unzipFile();
		// awaitLua waits until the engine has been called with that function once since launch.
		GameHost.awaitLua("NativeEvent.onUnzipFileComplete");
		assertEquals(1, dict("onUnzipFileComplete").get("result"));
		assertEquals("smile ", run("getDownloadedInterExpList", null).get("ret"));
	}
}
