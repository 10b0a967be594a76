/*
 * Exercises LuaEvent.unzipFile, HttpPost and GetContentFromGZURL, and GZUtil.initGZ, against
 * temporary files and an HttpServer on 127.0.0.1. The server's /post answers with its request body
 * prefixed by got, while /gz and /gzc serve fixed XML gzipped, and any other path gets the
 * server's not-found reply. The asynchronous helpers answer by calling a NativeEvent function on
 * the engine, so each test waits for the nth such call with awaitLua, then reads the result
 * dictionary, which every call overwrites.
 */
package com.lanveria.helpers;

import static com.lanveria.GameHost.awaitLua;
import static com.lanveria.GameHost.dict;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanveria.GameHost;
import com.lanveria.entity.GZUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Issue 4: unzipFile, HttpPost, GZUtil.initGZ and GetContentFromGZURL (servers on loopback only). */
@RunWith(RobolectricTestRunner.class)
public class HelperIoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		GameHost.launch();
		// Port 0 takes a free port, read back when building base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/post", ex -> {
			// The whole request body is read first, so the reply length is known before the
			// headers are sent.
			byte[] out = ("got " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		// /gz has an XML declaration, a room with an attribute and whitespace text; /gzc starts
		// with a comment and holds CDATA, the cases the last two tests check.
		gz("/gz", "<?xml version=\"1.0\"?>\n<rooms>\n<room id=\"7\">east</room>\n</rooms>\n");
		gz("/gzc", "<!-- rooms --><rooms><room><![CDATA[east & west]]></room></rooms>");
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Serves that xml gzipped at path. */
	private void gz(String path, String xml) {
		server.createContext(path, ex -> {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Closing the gzip stream before sending writes its trailer, so bytes.size() is the
			// full compressed length.
			try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
				gz.write(xml.getBytes(StandardCharsets.UTF_8));
			}
			ex.sendResponseHeaders(200, bytes.size());
			ex.getResponseBody().write(bytes.toByteArray());
			ex.close();
		});
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void unzipFileExtractsAndReportsMissingOrBadArchive() throws Exception {
		File zip = tmp.newFile("res.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("anim/a.txt"));
			z.write("frame".getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		File dest = new File(tmp.getRoot(), "out");
		dict("unzipFile").put("srcPath", zip.getPath());
		dict("unzipFile").put("destPath", dest.getPath());
		LuaEvent.unzipFile();
		// awaitLua counts calls since launch, so the later steps wait for counts 2 and 3 rather
		// than for 1 again.
		awaitLua("NativeEvent.onUnzipFileComplete", 1);
		assertEquals(1, dict("onUnzipFileComplete").get("result"));
		assertEquals("frame", new String(Files.readAllBytes(new File(dest, "anim/a.txt").toPath()), StandardCharsets.UTF_8));

		dict("unzipFile").put("srcPath", new File(tmp.getRoot(), "none.zip").getPath());
		LuaEvent.unzipFile();
		awaitLua("NativeEvent.onUnzipFileComplete", 2);
		// A source archive that does not exist gives result 0.
		assertEquals(0, dict("onUnzipFileComplete").get("result"));

		File text = tmp.newFile("notes.zip"); // not a zip: nothing to unpack
		Files.write(text.toPath(), "no archive".getBytes(StandardCharsets.UTF_8));
		dict("unzipFile").put("srcPath", text.getPath());
		LuaEvent.unzipFile();
		awaitLua("NativeEvent.onUnzipFileComplete", 3);
		assertEquals(0, dict("onUnzipFileComplete").get("result"));
	}

	@Test
	public void httpPostReportsAnswerAndRefusal() throws Exception {
		dict("HttpPost").put("url", base + "/post");
		dict("HttpPost").put("data", "uid=5&name=abc");
		LuaEvent.HttpPost();
		awaitLua("NativeEvent.onHttpPostComplete", 1);
		assertEquals(1, dict("HttpPostComplete").get("result"));
		assertEquals("got uid=5&name=abc", dict("HttpPostComplete").get("data"));

		int closed;
		// Binding port 0 and closing at once leaves a loopback port with nothing listening, so the
		// post is refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		dict("HttpPost").put("url", "http://127.0.0.1:" + closed + "/post");
		LuaEvent.HttpPost();
		awaitLua("NativeEvent.onHttpPostComplete", 2);
		assertEquals(0, dict("HttpPostComplete").get("result"));
		// A refused post gives result 0 and empty data.
		assertEquals("", dict("HttpPostComplete").get("data"));
	}

	@Test
	public void initGZStoresXmlAsJsonOnFirstRunOnly() {
		// AppGame's start made the first run.
		String[] names = {"LEVELGZ", "MATCHGZ", "PRIVATEROOMGZ", "ROOMLISTGZ", "TABLEGZ", "TASKGZ"};
		long end = System.currentTimeMillis() + 10000;
		for (String name : names) {
			while (prefs(name).getString("xml", null) == null) {
				assertTrue("no json for " + name, System.currentTimeMillis() < end);
				GameHost.idle();
				GameHost.sleep(10);
			}
		}
		assertEquals("{\"level\":\"\"}", prefs("LEVELGZ").getString("xml", null));

		// After LEVELGZ is cleared, a second initGZ must leave it empty; the 200 ms sleep and the
		// idle give any background or posted work time to write before the check.
		prefs("LEVELGZ").edit().clear().commit();
		GZUtil.instance().initGZ();
		GameHost.sleep(200);
		GameHost.idle();
		assertNull(prefs("LEVELGZ").getString("xml", null));
	}

	private static SharedPreferences prefs(String name) {
		return AppActivity.mActivity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void getContentFromGZURLSendsJsonOrEmpty() {
		dict("GetContentFromGZURL").put("url", base + "/gz");
		LuaEvent.GetContentFromGZURL();
		awaitLua("NativeEvent.onContentGZDownloadComplete", 1);
		// The root element becomes a key, each child element sits under children keyed by its
		// 1-based position, and an attribute becomes a key of its element; the declaration, the
		// whitespace and the room's text east do not appear.
		assertEquals("{\"rooms\":{\"children\":{\"1\":{\"room\":{\"id\":\"7\"}}}}}",
				dict("ContentGZDownloadComplete").get("result"));

		// No context serves /missing, so the server answers not found and the result is an empty
		// string.
		dict("GetContentFromGZURL").put("url", base + "/missing");
		LuaEvent.GetContentFromGZURL();
		awaitLua("NativeEvent.onContentGZDownloadComplete", 2);
		assertEquals("", dict("ContentGZDownloadComplete").get("result"));
	}

	@Test
	public void getContentFromGZURLKeepsTreeAfterCommentAndCdataText() {
		dict("GetContentFromGZURL").put("url", base + "/gzc");
		LuaEvent.GetContentFromGZURL();
		awaitLua("NativeEvent.onContentGZDownloadComplete", 1);
		// The comment is skipped, and the CDATA text, ampersand included, becomes the value of
		// room, which has no attributes.
		assertEquals("{\"rooms\":{\"children\":{\"1\":{\"room\":\"east & west\"}}}}",
				dict("ContentGZDownloadComplete").get("result"));
	}
}
