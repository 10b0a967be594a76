/*
 * Keeps one Task per URL in mTasks and downloads each on its own thread into getDownloadDir. start
 * registers a new Task and starts a worker that first joins the previous worker of that URL, then
 * runs download. Pause and delete only change a task's status, which the worker checks between
 * reads. status, done and total are volatile because the query methods read them from other
 * threads.
 */
package com.lanveria.download;

import android.net.Uri;

import com.lanveria.made.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Downloads files into the interactive expression folder, one worker thread per task, keyed by URL.
 * A paused task keeps its bytes on disk and continues from them with an HTTP Range request.
 */
public class ResumableDownloadManager {

	/** The "handle" values LuaEvent sends to NativeEvent.onDownloadEvent. */
	public static final int DOWNLOAD_EVENT_COMPLETE = 1;
	public static final int DOWNLOAD_EVENT_PROGRESS = 2;
	public static final int DOWNLOAD_EVENT_ERROR = 3;

	// the states queryDownloadStatus answers
	private static final int STATUS_NONE = 0;
	/**
	 * A task's status is one of these. STATUS_NONE also marks a task dropped by a new launch or by
	 * deleteDownloadTask; its worker then stops without any callback.
	 */
	private static final int STATUS_DOWNLOADING = 1;
	private static final int STATUS_PAUSED = 2;
	private static final int STATUS_COMPLETE = 3;
	private static final int STATUS_ERROR = 4;

	/**
	 * Hears a task's events. Both call forms are called at each moment, so a listener overrides
	 * the form it uses.
	 */
	public static abstract class DownloadEventListener {
		public void onStart(String url) {}
		public void onProgressUpdate(String url, int progress) {}
		public void onNotifyProgress(String url, long dlNumBytes, long totalNumBytes) {}
		public void onPause(String url) {}
		public void onFinish(String url, String fileName) {}
		public void onComplete(String url, String destFile) {}
		public void onError(String url, int errorCode) {}
		public void onError(String url, Exception exception) {}
	}

	private static class Task {
		String url;
		DownloadEventListener listener;
		Thread thread;
		volatile int status = STATUS_DOWNLOADING;
		volatile long done;
		volatile long total = -1;

		int progress() {
			// The percent is computed in long arithmetic, e.g. 512 done of 2048 gives 25. It is 0
			// while total is unknown (-1) or 0.
			return total > 0 ? (int) (done * 100 / total) : 0;
		}
	}

	private static ResumableDownloadManager sInstance;
	/**
	 * A task stays here after it completes, pauses or fails, so queries keep answering until a new
	 * start or a delete replaces it.
	 */
	private final HashMap<String, Task> mTasks = new HashMap<String, Task>();

	public static synchronized ResumableDownloadManager getInstance() {
		if (sInstance == null) {
			sInstance = new ResumableDownloadManager();
		}
		return sInstance;
	}

	public String getDownloadDir() {
		return AppActivity.mActivity.getImagePath() + "/interactive_expression/";
	}

	public void launchNewDownloadTask(String url, DownloadEventListener listener) {
		start(url, listener, false);
	}

	public void resumeDownloadTask(String url, DownloadEventListener listener) {
		start(url, listener, true);
	}

	public void pauseDownloadTask(String url) {
		Task task = mTasks.get(url);
		// Only a running task can pause. Its worker sees the new status after its current read,
		// writes no more and calls onPause.
		if (task != null && task.status == STATUS_DOWNLOADING) {
			task.status = STATUS_PAUSED;
		}
	}

	public int queryDownloadStatus(String url) {
		Task task = mTasks.get(url);
		return task == null ? STATUS_NONE : task.status;
	}

	public int queryDownloadProgress(String url) {
		Task task = mTasks.get(url);
		return task == null ? 0 : task.progress();
	}

	/** Stops the task and deletes its file; true when there was a file. */
	public boolean deleteDownloadTask(String url) {
		Task task = mTasks.remove(url);
		if (task != null) {
			// STATUS_NONE stops a running worker quietly. The file is deleted even when no task
			// was known.
			task.status = STATUS_NONE;
		}
		return fileOf(url).delete();
	}

	private File fileOf(String url) {
		// The file is named by the URL's last path segment, e.g. .../img/a.png becomes a.png, so
		// URLs ending alike map to the same file.
		return new File(getDownloadDir(), Uri.parse(url).getLastPathSegment());
	}

	private void start(String url, DownloadEventListener listener, final boolean resume) {
		final Task previous = mTasks.get(url);
		if (previous != null && previous.status == STATUS_DOWNLOADING) {
			// Resuming a running task does nothing. A new launch instead drops the running task,
			// and the new worker joins it.
			if (resume) {
				return;
			}
			previous.status = STATUS_NONE;
		}
		final Task task = new Task();
		task.url = url;
		task.listener = listener;
		task.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (previous != null) {
					// the earlier worker of this URL writes the same file: let it stop first
					try {
						previous.thread.join();
					} catch (InterruptedException e) {
						return;
					}
				}
				download(task, resume);
			}
		}, "download " + url);
		mTasks.put(url, task);
		task.thread.start();
	}

	private void download(Task task, boolean resume) {
		DownloadEventListener listener = task.listener;
		listener.onStart(task.url);
		int code = -1;
		try {
			File file = fileOf(task.url);
			file.getParentFile().mkdirs();
			// Resume continues after the bytes already on disk, e.g. a 40000-byte file asks for
			// bytes=40000-.
			long offset = resume ? file.length() : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
			if (offset > 0) {
				conn.setRequestProperty("Range", "bytes=" + offset + "-");
			}
			code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
			}
			// A 200 answer means the server ignored the range, so the file is rewritten from the
			// start instead of appended to.
			if (code == HttpURLConnection.HTTP_OK) {
				offset = 0; // the server sends the whole file
			}
			long length = conn.getContentLength();
			task.done = offset;
			// Content-Length counts only the bytes still to come, e.g. 40000 + 60000 gives a total
			// of 100000.
			task.total = length < 0 ? -1 : offset + length;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, offset > 0);
			int n;
			try {
				byte[] buffer = new byte[8192];
				// bytes read after a pause or delete are not written
				while ((n = in.read(buffer)) != -1 && task.status == STATUS_DOWNLOADING) {
					out.write(buffer, 0, n);
					task.done += n;
					listener.onNotifyProgress(task.url, task.done, task.total);
					listener.onProgressUpdate(task.url, task.progress());
				}
			} finally {
				out.close();
				in.close();
			}
			// n is -1 only when the stream ended, not when a status change ended the loop. Setting
			// total to done makes progress read 100.
			if (n == -1) {
				task.total = task.done;
				task.status = STATUS_COMPLETE;
				listener.onFinish(task.url, file.getName());
				listener.onComplete(task.url, file.getPath());
			} else if (task.status == STATUS_PAUSED) {
				listener.onPause(task.url);
			}
		} catch (Exception e) {
			// A failure after a pause counts as the pause, and after a drop it is silent. code
			// stays -1 when the failure came before any response.
			if (task.status == STATUS_PAUSED) {
				listener.onPause(task.url);
			} else if (task.status == STATUS_DOWNLOADING) {
				task.status = STATUS_ERROR;
				listener.onError(task.url, code);
				listener.onError(task.url, e);
			}
		}
	}
}
