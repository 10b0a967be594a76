/*
 * Exercises the picture and download jobs against a local HTTP server started for each test:
 * uploads after a picked image, picture choosing, screenshots, feedback pictures, image downloads,
 * feed captures, gallery saving, dump uploads, resource zips and file downloads. The server
 * records hit counts and request bodies per path, which the tests use to check what was sent and
 * how often. Jobs that pick a picture start an activity for a result, which answerPick then
 * answers. Asynchronous jobs are awaited through lua, which waits for one more engine call of the
 * named function.
 */
package com.lanveria.pictures;

import static com.lanveria.GameHost.dict;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.lanveria.GameHost;
import com.lanveria.engine.ShadowAppActivity;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.resdown.ResDownTask;
import com.lanveria.entity.update.DownloadFile;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;
import com.lanveria.doubleddz_mm.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Issue 5: picture upload, choose, download, share captures, gallery, dump upload, resource and
 * file downloads. Real image coding (MediaStore.insertImage decodes files) needs native graphics,
 * which needs surefire's argLine to hold --add-opens java.base/java.io=ALL-UNNAMED.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
	/**
	 * The success reply for unlisted paths, with flag 1 and a picture URL; jobs are expected to
	 * pass it on verbatim.
	 */
	private static final String OK = "{\"flag\":1,\"url\":\"http://pic/1.png\"}";
	private HttpServer server;
	private String base;
	/**
	 * Request bodies per path, appended across repeated requests to the same path.
	 */
	private final Map<String, String> bodies = new ConcurrentHashMap<>();
	private final Map<String, Integer> hits = new ConcurrentHashMap<>();
	private AppActivity game;
	private String images;

	@Before
	public void setUp() throws Exception {
		game = GameHost.launch();
		images = game.getImagePath();
		// A small PNG and a zip with the single entry res/a.txt serve as the download payloads.
		byte[] png = png(8);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(new ZipEntry("res/a.txt"));
			z.write("unzipped".getBytes());
		}
		// Port 0 on loopback lets the system choose a free port; base holds the resulting address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			hits.merge(path, 1, Integer::sum);
			// ISO-8859-1 maps each byte to one char, so binary parts such as zip data survive as
			// text and contains checks still work.
			bodies.merge(path, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), String::concat);
			// /pic.png, /res.zip and /fail have fixed replies; /missing answers 404 with the OK
			// body, and every other path answers 200 with OK.
			byte[] out = path.equals("/pic.png") ? png : path.equals("/res.zip") ? zip.toByteArray()
					: path.equals("/fail") ? "{\"flag\":0}".getBytes() : OK.getBytes();
			ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * A blank square ARGB PNG of the given size.
	 */
	private static byte[] png(int size) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Runs the action and waits, idling, until the engine got one more call of that Lua function. */
	private static void lua(String name, Runnable action) {
		// Counting first lets a test await the same function again and again, each time for one
		// more record.
		int before = Collections.frequency(ShadowAppActivity.calls(), name);
		action.run();
		GameHost.awaitLua(name, before + 1);
	}

	/**
	 * Idles first so the job's pick activity has been started, then answers that request with the
	 * given result code and data.
	 */
	private void answerPick(int code, Intent data) {
		GameHost.idle();
		ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
		shadowOf(game).receiveResult(pick.intent, code, data);
	}

	@Test
	public void uploadImageAndUpLoadImageReachOnImageUploadComplete() {
		dict("UploadImage").put("url", base + "/upload");
		dict("UploadImage").put("data", "user#icon");
		// The bitmap returned in the data extra is uploaded as __upload.png together with the data
		// value; the result reports 1, the name upload.png and the server's reply.
		LuaEvent.UploadImage();
		lua("NativeEvent.onImageUploadComplete", () -> answerPick(Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))));
		Map<String, Object> d = dict("ImageUploadComplete");
		assertEquals(1, d.get("result"));
		assertEquals("upload.png", d.get("path"));
		assertEquals(OK, d.get("jsonData"));
		assertTrue(bodies.get("/upload").contains("user#icon"));
		assertTrue(bodies.get("/upload").contains("filename=\"__upload.png\""));

		// UpLoadImage reads url from a JSON string; a cancelled pick must give result 0.
		dict("UploadImage").put("UploadImage", "{\"url\":\"" + base + "/upload\",\"api\":\"x\"}");
		LuaEvent.UpLoadImage();
		lua("NativeEvent.onImageUploadComplete", () -> answerPick(Activity.RESULT_CANCELED, null));
		assertEquals(0, d.get("result"));

		// A content URI whose stream is plain text cannot be decoded as a picture, so the job must
		// report 0.
		Uri notPicture = Uri.parse("content://media/external/file/7"); // a pick that is no picture
		shadowOf(game.getContentResolver()).registerInputStream(notPicture,
				new ByteArrayInputStream("text".getBytes(StandardCharsets.UTF_8)));
		LuaEvent.UploadImage();
		lua("NativeEvent.onImageUploadComplete", () -> answerPick(Activity.RESULT_OK, new Intent().setData(notPicture)));
		assertEquals(0, d.get("result"));
		// Only the first pick reached the server: the cancelled pick and the undecodable one send
		// nothing.
		assertEquals(1, (int) hits.get("/upload"));
	}

	@Test
	public void choosePictureReportsThePath() throws Exception {
		File picked = new File(images, "picked.png");
		Files.write(picked.toPath(), png(100));
		// The picked file URI must be reported back as its path, and a thumbnail must be written
		// into the image folder.
		LuaEvent.choosePicture();
		lua("NativeEvent.onChoosePictureComplete",
				() -> answerPick(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked))));
		assertEquals(1, dict("onChoosePictureComplete").get("result"));
		assertEquals(picked.getPath(), dict("onChoosePictureComplete").get("path"));
		assertTrue(new File(images, "feedback_thumbnail.png").exists());
	}

	@Test
	public void choosePictureSurvivesAProviderWithoutPathColumn() {
		// A cursor whose column lookup gives -1 and whose getString throws; the test only requires
		// the job to close it and not let an exception escape from handling the result.
		BaseCursor noPath = new BaseCursor() { // a provider row without the data column
			boolean closed;
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return -1; }
			public String getString(int column) { throw new CursorIndexOutOfBoundsException(column, 1); }
			public void close() { closed = true; }
			public boolean isClosed() { return closed; }
		};
		Uri picked = Uri.parse("content://photos/7");
		shadowOf(game.getContentResolver()).setCursor(picked, noPath);
		LuaEvent.choosePicture();
		answerPick(Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(noPath.isClosed());
	}

	@Test
	public void screenshotDrawsTheView() {
		View view = new View(game);
		view.setBackgroundColor(Color.RED);
		// layout gives the view an 8 by 8 size; the saved file must show the red background at its
		// centre pixel.
		view.layout(0, 0, 8, 8);
		File shot = Utility.screenshot(game, view);
		assertEquals(Color.RED, BitmapFactory.decodeFile(shot.getPath()).getPixel(4, 4));
	}

	@Test
	public void sendFeedbackPictureReportsSuccessAndFailure() throws Exception {
		File pic = new File(images, "fb.png");
		Files.write(pic.toPath(), png(8));
		Map<String, Object> in = dict("sendFeedbackPicture");
		in.put("method", "feedback#pic");
		in.put("path", pic.getPath());
		in.put("data", "{\"text\":\"hi\"}");
		Map<String, Object> out = dict("onSendFeedbackPicComplete");
		// /feedback answers flag 1 and /fail flag 0; success must report 1 with the reply as desc,
		// failure 0 with an empty desc.
		for (String path : new String[] {"/feedback", "/fail"}) {
			in.put("url", base + path);
			lua("NativeEvent.onSendFeedbackPicComplete", LuaEvent::sendFeedbackPicture);
			boolean ok = path.equals("/feedback");
			assertEquals(ok ? 1 : 0, out.get("result"));
			assertEquals(ok ? OK : "", out.get("desc"));
		}
		assertTrue(bodies.get("/feedback").contains("{\"text\":\"hi\"}"));
	}

	@Test
	public void downloadImageAndExtSaveReportAndFail() {
		Map<String, Object> done = dict("ImageDownloadComplete");
		// Each run is a path, a name suffix and the expected file suffix. After p.png is saved,
		// the run with the same name on /missing still reports the saved file, and the hit counts
		// show it made no request. The gone run has no file, gets a 404, and so reports an empty
		// imgPath.
		String[][] runs = {{"/pic.png", "p", "p.png"}, {"/missing", "p", "p.png"}, {"/missing", "gone", ""}};
		for (String dictName : new String[] {"DownloadImage", "DownloadImage2"}) {
			for (String[] run : runs) {
				String name = dictName + run[1];
				dict(dictName).put("imgUrl", base + run[0]);
				dict(dictName).put("imgName", name);
				lua("NativeEvent.onImageDownloadComplete",
						dictName.equals("DownloadImage") ? LuaEvent::DownloadImage : LuaEvent::DownloadImageExt);
				assertEquals(run[2].isEmpty() ? "" : dictName + run[2], done.get("imgPath"));
				assertEquals(base + run[0], done.get("imgUrl"));
			}
		}
		assertTrue(new File(images, "DownloadImagep.png").exists());
		// Each job hits /pic.png once and /missing once (only for gone), so each path has two hits
		// across both jobs.
		assertEquals(2, (int) hits.get("/pic.png"));
		assertEquals(2, (int) hits.get("/missing"));
	}

	@Test
	public void sendFeedCapturesAreSavedAndHandedOn() {
		Map<String, Bundle> got = new ConcurrentHashMap<>();
		String[][] feeds = {{"SendFeedSina", "SinaSendFeed"}, {"SendFeedQQ", "QQSendFeed"},
				{"SendFeedRenRen", "RenRenSendFeed"}, {"SendFeedFB", "FBSendFeed"}};
		for (String[] feed : feeds) {
			// Listeners on the HandMachine events collect the Bundle that each feed job hands on.
			HandMachine.getHandMachine().addEventListener(feed[1], o -> got.put(feed[1], (Bundle) o));
			dict(feed[0]).put("w", 20);
			dict(feed[0]).put("h", 10);
			dict(feed[0]).put("link", "http://game/");
			dict(feed[0]).put("message", "msg");
		}
		LuaEvent.SendFeedSina();
		LuaEvent.SendFeedQQ();
		LuaEvent.SendFeedRenRen();
		LuaEvent.SendFeedFB();
		GameHost.idle();
		// The first three feeds must save a capture named images plus event name plus .jpg and
		// hand on its path as feedUrl; the FB feed is checked only for its link.
		for (int i = 0; i < 3; i++) {
			String url = got.get(feeds[i][1]).getString("feedUrl");
			assertEquals(images + feeds[i][1] + ".jpg", url);
			assertTrue(new File(url).length() > 0);
		}
		// RenRenSendFeed joins message and link with no separator.
		assertEquals("msghttp://game/", got.get("RenRenSendFeed").getString("message"));
		assertEquals("http://game/", got.get("FBSendFeed").getString("link"));

		got.clear();
		// Removing the width, or the height for QQ, stops the capture, so no event may be sent.
		for (int i = 0; i < 3; i++) { // no width or height: no capture, nothing handed on
			dict(feeds[i][0]).remove(i == 1 ? "h" : "w");
		}
		LuaEvent.SendFeedSina();
		LuaEvent.SendFeedQQ();
		LuaEvent.SendFeedRenRen();
		GameHost.idle();
		assertTrue(got.isEmpty());
		for (String[] feed : feeds) {
			// Removed so they don't stay registered on the instance getHandMachine returns.
			HandMachine.getHandMachine().removeEventListeners(feed[1]);
		}
	}

	@Test
	public void saveImageToGallerySavesAndToastsOrDoesNothing() throws Exception {
		// Registers stats for external storage with 500 of 1000 blocks free and available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
		Files.write(new File(images, "qr.png").toPath(), png(8));
		// The name is relative to the image folder; the copy must appear as jade/byddzQRcode.jpg
		// on external storage, followed by a success toast.
		dict("SaveImageToGallery").put("imagePath", "qr.png");
		LuaEvent.saveImageToGallery();
		GameHost.idle();
		File saved = new File(Environment.getExternalStorageDirectory(), "jade/byddzQRcode.jpg");
		assertTrue(saved.length() > 0);
		assertEquals(game.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		saved.delete();
		// A missing source must write nothing and show no second toast.
		dict("SaveImageToGallery").put("imagePath", "none.png");
		LuaEvent.saveImageToGallery();
		GameHost.idle();
		assertFalse(saved.exists());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void upDumpFileZipsAndPosts() throws Exception {
		File dump = new File(images, "crash.dmp");
		Files.write(dump.toPath(), "dump".getBytes());
		dict("UpDumpFile").put("url", base + "/dump");
		dict("UpDumpFile").put("data", "other#upcrashfile");
		dict("UpDumpFile").put("filepath", dump.getPath());
		// The dump must be zipped as crash.zip; the posted body carries the data value, that file
		// name and the PK signature of zip data, and the zip must be deleted afterwards.
		lua("NativeEvent.onDumpFileUpload", LuaEvent::UpDumpFile);
		assertEquals(1, dict("onDumpFileUpload").get("result"));
		String body = bodies.get("/dump");
		assertTrue(body.contains("other#upcrashfile") && body.contains("filename=\"crash.zip\"") && body.contains("PK"));
		assertFalse(new File(images, "crash.zip").exists());
	}

	@Test
	public void resDownTaskAndDownloadFileDownload() throws Exception {
		File temp = new File(images, "res.zip");
		ResDownTask task = new ResDownTask();
		// The task must download into the temp zip, extract it into images plus res and delete the
		// temp file; the loop waits up to 500 rounds of 10 ms for both.
		task.setDownInfo(base + "/res.zip", temp.getPath(), images + "res");
		task.execute(0);
		File unzipped = new File(images, "res/a.txt");
		for (int i = 0; i < 500 && (temp.exists() || !unzipped.exists()); i++) {
			GameHost.idle();
			GameHost.sleep(10);
		}
		assertEquals("unzipped", new String(Files.readAllBytes(unzipped.toPath())));
		assertFalse(temp.exists());

		String[] outcome = new String[2];
		CountDownLatch latch = new CountDownLatch(2);
		// Two downloads run at once, one served and one 404; the latch waits for both callbacks,
		// each filling its own slot in outcome.
		for (int i = 0; i < 2; i++) {
			final int n = i;
			DownloadFile.downloadFile(base + (i == 0 ? "/pic.png" : "/missing"), images + "file" + i,
					new DownloadFile.Listener() {
						public void onSuccessed() { outcome[n] = "ok"; latch.countDown(); }
						public void onFailed() { outcome[n] = "failed"; latch.countDown(); }
						public void onDownloading(long curBytes) { }
					});
		}
		assertTrue(latch.await(10, TimeUnit.SECONDS));
		assertEquals("ok", outcome[0]);
		assertEquals("failed", outcome[1]);
		// The saved file must have exactly the length of the served PNG.
		assertEquals(png(8).length, new File(images + "file0").length());
	}
}
